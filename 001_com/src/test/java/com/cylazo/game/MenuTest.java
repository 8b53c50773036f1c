/*
 * From the menu, taps right of centre to move the cursor to 1, left of centre to move it back to
 * 0, then the centre to select. It waits for screen state 22. Each step waits for its change to
 * show, up to a time limit, rather than for a fixed delay.
 */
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
			Steps.toMenu(host);
			GameCanvas game = Steps.canvas();
			host.tap(330, 300); // next entry: continue
			assertTrue(host.waitUntil(() -> game.cursor == 1, 6000));
			host.tap(150, 300); // back to start
			assertTrue(host.waitUntil(() -> game.cursor == 0, 6000));
			host.tap(240, 290); // select
			assertTrue(host.waitUntil(() -> game.screenState == 22, 15000));
		} finally {
			host.close();
		}
	}
}
