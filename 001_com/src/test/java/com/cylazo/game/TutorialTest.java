/*
 * Goes from the main menu into the tutorial (state 17), checks it has actors, then skips it and
 * expects level 1 in play state 3 with a hero of type 0.
 */
package com.cylazo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class TutorialTest {
	@Test
	public void tutorialLoadsAndSkipsToLevelOne() {
		Host host = new Host();
		try {
			Steps.toTutorial(host);
			GameCanvas game = Steps.canvas();
			assertEquals(17, game.screenState);
			assertTrue(game.actorList.size() > 0);
			// skip taps until the state leaves 17 and waits for more than two actors, so the
			// checks below read a settled level.
			Steps.skip(host);
			assertEquals(3, game.screenState);
			assertEquals(0, game.hero.type); // the hero of level 1
		} finally {
			host.close();
		}
	}
}
