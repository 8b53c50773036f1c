/*
 * Records the hero's y at the start of level 1 and taps 350,295. It checks that y first drops,
 * meaning he rises. Once he is back in state 0, he must be at that same y, which must also equal
 * his groundLine.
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
public class JumpTest {
	@Test
	public void aJumpLandsBackOnTheGround() {
		Host host = new Host();
		try {
			Steps.toLevel1(host);
			GameCanvas game = Steps.canvas();
			int ground = game.hero.posY;
			host.tap(350, 295); // jump
			assertTrue(host.waitUntil(() -> game.hero.posY < ground, 5000));
			assertTrue(host.waitUntil(() -> game.hero.state == 0, 10000));
			assertEquals(ground, game.hero.posY);
			assertEquals(ground, game.hero.groundLine);
		} finally {
			host.close();
		}
	}
}
