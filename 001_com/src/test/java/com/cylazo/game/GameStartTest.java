package com.cylazo.game;

import static org.junit.Assert.assertTrue;

import javax.microedition.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class GameStartTest {
	@Test
	public void launchReachesMainMenu() {
		Host host = new Host();
		try {
			assertTrue(host.waitUntil(() -> GameMidlet.instance != null && GameMidlet.instance.canvas.screenState == 12, 8000));
			host.tap(470, 310); // "no" to the intro
			assertTrue(host.waitUntil(() -> GameMidlet.instance.canvas.screenState == 2, 4000));
		} finally {
			host.close();
		}
	}
}
