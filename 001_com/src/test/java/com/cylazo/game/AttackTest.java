/*
 * Drives level 1 until the first actor of type 1 leaves the canvas's actor list. It taps 435,290
 * every 150 ms and sets the hero beside the target whenever his state is 0, then checks that the
 * target lost hp and is gone.
 */
package com.cylazo.game;

import static org.junit.Assert.assertTrue;

import javax.microedition.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class AttackTest {
	@Test
	public void attacksLowerAnEnemysHealthAndKillIt() {
		Host host = new Host();
		try {
			Steps.toLevel1(host);
			GameCanvas game = GameMidlet.instance.canvas;
			Actor enemy = null;
			for (int i = 0; i < game.actorList.size(); i++) {
				Actor a = (Actor) game.actorList.get(i);
				if (a.type == 1 && enemy == null) {
					enemy = a;
				}
			}
			final Actor target = enemy;
			int full = target.hp;
			// Sixty seconds of real time bound the loop, so an enemy that survives fails the
			// asserts below instead of hanging the test.
			long end = System.currentTimeMillis() + 60000;
			while (Steps.contains(game.actorList, target) && System.currentTimeMillis() < end) {
				if (game.hero.state == 0) {
					game.hero.posX = target.posX - 25; // stand within reach, as DeathTest does
					game.hero.posY = target.posY;
				}
				host.tap(435, 290);
				host.waitMs(150);
			}
			assertTrue(target.hp < full);
			assertTrue(!Steps.contains(game.actorList, target));
		} finally {
			host.close();
		}
	}
}
