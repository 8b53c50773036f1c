/*
 * Drives RechargeCanvas through key presses inside a MIDP runtime on Robolectric, then checks its
 * screen state, fee code, price text, callback results and which Displayable is current. start
 * builds the activity proxy, the device, an empty MIDlet and a blank previous canvas; open wraps a
 * new RechargeCanvas in a callback that records every AfterRechage; keys feeds codes in the given
 * order. The stub STBAPI keeps its recharge result and points balance in shared static state, so
 * stop puts both back after every test.
 */
package com.talletia.iptv.j2me.stbapi.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.talletia.iptv.j2me.stbapi.Account;
import com.talletia.iptv.j2me.stbapi.STBAPI;

import javax.microedition.MidpTestRunner;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.briviro.core123.DeviceManager;
import org.briviro.core123.JavaApplicationManager;
import org.briviro.core123.VirtualDeviceManager;
import org.briviro.util.AndroidActivityProxy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Keys: -1 up, -2 down, -3 left, -4 right, -5 OK, -7 back, '0'..'9' digits.
 */
@RunWith(MidpTestRunner.class)
@Config(application = Application.class)
public class RechargeCanvasTest {
	private MIDlet midlet;
	private Canvas previous;
	private String fee;
	private Account account;
	/**
	 * Counts AfterRechage calls, so a test can tell that one attempt produced exactly one
	 * callback.
	 */
	private int recharges;

	@Before
	public void start() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		JavaApplicationManager.getInstance().setBriviroActivity(new AndroidActivityProxy() {
			public void changeContentView(View view) {
			}

			public Activity getActivity() {
				return activity;
			}

			public String getManifestMetaValue(String key) {
				return "640x530";
			}

			public void makeToast(int string, int length) {
			}

			public void safeExit() {
			}
		});
		DeviceManager.loadDevice(activity);
		VirtualDeviceManager.loadVirtualDevice(activity);
		midlet = new MIDlet() {
			protected void startApp() {
			}

			protected void pauseApp() {
			}

			protected void destroyApp(boolean unconditional) {
			}
		};
		previous = new Canvas() {
			protected void paint(Graphics g) {
			}
		};
		// The blank canvas must be current before the recharge canvas is shown, so tests can see
		// the display return to it when the recharge canvas exits.
		Display.getDisplay(midlet).setCurrent(previous);
	}

	@After
	public void stop() {
		// RechargeResult is static and shared by every test, so a test that sets it would
		// otherwise affect the tests that follow.
		STBAPI.RechargeResult = STBAPI.UNPAID;
		System.clearProperty("stb.points");
	}

	private RechargeCanvas open(boolean selectable) {
		RechageInterface callback = new RechageInterface() {
			public void AfterRechage(String feeCode, Account a) {
				fee = feeCode;
				account = a;
				recharges++;
			}
		};
		RechargeCanvas c = selectable ? new RechargeCanvas(midlet, callback, true) : new RechargeCanvas(midlet, callback);
		// The fixed product costs "5元", which Confirm turns into 5 * 100 = 500 points.
		if (!selectable)
			c.setProductInfo(STBAPI.SysConfig.Fee500, "50个元宝", "5元", "充值");
		Display.getDisplay(midlet).setCurrent(c);
		return c;
	}

	private void keys(RechargeCanvas c, int... codes) {
		for (int k : codes)
			c.keyPressed(k);
	}

	private Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	@Test
	public void amountSelectionClampsAndBuildsFeeCode() {
		RechargeCanvas c = open(true);
		// One step up from the starting amount, then OK, picks the smallest fee.
		keys(c, -1, -5);
		assertEquals(RechargeCanvas.DISPLAY_CONFIRM, c.FocusStaus);
		assertEquals(STBAPI.SysConfig.Fee100, c.FeeCode);
		assertEquals("1元", c.PriceDesc);
		// Five steps down from the smallest fee overshoot the last fee, and the selection stays
		// clamped at Fee1000.
		keys(c, -7, -2, -2, -2, -2, -2, -5);
		assertEquals(STBAPI.SysConfig.Fee1000, c.FeeCode);
		assertEquals("10元", c.PriceDesc);
		// After back, one step up from Fee1000 lands on Fee500, so the selection was kept.
		keys(c, -7, -1, -5);
		assertEquals(STBAPI.SysConfig.Fee500, c.FeeCode);
	}

	@Test
	public void confirmLeadsToPointsOrPasswordByBalance() {
		// 500 points exactly covers the 500-point cost, and Confirm's >= test sends it to the
		// points screen; at 499 it goes to the password screen.
		System.setProperty("stb.points", "500");
		RechargeCanvas c = open(false);
		keys(c, -5);
		assertEquals(RechargeCanvas.DISPLAY_RECHARGETYPE, c.FocusStaus);
		System.setProperty("stb.points", "499");
		c = open(false);
		// Focus moves to Cancel and back to OK, so the OK press confirms.
		keys(c, -4, -3, -5);
		assertEquals(RechargeCanvas.DISPLAY_INPUTPASSWORD, c.FocusStaus);
	}

	@Test
	public void okDuringThePointsPromptSendsNothingMore() {
		System.setProperty("stb.points", "500");
		RechargeCanvas c = open(false);
		// The last OK arrives while the result prompt is showing, and the count shows it started
		// no second recharge.
		keys(c, -5, -4, -5, -5);
		assertTrue(c.promptShown);
		assertEquals(1, recharges);
	}

	@Test
	public void wrongPasswordKeepsPasswordScreen() throws InterruptedException {
		STBAPI.RechargeResult = STBAPI.WRONG_PASSWORD;
		RechargeCanvas c = open(false);
		keys(c, -5, '1', '2', -5);
		assertEquals(STBAPI.WRONG_PASSWORD, account.getResult());
		assertTrue(c.promptShown);
		// Waits until the prompt has cleared, then checks that the canvas is still current and
		// still on the password screen.
		Thread.sleep(2700);
		assertFalse(c.promptShown);
		assertEquals(RechargeCanvas.DISPLAY_INPUTPASSWORD, c.FocusStaus);
		assertSame(c, current());
	}

	@Test
	public void successCallsBackAndExits() throws InterruptedException {
		STBAPI.RechargeResult = STBAPI.SUCCESS;
		RechargeCanvas c = open(false);
		// The last OK falls during the success prompt; the canvas stays current until the wait is
		// over.
		keys(c, -5, '1', -5, -5);
		assertEquals(1, recharges);
		assertEquals(STBAPI.SysConfig.Fee500, fee);
		assertEquals(STBAPI.SUCCESS, account.getResult());
		assertSame(c, current());
		Thread.sleep(2700);
		assertSame(previous, current());
	}

	@Test
	public void doneFlagReturnsToAmountSelection() {
		RechargeCanvas c = open(true);
		keys(c, -5, -4, -5);
		assertEquals(RechargeCanvas.DISPLAY_SELECTMONEY, c.FocusStaus);
		assertSame(c, current());
		// The digit key is pressed on the selection screen and takes the display back to the
		// previous canvas.
		keys(c, '0');
		assertSame(previous, current());
	}
}
