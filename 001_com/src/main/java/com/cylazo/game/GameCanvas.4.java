package com.cylazo.game;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas that runs on its own thread. Camera, map and buffer state is static and shared;
 * per-scene actor, dialog and camera state is per instance.
 */
public final class GameCanvas
        extends Canvas
        implements Runnable {
    protected static byte comboLevel;
    public static int[] hitBoxes;
    public static int cameraX2;
    public static int cameraY2;
    public static int mapPixelWidth;
    public static int mapPixelHeight;
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    private static int keyCode;
    public static int gameMode;
    public static int parseIndex;
    private static int prevTileStartY;
    private static int endTileX;
    private static int endTileY;
    public static boolean running;
    public static Image[] images;
    static String hintOne = "\u6fc0\u6d3b\u6e38\u620f";
    static String hintTwo = "\u539f\u5730\u590d\u6d3b";
    static String cheatOptionA = "\u5f00\u542f\u5973\u4e3b\u89d2";
    static String cheatOptionB = "\u65e0\u9650\u6012\u6c14";
    static String bannerText = "\u9632\u5fa1\u52a0\u500d";
    static String activateNote = "\u6fc0\u6d3b\u6e38\u620f\uff0c\u9700\u82b1\u8d393.99\u5143\uff0c\u66f4\u591a\u7cbe\u5f69\u7b49\u5f85\u7740\u4f60\uff01";
    static String hintTextC = "\u7acb\u5373\u539f\u5730\u590d\u6d3b\uff0c\u53ea\u9700\u82b1\u8d390.99\u5143";
    static String heroBody = "\u5f00\u542f\u5973\u4e3b\u89d2\uff0c\u53ea\u9700\u82b1\u8d391.99\u5143\u3002";
    static String hintTextD = "\u83b7\u5f97\u672c\u5173\u5361\u65e0\u9650\u6012\u6c14\uff0c\u53ea\u9700\u82b1\u8d391.99\u5143\u3002";
    static String defenseBody = "\u9632\u5fa1\u6c38\u4e45\u52a0\u500d\uff0c\u53ea\u9700\u82b1\u8d391.99\u5143\u3002";
    public static int screenWidth;
    public static int centerX;
    public static int centerY;
    public static Font font;
    public static int tileWidth;
    public static int tileHeight;
    public static int mapWidth;
    public static int mapHeight;
    public static int bufferWidth;
    public static int bufferHeight;
    public static int centerX2;
    public static final int halfScreenWidth;
    public static final int groundY;
    private static ItemList currentScript2;
    public static ItemList logList;
    public static String[] imageNames;
    public int animTick;
    public boolean busy;
    public boolean soundOn;
    Image hudLeftImage;
    Image hudRightImage;
    public String pendingText;
    public Fighter hero;
    public int stepCounter;
    public byte phase;
    public Fighter popupActor;
    public int moveStep;
    public boolean dialogOpen;
    public LoadingThread dialog;
    public boolean dialogOpen2;
    public byte actorMode;
    byte frame;
    Image[] dockImages;
    int layerCount;
    public ItemList layers;
    public byte[][] tileMap;
    public int cameraShake;
    public int cameraShakeTime;
    public Image[] hudImages;
    public int tileWidth2;
    public int tileHeight2;
    public int focusY;
    public int followSpeedX;
    public int followSpeedY;
    public Fighter focusActor;
    public boolean autoFollow;
    public byte cameraLock;
    public byte cameraMode;
    public boolean boundedCamera;
    public int dialogTimer;
    public String speakerName;
    public ItemList activeList;
    public boolean dialogOpen3;
    public int comboCounter;
    Fighter comboActor;
    Fighter ggActor;
    public int selectedIndex;
    public int currentLevel;
    public boolean hasNewScene;
    public boolean fastForward;
    public ItemList menu;
    public String currentScript;
    public int triggerCount;
    public int cursorIndex = -1;
    public Image cursorImage = null;
    boolean debugMode = false;
    int flagK = 2;
    public int currentScene;
    public String activeScene;
    public int pauseTimer;
    public int lastCommand;
    public int textBoxWidth;
    public ItemList actorList;
    boolean altPlayerOn;
    public short energy;
    public byte letterboxState;
    public int activeIndex;
    public int menuSelection2;
    public ItemList triggerList;
    public int maxActive;
    public int lastTargetX;
    public int lastTargetY;
    String labelTop;
    String labelBottom;
    int menuSelection;
    Purchase menuPanel;
    Purchase animE;
    Purchase infiniteAngerItem;
    Purchase animF;
    Purchase bonusB;
    public int screenState;
    Thread gameThread;

    // Runs one script command: the first value is the opcode, the rest are its arguments.
    private void runCommand(ItemList command) {
        int one = 1;
        int code = command.getInt(0);
        if (code == 13 || code == 9) {
            return;
        }
        switch (code) {
            case 0: {
                String name = command.getString(1);
                command.getBoolean(2);
                boolean flag = command.getBoolean(3);
                // Argument 2 is read but unused. The scene index is set to -1 and the active scene
                // cleared before the loader is created.
                this.currentScene = -1;
                this.activeScene = null;
                this.dialog = new LoadingThread(this, name, flag);
                break;
            }
            case 2: {
                this.screenState = 3;
                this.dialogOpen = false;
                break;
            }
            case 3: {
                parseIndex = -1;
                this.gotoScript(command.getString(one));
                break;
            }
            case 11: {
                gameMode = 5;
                // Moves the parse position to the size of currentScript2, one past the last
                // command.
                parseIndex = currentScript2.size();
                break;
            }
            case 8: {
                String op1 = command.getString(1);
                String op2 = command.getString(2);
                if (this.evaluateCondition(op1, op2)) return;
                break;
            }
            case 6: {
                // A name not found in logList is ignored.
                int index = findScriptIndex(command.getString(1));
                if (index >= 0) {
                    logList.removeAt(index);
                }
                break;
            }
            case 12: {
                logMessage(command.getString(1));
                break;
            }
            case 14: {
                this.setState(4);
                this.currentLevel = command.getInt(1);
                this.hasNewScene = true;
                break;
            }
            case 15: {
                // Trigger entry layout: name, argument 2, the count of '|' in argument 3, argument
                // 3 itself, and a sequence number taken from triggerCount.
                String[] entry = new String[5];
                entry[0] = command.getString(1);
                entry[1] = command.getString(2);
                entry[2] = String.valueOf(countOccurrences(command.getString(3), "|"));
                entry[3] = command.getString(3);
                entry[4] = String.valueOf(this.triggerCount);
                ++this.triggerCount;
                String s = "add Trigger=" + entry[0];
                this.triggerList.add((Object) entry);
                break;
            }
            case 16: {
                removeTrigger(command.getString(1), command.getInt(2));
                break;
            }
            // The default label sits mid-switch, but label order does not matter in Java: unknown
            // opcodes fall here and do nothing, and the cases below are still reached by their own
            // codes.
            default: {
                break;
            }
            case 4: {
                this.putLabel(command.getString(1), command.getString(2));
                break;
            }
            case 7: {
                this.evaluateFormula(command.getString(1));
                break;
            }
            case 17: {
                String sceneName = command.getString(1);
                String imagePrefix = command.getString(2);
                // Scene load. Old buffers, images, layers and camera state are dropped before
                // System.gc so their memory can be reclaimed before the new scene's images are
                // loaded.
                this.resetScene();
                this.clearSlots(-1);
                this.popupActor = null;
                this.moveStep = 0;
                this.phase = 0;
                this.stepCounter = 0;
                this.selectedIndex = 0;
                this.removeEntry(-2);
                this.cameraShakeTime = 0;
                this.cameraShake = 0;
                this.boundedCamera = false;
                GameCanvas.bufferImage = null;
                GameCanvas.bufferGraphics = null;
                this.hudImages = null;
                this.tileMap = null;
                if (this.layers != null) {
                    this.layers.clear();
                }
                this.layers = null;
                this.focusActor = null;
                centerX2 = 0;
                this.focusY = 0;
                this.followSpeedX = 0;
                this.followSpeedY = 0;
                this.cameraLock = 0;
                this.cameraMode = 0;
                GameCanvas.cameraX2 = 0;
                GameCanvas.cameraY2 = 0;
                GameCanvas.endTileY = 0;
                GameCanvas.endTileX = 0;
                GameCanvas.prevTileStartY = 0;
                GameCanvas.keyCode = 0;
                this.autoFollow = false;
                this.activeScene = null;
                this.lastCommand = 0;
                this.activeIndex = -1;
                pauseTimer = 0;
                this.initData();
                this.resetState();
                this.resetInput();
                this.energy = 0;
                this.letterboxState = 0;
                this.actorMode = 0;
                this.busy = false;
                System.gc();
                this.hudLeftImage = this.loadImage("game_menu.png");
                this.hudRightImage = this.loadImage("game_sms.png");
                this.initLayout();
                // The hero is spawned before the scene file is read. Its position is published as
                // labels after loading.
                this.hero = this.spawnActor(0, 1, 10, "\u73a9\u5bb6");
                // Scene file: layer count, map size, tile size, tile layers, then the collision grid.
                try {
                    DataInputStream in = GameCanvas.openResource("/" + sceneName + ".dat");
                    this.layerCount = in.readUnsignedByte();
                    int rowVal = in.readUnsignedShort();
                    int colVal = in.readUnsignedShort();
                    System.out.println("rowVal = " + rowVal + "  colVal = " + colVal);
                    tileWidth = in.readUnsignedByte();
                    tileHeight = in.readUnsignedByte();
                    // Pixel size is tile size times count, e.g. 40 columns of 16-pixel tiles give
                    // a mapPixelWidth of 640.
                    mapPixelWidth = tileWidth * colVal;
                    mapPixelHeight = tileHeight * rowVal;
                    System.out.println("rowVal " + rowVal + " map_tileH " + tileHeight);
                    this.layers = new ItemList(this.layerCount - 1);
                    for (int i = 0; i < this.layerCount - 1; ++i) {
                        this.layers.add((Object) new short[rowVal][colVal]);
                    }
                    for (int i2 = 0; i2 < rowVal; ++i2) {
                        for (int col = 0; col < colVal; ++col) {
                            ((short[][]) this.layers.get(0))[i2][col] = in.readShort();
                        }
                    }
                    // Layer 0 has no header of its own. Each later layer starts with two shorts
                    // and two bytes that are read and discarded, then rowVal * colVal shorts.
                    for (int i = 1; i < this.layerCount - 1; ++i) {
                        in.readUnsignedShort();
                        in.readUnsignedShort();
                        in.readUnsignedByte();
                        in.readUnsignedByte();
                        for (int row = 0; row < rowVal; ++row) {
                            for (int col = 0; col < colVal; ++col) {
                                ((short[][]) this.layers.get(i))[row][col] = in.readShort();
                            }
                        }
                    }
                    // Collision grid: rows, columns, cell width and height, then one byte per cell
                    // in row order.
                    int collisionRows = in.readUnsignedShort();
                    if (collisionRows != -1) {
                        int collisionCols = in.readUnsignedShort();
                        this.tileWidth2 = in.readUnsignedByte();
                        this.tileHeight2 = in.readUnsignedByte();
                        this.tileMap = new byte[collisionRows][collisionCols];
                        for (int i3 = 0; i3 < collisionRows; ++i3) {
                            for (int c = 0; c < collisionCols; ++c) {
                                this.tileMap[i3][c] = in.readByte();
                            }
                        }
                    }
                    // A failure to close is ignored because every value has already been read.
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                    // Any read error is only logged, and loading carries on with whatever layers
                    // were filled before the failure.
                    logError(e, "Lscene");
                }
                // The scene name prefix picks the frame index, the decoration images and the boss
                // image names in slots 41 and 35. The residential and factory branches size
                // dockImages but leave every entry null.
                if (sceneName.startsWith("dock")) {
                    this.dockImages = new Image[10];
                    for (int i4 = 0; i4 < this.dockImages.length; ++i4) {
                        this.dockImages[i4] = this.loadImage("dock_add" + i4 + ".png");
                    }
                    GameCanvas.imageNames[41] = "bosshead_0.png";
                    GameCanvas.imageNames[35] = "bossface_0.png";
                    this.frame = 0;
                } else if (sceneName.startsWith("depot")) {
                    this.frame = 1;
                    this.dockImages = new Image[2];
                    for (int i5 = 0; i5 < this.dockImages.length; ++i5) {
                        this.dockImages[i5] = this.loadImage("depot_add" + i5 + ".png");
                    }
                    GameCanvas.imageNames[41] = "bosshead_1.png";
                    GameCanvas.imageNames[35] = "bossface_1.png";
                } else if (sceneName.startsWith("ustreet")) {
                    this.frame = 2;
                    this.dockImages = new Image[2];
                    for (int i6 = 0; i6 < this.dockImages.length; ++i6) {
                        this.dockImages[i6] = this.loadImage("ustreet_add" + i6 + ".png");
                    }
                    GameCanvas.imageNames[41] = "bosshead_2.png";
                    GameCanvas.imageNames[35] = "bossface_2.png";
                } else if (sceneName.startsWith("cstreet")) {
                    this.frame = 3;
                    this.dockImages = new Image[4];
                    for (int i7 = 0; i7 < this.dockImages.length; ++i7) {
                        this.dockImages[i7] = this.loadImage("cstreet_add" + i7 + ".png");
                    }
                    GameCanvas.imageNames[41] = "bosshead_3.png";
                    GameCanvas.imageNames[35] = "bossface_3.png";
                } else if (sceneName.startsWith("residential")) {
                    this.frame = 4;
                    this.dockImages = new Image[4];
                    GameCanvas.imageNames[41] = "bosshead_4.png";
                    GameCanvas.imageNames[35] = "bossface_4.png";
                } else if (sceneName.startsWith("factory")) {
                    this.frame = 5;
                    this.dockImages = new Image[1];
                    GameCanvas.imageNames[41] = "bosshead_5.png";
                    GameCanvas.imageNames[35] = "bossface_5.png";
                }
                // One image and one hitBoxes entry per tile layer. hitBoxes is the image width in
                // 16-pixel units, e.g. 320 pixels give 20. The teach branch writes slot 0, so such
                // scenes need a layerCount of at least 2.
                this.hudImages = new Image[this.layerCount - 1];
                hitBoxes = new int[this.layerCount - 1];
                if (!sceneName.startsWith("teach")) {
                    for (int i8 = 0; i8 < this.layerCount - 1; ++i8) {
                        this.hudImages[i8] = this.loadImage(String.valueOf(imagePrefix) + "_" + i8 + ".png");
                        GameCanvas.hitBoxes[i8] = this.hudImages[i8].getWidth() >> 4;
                    }
                    if (!sceneName.startsWith("teach")) {
                        this.processEach(new int[]{66, 67, 113, 12, 13, 115, 44, 16, 114, 68, 69, 116, 40, 64, 112, 65});
                    }
                    this.playMusic(this.getWeaponId());
                } else {
                    this.hudImages[0] = this.loadImage("teach_bg.png");
                    GameCanvas.hitBoxes[0] = this.hudImages[0].getWidth() >> 4;
                    this.frame = -1;
                }
                // The back buffer is rebuilt here because it was nulled at the start of the load.
                GameCanvas.bufferImage = Image.createImage(GameCanvas.bufferWidth, GameCanvas.bufferHeight);
                GameCanvas.bufferGraphics = GameCanvas.bufferImage.getGraphics();
                // Scripts read the hero position and camera through the px, pz, mx and mz labels.
                this.putLabel("px", String.valueOf(this.hero.posX));
                this.putLabel("pz", String.valueOf(this.hero.posZ));
                this.putLabel("mx", String.valueOf(GameCanvas.cameraX2));
                this.putLabel("mz", String.valueOf(GameCanvas.cameraY2));
                // Image slots 19 and 32 switch to the _w files unless altPlayerOn is set or the
                // scene is a teach scene.
                if (!this.altPlayerOn && !sceneName.startsWith("teach")) {
                    GameCanvas.imageNames[19] = "hp_head_w.png";
                    GameCanvas.imageNames[32] = "phead_w.png";
                }
                this.processEach(new int[]{27, 28, 19, 3, 20, 32, 33, 119, 117, 118});
                this.comboActor = this.createActor(23, 4, 7, 0, 1, "\u8fde\u51fb");
                this.comboActor.isChild = true;
                this.comboActor.flipped = true;
                // ggActor is created only once and survives later scene loads. comboActor is
                // recreated on every load.
                if (this.ggActor == null) {
                    this.ggActor = this.createActor(47, 4, 7, 0, 1, "ggg");
                }
                this.comboCounter = 0;
                this.focusOn(0, 0, 0, 0, true);
                break;
            }
            case 18: {
                String manuScript = command.getString(1);
                String title = command.getString(2);
                this.setState(4);
                this.putLabel(title, "0");
                this.currentScript = title;
                this.menuSelection2 = 0;
                // The menu title's label starts at "0", and the menu is built from the script text
                // split on '|'.
                this.menu = createPanel(manuScript, "|");
                break;
            }
            case 5: {
                String label = command.getString(1);
                String value = command.getString(2);
                this.putLabel(label, value);
                // A value naming a logList entry is resolved through lookupValue. Any other value
                // is parsed as an integer.
                if (findScriptIndex(value) >= 0) {
                    this.setLabelValue(label, lookupValue(value));
                    break;
                }
                this.setLabelValue(label, parseIntSafe(value));
                break;
            }
            case 21: {
                int actorIdx = command.getInt(1);
                int col = command.getInt(2);
                int row = command.getInt(3);
                int side = GameCanvas.parseSideCode(command.getString(4));
                int type = command.getInt(5);
                String actorName = command.getString(6);
                this.createActor(actorIdx, col, row, side, type, actorName);
                break;
            }
            case 24:
            case 23: {
                this.setState(4);
                Fighter mover = this.getActor(this.findUnitIndex(command.getString(1)));
                // The target tile is converted through getTileRect, and its two coordinates are
                // stored in health and power. Code 24 uses state 5 and code 23 uses state 4.
                int[] target = this.getTileRect(command.getInt(2), command.getInt(3));
                mover.health = target[0];
                mover.power = target[1];
                if (code == 24) {
                    this.updateState(mover, null, (short) 5);
                    break;
                }
                this.updateState(mover, null, (short) 4);
                break;
            }
            case 44: {
                this.triggerByName(command.getString(1));
                break;
            }
            case 10: {
                findFlagIndex(command.getString(1));
                break;
            }
            case 28: {
                String flagIdx = command.getString(1);
                int updateIdx = findUnitIndex(flagIdx);
                // An unknown name (-1) hides every actor from index 1 up. Index 0 is never touched
                // by the loops in this switch.
                if (updateIdx != -1) {
                    Fighter actor = getActor(updateIdx);
                    actor.hidden = true;
                    actor.frameIndex = 0;
                    updateState(actor, null, (short) 32512);
                    break;
                }
                for (int val4 = 1; val4 < actorList.size(); val4++)
                    getActor(val4).hidden = true;
                break;
            }
            case 49: {
                for (int idx2 = 1; idx2 < actorList.size(); idx2++) {
                    Fighter actor = getActor(idx2);
                    // Only actors whose kind passes isValidIndex get startFrame -1 and then
                    // applyDamage.
                    if (isValidIndex(actor.kind)) {
                        actor.startFrame = -1;
                        applyDamage(actor, null);
                    }
                }
                break;
            }
            case 25: {
                String unitName = command.getString(1);
                int colIdx = command.getInt(2);
                int sideIdx = command.getInt(3);
                int unitIdx = findUnitIndex(unitName);
                Fighter actor2 = getActor(unitIdx);
                setActorPosition(actor2, colIdx, sideIdx);
                break;
            }
            case 33: {
                this.animTick = 50;
                break;
            }
            case 31: {
                int trapIdx = command.getInt(1);
                boolean hide = command.getBoolean(2);
                // A trapIdx of -1 applies the flag to every actor from index 1.
                if (trapIdx == -1) {
                    for (int idx3 = one; idx3 < this.actorList.size(); ++idx3) {
                        this.getActor(idx3).solid = hide;
                    }
                    break;
                }
                this.getActor(trapIdx).solid = hide;
                break;
            }
            case 36: {
                this.setState(4);
                this.autoFollow = true;
                int unitIdx = this.findUnitIndex(command.getString(one));
                boolean snap = command.getBoolean(2);
                this.focusActor = this.getActor(unitIdx);
                if (snap) {
                    GameCanvas.cameraX2 = this.focusActor.posX - GameCanvas.halfScreenWidth;
                    GameCanvas.cameraY2 = this.focusActor.posY - GameCanvas.groundY;
                    this.followSpeedX = 4;
                    this.followSpeedY = 4;
                    // boundedCamera is cleared only for this one updateCamera call and restored
                    // right after.
                    boolean wasBounded = this.boundedCamera;
                    this.boundedCamera = false;
                    this.updateCamera();
                    this.boundedCamera = wasBounded;
                }
                if (GameCanvas.cameraX2 < 0) {
                    GameCanvas.cameraX2 = 0;
                }
                if (GameCanvas.cameraY2 < 0) {
                    GameCanvas.cameraY2 = 0;
                }
                // Tile bounds use 16-pixel tiles. Since + binds tighter than >>, the end tile is
                // (camera + size) >> 4, e.g. cameraX2 100 with mapWidth 240 gives tiles 6 to 21.
                // keyCode here holds the start tile column.
                GameCanvas.keyCode = GameCanvas.cameraX2 >> 4;
                GameCanvas.prevTileStartY = GameCanvas.cameraY2 >> 4;
                GameCanvas.endTileX = GameCanvas.cameraX2 + GameCanvas.mapWidth >> 4;
                GameCanvas.endTileY = GameCanvas.cameraY2 + GameCanvas.mapHeight >> 4;
                this.drawBounds(GameCanvas.keyCode, GameCanvas.prevTileStartY, GameCanvas.endTileX, GameCanvas.endTileY);
                break;
            }
            case 32: {
                Fighter actor = this.getActor(this.findUnitIndex(command.getString(1)));
                this.updateState(actor, null, (short) command.getInt(2));
                String paramString = command.getString(3);
                if (paramString != "") {
                    this.setActorAnimation(actor, parseIntSafe(paramString), actor.getAttributes(), true);
                }
                break;
            }
            case 30: {
                int unitIdx = this.findUnitIndex(command.getString(one));
                boolean child = command.getBoolean(2);
                if (unitIdx == -1) {
                    for (int idx = one; idx < this.actorList.size(); idx++) {
                        this.getActor(idx).isChild = child;
                    }
                    break;
                }
                this.getActor(unitIdx).isChild = child;
                break;
            }
            case 51: {
                Fighter healed = this.getActor(this.findUnitIndex(command.getString(1)));
                healed.startFrame = healed.scaleX;
                break;
            }
            case 35: {
                this.autoFollow = true;
                this.setState(4);
                this.focusOn(command.getInt(1), command.getInt(2), command.getInt(3), command.getInt(4), command.getBoolean(5));
                break;
            }
            case 27: {
                String unitName = command.getString(1);
                int scaleIdx = this.findUnitIndex(unitName);
                String scaleStr = command.getString(2);
                String startStr = command.getString(3);
                String endStr = command.getString(4);
                String textStr = command.getString(5);
                Fighter scaleActor = this.getActor(scaleIdx);
                // "cur" keeps the current value and "max" takes scaleX or scaleY; both are matched
                // without regard to case. Any other text is parsed as a number.
                scaleActor.scale = scaleStr.toLowerCase().compareTo("cur") == 0 ? scaleActor.scale : parseIntSafe(scaleStr);
                int type = startStr.toLowerCase().compareTo("max") == 0 ? scaleActor.scaleX : (startStr.toLowerCase().compareTo("cur") == 0 ? scaleActor.startFrame : parseIntSafe(startStr));
                scaleActor.startFrame = type;
                int type2 = endStr.toLowerCase().compareTo("max") == 0 ? scaleActor.scaleY : (endStr.toLowerCase().compareTo("cur") == 0 ? scaleActor.endFrame : parseIntSafe(endStr));
                scaleActor.endFrame = type2;
                scaleActor.name = textStr.toLowerCase().compareTo("cur") == 0 ? scaleActor.name : textStr;
                break;
            }
            case 39:
            case 40: {
                this.setState(4);
                this.setState2(command.getInt(1));
                break;
            }
            case 41: {
                int unitIdx = this.findUnitIndex(command.getString(1));
                // Only an exact, case-sensitive "R" gives 2. Anything else gives 1.
                this.getActor(unitIdx).setAttributes(command.getString(2).compareTo("R") == 0 ? 2 : one);
                break;
            }
            case 22: {
                String flagIdx = command.getString(one);
                this.removeEntry(findUnitIndex(flagIdx));
                break;
            }
            case 37: {
                this.setState(4);
                String scriptName = command.getString(one);
                int idx = command.getInt(2);
                this.showText(scriptName, idx);
                break;
            }
            case 38: {
                this.setState(4);
                String textS = command.getString(one);
                String scriptName = command.getString(2);
                // Dialog state is reset and then reopened with the speaker. Text is wrapped to
                // textBoxWidth minus 60 pixels, with '^' passed to createLabel as the separator.
                int width = this.textBoxWidth - 60;
                this.activeList = null;
                this.dialogTimer = 0;
                this.dialogOpen2 = false;
                this.dialogOpen3 = false;
                this.speakerName = null;
                this.dialogTimer = 0;
                this.dialogOpen2 = true;
                this.dialogOpen3 = false;
                this.speakerName = textS;
                this.activeList = GameCanvas.createLabel(scriptName, font, width, '^');
                break;
            }
            case 46: {
                this.playText(command.getString(one));
                break;
            }
            case 29: {
                String unitName = command.getString(one);
                int unitIdx = findUnitIndex(unitName);
                if (unitIdx != -1) {
                    this.getActor(unitIdx).hidden = false;
                    break;
                }
                for (int i9 = one; i9 < this.actorList.size(); ++i9) {
                    this.getActor(i9).hidden = false;
                }
                break;
            }
            case 48: {
                int stage = command.getInt(one);
                String progress = command.getString(2);
                System.out.println("s2 = " + progress);
                // Stage 20 stores the text and enters the scene directly. Otherwise non-empty text
                // sends other stages to changeScene, while stage 35 only proceeds when debug is
                // off and menuPanel exists and is not completed.
                if (stage == 20) {
                    this.pendingText = progress;
                    this.enterScene(stage);
                    this.setState(4);
                    break;
                }
                if (progress != "") {
                    System.out.println("In...");
                    if (stage != 35) {
                        this.changeScene(stage, command.getBoolean(2));
                        break;
                    }
                    if (this.debugMode || this.menuPanel == null || this.menuPanel.isCompleted()) {
                        break;
                    }
                    System.out.println("Exe...");
                    this.setState(4);
                }
                this.enterScene(stage);
                break;
            }
            case 52: {
                this.resetAnimation();
                break;
            }
            case 26: {
                this.getActor(this.findUnitIndex(command.getString(1))).setAttributes(GameCanvas.parseSideCode(command.getString(2)));
                break;
            }
            case 47: {
                int id3 = command.getInt(one);
                int cooldown = command.getInt(2);
                int minZ = command.getInt(3);
                // Toggle. The first call turns bounded mode on, with maxActive defaulting to 6 for
                // -1 and the target kept unless minZ is -1. The next call turns it off and applies
                // action 0 to the hero.
                if (!this.boundedCamera) {
                    if (minZ != -1) {
                        this.lastTargetY = minZ;
                        this.lastTargetX = cooldown;
                    }
                    this.boundedCamera = true;
                    this.maxActive = id3;
                    if (id3 == -1) {
                        this.maxActive = 6;
                    }
                    break;
                }
                this.boundedCamera = false;
                this.applyActionCode(this.hero, this.hero, 0);
                break;
            }
            case 50: {
                // Only an argument of exactly 1 turns fast-forward on.
                this.fastForward = command.getInt(one) == 1 && one != 0;
                break;
            }
            case 53: {
                this.soundOn = command.getBoolean(one);
                break;
            }
        }
    }

    // Moves an actor by its speeds; the height is clamped to the ground line.
    private void updateActorPhysics(Fighter fighter) {
        // Gravity changes speedY before positions move. posZ is the ground track and posY also
        // carries height, so posY above posZ is clamped: posZ 100, posY 90, speedY 15 gives 105,
        // clamped to 100.
        fighter.speedY += fighter.gravity;
        fighter.posX += fighter.speedX;
        fighter.posY += fighter.speedY + fighter.speedZ;
        fighter.posZ += fighter.speedZ;
        if (fighter.posY > fighter.posZ) {
            fighter.posY = fighter.posZ;
        }
        if (this.focusActor != null && fighter == this.focusActor) {
            // The byte cast wraps magnitudes above 127 into negative values.
            this.followSpeedX = (byte) Math.abs(fighter.speedX);
            this.followSpeedY = (byte) Math.abs(fighter.speedY);
        }
    }

    private void launchActor(Fighter fighter, int kind) {
        // spawnActor is expected to append, so the new actor is the last entry of actorList.
        this.spawnActor(kind, 0, 0, null);
        Fighter spawned = this.getActor(this.actorList.size() - 1);
        spawned.posX = fighter.posX;
        spawned.posY = fighter.posY;
        spawned.posZ = fighter.posZ;
        if (spawned.posX - GameCanvas.cameraX2 <= spawned.halfWidth) {
            spawned.setPosX(spawned.halfWidth);
        } else if (spawned.posX - GameCanvas.cameraX2 >= GameCanvas.screenWidth) {
            spawned.setPosX(GameCanvas.screenWidth - spawned.halfWidth);
        }
        this.updateState(spawned, null, (short) 257);
    }

    private void setActorPosition(Fighter fighter, int col, int row) {
        // 999 keeps that coordinate unchanged. posZ is then set to posY, putting the actor on the
        // ground.
        if (col != 999) {
            fighter.posX = this.getTileRect(col, row)[0];
        }
        if (row != 999) {
            fighter.posY = this.getTileRect(col, row)[1];
        }
        fighter.posZ = fighter.posY;
    }

    private static void setActorSpeed(Fighter fighter, int speedX, int height, int speedY, int accel) {
        // With Fighter.enabled every speed is halved by an arithmetic shift, which rounds down: 7
        // becomes 3 and -5 becomes -3.
        if (Fighter.enabled) {
            speedX >>= 1;
            height >>= 1;
            speedY >>= 1;
            accel >>= 1;
        }
        // The third parameter goes to speedY and the second, height, goes to speedZ.
        fighter.speedX = speedX;
        fighter.speedZ = height;
        fighter.speedY = speedY;
        fighter.gravity = accel;
    }

    // Restarts the actor's animation when the action changes or a reset is forced.
    private void setActorAnimation(Fighter fighter, int value, int attributes, boolean reset) {
        Sprite sprite = this.createFrame(fighter.animData);
        // The non-short-circuit | evaluates both sides. A changed action or a forced reset
        // restarts from frame 0 with counters animState[2] and [3] zeroed.
        if (value != fighter.animState[1] | reset) {
            fighter.animState[1] = value;
            fighter.animState[2] = 0;
            fighter.animState[3] = 0;
            fighter.animState[0] = GameCanvas.computeAnimFrame(sprite, fighter.animState[1], fighter.animState[2]);
            fighter.flipped = false;
            fighter.lastTarget = -1;
            // initialValue holds the new action only while setAttributes runs, then returns to -1.
            fighter.initialValue = fighter.animState[1];
            fighter.setAttributes(attributes);
            fighter.initialValue = -1;
        }
        boolean wasFlipped = fighter.flipped;
    }
}
