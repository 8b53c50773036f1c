package com.cylazo.game;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

/** Drives the game's scenes for the level tests, through the game's own code and touch input. */
class Scenes {
	final Host host;

	Scenes(Host host) {
		this.host = host;
	}

	/** Loads a scene script as script op 0 does, and waits until the scene plays. */
	void load(String script) {
		Steps.canvas().loadingThread = new LoadingThread(Steps.canvas(), script, false);
		assertTrue(script, playing(8000));
	}

	boolean playing(long ms) {
		return host.waitUntil(() -> Steps.canvas().screenState == 3 && !Steps.canvas().sceneLoading && Steps.canvas().hero != null, ms);
	}

	/** The actor with this script label, or null. */
	static Actor actor(String label) {
		GameCanvas c = Steps.canvas();
		for (int i = 0; i < c.actorList.size(); i++) {
			Actor a = (Actor) c.actorList.get(i);
			if (label.equals(a.label)) {
				return a;
			}
		}
		return null;
	}

	/** Fighters other than the hero not yet beaten (types 1 to 19; a beaten boss kneels in state 9). */
	static int enemies() {
		GameCanvas c = Steps.canvas();
		int n = 0;
		for (int i = 1; i < c.actorList.size(); i++) {
			Actor a = (Actor) c.actorList.get(i);
			if (a.type >= 1 && a.type <= 19 && (a.hp > 0 || a.state != 9)) {
				n++;
			}
		}
		return n;
	}

	/** The hero's skill B (a full anger bar, then its button): strikes every enemy on screen. */
	void skillB() {
		Actor hero = Steps.canvas().hero;
		// the hero takes keys when he stands, walks or runs, not while he is being hit
		host.waitUntil(() -> hero.state >= 0 && hero.state <= 2, 9000);
		hero.anger = hero.maxAnger;
		host.tap(265, 294);
		host.waitMs(1200);
	}

	/** Puts the hero at a map column until the condition holds (as if he walked there). */
	boolean goTo(int col, java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Steps.canvas().hero.posX = col * 16 - 4;
			host.waitMs(100);
		}
		return true;
	}

	/** Walks the hero onto a lying item (types 30 to 32) and presses attack, which picks it up. */
	boolean pickUp() {
		GameCanvas c = Steps.canvas();
		for (int i = 1; i < c.actorList.size(); i++) {
			Actor a = (Actor) c.actorList.get(i);
			if (a.type >= 30 && a.type <= 32 && a.state == 0) {
				int before = c.score;
				c.hero.posX = a.posX;
				c.hero.posY = a.posY + 10;
				c.hero.groundLine = c.hero.posY;
				host.tap(435, 292);
				return host.waitUntil(() -> c.score > before, 6000);
			}
		}
		return false;
	}

	/** Level 1 from its start to its end, activation paid, until level 2 plays. */
	void playLevel1() {
		GameCanvas c = Steps.canvas();
		c.altPlayerOn = true;
		c.changeScene(3, false); // the male hero's first level, as the tutorial's end does
		assertTrue(playing(8000));
		beatAll(15000);
		// the fights further on start where the hero walks
		assertTrue(goTo(26, () -> enemies() > 0));
		beatAll(15000);
		assertTrue(goTo(44, () -> actor("boss") != null));
		beat(actor("boss"), 30000);
		assertTrue(answer(true)); // the activation offer
		assertTrue(host.waitUntil(() -> c.levelIndex == 1 && playing(100), 45000));
	}

	/** Taps through the open script dialog, if any. */
	void talk() {
		for (int i = 0; i < 10 && Steps.canvas().talkOpen; i++) {
			host.tap(240, 160);
			host.waitMs(300);
		}
	}

	/** Strikes with skill B until no enemy stands, tapping through dialogs. */
	void beatAll(long ms) {
		beat(ms, () -> enemies() == 0);
	}

	/** Strikes with skill B until no enemy stands or the boss has come. */
	void beatWave(long ms) {
		beat(ms, () -> enemies() == 0 || actor("boss") != null);
	}

	/** Strikes with skill B until this one is beaten. */
	void beat(Actor boss, long ms) {
		beat(ms, () -> boss.hp <= 0);
	}

	private void beat(long ms, java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			talk();
			if (Steps.canvas().screenState == 3 && done.getAsBoolean()) {
				return;
			}
			if (Steps.canvas().screenState == 3 && !Steps.canvas().talkOpen) {
				skillB();
			} else {
				host.waitMs(200);
			}
		}
	}

	/** Waits for an Android dialog (a purchase offer) and answers it. */
	boolean answer(boolean yes) {
		if (!host.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000)) {
			return false;
		}
		host.waitMs(300);
		host.press(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
		host.waitMs(300);
		return true;
	}

	void ok() {
		host.press(AlertDialog.BUTTON_POSITIVE);
	}
}
