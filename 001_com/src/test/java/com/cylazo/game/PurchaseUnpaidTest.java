package com.cylazo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import javax.microedition.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Each purchase answered OK (the stand-in answers unpaid) and "back": nothing is granted. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class PurchaseUnpaidTest {
	static final int OK = AlertDialog.BUTTON_POSITIVE, BACK = AlertDialog.BUTTON_NEGATIVE;
	static final String[] STORES = {"cz_start", "cz_relive", "cz_women", "cz_anger", "cz_attack", "cz_defend"};

	Host host;

	@Test
	public void unpaidAndBack() throws Exception {
		host = new Host();
		try {
			Steps.toMenu(host);
			GameCanvas c = Steps.canvas();
			// Heroine at character select: asked as the select screen asks once activated.
			host.tap(240, 290);
			assertTrue(host.waitUntil(() -> c.screenState == 22, 12000));
			for (int which : new int[] {OK, BACK}) {
				c.cursor = 1;
				c.currentHp = c.screenState;
				c.screenState = 37;
				Steps.answer(host, 2, which);
				assertEquals(22, c.screenState);
				assertEquals(1, c.cursor);
				c.cursor = 0;
				checkNothingGranted(2);
			}
			// The male hero, level 1; the shop's three rows, asked as the shop's rows ask.
			host.tap(15, 305);
			assertTrue(host.waitUntil(() -> c.screenState == 45, 12000));
			Steps.fromGuide(host);
			Steps.skip(host);
			host.tap(460, 15);
			assertTrue(host.waitUntil(() -> c.screenState == 43, 6000));
			int[][] shop = {{39, 3}, {36, 4}, {38, 5}};
			for (int[] row : shop) {
				for (int which : new int[] {OK, BACK}) {
					c.currentHp = c.screenState;
					c.screenState = row[0];
					Steps.answer(host, row[1], which);
					assertEquals(43, c.screenState);
					assertTrue(Steps.playing(c.music));
					checkNothingGranted(row[1]);
				}
			}
			host.tap(470, 310);
			assertTrue(host.waitUntil(() -> c.screenState == 3, 6000));
			// Revive: the hero dies; OK (unpaid) ends in game over.
			c.applyEffect(c.hero, (short) 3840);
			Steps.answer(host, 1, OK);
			assertTrue(host.waitUntil(() -> c.screenState == 18, 12000));
			checkNothingGranted(1);
			// "back" to the revive offer: game over too.
			GameCanvas.bonusGranted = true;
			c.currentHp = c.screenState;
			c.screenState = 40;
			Steps.answer(host, 1, BACK);
			assertTrue(host.waitUntil(() -> c.screenState == 18, 12000));
			// Activation, asked as the script's stage 35 asks: both answers lead to the main menu.
			for (int which : new int[] {OK, BACK}) {
				c.setState(4);
				c.enterScene(35);
				Steps.answer(host, 0, which);
				assertTrue(host.waitUntil(() -> c.screenState == 2, 12000));
				checkNothingGranted(0);
			}
		} finally {
			host.close();
		}
	}

	void checkNothingGranted(int item) throws Exception {
		assertEquals(item, GameMidlet.instance.actionIndex);
		for (String store : STORES) {
			assertEquals(store, -1, Steps.saved(store));
		}
	}
}
