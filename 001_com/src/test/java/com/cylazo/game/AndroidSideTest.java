/*
 * Robolectric test that drives the game to its menu through the Host and Steps helpers, then
 * checks the Android side in one pass. It covers the service holding the JavaApplicationManager
 * singleton, the billing init toast, the intents from platformRequest, building and filtering the
 * options menu, and the flag record saved at first start. Private fields are read by reflection.
 * The finally block closes the host even when an assertion fails.
 */
package com.cylazo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.MidpTestRunner;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.rms.RecordStore;

import org.briviro.core123.JavaApplicationManager;
import org.briviro.core123.OptionMenuManager;
import org.briviro.util.OptionMenuItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class AndroidSideTest {
	@Test
	public void serviceLinksMenuBillingInitAndSavedFlag() throws Exception {
		Host host = new Host();
		try {
			// Every later check reads state left behind by driving the game to its menu.
			Steps.toMenu(host);

			// BriviroApplication binds BriviroService, which holds the app manager.
			Object app = RuntimeEnvironment.getApplication();
			assertEquals("org.briviro.core123.BriviroApplication", app.getClass().getName());
			Object service = field(app, "briviroService");
			assertNotNull(service);
			assertSame(JavaApplicationManager.getInstance(), field(service, "jam"));

			// The billing SDK's init result comes back as IapHandler's toast.
			assertEquals("初始化：Billing ready", ShadowToast.getTextOfLatestToast());

			// platformRequest: http and tel start their intents; anything else throws.
			JavaApplicationManager jam = JavaApplicationManager.getInstance();
			assertTrue(jam.platformRequest("http://example.com/"));
			// getNextStartedActivity removes the intent it returns, so each request is checked
			// against its own intent.
			Intent intent = shadowOf(host.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("http://example.com/", intent.getDataString());
			assertTrue(jam.platformRequest("tel:12345"));
			intent = shadowOf(host.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL, intent.getAction());
			assertEquals("tel:12345", intent.getDataString());
			// sms is not a handled scheme; reaching fail means no exception was thrown.
			try {
				jam.platformRequest("sms:12345");
				fail();
			} catch (ConnectionNotFoundException e) {
			}

			// The options menu is built from OptionMenuManager; selecting an entry reaches it.
			final int[] selected = {0};
			// selected is a one-element array so that the anonymous onSelect can increment it.
			OptionMenuManager.addOptionMenuItem(new OptionMenuItem() {
				public int getId() {
					return 7;
				}

				public int getStringId() {
					return R.string.about;
				}

				public void onSelect() {
					selected[0]++;
				}
			});
			RoboMenu menu = new RoboMenu(host.activity);
			assertTrue(host.activity.onPrepareOptionsMenu(menu));
			assertEquals(1, menu.size());
			assertEquals(host.activity.getString(R.string.about), menu.getItem(0).getTitle());
			host.activity.onOptionsItemSelected(menu.getItem(0));
			assertEquals(1, selected[0]);
			// A filtered item is left out, and the entries after it keep their own items.
			OptionMenuManager.addOptionMenuItem(new OptionMenuItem() {
				public int getId() {
					return 8;
				}

				public int getStringId() {
					return R.string.app_name;
				}

				public void onSelect() {
					selected[0] += 10;
				}
			});
			// Filtering id 8 hides the second item, so the menu still has one entry. Selecting it
			// runs the first item's onSelect, so selected goes from 1 to 2, not to 11.
			OptionMenuManager.setOptionMenuFilter(new int[] {8});
			assertTrue(host.activity.onPrepareOptionsMenu(menu));
			assertEquals(1, menu.size());
			host.activity.onOptionsItemSelected(menu.getItem(0));
			assertEquals(2, selected[0]);

			// The launcher's flag is saved under the app's name at the first start.
			RecordStore rs = RecordStore.openRecordStore(host.activity.getString(R.string.app_name), false);
			assertEquals(1, rs.getNumRecords());
			// Record ids start at 1, so the first record added has id 1; its first byte reads as
			// the boolean false.
			assertFalse(new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readBoolean());
		} finally {
			host.close();
		}
	}

	/**
	 * Reads a declared field of the object's own class, private ones included; inherited fields
	 * are not found.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
