package com.cylazo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import javax.microedition.MidpTestRunner;

import mm.purchasesdk.b_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** With the stand-in set to pay (by this test only), each purchase grants its item. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class PurchasePaidTest {
	static final int OK = AlertDialog.BUTTON_POSITIVE, BACK = AlertDialog.BUTTON_NEGATIVE;

	@Test
	public void paid() throws Exception {
		b_2.paid = true;
		Host host = new Host();
		try {
			Steps.toLevel1(host);
			GameCanvas c = Steps.canvas();
			// Revive: the hero dies, is revived in place and plays on.
			c.applyEffect(c.hero, (short) 3840);
			Steps.answer(host, 1, OK);
			assertEquals(10, Steps.saved("cz_relive"));
			assertEquals(3, c.screenState);
			assertTrue(c.hero.state != 3840);
			// Activation, asked as the script's stage 35 asks; the script goes on.
			c.setState(4);
			c.enterScene(35);
			Steps.answer(host, 0, OK);
			assertEquals(10, Steps.saved("cz_start"));
			assertEquals(3, c.screenState);
			for (int i = 0; i < c.effectQueue.size(); i++) {
				assertTrue(((Integer) c.effectQueue.get(i)).intValue() != 4);
			}
			// Activated, the shop's rows ask for their items; an offer sent back can be asked again.
			int[][] rows = {{132, 3}, {159, 4}, {186, 5}};
			String[] stores = {"cz_anger", "cz_attack", "cz_defend"};
			for (int i = 0; i < 3; i++) {
				host.tap(460, 15);
				assertTrue(host.waitUntil(() -> c.screenState == 43, 6000));
				host.tap(240, rows[i][0]);
				Steps.answer(host, rows[i][1], BACK);
				assertEquals(43, c.screenState);
				assertEquals(-1, Steps.saved(stores[i]));
				host.tap(240, rows[i][0]);
				Steps.answer(host, rows[i][1], OK);
				assertEquals(10, Steps.saved(stores[i]));
				assertEquals(43, c.screenState);
				host.tap(470, 310);
				assertTrue(host.waitUntil(() -> c.screenState == 3, 6000));
			}
			assertEquals(c.hero.maxAnger, c.hero.anger);
			// The heroine at character select.
			c.changeScene(2, false);
			assertTrue(host.waitUntil(() -> c.screenState == 2, 12000));
			host.tap(240, 290);
			assertTrue(host.waitUntil(() -> c.screenState == 22 && c.currentActor != null && c.currentActor.animFinished, 12000));
			host.tap(400, 120);
			assertEquals(1, c.cursor);
			host.tap(15, 305);
			Steps.answer(host, 2, OK);
			assertEquals(10, Steps.saved("cz_women"));
			assertEquals(22, c.screenState);
			assertEquals(1, c.cursor);
		} finally {
			host.close();
		}
	}
}
