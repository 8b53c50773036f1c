package com.cylazo.game;

import static org.junit.Assert.assertTrue;

/** Test helper: plays from the launch to a screen, as a user would tap. */
final class Levels {
	private Levels() {
	}

	static GameCanvas game() {
		return GameMidlet.instance.canvas;
	}

	/** Launch → "no" to the intro → the main menu. */
	static void menu(Host host) {
		assertTrue(host.waitUntil(() -> GameMidlet.instance != null && game().screenState == 12, 10000));
		host.tap(470, 310);
		assertTrue(host.waitUntil(() -> game().screenState == 2, 5000));
	}

	/** Menu → start → the hero → guide picture → tutorial (state 17). */
	static void tutorial(Host host) {
		menu(host);
		host.tap(240, 290);
		assertTrue(host.waitUntil(() -> game().screenState == 22, 5000));
		host.waitMs(500);
		host.tap(10, 310);
		assertTrue(host.waitUntil(() -> game().screenState == 45, 5000));
		host.tap(240, 160);
		assertTrue(host.waitUntil(() -> game().screenState == 17 && game().hero != null, 8000));
	}

	/** Tutorial → its skip button → level 1 (state 3) with its enemies. */
	static void startLevelOne(Host host) {
		tutorial(host);
		skip(host);
	}

	/** The tutorial's skip button (top right) → level 1. */
	static void skip(Host host) {
		for (int i = 0; i < 10 && game().screenState == 17; i++) {
			host.waitMs(300);
			host.tap(460, 15);
		}
		assertTrue(host.waitUntil(() -> game().screenState == 3 && game().hero != null && game().actorList.size() > 2, 10000));
		host.waitMs(500);
	}

	static boolean contains(ObjectList list, Object o) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == o) {
				return true;
			}
		}
		return false;
	}
}
