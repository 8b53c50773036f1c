/*
 * Opens the exit dialog from the menu twice, first with the right soft key and then with back. It
 * checks the dialog's title, message and button labels against the app's string resources, and
 * that music stops while it shows. Cancel brings back the menu and its music. OK makes the app
 * call System.exit, which Host turns into an Exited exception.
 */
package com.cylazo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import javax.microedition.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class ExitDialogTest {
	@Test
	public void cancelResumesOkExits() throws Exception {
		Host host = new Host();
		try {
			Steps.toMenu(host);
			// The right soft key stops the music and asks; Cancel resumes the game and its music.
			host.key("SOFT_RIGHT");
			AlertDialog dialog = Steps.dialog(host);
			assertEquals(host.activity.getString(R.string.app_name), shadowOf(dialog).getTitle());
			assertEquals(host.activity.getString(R.string.exit_string), shadowOf(dialog).getMessage());
			assertEquals(host.activity.getString(R.string.exit_ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
			assertEquals(host.activity.getString(R.string.exit_cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
			assertFalse(Steps.playing(Steps.canvas().music));
			host.press(AlertDialog.BUTTON_NEGATIVE);
			host.waitMs(300);
			assertFalse(dialog.isShowing());
			assertFalse(GameCanvas.exiting);
			assertTrue(Steps.playing(Steps.canvas().music));
			assertEquals(2, Steps.canvas().screenState);

			// The back key asks the same; OK destroys the MIDlet and ends the process.
			host.key("BACK");
			dialog = Steps.dialog(host);
			assertEquals(host.activity.getString(R.string.exit_string), shadowOf(dialog).getMessage());
			GameMidlet midlet = GameMidlet.instance;
			// Once the exit is trapped, Host.run rethrows Exited, and waitMs goes through run, so
			// either call can throw. Catching it here lets the checks below run.
			try {
				host.press(AlertDialog.BUTTON_POSITIVE);
				host.waitMs(300);
			} catch (Host.Exited e) {
			}
			assertNotNull(Host.exited);
			// The MIDlet reference was kept from before OK, so its null canvas shows it was torn
			// down.
			assertNull(midlet.canvas);
			assertTrue(host.activity.isFinishing());
		} finally {
			// Removing the security manager ends the trapping of System.exit for whatever runs
			// next.
			host.close();
		}
	}
}
