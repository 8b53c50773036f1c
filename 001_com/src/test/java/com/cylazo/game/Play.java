package com.cylazo.game;

import javax.microedition.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Starts the app as a user would: mvn -q test -Dtest=Play -Dplay="wait:6000 shot:logo tap:240,160 ..."
 * Steps: wait:MS, tap:X,Y, down:X,Y, move:X,Y, up:X,Y, key:NAME, ok, cancel, shot:NAME (see README).
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class Play {
	@Test
	public void play() throws Exception {
		Host host = new Host();
		try {
			for (String step : System.getProperty("play", "wait:3000 shot:screen").trim().split("\\s+")) {
				System.out.println("> " + step);
				host.step(step);
			}
		} catch (Throwable e) {
			if (Host.exited == null) {
				throw e;
			}
		} finally {
			host.close();
		}
		if (Host.exited != null) {
			System.out.println(Host.exited.getMessage());
		}
	}
}
