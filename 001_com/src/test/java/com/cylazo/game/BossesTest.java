package com.cylazo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Levels 2 to 6 one after the other: each scene's enemies, its boss fight, and the save that leads on. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class BossesTest {
	@Test
	public void everySceneReachesItsBossFight() throws Exception {
		Host host = new Host();
		Scenes s = new Scenes(host);
		try {
			Steps.toMenu(host);
			mm.purchasesdk.b_2.paid = true;
			GameCanvas c = Steps.canvas();
			s.load("/depot.s");
			int[] bosses = { 12, 13, 14, 15, 16 };
			for (int level = 1; level <= 5; level++) {
				final int frame = level;
				assertTrue("scene " + frame, host.waitUntil(() -> c.levelIndex == frame && c.screenState == 3 && !c.sceneLoading, 30000));
				assertEquals(frame + 3, c.currentTrack); // the scene's music
				assertTrue(c.timer > 0); // its banner
				assertTrue(Scenes.enemies() > 0);
				s.beatWave(15000);
				assertTrue(host.waitUntil(() -> Scenes.actor("boss") != null, 15000));
				Actor boss = Scenes.actor("boss");
				assertEquals(bosses[level - 1], boss.type);
				s.talk();
				host.shot("boss" + frame);
				// the boss comes for the hero and hits him
				c.loadStatus = "";
				int hp = c.hero.hp;
				c.hero.posX = boss.posX - 60;
				c.hero.posY = boss.posY;
				assertTrue("boss " + boss.type + " hits", host.waitUntil(() -> c.hero.hp < hp, 45000));
				s.beat(boss, 30000);
				assertTrue(boss.hp <= 0);
				// the scene ends with a save, or after the last boss with the ending
				if (frame < 5) {
					assertTrue(host.waitUntil(() -> c.levelIndex == frame + 1, 30000));
					assertEquals("保存成功", c.loadStatus);
				} else {
					assertTrue(host.waitUntil(() -> c.screenState == 19, 24000));
				}
			}
		} finally {
			host.close();
		}
	}
}
