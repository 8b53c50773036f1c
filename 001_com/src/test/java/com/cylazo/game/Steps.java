package com.cylazo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the game's tests: where the game is, how a user gets there, and what a user would see. */
final class Steps {
	static GameCanvas canvas() {
		return GameMidlet.instance.canvas;
	}

	/** Boots to the main menu: "no" to the intro. */
	static void toMenu(Host host) {
		assertTrue(host.waitUntil(() -> GameMidlet.instance != null && canvas().screenState == 12, 24000));
		host.tap(470, 310);
		assertTrue(host.waitUntil(() -> canvas().screenState == 2, 12000));
	}

	/** Menu → start → the hero → guide picture → tutorial (state 17). */
	static void toTutorial(Host host) {
		toMenu(host);
		host.tap(240, 290);
		assertTrue(host.waitUntil(() -> canvas().screenState == 22, 15000));
		host.waitMs(500);
		host.tap(10, 310);
		assertTrue(host.waitUntil(() -> canvas().screenState == 45, 15000));
		fromGuide(host);
	}

	/** From the guide picture: the tutorial. */
	static void fromGuide(Host host) {
		host.tap(240, 160);
		assertTrue(host.waitUntil(() -> canvas().screenState == 17 && canvas().hero != null, 24000));
	}

	/** The tutorial's skip button (top right) → level 1 with its enemies. */
	static void skip(Host host) {
		for (int i = 0; i < 10 && canvas().screenState == 17; i++) {
			host.waitMs(300);
			host.tap(460, 15);
		}
		assertTrue(host.waitUntil(() -> canvas().screenState == 3 && canvas().hero != null && canvas().actorList.size() > 2, 30000));
		host.waitMs(500);
	}

	/** From the menu: start, the hero, the guide, skip the tutorial, level 1 is played. */
	static void toLevel1(Host host) {
		toTutorial(host);
		skip(host);
	}

	static boolean contains(ObjectList list, Object o) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == o) {
				return true;
			}
		}
		return false;
	}

	/** The dialog on screen, once it shows. */
	static AlertDialog dialog(Host host) {
		assertTrue(host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 12000));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The purchase dialog's title and message for each item, as the game's run loop sends them. */
	static final String[][] TEXTS = {{GameCanvas.hintOne, GameCanvas.activateNote}, {GameCanvas.hintTwo, GameCanvas.hintTextC},
			{GameCanvas.cheatOptionA, GameCanvas.heroBody}, {GameCanvas.cheatOptionB, GameCanvas.hintTextD},
			{GameCanvas.attackTitle, GameCanvas.attackBody}, {GameCanvas.bannerText, GameCanvas.defenseBody}};

	/** Waits for item's purchase dialog, checks its texts, presses a button and waits until it has closed. */
	static void answer(Host host, int item, int which) {
		AlertDialog dialog = dialog(host);
		assertEquals(TEXTS[item][0], shadowOf(dialog).getTitle());
		assertEquals(TEXTS[item][1], shadowOf(dialog).getMessage());
		assertEquals(item, GameCanvas.frameCount);
		host.press(which);
		assertTrue(host.waitUntil(() -> !dialog.isShowing(), 9000));
		host.waitMs(300);
	}

	/** The count an item's record store holds, or -1 without a store. */
	static int saved(String store) throws Exception {
		try {
			return RecordStore.openRecordStore(store, false).getRecord(1)[0];
		} catch (RecordStoreNotFoundException e) {
			return -1;
		}
	}

	static boolean showing() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}

	/** Whether the player plays (the runtime's player keeps that in its own fields). */
	static boolean playing(Player player) throws Exception {
		if (player == null) {
			return false;
		}
		Field started = player.getClass().getDeclaredField("started");
		Field closed = player.getClass().getDeclaredField("closed");
		started.setAccessible(true);
		closed.setAccessible(true);
		return started.getBoolean(player) && !closed.getBoolean(player);
	}
}
