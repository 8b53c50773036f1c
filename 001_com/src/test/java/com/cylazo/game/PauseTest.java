/*
 * Pauses level 1 with the on-screen pause button and checks that an enemy keeps its position while
 * the pause menu (state 10) shows. It then taps the menu's first row and waits for play (state 3)
 * to return.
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
public class PauseTest {
	@Test
	public void pauseMenuStopsPlayAndResumes() {
		Host host = new Host();
		try {
			Steps.toLevel1(host);
			GameCanvas game = Steps.canvas();
			host.tap(25, 15); // pause button, top left
			assertTrue(host.waitUntil(() -> game.screenState == 10, 9000));
			// Steps.skip waited for more than two actors, so entry 1, the first actor after index
			// 0, exists here.
			Actor enemy = (Actor) game.actorList.get(1);
			int x = enemy.posX;
			// Waits 1500 ms so that a game still updating would have moved this enemy's posX.
			host.waitMs(1500);
			assertEquals(x, enemy.posX); // nothing moves while paused
			host.tap(240, 135); // first row: resume
			assertTrue(host.waitUntil(() -> game.screenState == 3, 9000));
		} finally {
			host.close();
		}
	}
}
