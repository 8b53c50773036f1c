package com.cylazo.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Main canvas and frame loop. paint() runs one frame of the state held in actorState, and keys are
 * read from cameraY.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static byte modeFlag;
    protected static byte levelFlag;
    public static int cameraX;
    public static int cameraY;
    public static int keyHoldTicks;
    public static int cameraX2;
    public static int cameraY2;
    public static int mapPixelWidth;
    static boolean pauseRequested;
    public static boolean quitRequested;
    public static Image[] images;
    static String reviveName = "原地复活";
    static String infiniteRageName = "无限怒气";
    static String defenseDoubleName = "防御加倍";
    static String activatePrompt = "激活游戏，需花费3.99元，更多精彩等待着你！";
    static String revivePrompt = "立即原地复活，只需花费0.99元";
    static String heroinePrompt = "开启女主角，只需花费1.99元。";
    static String infiniteRagePrompt = "获得本关卡无限怒气，只需花费1.99元。";
    static String attackDoublePrompt = "攻击永久加倍，只需花费1.99元。";
    static String defenseDoublePrompt = "防御永久加倍，只需花费1.99元。";
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public static Font font;
    public static final int lineHeight;
    static boolean ragePending;
    public static int tileWidth;
    /**
     * In the logo sequence, side 0 or 2 picks a coloured background for the matching logo; other
     * values use white.
     */
    int side;
    Image exitLogo;
    public int timer;
    public int scrollOffset;
    public String[] lines;
    public String[] linesAlt;
    public byte subState;
    public Image tutorialImage;
    public Image backgroundImage;
    public Image hintImage;
    int scrollY;
    public int cursor;
    public boolean purchasing;
    public int touchCount;
    int pendingPurchase;
    byte payStep;
    public Image[] cutsceneImages;
    Image hudLeftImage;
    Image hudRightImage;
    int cooldown;
    public Image arrowImage;
    public Image soundOffImage;
    public Image soundOnImage;
    Actor currentActor;
    byte frameFlag;
    public Actor hero;
    public boolean actionPending;
    public int cooldownTicks;
    public Actor popupActor;
    public int moveStep;
    public boolean dialogOpen;
    public Cutscene cutscene;
    boolean running;
    public int saveStep;
    public boolean dialogOpen2;
    boolean gameStarted;
    public ObjectList choiceList;
    public boolean dialogOpen3;
    String dialogText;
    public int dialogTimer;
    public int dialogDuration;
    public boolean visible;
    public String[] creditLines;
    boolean hasLeftMove;
    Actor ggActor;
    public int cursorIndex;
    boolean hidden;
    public ObjectList menu;
    public Player darkMusic;
    public VolumeControl volumeControl;
    public int selection = -1;
    public Image cursorImage = null;
    boolean debugMode = false;
    /**
     * Exit logo is loaded and drawn only for modes 0 and 1, so the default 2 shows credits alone.
     */
    int exitLogoMode = 2;
    /**
     * Logo sequence length in frames; also divided into halves or thirds.
     */
    public byte frameLimit = 60;
    public int currentHp;
    public int pausedState;
    public boolean tutorialSeen;
    public boolean introAltFlag;
    public int nextState;
    private int stage;
    public String loadStatus;
    public ObjectList actorList;
    boolean isMale;
    public int menuMode;
    public int volumeLevel;
    public int currentObjType;
    public int[] scoreThresholds;
    public int score;
    public int maxActive;
    String title;
    String subtitle;
    boolean toggled;
    boolean showExitLogo;
    int logoCount;
    String caption;
    String hint;
    RecordCounter activation;
    RecordCounter revive;
    RecordCounter heroine;
    RecordCounter infiniteRage;
    RecordCounter attackDouble;
    RecordCounter defenseDouble;
    public int actorState;
    Thread thread;
    Image frame1Image;
    Image backBuffer;
    Image frame3Image;

    /**
     * Draws and updates one frame. The key in cameraY is cleared at the end of most frames, as
     * noted below.
     */
    @Override
    public final void paint(Graphics graphics) {
        graphics.setFont(GameCanvas.font);

        // Both counters stand still while a cutscene dialog is open. frameFlag is a byte: past 127
        // it wraps to -128, and "frameFlag % 4" then gives -3..0. Example: -5 % 4 = -1 moves the
        // cursor arrow one pixel right.
        if (!dialogOpen) {
            this.frameFlag++;
            this.advanceTimer();
        }

        this.drawUnits(graphics);

        // break frame 保留按键；break screen 跳出后按键清零
        frame: {
            screen: switch (this.actorState) {
                case 0: {

                    // Music is created only once and only when not hidden. With sound off, it is
                    // started and then stopped at level 60 so the player exists for a later
                    // toggle; a failure is ignored.
                    if (darkMusic == null) {
                        if (!hidden) {
                            loadMusic(currentObjType);
                            playMusic(0);
                            if (!BriviroActivity.soundEnabled) {
                                try {
                                    volumeControl.setLevel(60);
                                    darkMusic.stop();
                                } catch (Exception e) {
                                }

                            }
                        }
                    }
                    if (logoCount == 1) {
                        // Integer halves of frameLimit. With 60, the first 30 frames show the
                        // logo; in the last 30 nothing is drawn here when logoCount is 1.
                        if (timer < frameLimit / 2) {
                            if (side == 0) {
                                clearScreen(graphics, 10079232);
                            } else {
                                clearScreen(graphics, 16777215);
                            }
                            // With the TOP anchor, (screenHeight − image height) / 2 centres the
                            // image vertically.
                            graphics.drawImage(this.frame1Image, centerX, (screenHeight - this.frame1Image.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
                        }
                    } else if (logoCount == 2) {
                        if (timer < frameLimit / 2) {
                            if (side == 2) {
                                clearScreen(graphics, 16748544);
                            } else {
                                clearScreen(graphics, 16777215);
                            }
                            graphics.drawImage(this.backBuffer, centerX, (screenHeight - this.backBuffer.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
                        } else {
                            clearScreen(graphics, -1);
                            graphics.drawImage(this.frame1Image, centerX, (screenHeight - this.frame1Image.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
                        }
                    } else if (logoCount == 3) {
                        // Three equal slots. With frameLimit 60 each image stays 20 frames; 60 / 3
                        // * 2 = 40 starts the last one.
                        if (timer < frameLimit / 3) {
                            clearScreen(graphics, 16777215);
                            graphics.drawImage(this.frame1Image, centerX, (screenHeight - this.frame1Image.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
                        } else if (timer < (frameLimit / 3) * 2) {
                            clearScreen(graphics, 16777215);
                            graphics.drawImage(this.backBuffer, centerX, (screenHeight - this.backBuffer.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
                        } else {
                            clearScreen(graphics, 0);
                            graphics.drawImage(this.frame3Image, centerX, (screenHeight - this.frame3Image.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                    this.timer++;
                    // After frameLimit frames the sequence ends and moves to state 12. The three
                    // logo images are dropped so they can be collected; this state must not be
                    // entered again without reloading them.
                    if (this.timer >= this.frameLimit) {
                        this.timer = 0;
                        this.changeScene(12, true);
                        this.frame1Image = null;
                        this.backBuffer = null;
                        this.frame3Image = null;
                    }

                }
                break frame;

                case 2: {
                    clearScreen(graphics, 0);
                    this.drawMap(graphics);
                    // Lazy load. If the first image fails, soundOnImage stays null and loading is
                    // tried again next frame.
                    if (this.soundOnImage == null) {
                        try {
                            this.soundOnImage = Image.createImage("/img_yyg.png");
                            this.soundOffImage = Image.createImage("/img_yyk.png");
                        } catch (Exception e) {
                        }
                    }
                    if (BriviroActivity.soundEnabled) {
                        graphics.drawImage(this.soundOffImage, 410, 250, 20);
                    } else {
                        graphics.drawImage(this.soundOnImage, 410, 250, 20);
                    }
                }
                break frame;

                case 3:
                case 17:
                case 35:
                case 40: {
                    if (this.isMenuKey(cameraY)) {
                        this.running = false;
                        this.stopMusic();
                        loadMusic(this.currentObjType);
                        this.playMusic(this.currentObjType);
                        // A plain break leaves the switch labelled "screen", so the key is cleared
                        // at the end of the frame.
                        break;
                    }
                    this.runScriptStep();
                    this.checkTriggers();
                    this.reportPosition();
                    this.checkTimer();

                    this.animateUnit(this.hero);

                    int count = 0;
                    ObjectList lists = new ObjectList();
                    lists.add(this.hero);
                    // Index 0 is skipped because the hero was already animated and added above.
                    // Units that pass isValidIndex are capped at maxActive per frame; any beyond
                    // the cap are neither animated nor drawn this frame. All other units always
                    // run.
                    for (int i = 1; i < this.actorList.size(); i++) {
                        Actor unit = getActor(i);
                        if (this.isValidIndex(unit.score)) {
                            if (count < this.maxActive) {
                                this.animateUnit(unit);
                                lists.add(unit);
                                count++;
                            }
                        } else {
                            this.animateUnit(unit);
                            lists.add(unit);
                        }
                    }

                    this.hasLeftMove = false;
                    this.updateCamera();
                    drawMap2(graphics);

                    // 按纵坐标排序后绘制
                    int listSize = lists.size();
                    int[] jz = new int[listSize];
                    int[] sx = new int[listSize];
                    for (int i = 0; i < listSize; i++) {
                        Actor unit = (Actor) lists.get(i);
                        // The sort key is the depth shifted left by the unit's step, so a larger
                        // step ranks a unit further along at the same posY. Example: posY 50 with
                        // step 1 gives 100.
                        jz[i] = unit.posY << unit.step;
                        // sx starts as the identity permutation, and sort2 reorders it with jz, so
                        // lists.get(sx[i]) walks the units in depth order.
                        sx[i] = i;
                    }
                    // Raising entry 0, the hero, by one makes its key differ from any unit with
                    // the same shifted depth, so the sort does not decide their order by chance.
                    // Example: hero and enemy both at posY 100 with step 0 give keys 101 and 100.
                    jz[0]++;
                    sort2(jz, sx);

                    for (int i = 0; i < listSize; i++) {
                        Actor unit = (Actor) lists.get(sx[i]);
                        if (!unit.isChild) {
                            if ((unit.owner != null)) {
                                if ((unit.owner.isChild == false)) {
                                    // The owner's mode counts draws, not frames. Each unit sharing
                                    // this owner adds one, so two such units move the flash twice
                                    // as fast.
                                    unit.owner.mode++;
                                    // Flash sequence by mode: 1–2 first colour, 3–4 second, 5–6
                                    // third. From 7 on, the screen goes black and the owner is
                                    // drawn at a fixed spot.
                                    if ((unit.owner.mode < 3)) {
                                        graphics.setColor(16308424);
                                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    } else if ((unit.owner.mode < 5)) {
                                        graphics.setColor(15755360);
                                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    } else if ((unit.owner.mode < 7)) {
                                        graphics.setColor(14163992);
                                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    } else {
                                        graphics.setColor(0x000000);
                                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                                        drawAnimatedUnit(graphics, unit.owner, 215, 150, false, (unit.getAttributes() & 1) != 0);
                                    }
                                }
                                // Once the owner's flipped flag is set, it is marked isChild so it
                                // is no longer drawn. The unit takes groupId as its new step, and
                                // the owner's frame index is reset.
                                if ((unit.owner.flipped) && (unit.owner.isChild == false)) {
                                    unit.owner.isChild = true;
                                    unit.step = unit.groupId;
                                    unit.owner.frameIndex = 0;
                                }
                            }
                            if ((unit.altChild != null) && (unit.altChild.isChild == false)) {
                                drawAnimatedUnit(graphics, unit.altChild, unit.altChild.posX - cameraX2, unit.altChild.prevX + (unit.maxLives >> 1) - cameraY2, false, (unit.getAttributes() & 1) != 0);
                                unit.altChild.posX += unit.altChild.hitX;
                                unit.altChild.posY += unit.altChild.height;
                                // prevX is pulled down to posY whenever it is larger, so it never
                                // stays above posY after this step.
                                if (unit.altChild.prevX > unit.altChild.posY) {
                                    unit.altChild.prevX = unit.altChild.posY;
                                }
                                // The child is retired once it is more than two tiles past either
                                // map edge, or its second value is 1 with flipped set. Example:
                                // with tileWidth 24 that means posX < -48 or posX > mapPixelWidth
                                // + 48.
                                if (unit.altChild.posX < tileWidth * -2 || (unit.altChild.posX > mapPixelWidth + tileWidth * 2) || (unit.altChild.getSecondValue() == 1 && unit.altChild.flipped)) {
                                    unit.altChild.isChild = true;
                                }
                            }
                            switch (unit.score) {
                                case 0:
                                case 27:
                                    if (!unit.dirty) {
                                        graphics.setColor(3026478);
                                        graphics.fillRoundRect(unit.posX - (unit.prevY >> 1) - cameraX2, unit.posY - (unit.maxLives >> 1) - cameraY2, unit.prevY, unit.maxLives, 8, 8);
                                    }
                                    // Post-decrement: the test uses the value before it drops.
                                    // Example: cooldownTicks 6 tests 6 % 3 == 0, so the unit is
                                    // skipped, and it becomes 5. One frame in three is skipped,
                                    // which gives a blink, and every unit of score 0 or 27
                                    // decrements the counter.
                                    if (actionPending && cooldownTicks-- % 3 == 0) {
                                        // The blink ends only when isEnabled() is false and the
                                        // counter has run out. Negative values keep blinking too,
                                        // since -3 % 3 == 0.
                                        if (!this.isEnabled() && cooldownTicks <= 0) {
                                            actionPending = !actionPending;
                                            cooldownTicks = 0;
                                        }
                                    } else {
                                        this.drawAnimatedUnit(graphics, unit, unit.posX - cameraX2, unit.prevX + (unit.maxLives >> 1) - cameraY2, false, (unit.getAttributes() & 1) != 0);
                                    }
                                    if ((unit.mainChild != null)) {
                                        this.drawAnimatedUnit(graphics, unit.mainChild, unit.posX - cameraX2, unit.mainChild.prevX + 15 - cameraY2, false, (unit.getAttributes() & 1) != 0);
                                        if ((unit.mainChild.flipped) && unit.mainChild.isChild == false) {
                                            unit.mainChild.isChild = true;
                                        }
                                    }
                                    break;
                                case 23: {
                                    this.drawAnimatedUnit(graphics, unit, 225, 115, false, (unit.getAttributes() & 1) != 0);

                                }
                                break;
                                case 24:
                                    this.drawAnimatedUnit(graphics, unit, unit.posX - cameraX2, unit.prevX + (unit.maxLives >> 1) - cameraY2, false, (unit.getAttributes() & 1) != 0);
                                    if ((unit.mainChild != null)) {
                                        this.drawAnimatedUnit(graphics, unit.mainChild, unit.posX - cameraX2, unit.mainChild.prevX + 25 - cameraY2, false, (unit.getAttributes() & 1) != 0);
                                        if ((unit.mainChild.flipped) && unit.mainChild.isChild == false) {
                                            unit.mainChild.isChild = true;
                                        }
                                    }

                                    break;
                                case 30:
                                case 31:
                                case 32: {
                                    this.drawAnimatedUnit(graphics, unit, unit.posX - cameraX2, unit.prevX + (unit.maxLives >> 1) - cameraY2, false, (unit.getAttributes() & 1) != 0);
                                }
                                break;

                                case 47:
                                    break;
                                default: {
                                    if (unit != null) {
                                        if (!unit.dirty) {
                                            graphics.setColor(3026478);
                                            graphics.fillRoundRect(unit.posX - (unit.prevY >> 1) - cameraX2, unit.posY - (unit.maxLives >> 1) - cameraY2, unit.prevY, unit.maxLives, 8, 8);
                                        }
                                        this.drawAnimatedUnit(graphics, unit, unit.posX - cameraX2, unit.prevX + (unit.maxLives >> 1) - cameraY2, false, (unit.getAttributes() & 1) != 0);
                                        if ((unit.mainChild != null)) {
                                            // The child is nudged 10 px toward the side given by
                                            // attribute bit 0, the same bit passed as the facing
                                            // flag.
                                            this.drawAnimatedUnit(graphics, unit.mainChild, unit.posX - cameraX2 + ((unit.getAttributes() & 1) != 0 ? -10 : 10), unit.mainChild.prevX + 15 - cameraY2, false, (unit.getAttributes() & 1) != 0);
                                            if ((unit.mainChild.flipped) && unit.mainChild.isChild == false) {
                                                unit.mainChild.isChild = true;
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                    // HUD, score and ggActor are drawn only in state 3, not in the other play
                    // states sharing this case.
                    if (this.actorState == 3) {
                        this.drawHealthBar(graphics, this.hero, 40, 40);
                        this.drawDigitString(graphics, "" + this.score, getImage(3), 10, 80);
                        if (this.cursorIndex == 0) {
                            this.drawAnimatedUnit(graphics, this.ggActor, screenWidth - 50, centerY + 100, false, false);
                        }
                    }
                    if ((this.popupActor != null)) {
                        // One fifth of image 33's width is used as the tile width when slicing it
                        // in drawTile.
                        int widthx = this.getHudWidth(33) / 5;
                        int vheight = this.getHudY(33);
                        int x = screenWidth - 100;

                        // The popup is hidden on every third moveStep while the actor's tile
                        // action is 15, which makes it blink.
                        if (!(this.actionOf(this.popupActor.tileX) == 15 && this.moveStep % 3 == 0)) {
                            if ((this.popupActor.lastFrame < 10)) {
                                this.drawTile(this.popupActor.lastFrame, this.getImage(this.popupActor.scale >= 0 ? 33 : 119), x, 5, graphics, widthx, vheight);
                            } else {
                                vheight = this.getHudY(41);
                                graphics.drawImage(getImage(41), x, 5, 0);
                            }
                            this.drawHealthBar(graphics, this.popupActor, x - 12, vheight + 5);
                        }
                        // Post-increment: the check passes when moveStep is 31, so the popup stays
                        // for 32 frames and then resets.
                        if (moveStep++ > 30) {
                            this.popupActor = null;
                            moveStep = 0;
                        }
                    }

                    this.drawTextBox(graphics);
                    this.drawLetterbox(graphics);
                    // The full-screen clip is restored after each overlay so the HUD drawn next is
                    // not cut by a clip left behind.
                    graphics.setClip(0, 0, screenWidth, screenHeight);

                    this.drawOverlay(graphics);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    if (this.actorState == 3) {
                        graphics.drawImage(this.hudLeftImage, 1, 1, Graphics.LEFT | Graphics.TOP);
                        graphics.drawImage(this.hudRightImage, screenWidth - 1, 1, Graphics.RIGHT | Graphics.TOP);
                    }
                    drawDialog(graphics, screenHeight - 88);
                    this.drawMenu(graphics);
                    if (this.actorState == 3) {
                        if (this.timer > 0) {
                            this.timer--;
                            this.drawHud(graphics);
                        }
                        if (this.visible) {
                            if ((this.dialogText != null)) {
                                graphics.drawImage(getImage(111), 0, screenHeight, 0);
                                graphics.setColor(-1);
                                graphics.setFont(GameCanvas.font);
                                graphics.drawString(this.dialogText, centerX, 88, Graphics.HCENTER | Graphics.TOP);
                            }
                            // The text is drawn before this check, so it stays up for
                            // dialogDuration + 2 frames. Example: a duration of 40 shows it for 42
                            // frames.
                            if (this.dialogTimer++ > this.dialogDuration) {
                                this.dialogText = null;
                                this.dialogTimer = 0;
                                this.visible = false;
                            }
                        }
                        this.handleCardTap(cameraX);

                        // Input priority: an open dialog takes the key first, then a menu, and
                        // only then hero controls.
                        if (this.dialogOpen2) {
                            this.dialogOpen3 = this.advanceDialog(cameraY);
                        } else if (this.menu != null) {
                            this.handleSelection(cameraY);
                        } else if (this.hero != null) {
                            if ((this.isFunctionKey(cameraY))) {
                                this.cursor = 0;
                                this.enterScene(10);
                            } else if ((this.isMenuKey(cameraY))) {
                                System.out.println(1111);
                                if (this.debugMode) {
                                    this.running = true;
                                    this.stopMusic();
                                    this.pausedState = 3;
                                    cameraY = 0;
                                    // Returning here also skips the end-of-frame cleanup below, so
                                    // keyHoldTicks and pauseRequested keep their values for one
                                    // more frame.
                                    return;
                                }
                                this.cursor = 0;
                                this.enterScene(43);
                            }
                            // Runs even on the frame a pause or shop screen was entered, so the
                            // same key also reaches hero input.
                            this.processKeyInput(cameraY);
                        }
                        break frame;
                    }
                    // State 17 shows hints and accepts the skip key instead of hero controls.
                    if (this.actorState == 17) {
                        this.drawHints(graphics);
                        this.handleCardTap(cameraX);
                        if (this.dialogOpen2) {
                            this.dialogOpen3 = this.advanceDialog(cameraY);
                        } else if (this.menu != null) {
                            this.handleSelection(cameraY);
                        }
                        this.handleSkipKey(cameraY);
                        break frame;
                    }
                    if (this.actorState != 40) {
                    }
                }
                break frame;

                case 5: {
                    if (cursorImage == null) {
                        cursorImage = loadImage("down1.png");
                    }
                    // Input is accepted only when cooldown is 0 and then rearmed to 3, so holding
                    // a direction changes the volume once every few frames, not every frame.
                    if (cooldown > 0) {
                        cooldown--;
                    }
                    recordKey(cameraY);
                    clearScreen(graphics, 0);
                    graphics.setFont(font);
                    graphics.drawImage(getImage(42), (screenWidth - getImage(42).getWidth()) >> 1, (screenHeight - getImage(42).getHeight()) >> 1, 0);
                    graphics.setClip(0, 0, screenWidth, screenHeight);

                    drawSideImages(graphics, 2, getImage(1), screenHeight);
                    graphics.setColor(-1);
                    graphics.drawString("请触摸箭头调节音量大小", centerX, 168, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawImage(getImage(54), 208, 118, 0);

                    // The fill image is clipped to 6 px per 10 volume points. Example: volume 50
                    // shows 30 px; 100 shows 60 px.
                    graphics.setClip(211, 118, (volumeLevel / 10) * 6, 27);
                    if (volumeLevel != 0) {
                        graphics.drawImage(getImage(55), 211, 118, 0);
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    drawSprite(graphics, cursorImage, centerX / 2 + centerX, centerY, 0, 36);
                    drawSprite(graphics, cursorImage, centerX / 2, centerY, 1, 40);

                    this.menuMode = 1;
                    // Key 7, or any pending move, leaves the screen and returns to the state saved
                    // in currentHp.
                    if (cameraY != 7 && !this.hasMoves()) {
                        if (this.isLeftKey(cameraY) && cooldown == 0) {
                            cooldown = 3;
                            // Volume moves in steps of 10. It goes down only while above 0 and up
                            // only while below 99, so starting from multiples of 10 it stays in
                            // 0..100.
                            if (volumeLevel > 0) {
                                if (volumeLevel > 0) {
                                    volumeLevel -= 10;
                                }
                                System.out.println("left" + volumeLevel + "  keycode=" + cameraY);
                                if (currentHp == 2) {
                                    this.playMusic(1);
                                } else {
                                    this.playMusic(this.getWeaponId());
                                }
                            }
                        } else if (this.isRightKey(cameraY) && cooldown == 0) {
                            cooldown = 3;
                            if (volumeLevel < 99) {
                                volumeLevel += 10;
                            }
                            if (currentHp == 2) {
                                this.playMusic(1);
                            } else {
                                this.playMusic(this.getWeaponId());
                            }
                        }
                    } else {
                        this.subState = 0;
                        this.cursor = 0;
                        this.enterScene(this.currentHp);
                    }
                }
                break frame;

                case 6:
                    graphics.setFont(font);
                    this.handleTextKey(cameraY);
                    clearScreen(graphics, 1464650);
                    graphics.drawImage(getImage(42), (screenWidth - getImage(42).getWidth()) >>
                            1, (screenHeight - getImage(42).getHeight()) >> 1, 0);
                    this.drawRankingTable(graphics, getImage(49), getImage(70), getImage(3));
                    this.drawSideImages(graphics, 2, getImage(1), screenHeight);
                    break frame;

                case 7:
                case 8: {
                    graphics.setFont(font);
                    String[] textLines = this.lines;
                    if (this.actorState == 8) {
                        textLines = this.linesAlt;
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);

                    int viewHeight = (screenHeight - 1);
                    // One extra line of height leaves a blank row after the text.
                    int totalHeight = (textLines.length + 1) * lineHeight;
                    // The bar length is proportional to the visible share. Example: screenHeight
                    // 320, lineHeight 20, 30 lines give viewHeight 319, totalHeight 620 and
                    // barHeight 320 * 319 / 620 = 164.
                    int barHeight = (screenHeight * viewHeight) / totalHeight;
                    int scrollStep = lineHeight;

                    clearScreen(graphics, 0);
                    graphics.drawImage(getImage(42), (screenWidth - getImage(42).getWidth()) >> 1, (screenHeight - getImage(42).getHeight()) >> 1, 0);
                    graphics.setColor(16777215);

                    for (int row = 0; row < textLines.length; row++) {
                        drawOutlinedText(graphics, textLines[row], screenWidth >> 1, this.scrollOffset + lineHeight * row);
                    }
                    // 滚动条
                    if (textLines.length * lineHeight > viewHeight) {
                        graphics.setColor(16711680);
                        graphics.fillRect(screenWidth + 0 - 2, 0, 1, viewHeight + 1);
                        graphics.setColor(255);
                        graphics.fillRect(screenWidth + 0 - 2, -this.scrollOffset * viewHeight / totalHeight + 0 + (barHeight >> 1), 1, barHeight);
                        graphics.setColor(16776960);
                        graphics.fillRect(screenWidth + 0 - 2, -this.scrollOffset * viewHeight / totalHeight + 0, 1, barHeight);
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight + 20);
                    this.drawSideImages(graphics, 2, getImage(1), screenHeight);
                    // A pending move is treated as key 7, which closes the text screen.
                    if (this.hasMoves()) {
                        cameraY = 7;
                    }
                    // scrollOffset is never positive. Key 1 scrolls up and is undone past 0; key 2
                    // scrolls down and is undone once the offset passes totalHeight − viewHeight
                    // (301 in the example above).
                    switch (cameraY) {
                        case 1:
                            this.scrollOffset += scrollStep;
                            if (this.scrollOffset > 0) {
                                this.scrollOffset -= scrollStep;
                            }
                            break;

                        case 2:
                            this.scrollOffset -= scrollStep;
                            if (Math.abs(this.scrollOffset) > totalHeight - viewHeight) {
                                this.scrollOffset += scrollStep;
                            }
                            break;
                        case 7:
                            this.clearLines();
                            this.enterScene(this.currentHp);
                            break;
                        default:
                            break;
                    }
                }
                break frame;

                case 9:
                    graphics.setFont(font);
                    graphics.setColor(0);
                    graphics.fillRect(0, screenHeight - 100, screenWidth, 100);
                    graphics.setColor(-1);
                    drawCenteredText(graphics, "游戏暂停，触摸右下角返回。", centerX, screenHeight - 100 + 20, Graphics.HCENTER | Graphics.TOP);
                    this.drawSideImages(graphics, 2, getImage(1), screenHeight);
                    // This state tests cameraX rather than cameraY for the resume key, then
                    // restarts music and goes back to pausedState.
                    if ((this.isMenuKey(GameCanvas.cameraX))) {
                        this.menuMode = 1;
                        loadMusic(this.currentObjType);
                        this.playMusic(this.currentObjType);
                        this.enterScene(this.pausedState);
                    }
                    break frame;

                case 10: {
                    String pauseMenuLabels[];
                    graphics.setFont(font);
                    clearScreen(graphics, 0);
                    graphics.drawImage(getImage(42), (screenWidth - getImage(42).getWidth()) >> 1, (screenHeight - getImage(42).getHeight()) >> 1, 0);

                    // The label shows the current sound setting, so it is rebuilt every frame.
                    if (BriviroActivity.soundEnabled) {
                        pauseMenuLabels = new String[]{"返回游戏", "音乐   开", "游戏帮助", "返回主菜单"};
                    } else {
                        pauseMenuLabels = new String[]{"返回游戏", "音乐   关", "游戏帮助", "返回主菜单"};
                    }
                    int pauseMenuOriginY = (screenHeight - pauseMenuLabels.length * lineHeight) >> 1;
                    for (int menuRow = 0; menuRow < pauseMenuLabels.length; menuRow++) {
                        graphics.drawImage(getImage(111), 0, (getImage(111).getHeight() + 3) * menuRow + pauseMenuOriginY, 0);
                    }
                    int pauseMenuItemHeight = getImage(111).getHeight() + 3;
                    graphics.setColor(16777215);
                    for (int menuRow = 0; menuRow < pauseMenuLabels.length; menuRow++) {
                        int pauseMenuRowX = (screenWidth - textWidth(pauseMenuLabels[menuRow])) >> 1;
                        drawCenteredText(graphics, pauseMenuLabels[menuRow], pauseMenuRowX, pauseMenuItemHeight * menuRow + pauseMenuOriginY + 1, 0);
                        if ((this.cursor == menuRow)) {
                            drawImageAt(graphics, getImage(37), pauseMenuRowX - (this.frameFlag % 4) - 8, this.cursor * pauseMenuItemHeight + pauseMenuOriginY + (pauseMenuItemHeight >> 1) - 7);
                        }
                    }
                    this.drawSideImages(graphics, 1, getImage(1), screenHeight);
                    graphics.drawString("请触摸屏幕选择游戏功能", centerX, screenHeight - 3 - 10 - pauseMenuItemHeight, Graphics.HCENTER | Graphics.TOP);
                    // Moves the cursor within 0..length − 1 for the four rows.
                    this.handleKey(cameraY, pauseMenuLabels.length - 1);
                    if ((this.isMenuKey(cameraY))) {
                        this.actorState = 3;
                    } else if ((this.isFunctionKey(cameraY))) {
                        switch (this.cursor) {
                            case 0:
                                this.actorState = 3;
                                break;

                            case 1:
                                boolean isStop;
                                // isStop ends up as the new soundEnabled value, the inverse of the
                                // old one: true starts the player, false stops it.
                                if (BriviroActivity.soundEnabled) {
                                    isStop = false;
                                } else {
                                    isStop = true;
                                }
                                BriviroActivity.soundEnabled = isStop;
                                if (isStop) {
                                    try {
                                        darkMusic.start();
                                    } catch (Exception e) {
                                        // A failed start or stop only leaves the inner switch; the
                                        // key is still cleared below.
                                        break;
                                    }
                                } else {
                                    try {
                                        darkMusic.stop();
                                    } catch (Exception ex2) {
                                        break;
                                    }
                                }
                                break;

                            case 2:
                                // currentHp is set to this menu's state, 10. The help image is
                                // shown over the tutorial background (introAltFlag true).
                                this.currentHp = 10;
                                this.introAltFlag = true;
                                this.backgroundImage = loadImage("bz.png");
                                this.tutorialImage = loadImage("yindao.png");
                                this.changeScene(45, true);
                                break;

                            case 3:
                                this.actorState = 15;
                                break;
                            default:
                                break;
                        }
                        cameraY = 0;
                    }
                }
                break frame;

                case 11: {
                    graphics.setFont(font);
                    // Steps through a fixed chain of actors (0, 1, 0, 1, 0, 2, 3, 4). animLength
                    // counts the step, and each step waits for the current actor's flipped flag
                    // before switching.
                    this.currentActor.frameIndex++;
                    graphics.setColor(0x000000);
                    graphics.fillRect(120, 60, screenWidth, screenHeight);
                    switch (this.currentActor.animLength) {
                        case 0: {
                            drawAnimatedUnit(graphics, this.currentActor, centerX, centerY, (this.currentActor.getAttributes() & 1) != 0, false);
                            if (this.currentActor.flipped) {
                                this.currentActor = this.getActor(1);
                                this.currentActor.animLength = 1;
                            }
                        }
                        break;
                        case 1: {
                            drawAnimatedUnit(graphics, this.currentActor, centerX, centerY, (this.currentActor.getAttributes() & 1) != 0, false);
                            if (this.currentActor.flipped) {
                                this.currentActor = this.getActor(0);
                                // values[1] is set before actor 0 is reused, so the repeated
                                // actors are not replayed unchanged.
                                this.currentActor.values[1] = 1;
                                this.currentActor.animLength = 2;
                            }
                        }
                        break;
                        case 2: {
                            drawAnimatedUnit(graphics, this.currentActor, centerX, centerY, (this.currentActor.getAttributes() & 1) != 0, false);
                            if (this.currentActor.flipped) {
                                this.currentActor = this.getActor(1);
                                this.currentActor.values[1] = 1;
                                this.currentActor.animLength = 3;
                            }
                        }
                        break;
                        case 3: {
                            drawAnimatedUnit(graphics, this.currentActor, centerX, centerY, (this.currentActor.getAttributes() & 1) != 0, false);
                            if (this.currentActor.flipped) {
                                this.currentActor = this.getActor(0);
                                this.currentActor.values[1] = 2;
                                this.currentActor.animLength = 4;
                            }
                        }
                        break;
                        case 4: {
                            drawAnimatedUnit(graphics, this.currentActor, centerX, centerY, (this.currentActor.getAttributes() & 1) != 0, false);
                            if (this.currentActor.flipped) {
                                this.currentActor = this.getActor(2);
                                this.currentActor.animLength = 5;
                            }
                        }
                        break;
                        case 5: {
                            drawAnimatedUnit(graphics, this.currentActor, centerX, centerY, (this.currentActor.getAttributes() & 1) != 0, false);
                            if (this.currentActor.flipped) {
                                this.currentActor = this.getActor(3);
                                this.currentActor.animLength = 6;
                            }
                        }
                        break;
                        case 6: {
                            drawAnimatedUnit(graphics, this.currentActor, centerX, centerY, (this.currentActor.getAttributes() & 1) != 0, false);
                            if (this.currentActor.flipped) {
                                this.currentActor = this.getActor(4);
                                this.currentActor.animLength = 7;
                            }
                        }
                        break;
                        case 7: {
                            drawAnimatedUnit(graphics, this.currentActor, centerX, centerY, (this.currentActor.getAttributes() & 1) != 0, false);
                            if (this.currentActor.flipped) {
                                // Last step: wrap up the intro and go to the credits (state 13).
                                finishIntro();
                                this.changeScene(13, true);
                            }
                        }
                        break;
                        default:
                            break;
                    }
                    graphics.setColor(0x000000);
                    // A black frame of 60 px above and below and 120 px on each side hides
                    // anything drawn outside the intro window.
                    graphics.fillRect(0, 0, screenWidth, 60);
                    graphics.fillRect(0, screenHeight - 60, screenWidth, 60);
                    graphics.fillRect(0, 0, 120, screenHeight);
                    graphics.fillRect(screenWidth - 120, 0, 120, screenHeight);
                }
                break frame;

                case 12: {
                    graphics.setFont(font);
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(-1);
                    graphics.drawString("是否观看精彩动画", centerX, centerY, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("是", 0, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
                    graphics.drawString("否", screenWidth, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
                    if (this.darkMusic == null) {
                        if (!hidden) {
                            loadMusic(this.currentObjType);
                            playMusic(0);
                            if (!BriviroActivity.soundEnabled) {
                                try {
                                    volumeControl.setLevel(60);
                                    darkMusic.stop();
                                } catch (Exception ex2) {
                                }
                            }
                        }
                    }
                    // "是" (left) or fire plays the intro (state 11); "否", the menu key or a
                    // pending move go to state 2. Music is restarted first only when menuMode is
                    // 1.
                    if (isFireKey(cameraY) || isPointerOnLeftButton()) {
                        if (this.menuMode == 1) {
                            playMusic(0);
                            if (!BriviroActivity.soundEnabled) {
                                try {
                                    volumeControl.setLevel(60);
                                    darkMusic.stop();
                                } catch (Exception e) {
                                }
                            }
                        }
                        changeScene(11, false);
                    } else if (this.isMenuKey(cameraY) || this.hasMoves()) {
                        if (this.menuMode == 1) {
                            playMusic(0);
                            if (!BriviroActivity.soundEnabled) {
                                try {
                                    volumeControl.setLevel(60);
                                    darkMusic.stop();
                                } catch (Exception e) {
                                }
                            }
                        }
                        changeScene(2, false);
                    }
                }
                break frame;

                case 13:
                    clearScreen(graphics, 0);
                    graphics.setFont(font);
                    graphics.setColor(-1);
                    graphics.setClip(0, 0, screenWidth, screenHeight - 23);
                    for (int row = 0; row < creditLines.length; row++) {
                        // Lines start 20 px above the bottom edge and rise by one pixel each
                        // frame, five more while up or down is held.
                        graphics.drawString(creditLines[row], screenWidth >> 1, lineHeight * row + screenHeight + scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
                    }
                    scrollOffset--;
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    drawBackIcon(graphics, getImage(1));
                    if (isFunctionKey(cameraY)) {
                        changeScene(2, true);
                        scrollOffset = 0;
                    } else if (isDownKey(cameraY)) {
                        scrollOffset -= 5;
                    } else if (isUpKey(cameraY)) {
                        scrollOffset += 5;
                    }
                    // The credits end once every line has left the top. Example: 10 lines of 20 px
                    // on a 320 px screen end at scrollOffset < -520.
                    if (scrollOffset < -(lineHeight * creditLines.length + screenHeight)) {
                        changeScene(2, true);
                    }
                    break frame;

                case 15:
                    graphics.setFont(font);
                    clearScreen(graphics, 0);
                    graphics.setColor(-1);
                    graphics.drawString("确定返回主菜单？", centerX, centerY, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("是", 0, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
                    graphics.drawString("否", screenWidth, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
                    // Key 6 confirms: the game is reset and state 2 is shown. Key 7 returns to the
                    // pause menu.
                    if (cameraY == 6) {
                        resetGame();
                        changeScene(2, false);
                    } else if (cameraY == 7) {
                        actorState = 10;
                    }
                    break frame;

                case 16:
                    graphics.setFont(font);
                    clearScreen(graphics, 0);
                    graphics.setColor(-1);
                    graphics.drawString("确定退出？", centerX, centerY, Graphics.HCENTER | Graphics.TOP);
                    // Labels are mirrored from the other confirm screens: key 6 ("否", left)
                    // cancels and key 7 ("是", right) quits.
                    graphics.drawString("否", 0, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
                    graphics.drawString("是", screenWidth, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
                    if (cameraY == 6) {
                        actorState = 2;
                    } else if (cameraY == 7) {
                        // Without an exit logo, the run loop is told to quit. Otherwise the logo
                        // screen (25) is shown, and the image is loaded only for modes 0 and 1.
                        if (!showExitLogo) {
                            stopMusic();
                            quitRequested = true;
                        } else {
                            if ((exitLogoMode == 0 || exitLogoMode == 1) && exitLogo == null) {
                                try {
                                    exitLogo = Image.createImage("/logo/last.png");
                                } catch (Exception e) {
                                }
                            }
                            changeScene(25, true);
                        }
                    }
                    break frame;

                case 18:
                    graphics.setFont(font);
                    clearScreen(graphics, 0);
                    drawSprite(graphics, getImage(43), centerX, centerY, 0, 3);
                    graphics.setColor(16777215);
                    drawCenteredText(graphics, "触摸屏幕返回主菜单", centerX, screenHeight - 50, Graphics.HCENTER | Graphics.TOP);
                    if (touchCount != 0) {
                        // scoreThresholds must not be empty. Reaching its last entry finishes the
                        // game; any lower score goes back to state 2.
                        if (score < scoreThresholds[scoreThresholds.length - 1]) {
                            changeScene(2, false);
                        } else {
                            finishGame();
                        }
                    }
                    break frame;

                case 19:
                    graphics.setFont(font);
                    clearScreen(graphics, 0);
                    graphics.setColor(-1);
                    for (int row = 0; row < lines.length; row++) {
                        graphics.drawString(lines[row], centerX, lineHeight * row + screenHeight + scrollY, Graphics.HCENTER | Graphics.TOP);
                    }
                    // scrollY ≤ 0 means the text is still scrolling. Setting it to 100 ends the
                    // scroll and switches to showing image 120 while waiting for the function key.
                    if (scrollY <= 0) {
                        scrollY--;
                    } else {
                        graphics.drawImage(getImage(120), centerX, centerY, Graphics.HCENTER | Graphics.TOP);
                    }
                    drawBackIcon(graphics, getImage(1));
                    if (scrollY <= 0) {
                        if (isFunctionKey(cameraY)) {
                            scrollY = 100;
                        }
                        if (scrollY < -(lineHeight * lines.length + screenHeight)) {
                            scrollY = 100;
                        }
                        break frame;
                    }
                    if (isFunctionKey(cameraY)) {
                        scrollY = 100;
                        if (score < scoreThresholds[scoreThresholds.length - 1]) {
                            changeScene(2, false);
                        } else {
                            finishGame();
                        }
                    }
                    break frame;

                case 20:
                    clearScreen(graphics, 0);
                    graphics.setFont(font);
                    // saveGame runs on the third frame, so the "保存中" status has been drawn before
                    // the save starts. The screen stays until saveStep passes 30.
                    if (saveStep == 0) {
                        loadStatus = "保存中";
                    } else if (saveStep == 2) {
                        saveGame();
                    } else if (saveStep > 30) {
                        clearScreen(graphics, 0);
                        saveStep = 0;
                        enterScene(3);
                        afterSave();
                    }
                    saveStep++;
                    graphics.setColor(16777215);
                    drawCenteredText(graphics, loadStatus, centerX, centerY, 3);
                    break frame;

                case 21:
                    // Frames are loaded on first entry only. When dialogOpen drops, the state
                    // advances to nextState and the cutscene references are released.
                    if (cutscene.frames == null) {
                        cutscene.load();
                    }
                    drawCutscene(graphics);
                    if (!dialogOpen) {
                        enterScene(nextState);
                        cutscene = null;
                        cutsceneImages = null;
                    }
                    break frame;

                case 22:
                    graphics.setFont(font);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(getImage(42), (screenWidth - getImage(42).getWidth()) >> 1, (screenHeight - getImage(42).getHeight()) >> 1, 0);
                    graphics.drawImage(getImage(111), centerX, 10, Graphics.HCENTER | Graphics.TOP);
                    graphics.setColor(1896179);
                    drawAnimatedUnit(graphics, currentActor, centerX - 10, centerY + 56, (currentActor.getAttributes() & 1) != 0, false);
                    drawPanel(graphics, screenHeight - 125, screenWidth, 125);
                    drawSideImages(graphics, 3, getImage(1), screenHeight);
                    if (actorState == 22) {
                        if (cursor == 0) {
                            graphics.setColor(16768512);
                            graphics.drawString("请触摸屏幕左侧或右侧选择角色", centerX, 11, Graphics.HCENTER | Graphics.TOP);
                            for (int row = 0; row < linesAlt.length; row++) {
                                graphics.drawString(linesAlt[row], 3, screenHeight - 125 + (lineHeight + 0) * row + 4, 0);
                            }
                        } else if (cursor == 1) {
                            graphics.setColor(1896179);
                            graphics.drawString("请触摸屏幕左侧或右侧选择角色", centerX, 11, Graphics.HCENTER | Graphics.TOP);
                            if (dialogTimer++ < dialogDuration) {
                                drawTextBox(graphics);
                            } else {
                                for (int row = 0; row < lines.length; row++) {
                                    graphics.drawString(lines[row], 3, screenHeight - 125 + (lineHeight + 0) * row + 4, 0);
                                }
                            }
                        }
                        drawSprite(graphics, arrowImage, centerX / 2 + centerX, centerY, 0, 36);
                        drawSprite(graphics, arrowImage, centerX / 2, centerY, 1, 40);
                    }
                    // After a switch pose finishes, the actor settles: pose 1 goes to 2 and pose 3
                    // goes to 0.
                    if (currentActor.getSecondValue() == 1 && currentActor.flipped) {
                        setActorAnimation(currentActor, 2, currentActor.getAttributes(), true);
                    } else if (currentActor.getSecondValue() == 3 && currentActor.flipped) {
                        setActorAnimation(currentActor, 0, currentActor.getAttributes(), true);
                    }
                    if (actorState == 22) {
                        if (!isFireKey(cameraY) && !isPointerOnLeftButton()) {
                            if (!isMenuKey(cameraY) && !hasMoves()) {
                                if (isLeftKey(cameraY)) {
                                    // Switching is accepted only once the current pose is finished
                                    // (flipped). The cursor toggles between 0 and 1, and
                                    // dialogDuration 0 ends any running text box.
                                    if (currentActor.flipped) {
                                        dialogDuration = 0;
                                        cursor = 1 - cursor;
                                        if (currentActor.getSecondValue() == 0) {
                                            setActorAnimation(currentActor, 1, currentActor.getAttributes(), true);
                                        } else if (currentActor.getSecondValue() == 2) {
                                            setActorAnimation(currentActor, 3, currentActor.getAttributes(), true);
                                        }
                                    }
                                } else if (isRightKey(cameraY) && currentActor.flipped) {
                                    dialogDuration = 0;
                                    cursor = 1 - cursor;
                                    if (currentActor.getSecondValue() == 0) {
                                        setActorAnimation(currentActor, 1, currentActor.getAttributes(), true);
                                    } else if (currentActor.getSecondValue() == 2) {
                                        setActorAnimation(currentActor, 3, currentActor.getAttributes(), true);
                                    }
                                }
                            } else {
                                arrowImage = null;
                                changeScene(2, false);
                            }
                        } else {
                            choiceList = null;
                            dialogOpen2 = false;
                            if (cursor == 0) {
                                isMale = true;
                            } else {
                                isMale = false;
                            }
                            // The choice is stored as 1 for cursor 0 and 0 for cursor 1.
                            saveRecord("男人", isMale ? 1 : 0);
                            // Purchase checks are skipped in debug mode or when no heroine record
                            // exists. Otherwise cursor 1 needs activation, and if activated but
                            // not bought it goes to the purchase screen (37) with 22 saved as the
                            // return state.
                            if (!debugMode && heroine != null) {
                                if (activation.isSet() && !heroine.isSet() && cursor == 1) {
                                    currentHp = actorState;
                                    actorState = 37;
                                } else if (!activation.isSet() && cursor == 1) {
                                    showMessage("游戏未激活，功能尚未开启。请先激活游戏再尝试使用。", 40);
                                } else {
                                    score = 0;
                                    showMessage("null", 40);
                                    gameStarted = true;
                                    maxActive = 6;
                                    arrowImage = null;
                                    // First start shows the tutorial (state 45) once; afterwards
                                    // the game starts directly in state 17.
                                    if (tutorialSeen) {
                                        changeScene(17, false);
                                    } else {
                                        hintImage = loadImage("jx.png");
                                        tutorialImage = loadImage("yindao.png");
                                        tutorialSeen = true;
                                        introAltFlag = false;
                                        changeScene(45, true);
                                    }
                                }
                            } else {
                                showMessage("null", 40);
                                gameStarted = true;
                                maxActive = 6;
                                arrowImage = null;
                                if (tutorialSeen) {
                                    score = 0;
                                    changeScene(17, false);
                                } else {
                                    tutorialImage = loadImage("yindao.png");
                                    tutorialSeen = true;
                                    introAltFlag = false;
                                    hintImage = loadImage("jx.png");
                                    changeScene(45, true);
                                }
                            }
                            cameraY = 0;
                        }
                    }
                    break frame;

                case 24:
                    graphics.setFont(font);
                    clearScreen(graphics, 0);
                    graphics.setColor(-1);
                    graphics.drawString("是否联网", centerX, centerY, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("并退出游戏？", centerX, centerY + 23, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("是", 0, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
                    graphics.drawString("否", screenWidth, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
                    if (cameraY != 6 && cameraY == 7) {
                        actorState = 2;
                    }
                    break frame;

                case 25:
                    graphics.setFont(font);
                    clearScreen(graphics, 0);
                    if (exitLogoMode == 0 || exitLogoMode == 1) {
                        graphics.drawImage(exitLogo, centerX, centerY - exitLogo.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                    }
                    graphics.setColor(16777215);
                    for (int row = 0; row < creditLines.length; row++) {
                        graphics.drawString(creditLines[row], screenWidth >> 1, centerY - lineHeight + lineHeight * row, Graphics.HCENTER | Graphics.TOP);
                    }
                    // Fire, key 6 or key 7 all stop music and exit; any other key leaves the
                    // screen up.
                    if (!isFireKey(cameraY) && cameraY != 6) {
                        if (cameraY == 7) {
                            stopMusic();
                            MainMidlet.instance.exit();
                        }
                    } else {
                        stopMusic();
                        MainMidlet.instance.exit();
                    }
                    if (exitLogoMode != 0 && exitLogoMode != 1) {
                        drawSideImages(graphics, 3, getImage(1), screenHeight);
                        break frame;
                    }
                    graphics.setColor(255, 0, 0);
                    graphics.drawString("确认", 2, screenHeight - 3, Graphics.LEFT | Graphics.BOTTOM);
                    graphics.setColor(-1);
                    graphics.drawString("退出", screenWidth - 2, screenHeight - 3, Graphics.RIGHT | Graphics.BOTTOM);
                    break frame;

                case 41:
                    // Cleared every frame the result screen is shown.
                    purchasing = false;
                    clearScreen(graphics, 0);
                    graphics.setFont(font);
                    graphics.setColor(-1);
                    graphics.drawString("操作失败。", centerX, centerY, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("确定", 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                    if (!isFireKey(cameraY) && cameraY != 6) {
                        break frame;
                    }
                    payStep = 0;
                    // pendingPurchase names the purchase screen that failed. Screens 36, 38 and 39
                    // go back to the shop (43), 37 returns to character select on the heroine, and
                    // 40 goes to the state-18 screen.
                    switch (pendingPurchase) {
                        case 36:
                            actorState = 43;
                            break;
                        case 37:
                            cursor = 1;
                            actorState = 22;
                            break;
                        case 38:
                            actorState = 43;
                            break;
                        case 39:
                            actorState = 43;
                            break;
                        case 40:
                            changeScene(18, false);
                            break;
                        default:
                            break;
                    }
                    break frame;

                case 42:
                    purchasing = false;
                    clearScreen(graphics, 0);
                    graphics.setFont(font);
                    graphics.setColor(-1);
                    graphics.drawString("操作成功！", centerX, centerY, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("已保存数据。", centerX, centerY + lineHeight + 2, Graphics.HCENTER | Graphics.TOP);
                    payStep = 0;
                    graphics.drawString("确定", 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                    if (!isFireKey(cameraY) && cameraY != 6) {
                        break frame;
                    }
                    // Success applies the purchase: 39 refills anger to the maximum, and 40 uses
                    // up a revive, resumes gameplay and sets the hero's action.
                    switch (pendingPurchase) {
                        case 36:
                            actorState = 43;
                            break;
                        case 37:
                            cursor = 1;
                            actorState = 22;
                            break;
                        case 38:
                            actorState = 43;
                            break;
                        case 39:
                            hero.anger = hero.maxAnger;
                            actorState = 43;
                            break;
                        case 40:
                            this.revive.use();
                            actorState = 3;
                            setAction(hero, (short) 2816);
                            break;
                        default:
                            break;
                    }
                    break frame;

                case 43: {
                    graphics.setFont(font);
                    clearScreen(graphics, 0);
                    graphics.drawImage(getImage(42), (screenWidth - getImage(42).getWidth()) >> 1, (screenHeight - getImage(42).getHeight()) >> 1, 0);
                    drawTextBox(graphics);
                    String[] shopLabels = {"本关卡无限怒气", "攻击永久加倍", "防御永久加倍"};
                    int shopOriginY = (screenHeight - shopLabels.length * lineHeight) >> 1;
                    for (int row = 0; row < shopLabels.length; row++) {
                        graphics.drawImage(getImage(111), 0, (getImage(111).getHeight() + 3) * row + shopOriginY, 0);
                    }
                    int shopItemHeight = getImage(111).getHeight() + 3;
                    graphics.setColor(16777215);
                    for (int row = 0; row < shopLabels.length; row++) {
                        int rowX = (screenWidth - textWidth(shopLabels[row])) >> 1;
                        int rowY = shopItemHeight * row + shopOriginY + 1;
                        drawCenteredText(graphics, shopLabels[row], rowX, rowY, 0);
                        addButton(rowX, rowY, screenWidth, shopItemHeight);
                        if (row == cursor) {
                            drawImageAt(graphics, getImage(37), rowX - frameFlag % 4 - 8, cursor * shopItemHeight + shopOriginY + (shopItemHeight >> 1) - 7);
                        }
                    }
                    drawSideImages(graphics, 2, getImage(1), screenHeight);
                    handleKey(cameraY, shopLabels.length - 1);
                    // The menu key and option 3 both fall through to resume gameplay (state 3).
                    // Only fire reaches the options.
                    if (!isMenuKey(cameraY)) {
                        if (!isFireKey(cameraY)) {
                            break frame;
                        }
                        cameraY = 0;
                        switch (cursor) {
                            case 0:
                                // Each item needs an activated game and must not already be owned.
                                // The shop state is saved in currentHp so the purchase screen can
                                // return to it.
                                if (!activation.isSet()) {
                                    showMessage("未激活游戏，功能暂未开启", 40);
                                    // "break screen" leaves the shop open and clears the key at
                                    // the end of the frame.
                                    break screen;
                                }
                                if (infiniteRage.isSet()) {
                                    showMessage("已获得当前关卡无限怒气", 40);
                                    break screen;
                                }
                                // After ragePending is set, this item no longer opens the purchase
                                // screen until something clears the flag.
                                if (!ragePending) {
                                    ragePending = true;
                                    currentHp = actorState;
                                    actorState = 39;
                                }
                                break screen;
                            case 1:
                                if (!activation.isSet()) {
                                    showMessage("未激活游戏，功能暂未开启", 40);
                                    break screen;
                                }
                                if (attackDouble.isSet()) {
                                    showMessage("已获得攻击永久加倍", 40);
                                    break screen;
                                }
                                currentHp = actorState;
                                actorState = 36;
                                break screen;
                            case 2:
                                if (!activation.isSet()) {
                                    showMessage("未激活游戏，功能暂未开启", 40);
                                    break screen;
                                }
                                if (defenseDouble.isSet()) {
                                    showMessage("已获得防御永久加倍", 40);
                                    break screen;
                                }
                                currentHp = actorState;
                                actorState = 38;
                                break screen;
                            case 3:
                                break;
                            default:
                                break screen;
                        }
                    }
                    actorState = 3;
                }
                break;

                case 45:
                    // The tutorial is drawn with the help background when opened from the pause
                    // menu, or the hint image when starting a game; both are centred on top of it.
                    graphics.drawImage(tutorialImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    if (introAltFlag) {
                        graphics.drawImage(backgroundImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        graphics.drawImage(hintImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break frame;

                default:
                    break frame;
            }
            // Reached only when a case leaves with a plain break or "break screen" (the menu key
            // in gameplay, any exit from the shop screen), so those exits drop the key; every
            // "break frame" jumps past this line.
            cameraY = 0;
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);

        // Cleanup for every state. The key is kept only if it is code 53, or gameplay (state 3) is
        // running, or a dialog or menu is open, because those paths read cameraY again on later
        // frames.
        if (cameraY != 53 && this.actorState != 3 && !this.dialogOpen2 && this.menu == null) {
            cameraY = 0;
        }
        // Per-frame flags are reset on every normal frame exit.
        GameCanvas.keyHoldTicks = 0;
        pauseRequested = false;
        // The "跳过" label is shown in state 17 only while stage is 0..5.
        if (this.actorState == 17 && ((stage == 0) || (stage == 1) || (stage == 2) || (stage == 3) || (stage == 4) || (stage == 5))) {
            graphics.drawString("跳过", GameCanvas.screenWidth - 2, 5, Graphics.RIGHT | Graphics.TOP);
        }
    }
}
