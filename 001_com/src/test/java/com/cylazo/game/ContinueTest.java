package com.cylazo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The menu's continue: nothing without a save; after a level's save, the saved level with score and hero. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class ContinueTest {
	@Test
	public void saveThenContinue() throws Exception {
		Host host = new Host();
		Scenes s = new Scenes(host);
		try {
			Steps.toMenu(host);
			GameCanvas c = Steps.canvas();
			// no save yet: continue says so and stays in the menu
			host.tap(335, 290); // next entry: continue
			assertEquals(1, c.cursor);
			host.tap(240, 290);
			host.waitMs(500);
			assertTrue(c.noSaveData);
			assertEquals(2, c.screenState);

			// level 3 (the street), activation paid: an item for the score, the fights, the save
			mm.purchasesdk.b_2.paid = true;
			s.load("/ustreet.s");
			assertTrue(s.pickUp());
			assertEquals(1500, c.score);
			s.beatWave(15000);
			assertTrue(host.waitUntil(() -> Scenes.actor("boss") != null, 15000));
			s.beat(Scenes.actor("boss"), 30000);
			assertTrue(host.waitUntil(() -> c.levelIndex == 3 && s.playing(100), 45000));
			assertEquals("保存成功", c.loadStatus);

			// back to the menu, and continue
			c.changeScene(2, false);
			assertTrue(host.waitUntil(() -> c.screenState == 2, 24000));
			host.waitMs(500);
			c.score = 0;
			c.altPlayerOn = false;
			host.tap(335, 290);
			assertEquals(1, c.cursor);
			host.tap(240, 290);
			assertTrue(host.waitUntil(() -> c.levelIndex == 3 && s.playing(100), 30000));
			assertFalse(c.noSaveData && c.screenState == 2);
			assertEquals(1500, c.score);
			assertTrue(c.altPlayerOn);
			assertNotNull(Scenes.actor("r1"));
			assertEquals(6, c.currentTrack); // m_cstreet.mid
			host.waitMs(500);
			host.shot("continued");
		} finally {
			host.close();
		}
	}
}
