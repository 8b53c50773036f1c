package com.cylazo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** With activation paid, level 1's end asks for activation, saves and loads level 2. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class NextLevelTest {
	@Test
	public void pastTheActivatedLevel() throws Exception {
		Host host = new Host();
		Scenes s = new Scenes(host);
		try {
			Steps.toMenu(host);
			mm.purchasesdk.b_2.paid = true;
			GameCanvas c = Steps.canvas();
			c.altPlayerOn = true;
			c.changeScene(3, false); // the male hero's first level, as the tutorial's end does
			assertTrue(s.playing(8000));
			assertEquals(0, c.levelIndex);
			assertTrue(c.timer > 0); // the level banner
			host.waitMs(500);
			host.shot("level1");
			s.beatAll(15000);
			// the fights further on start where the hero walks
			assertTrue(s.goTo(26, () -> Scenes.enemies() > 0));
			s.beatAll(15000);
			assertTrue(s.goTo(44, () -> Scenes.actor("boss") != null));
			host.shot("level1boss");
			s.beat(Scenes.actor("boss"), 30000);
			// the activation offer, paid; then the save and level 2
			assertTrue(s.answer(true));
			assertTrue(host.waitUntil(() -> c.menuPanel.checkThreshold(), 15000));
			assertTrue(host.waitUntil(() -> c.levelIndex == 1 && c.screenState == 3 && !c.sceneLoading, 30000));
			assertEquals("保存成功", c.loadStatus); // saved on the way
			assertEquals(4, c.currentTrack); // m_depot.mid
			assertNotNull(Scenes.actor("b1"));
			host.waitMs(500);
			host.shot("level2");
		} finally {
			host.close();
		}
	}
}
