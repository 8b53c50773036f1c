/*
 * Sets the hero in level 1 to 1 hp and keeps him 25 px left of the first type-1 actor until a
 * dialog shows. It then declines that dialog and follows the screen state to 18, then back to 2
 * after a tap.
 */
package com.cylazo.game;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;

import javax.microedition.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class DeathTest {
	@Test
	public void deathOffersReviveAndDeclinedLeadsToGameOver() {
		Host host = new Host();
		try {
			Steps.toLevel1(host);
			GameCanvas game = Steps.canvas();
			Actor enemy = null;
			for (int i = 0; i < game.actorList.size(); i++) {
				Actor a = (Actor) game.actorList.get(i);
				if (a.type == 1 && enemy == null) {
					enemy = a;
				}
			}
			game.hero.hp = 1; // one hit left
			final Actor target = enemy;
			// The repositioning sits inside the condition, so it runs again on every 20 ms poll of
			// waitUntil. While the hero's state is not 0, he stays where the game put him.
			assertTrue(host.waitUntil(() -> {
				if (game.hero.state == 0) {
					game.hero.posX = target.posX - 25; // stand within the enemy's reach
					game.hero.posY = target.posY;
				}
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing();
			}, 30000));
			assertTrue(game.hero.hp <= 0);
			host.press(AlertDialog.BUTTON_NEGATIVE); // decline the revive
			assertTrue(host.waitUntil(() -> game.screenState == 18, 15000));
			host.tap(240, 160); // game over: touch to return
			assertTrue(host.waitUntil(() -> game.screenState == 2, 15000));
		} finally {
			host.close();
		}
	}
}
