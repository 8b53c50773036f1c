/*
 * Checks that pausing through the game's controller stops the music and brings up the pause menu
 * (screen state 10), and that resuming restarts the music while the game stays on that menu.
 */
package com.cylazo.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class PauseResumeTest {
	@Test
	public void pauseShowsPauseMenuAndStopsMusicResumeRestartsIt() throws Exception {
		Host host = new Host();
		try {
			Steps.toLevel1(host);
			assertTrue(Steps.playing(Steps.canvas().music));
			Host.run(() -> host.controller.pause());
			assertFalse(Steps.playing(Steps.canvas().music));
			// The menu may appear some time after pause() returns, so this polls for state 10 for
			// up to 6000 ms rather than reading it once.
			assertTrue(host.waitUntil(() -> Steps.canvas().screenState == 10, 6000));
			Host.run(() -> host.controller.resume());
			// Gives the resumed player a moment to start before its started and closed fields are
			// read.
			host.waitMs(200);
			assertTrue(Steps.playing(Steps.canvas().music));
			// The game stays on its pause menu until the player leaves it.
			assertTrue(Steps.canvas().screenState == 10);
		} finally {
			// Closing in finally shuts the host down even when an assertion above fails.
			host.close();
		}
	}
}
