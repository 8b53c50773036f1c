/*
 * Shows a loading screen and loads a scene on a background thread. Either constructor does its
 * setup on the caller's thread. It switches the canvas to scene 21 and repaints. It wraps a
 * randomly picked intro text to the screen width less 10, loads load0.png and load1.png, and
 * raises sceneLoading. start then runs run on a new thread. run loads by scene number or by script
 * name, then clears sceneLoading and sets slideProgress to 120.
 */
package com.cylazo.game;

import javax.microedition.lcdui.Image;

final class LoadingThread implements Runnable {
	final GameCanvas canvas;

	public Thread thread;

	int target;

	public LoadingThread(GameCanvas canvas, int target, int savedScreen, boolean introDone) {
		this.canvas = canvas;
		canvas.enterScene(21);
		canvas.serviceRepaints();
		canvas.creditLines = TextWrapper.wrapText(canvas.introTexts[GameCanvas.randomInRange(0, canvas.introTexts.length - 1)],
				GameCanvas.screenWidth - 10, GameCanvas.font, 'n');
		canvas.loadingImages = new Image[2];
		for (int i = 0; i < canvas.loadingImages.length; ++i) {
			canvas.loadingImages[i] = GameCanvas.loadImage("load" + i + ".png");
		}
		this.target = target;
		// sceneLoading stays true until run finishes.
		canvas.sceneLoading = true;
		canvas.savedScreen = savedScreen;
		canvas.introDone = introDone;
		canvas.slideProgress = 0;
	}

	public LoadingThread(GameCanvas canvas, String state, boolean introDone) {
		this.canvas = canvas;
		canvas.enterScene(21);
		canvas.serviceRepaints();
		canvas.creditLines = TextWrapper.wrapText(canvas.introTexts[GameCanvas.randomInRange(0, canvas.introTexts.length - 1)],
				GameCanvas.screenWidth - 10, GameCanvas.font, 'n');
		canvas.loadingImages = new Image[2];
		for (int i = 0; i < canvas.loadingImages.length; ++i) {
			canvas.loadingImages[i] = GameCanvas.loadImage("load" + i + ".png");
		}
		canvas.activeScene = state;
		// A target of -1 sends run down the script path, which uses the activeScene set just
		// above.
		target = -1;
		canvas.sceneLoading = true;
		canvas.savedScreen = 3;
		canvas.introDone = introDone;
		canvas.slideProgress = 0;
	}

	public final void start() {
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public final void run() {
		try {
			// The 50 ms pause comes before any loading starts.
			Thread.sleep(50);
		} catch (Exception ex) {

		}
		// A target of -1 means a named scene script is loaded instead
		if (target != -1) {
			canvas.loadScene(target);
		} else {
			GameCanvas.gameMode = 5;
			String s = GameCanvas.loadScriptFile(canvas.activeScene);
			canvas.loadScript(s);
			canvas.setState(3);
			// gameMode was set to 5 just above, so this loop steps the script only if loadScript
			// or setState moved it away from 5. It ends once gameMode is back at 5.
			while (GameCanvas.gameMode != 5) {
				canvas.runScriptStep();
				canvas.serviceRepaints();
			}
		}
		canvas.sceneLoading = false;
		canvas.slideProgress = 120;
	}
}
