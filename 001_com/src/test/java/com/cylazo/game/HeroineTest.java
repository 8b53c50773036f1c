package com.cylazo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.lang.reflect.Field;

import javax.microedition.MidpTestRunner;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The heroine: locked before activation; with activation and her purchase paid she starts at her scene. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class HeroineTest {
	static int centre(Object image) throws Exception {
		Field f = Image.class.getDeclaredField("bitmap");
		f.setAccessible(true);
		Bitmap b = (Bitmap) f.get(image);
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** From the menu to the character select, the heroine chosen and confirmed. */
	static void chooseHeroine(Host host, GameCanvas c) {
		host.tap(240, 290); // start
		assertTrue(host.waitUntil(() -> c.screenState == 22 && !c.sceneLoading && c.currentActor != null && c.currentActor.animFinished, 24000));
		if (c.cursor == 0) {
			host.tap(400, 150); // the right arrow
		}
		assertEquals(1, c.cursor);
		host.waitMs(300);
		host.tap(15, 305); // confirm
		host.waitMs(500);
	}

	@Test
	public void heroineStartsAtHerScene() throws Exception {
		Host host = new Host();
		Scenes s = new Scenes(host);
		try {
			Steps.toMenu(host);
			GameCanvas c = Steps.canvas();
			// not activated: she stays locked
			chooseHeroine(host, c);
			assertEquals(22, c.screenState);
			assertFalse(c.featureExtra.checkThreshold());

			// activation paid at level 1's end, then her purchase paid at the character select
			mm.purchasesdk.b_2.paid = true;
			s.playLevel1();
			c.changeScene(2, false);
			assertTrue(host.waitUntil(() -> c.screenState == 2, 24000));
			host.waitMs(500);
			chooseHeroine(host, c);
			assertTrue(s.answer(true));
			assertTrue(host.waitUntil(() -> c.featureExtra.checkThreshold(), 15000));
			assertTrue(host.waitUntil(() -> c.screenState == 22, 9000));
			host.tap(15, 305); // confirm again: the guide, then the tutorial
			assertTrue(host.waitUntil(() -> c.screenState == 45 || c.screenState == 17, 24000));
			if (c.screenState == 45) {
				host.tap(240, 160);
			}
			assertTrue(host.waitUntil(() -> c.screenState == 17 && !c.sceneLoading, 24000));
			assertFalse(c.altPlayerOn);
			host.waitMs(1000); // the tutorial's first hint arms the skip button
			host.tap(455, 15); // the tutorial's skip button hands over to her first level
			assertTrue(host.waitUntil(() -> c.levelIndex == 3 && s.playing(100), 30000));
			assertTrue(Scenes.actor("b1") != null); // her scene's own start (cstreetW.s)
			// her sprites and her HUD portraits
			assertEquals("women.png", GameCanvas.imageNames[c.hero.rawData[0]]);
			assertEquals("hp_head_w.png", GameCanvas.imageNames[19]);
			assertEquals("phead_w.png", GameCanvas.imageNames[32]);
			host.waitMs(500);
			assertEquals(centre(Image.createImage("/hp_head_w.png")), centre(c.imageTable[19]));
			host.shot("heroine");
		} finally {
			host.close();
		}
	}
}
