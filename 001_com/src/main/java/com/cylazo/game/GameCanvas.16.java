package com.cylazo.game;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    public static int cameraX;
    public static int cameraY;
    public static int keyHoldTicks;
    public static int actionTimer;
    public static boolean exiting;
    public static int gameMode;
    public static int parseIndex;
    static String hintTwo = "\u539f\u5730\u590d\u6d3b";
    static String heroineUnlockTitle = "\u5f00\u542f\u5973\u4e3b\u89d2";
    static String doubleDefenseTitle = "\u9632\u5fa1\u52a0\u500d";
    static String activatePrompt = "\u6fc0\u6d3b\u6e38\u620f\uff0c\u9700\u82b1\u8d393.99\u5143\uff0c\u66f4\u591a\u7cbe\u5f69\u7b49\u5f85\u7740\u4f60\uff01";
    static String heroineUnlockPrompt = "\u5f00\u542f\u5973\u4e3b\u89d2\uff0c\u53ea\u9700\u82b1\u8d391.99\u5143\u3002";
    public static int screenWidth;
    public static Font font;
    static boolean isDebug;
    private static ObjectList currentScript2;
    public static String[] imageNames;
    int animE;
    public int scrollOffset;
    public String[] lines;
    public String[] linesAlt;
    int creditsScroll;
    public int cursor;
    Fighter currentActor;
    public String pendingText;
    public Fighter hero;
    public int stage;
    Image backgroundImage2;
    Image[] shouImages;
    boolean altPlayer;
    public boolean sceneReady;
    Image[] dockImages;
    public String[] creditLines;
    public int cursorIndex;
    boolean hidden;
    public Player music;
    public int selectedIndex = -1;
    public Image cursorImage = null;
    private int dialogStage;
    boolean altPlayerOn;
    int recordId;
    ObjectList effectQueue;
    public int score;
    public int maxActive;
    String labelTop;
    String labelBottom;
    String hintText;
    String logText;
    Button menuPanel;
    Button popupPanel;
    public int screenState;
    RecordStore recordStore;
    Thread gameThread;
    Image backgroundImage;
    boolean hasRun;
    boolean runFlagSaved;

    // Removes all queued state-4 entries; switches to script mode when none remain
    public final void purgeDelayedSteps() {
        // Walks backwards so that removeAt never shifts an entry that has not been checked yet. A
        // forward loop would skip the element after each removal.
        for (int i = effectQueue.size() - 1; i >= 0; i--) {
            if (((Integer) effectQueue.get(i)).intValue() == 4) {
                effectQueue.removeAt(i);
            }
        }
        // If entries other than 4 remain, gameMode keeps its current value.
        if (effectQueue.isEmpty()) {
            gameMode = 3;
        }
    }

    public final void enterScene2(int i) {
        int i2 = 1;
        switch (i) {
            case 2: // 进入选择页面
                currentActor = null;
                sceneReady = true;
                hero = null;
                resetScreen();
                removeEntry(-2);
                playMusic(1);
                cursorIndex = 0;
                maxActive = 6;
                resetGame();
                playEffect(34);
                playEffect(37);
                // Images are loaded on the first visit only and reused when this scene is entered
                // again.
                if (backgroundImage2 == null && shouImages == null) {
                    backgroundImage2 = loadImage("xz.png");
                    shouImages = new Image[3];
                    for (int i3 = 0; i3 < 3; i3++) {
                        shouImages[i3] = loadImage("shou" + i3 + ".png");
                    }
                }
                cursor = 0;
                break;
            case 3:
                altPlayer = false;
                resetScreen();
                removeEntry(-2);
                maxActive = 6;
                sceneReady = true;
                score = 0;
                loadScript(altPlayerOn ? formatText("/dock.s") : formatText("/cstreetW.s"));
                setState(3);
                // Runs the whole script within this call. Commands executed here must leave
                // gameMode at 3 or 5, because only mode 3 advances and only mode 5 ends the loop.
                while (gameMode != 5) {
                    runScriptStep();
                }
                break;
            case 4: { // 记录读取
                resetGame();
                resetScreen();
                // Save slots used here: 0 is the script path, 1 is the score, 2 is the hero's
                // lastFrame, and 3 is the altPlayerOn flag.
                ObjectList list = readSaveData();
                pendingText = list.getString(0);
                score = list.getInt(1);
                altPlayerOn = list.getBoolean(3);
                loadScript(formatText(pendingText));
                setState(3);
                while (gameMode != 5) {
                    runScriptStep();
                }
                // Runs after the script, because the script is what leaves hero assigned; the
                // saved frame then overrides the one the script set.
                hero.lastFrame = list.getInt(2);
                pendingText = null;
                break;
            }
            case 6:
                initLayout();
                resetScreen();
                startTimer(49);
                resetState();
                break;
            case 7: {
                // Wraps 10 pixels narrower than the screen. For example, a 240-pixel screen wraps
                // at 230.
                ObjectList list = createLabel(labelTop, font, screenWidth - 10, '\n');
                lines = new String[list.size()];
                list.copyTo(lines);
                scrollOffset = 0;
                break;
            }
            case 8: {
                ObjectList list = createLabel(labelBottom, font, screenWidth - 10, '\n');
                linesAlt = new String[list.size()];
                list.copyTo(linesAlt);
                scrollOffset = 0;
                break;
            }
            case 10:
                cursor = 0;
                break;
            case 11:
                resetScreen();
                createActor(42, 0, 0, 0, 1, "C");
                createActor(43, 0, 0, 0, 1, "C");
                createActor(44, 0, 0, 0, 1, "C");
                createActor(45, 0, 0, 0, 1, "C");
                createActor(46, 0, 0, 0, 1, "C");
                currentActor = getActor(0);
                break;
            case 13: // 开场白
                scrollOffset = 0;
                // Here 'n' is the line-break marker, not '\n'. Any plain letter n in this text
                // would also break the line.
                creditLines = TextWrapper.wrapText("20\u4e16\u7eaa\u521d\u7684\u4e2d\u56fd\uff0c\u6b63\u662f\u65f6\u4ee3\u4e0e\u5236\u5ea6\u5927\u53d8\u9769\u7684\u65f6\u671f\uff0c\u4e5f\u662f\u5404\u56fd\u52bf\u529b\u8f83\u529b\u7684\u821e\u53f0\uff0c\u4f5c\u4e3a\u4e3b\u4eba\u7684\u4e2d\u56fd\u4eba\uff0c\u5374\u88ab\u51a0\u4ee5\u201c\u4e1c\u4e9a\u75c5\u592b\u201d\u7684\u79f0\u53f7\uff0c\u9971\u53d7\u6b3a\u538b\u6beb\u65e0\u5c0a\u4e25\u53ef\u8a00\u3002\u7cbe\u6b66\u95e8\u5f1f\u5b50\u9648\u771f\u4f9d\u9760\u81ea\u5e08\u5085\u4f20\u627f\u4e0b\u6765\u7684\u81ea\u5f3a\u4e0d\u606f\u7684\u6c11\u65cf\u6c14\u8282\u548c\u7cbe\u6e5b\u9ad8\u6df1\u7684\u6b66\u827a\uff0c\u6bc5\u7136\u9762\u5bf9\u5404\u56fd\u5217\u5f3a\u3002\u540e\u9648\u771f\u56e0\u62a5\u5e08\u4ec7\u3001\u96ea\u56fd\u803b\uff0c\u8d64\u624b\u7a7a\u62f3\u6253\u6b7b\u65e5\u672c\u519b\u5b98\u85e4\u7530\u521a\uff0c\u4e0d\u5f97\u4e0d\u6d41\u4ea1\u6d77\u5916\uff0c\u4e09\u5e74\u540e\uff0c\u6709\u4eba\u5728\u6cd5\u56fd\u89c1\u5230\u4e86\u9648\u771f\u548c\u7cbe\u6b66\u638c\u95e8\u4e4b\u5973\u970d\u4e1c\u5a77\u3002", screenWidth - 10, font, 'n');
                break;
            case 17: { // 游戏教学
                resetScreen();
                dockImages = null;
                dialogStage = -1;
                String[] ss = {"teach_bg.png", "teach_push0.png", "teach_push1.png", "teach_left.png", "teach_up.png", "teach_ok.png", "teach_bbutup.png", "teach_bbutdown.png", "teach_sbutup.png", "teach_sbutdown.png", "teach_a.png", "teach_b.png", "teach_c.png", "teach_d.png", "ys00.png", "ys02.png", "ys01.png", "ajA.png", "ajA0.png", "ajB.png", "ajB0.png", "ajC.png", "ajC0.png", "ajD.png", "ajD0.png"};
                dockImages = new Image[ss.length];
                while (i2 < dockImages.length) {
                    dockImages[i2] = loadImage(ss[i2]);
                    i2++;
                }
                playEffect(92);
                loadScript(formatText("/teach.s"));
                setState(3);
                while (gameMode != 5) {
                    runScriptStep();
                }
                break;
            }
            case 18:
                resetScreen();
                resetAnimation();
                break;
            case 19: // 结局，保存记录
                resetScreen();
                removeEntry(-2);
                creditsScroll = 0;
                startTimer(120);
                // Set before writing so that the stored record reflects the run that just
                // finished.
                hasRun = true;
                try {
                    // Deleting first means the store is recreated empty. A missing store throws,
                    // and that is caught and only logged.
                    RecordStore.deleteRecordStore("ChenZenSave1");
                } catch (Exception e) {
                    System.out.println("delete RMS ChenZenSave failure");
                }
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // The record is two bytes: hasRun first, then runFlagSaved. Readers must use
                    // the same order.
                    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                    dataOutputStream.writeBoolean(hasRun);
                    dataOutputStream.writeBoolean(runFlagSaved);
                    System.out.println("isHasRun Write= " + runFlagSaved);
                    recordStore = RecordStore.openRecordStore("ChenZenSave1", true);
                    byte[] data = byteArrayOutputStream.toByteArray();
                    // After the delete this count is normally 0, so addRecord assigns recordId.
                    // setRecord only runs when the delete failed, and then reuses the recordId
                    // held from earlier.
                    if (recordStore.getNumRecords() == 0) {
                        recordId = recordStore.addRecord(data, 0, data.length);
                    } else {
                        recordStore.setRecord(recordId, data, 0, data.length);
                    }
                    recordStore.closeRecordStore();
                    dataOutputStream.close();
                    byteArrayOutputStream.close();
                } catch (Exception e) {
                    try {
                        recordStore.closeRecordStore();
                    } catch (Exception e2) {
                    }
                    System.out.println("DataSave() exception");
                }
                lines = TextWrapper.wrapText("\u9648\u771f\u548c\u970d\u4e1c\u5a77\u867d\u7136\u5c06\u76ae\u57c3\u5c14\u4e00\u4f19\u4e00\u7f51\u6253\u5c3d\uff0c\u5e76\u5c06\u76ae\u57c3\u5c14\u7684\u7f6a\u884c\u63ed\u53d1\uff0c\u4e0d\u8fc7\u7531\u4e8e\u76ae\u57c3\u5c14\u7684\u751f\u610f\u7275\u626f\u7684\u8303\u56f4\u548c\u4eba\u7269\u4f17\u591a\uff0c\u4ed6\u7684\u8986\u706d\u5f71\u54cd\u4e86\u5f88\u591a\u4eba\u7684\u5229\u76ca\uff0c\u6240\u4ee5\u8b66\u5bdf\u548c\u9ed1\u9053\u90fd\u5f00\u59cb\u8ffd\u6740\u4e8c\u4eba\u3002\u5728\u7d27\u6025\u65f6\u523b\uff0c\u9648\u771f\u548c\u970d\u4e1c\u5a77\u5728\u85e4\u7530\u6b66\u548c\u5f53\u5730\u534e\u4eba\u7684\u5e2e\u52a9\u4e0b\uff0c\u4ece\u4e00\u6761\u79d8\u5bc6\u7684\u6797\u95f4\u5c0f\u9053\u9003\u5f80\u6d77\u8fb9\uff0c\u91cd\u65b0\u8fc7\u4e0a\u4e86\u6d41\u4ea1\u7684\u751f\u6d3b\u3002n\u4f46\u5728\u9648\u771f\u548c\u970d\u4e1c\u5a77\u7684\u632f\u594b\u4e0b\uff0c\u8eab\u5904\u6cd5\u56fd\u7684\u534e\u4eba\u7ee7\u627f\u4e86\u4ed6\u4eec\u7684\u7cbe\u6b66\u4e4b\u9b42\uff0c\u4e0d\u65ad\u5f3a\u5927\u81ea\u5df1\uff0c\u5e76\u56e2\u7ed3\u5728\u4e00\u8d77\u3002\u4f7f\u4e2d\u56fd\u4eba\u5728\u5168\u4e16\u754c\u4eba\u7684\u773c\u4e2d\u6446\u8131\u4e86\u4e1c\u4e9a\u75c5\u592b\u7684\u5e3d\u5b50\u3002", screenWidth - 10, font, 'n');
                break;
            case 20:
                resetAnimation();
                break;
            case 22: // 角色选择
                resetScreen();
                removeEntry(-2);
                currentActor = null;
                cursor = 0;
                // This text wraps 5 pixels narrower than the screen, unlike the 10-pixel margin
                // used elsewhere.
                linesAlt = TextWrapper.wrapText("\u9648\u771f\uff1a\u7cbe\u6b66\u95e8\u638c\u95e8\u4eba\u6700\u5f97\u610f\u7684\u5f1f\u5b50\u3002\u56e0\u8d64\u624b\u7a7a\u62f3\u6253\u6b7b\u65e5\u672c\u7a7a\u624b\u9053\u9ad8\u624b\u85e4\u7530\u521a\uff0c\u88ab\u65e5\u519b\u901a\u7f09\u8f97\u8f6c\u6d41\u4ea1\u81f3\u6cd5\u56fd\u3002\u7edd\u6280\uff1a\u6a2a\u626b\u5343\u519b\uff0c\u4ea2\u9f99\u6709\u6094\u3002", screenWidth - 5, font, 'n');
                lines = TextWrapper.wrapText("\u970d\u4e1c\u5a77\uff1a\u9648\u771f\u7684\u5e08\u5085\u552f\u4e00\u7684\u5973\u513f\u3002\u5e7c\u5e74\u65f6\u65e0\u610f\u4e2d\u5077\u5b66\u4e86\u7236\u4eb2\u7684\u7edd\u4e16\u6b66\u529f\u2014\u2014\u8ff7\u8e2a\u62f3\u3002\u540e\u6d41\u4ea1\u81f3\u6cd5\u56fd\u4ee5\u9648\u771f\u592a\u592a\u7684\u540d\u4e49\u9690\u5c45\u3002\u7edd\u6280\uff1a\u67d4\u4e91\u65a9\uff0c\u706b\u51e4\u71ce\u539f\u3002", screenWidth - 5, font, 'n');
                // imageNames is static, so these replacements stay in effect for every later scene
                // until overwritten.
                imageNames[32] = "phead_m.png";
                imageNames[19] = "hp_head_m.png";
                playMusic(2);
                playEffect(42);
                createActor(49, 0, 0, 0, 1, "SEL");
                currentActor = getActor(0);
                break;
            case 25:
                creditLines = TextWrapper.wrapText(logText, screenWidth - 10, font, '\n');
                break;
        }
    }

    public final void runScriptStep() {
        // Steps run only in mode 3. Any other mode, including 4 while a delayed step is queued,
        // makes this call do nothing.
        if (gameMode == 3) {
            if (parseIndex < currentScript2.size()) {
                runCommand((ObjectList) currentScript2.get(parseIndex));
                parseIndex++;
            } else {
                // Mode 5 marks the end of the script. The callers' synchronous loops wait for
                // exactly this value.
                gameMode = 5;
                if (!currentScript2.isEmpty()) {
                    // Clearing the finished script means later calls keep landing here and leave
                    // gameMode at 5.
                    currentScript2.clear();
                }
            }
        }
    }

    public final void setState(int mode) {
        // Only mode 4 is queued. purgeDelayedSteps later drains these entries and returns to mode
        // 3.
        if (mode == 4) {
            effectQueue.add(new Integer(mode));
        }
        gameMode = mode;
    }

    // Replaces the current script with the one found under the given path
    public final void loadScript(String path) {
        try {
            ObjectList src = getNamedItem(path);
            if (src != null) {
                // Every load restarts at the first command of the new script.
                if (parseIndex > 0) parseIndex = 0;
                currentScript2.clear();
                effectQueue.clear();
                currentScript2 = src.copy();
                // The queue was just cleared, so this always finds it empty and sets gameMode to
                // 3, which arms runScriptStep.
                purgeDelayedSteps();
                String tag = "call[" + path;
            }
        } catch (Exception ex) {
            // On failure the script is emptied, but gameMode is left as it was.
            currentScript2.clear();
            parseIndex = 0;
        }
    }

    @Override
    protected final void hideNotify() {
        // Recorded before the early return, so it is set even while debugging or exiting.
        hidden = true;
        // While exiting, the exit screen itself can hide this canvas. Returning here avoids
        // sending a key press or dropping music in that case.
        if (isDebug || exiting) {
            return;
        }
        if (BriviroActivity.soundEnabled) {
            stopMusic();
        }
        if (screenState == 3) {
            // While screenState is 3, hiding the canvas acts as if key -6 had been pressed.
            onKeyPressed(-6);
        }
        if (screenState == 12) {
            // In screenState 12 only the reference is dropped; the player is not stopped here.
            music = null;
        }
    }

    @Override
    public final void keyPressed(int keyCode) {
        if (keyCode == -7) {
            // RIGHT SOFT KEY
            exiting = true;
            if (music != null) {
                try {
                    music.stop();
                } catch (MediaException ex) {
                }
            }
            BriviroActivity.instance.showExit();
        }
    }

    @Override
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case 53:
                cameraY = 0;
                break;
        }
        // Keeps the last cameraX value in keyHoldTicks before it is reset to 0 for the next press.
        keyHoldTicks = cameraX;
        cameraX = 0;
        if (actionTimer != 0) {
            clearPendingAction();
        }
        switch (screenState) {
            case 3:
                // Only hero kinds 1 and 2 are sent back to state 0 when a key is released.
                if (hero != null && (hero.kind == 1 || hero.kind == 2)) {
                    updateState(hero, null, (short) 0);
                    break;
                }
                break;
        }
    }
}
