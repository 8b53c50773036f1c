package com.cylazo.game;

import android.graphics.Bitmap;

import com.talletia.iptv.j2me.stbapi.Account;
import com.talletia.iptv.j2me.stbapi.STBAPI;
import com.talletia.iptv.j2me.stbapi.recharge.RechageInterface;
import com.talletia.iptv.j2me.stbapi.recharge.RechargeCanvas;

import javax.microedition.MidpTestRunner;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.briviro.core123.BriviroView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The recharge library in the running app, on the 640x530 screen it draws for:
 * mvn -q test -Dtest=RechargeExample -Dplay="shot:amount key:DPAD_DOWN key:DPAD_CENTER shot:confirm ..."
 * Keys: DPAD_UP/DOWN/LEFT/RIGHT, DPAD_CENTER (OK), 0..9, DEL, SOFT_RIGHT (back). Points: -Dstb.points=N.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class RechargeExample {
	/** Shows a screen of its own, then opens the recharge flow over it; closing the flow returns there. */
	public static class Shop extends MIDlet implements RechageInterface {
		protected void startApp() {
			BriviroView.virtualScreen = Bitmap.createBitmap(640, 530, Bitmap.Config.ARGB_8888);
			Display.getDisplay(this).setCurrent(new Canvas() {
				protected void paint(Graphics g) {
					g.setColor(0x203040);
					g.fillRect(0, 0, getWidth(), getHeight());
					g.setColor(0xffffff);
					g.drawString("The shop (the recharge flow has closed)", 320, 250, Graphics.HCENTER | Graphics.TOP);
				}
			});
			RechargeCanvas recharge = new RechargeCanvas(this, this, true);
			recharge.setProductInfo(STBAPI.SysConfig.Fee100, "10个元宝", "1元", "充值");
			Display.getDisplay(this).setCurrent(recharge);
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}

		public void AfterRechage(String feeCode, Account account) {
			System.out.println("callback: fee code " + feeCode + ", "
					+ (account == null ? "no account" : "result " + account.getResult() + " " + account.getDesc()));
		}
	}

	@Test
	public void play() throws Exception {
		new Host(new Shop()).play("wait:500 shot:amount");
	}
}
