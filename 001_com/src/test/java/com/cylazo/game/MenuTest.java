package com.cylazo.game;

import static org.junit.Assert.assertTrue;

import javax.microedition.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class MenuTest {
	@Test
	public void startEntryReachesCharacterSelect() {
		Host host = new Host();
		try {
			Levels.menu(host);
			GameCanvas game = Levels.game();
			host.tap(330, 300); // next entry: continue
			assertTrue(host.waitUntil(() -> game.cursor == 1, 2000));
			host.tap(150, 300); // back to start
			assertTrue(host.waitUntil(() -> game.cursor == 0, 2000));
			host.tap(240, 290); // select
			assertTrue(host.waitUntil(() -> game.screenState == 22, 5000));
		} finally {
			host.close();
		}
	}
}
