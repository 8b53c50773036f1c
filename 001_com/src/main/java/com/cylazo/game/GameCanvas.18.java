package com.cylazo.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Game screen and frame loop. screenState selects the screen. Taps are turned into key codes or
 * into directions from a virtual joystick centred on anchorX, anchorY.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static byte  frameFlag;
    public static int   cameraY;
    public static boolean exiting;
    public static int   frameCount;
    static long   currentTime;

    static boolean pauseRequested;
    static boolean isLoading;

    /**
     * When true, the frame loop in run stops and the application exits.
     */
    public static boolean running;
    
    /**
     * Title and body pairs passed together to startPurchaseThread by the states 35 to 40 in run.
     */
    static String hintOne      = "激活游戏";
    static String hintTwo      = "原地复活";
    static String cheatOptionA = "开启女主角";
    static String cheatOptionB = "无限怒气";
    static String attackTitle  = "攻击加倍";
    static String bannerText   = "防御加倍";
    
    static String activateNote = "激活游戏，需花费3.99元，更多精彩等待着你！";
    static String hintTextC    = "立即原地复活，只需花费0.99元";
    static String heroBody     = "开启女主角，只需花费1.99元。";
    static String hintTextD    = "获得本关卡无限怒气，只需花费1.99元。";
    static String attackBody   = "攻击永久加倍，只需花费1.99元。";
    static String defenseBody  = "防御永久加倍，只需花费1.99元。";
    
    public static int   screenWidth;
    public static int   screenHeight;
    
    public static int   centerX;
    public static int   centerY;
    public static final int lineHeight;
    private static int pointerState;
    
    static boolean debugMode2;
    public  int   scrollOffset;
    public String[] lines;
    public String[] linesAlt;
    public Image  tutorialImage;
    public Image  backgroundImage;
    public Image  dialogImage;
    public int    cursor;
    public int    cursorX;
    public int    cursorY; 
    Actor currentActor;
    int anchorX;
    int anchorY; 
    
    int lastBaseX;
    int lastBaseY;
    int halfImageHeight;
    float normY;
    float normX;
    float absDy;
    float absDx;
    float touchDistance;
    int touchDistanceInt;
    
    public Actor hero;
    public int   dragDx;
    public int   dragDy;
    
    public boolean dialogOpen2;
    public int   dialogDuration;

    boolean hidden;
    private int dialogStage;
    boolean touchActive;
    int dragSlop;
    public int[][] cellFlags;
    private short  scanCursor;
    boolean        menuChanged;
    public int  menuSelection2;   
    public int   menuMode;
    public int   currentTrack;
    private String pendingText2;
    boolean        autoMode;
    String   logText;
    Button   menuPanel;
    Button   animF;
    Button   bonusB;  
    /**
     * Stays -1 until one of the purchase states in run sets it.
     */
    public int selectedIndex = -1;
    public int  currentHp;
    public int  currentEnergy;
    public boolean introAltFlag;
    public boolean fastForward;
    public ObjectList menu;
    public Player     music;
    public int      screenState;
    Thread gameThread;
        
    @Override       //拖动
    protected final void pointerDragged(int x, int y) {
        // In the list screens 7 and 8, each drag event stores its x, y in the next row of
        // cellFlags, counted by scanCursor.
        if (screenState == 8 || screenState == 7) {
            if (scanCursor >= 3) {
                resetCells();
            }
            // Only the third sample triggers scrolling. The delta is measured from sample 0 to
            // sample 2, across two drag events.
            int wasThird = scanCursor == 2 ? 1 : 0;
            cellFlags[scanCursor][0] = x;
            cellFlags[scanCursor][1] = y;
            ++scanCursor;
            
            if (wasThird != 0) {
                int x0 = cellFlags[0][0];
                int y0 = cellFlags[0][1];
                int x2 = cellFlags[2][0];
                int y2 = cellFlags[2][1];
                dragDx = x2 - x0;
                this.dragDy = y2 - y0;
                
                if (screenState == 8 || screenState == 7) {
                    String[] rows = lines;
                    String[] activeRows = screenState == 8 ? linesAlt : rows;
                    int half = screenHeight / 2;
                    // Upward scrolling is undone past maxScroll - half. With 10 rows, lineHeight
                    // 20 and screen height 320, that limit is 220 - 160 = 60. Downward scrolling
                    // is undone above 100.
                    int maxScroll = (activeRows.length + 1) * lineHeight;
                    
                    // A drag down of more than 2 px or up of more than 3 px scrolls. Movement in
                    // between leaves the list as it is.
                    if (this.dragDy > 2) {
                        scrollOffset += this.dragDy;
                        
                        if (scrollOffset > 100) {
                            scrollOffset -= this.dragDy;
                        }
                    } else if (this.dragDy < 0 && -this.dragDy > 3) {
                        scrollOffset += this.dragDy;
                        
                        if (Math.abs(scrollOffset) > maxScroll - half) {
                            scrollOffset -= this.dragDy;
                        }
                    } else if ((dragDx <= 2 || -this.dragDy >= 2 || this.dragDy >= 2) && dragDx < 0) {
                        int dy = this.dragDy;
                    }
                }
            }
        }

        touchActive = true;
        this.lastBaseX = x;
        this.lastBaseY = y;
        
        touchDistanceInt = (int)Math.sqrt((anchorX - this.lastBaseX) * (anchorX - this.lastBaseX) + (anchorY - this.lastBaseY) * (anchorY - this.lastBaseY));
        int dir = 0;
        // Joystick bands. Beyond the radius plus dragSlop, the selection is cleared. Between
        // radius and radius plus dragSlop, a direction is chosen and the knob is pulled back onto
        // the radius. Inside the radius, a direction is chosen without moving the knob.
        if (touchDistanceInt > halfImageHeight + dragSlop) {
            clearSelection();
            return;
        }
        
        // 0.3826 and 0.9238 are sin 22.5° and sin 67.5°: they split each quadrant into three of eight directions
        if (touchDistanceInt > halfImageHeight) {
            if (anchorX != this.lastBaseX && anchorY != this.lastBaseY) {
                absDy = Math.abs(anchorY - this.lastBaseY);
                absDx = Math.abs(this.lastBaseX - anchorX);
                touchDistance = touchDistanceInt;
                // normY is the sine of the angle from horizontal. A touch 30 right and 40 up gives
                // distance 50 and normY 0.8, which selects 5. Truncating the distance can push
                // normY slightly above 1; that still lands in the last branch.
                normY = absDy / touchDistance;
                normX = absDx / touchDistance;
                
                // Direction codes in screen coordinates, where y grows downward: 0 up, 1 down, 2
                // left, 3 right, 4 up-left, 5 up-right, 6 down-left, 7 down-right.
                if (this.lastBaseX > anchorX && this.lastBaseY < anchorY) {
                    dir = 5;
                    if (normY <= 0.3826F) {
                        activateSkill(3);
                    } else if (normY <= 0.9238F) {
                        activateSkill(5);
                    } else {
                        activateSkill(0);
                    }
                } else if (this.lastBaseX > anchorX && this.lastBaseY > anchorY) {
                    dir = 7;
                    if (normY <= 0.3826F) {
                        activateSkill(3);
                    } else if (normY <= 0.9238F) {
                        activateSkill(7);
                    } else {
                        activateSkill(1);
                    }
                } else if (this.lastBaseX < anchorX && this.lastBaseY < anchorY) {
                    dir = 4;
                    if (normY <= 0.3826F) {
                        activateSkill(2);
                    } else if (normY <= 0.9238F) {
                        activateSkill(4);
                    } else {
                        activateSkill(0);
                    }
                } else if (this.lastBaseX < anchorX && this.lastBaseY > anchorY) {
                    dir = 6;
                    if (normY <= 0.3826F) {
                        activateSkill(2);
                    } else if (normY <= 0.9238F) {
                        activateSkill(6);
                    } else {
                        activateSkill(1);
                    }
                }

                // Rescales the offset to the radius. With radius 40, normX 0.6 and normY 0.8, the
                // knob sits 24 right and 32 up of the anchor for code 5.
                touchDistance = halfImageHeight;
                absDy = normY * touchDistance;
                absDx = normX * touchDistance;
                
                if (dir == 5) {
                    this.lastBaseX = anchorX + (int)absDx;
                    this.lastBaseY = anchorY - (int)absDy;
                } else if (dir == 7) {
                    this.lastBaseX = anchorX + (int)absDx;
                    this.lastBaseY = anchorY + (int)absDy;
                } else if (dir == 4) {
                    this.lastBaseX = anchorX - (int)absDx;
                    this.lastBaseY = anchorY - (int)absDy;
                } else if (dir == 6) {
                    this.lastBaseX = anchorX - (int)absDx;
                    this.lastBaseY = anchorY + (int)absDy;
                }
            } else {
                // A touch exactly on the anchor's row or column skips the ratio math. The knob is
                // placed on the radius along that axis.
                if (anchorX == this.lastBaseX) {
                    if (this.lastBaseY > anchorY) {
                        this.lastBaseY = anchorY + halfImageHeight;
                        activateSkill(1);
                    } else {
                        this.lastBaseY = anchorY - halfImageHeight;
                        activateSkill(0);
                    }
                }

                if (anchorY == this.lastBaseY) {
                    if (this.lastBaseX > anchorX) {
                        this.lastBaseX = anchorX + halfImageHeight;
                        activateSkill(3);
                    } else {
                        this.lastBaseX = anchorX - halfImageHeight;
                        activateSkill(2);
                    }
                }
            }
        } else {
            absDy = Math.abs(anchorY - this.lastBaseY);
            absDx = Math.abs(this.lastBaseX - anchorX);
            touchDistance = touchDistanceInt;
            // A touch on the anchor itself, at distance 0, picks no direction.
            if (touchDistance < 1.0F) {
                return;
            }

            normY = absDy / touchDistance;
            normX = absDx / touchDistance;
            // The comparisons are inclusive, so axis-aligned touches fall into the first matching
            // quadrant. Straight up gives normY 1, so 0. Straight left reaches the third test with
            // normY 0, so 2.
            if (this.lastBaseX >= anchorX && this.lastBaseY <= anchorY) {
                if (normY <= 0.3826F) {
                    activateSkill(3);
                } else if (normY <= 0.9238F) {
                    activateSkill(5);
                } else {
                    activateSkill(0);
                }
            } else if (this.lastBaseX >= anchorX && this.lastBaseY >= anchorY) {
                if (normY <= 0.3826F) {
                    activateSkill(3);
                } else if (normY <= 0.9238F) {
                    activateSkill(7);
                } else {
                    activateSkill(1);
                }
            } else if (this.lastBaseX <= anchorX && this.lastBaseY <= anchorY) {
                if (normY <= 0.3826F) {
                    activateSkill(2);
                } else if (normY <= 0.9238F) {
                    activateSkill(4);
                } else {
                    activateSkill(0);
                }
            } else if (this.lastBaseX <= anchorX && this.lastBaseY >= anchorY) {
                if (normY <= 0.3826F) {
                    activateSkill(2);
                } else if (normY <= 0.9238F) {
                    activateSkill(6);
                } else {
                    activateSkill(1);
                }
            }
        }
    }

    @Override      //按下
    public final void pointerPressed(int px, int py) {
        this.cursorX = px;
        this.cursorY = py;
        if (screenState == 10) {
            // State 10 uses fixed coordinates laid out for a 480 px width. Rows sit 27 px apart.
            // The first tap on a row moves cursor to it, and a second tap acts on it.
            if (rectContains(px, py, 430, 270, 50, 50)) {
                screenState = 3;
            } else if (rectContains(px, py, 0, 124, 480, 23)) {
                if (cursor == 0) {
                    screenState = 3;
                } else {
                    cursor = 0;
                }
            } else if (rectContains(px, py, 0, 151, 480, 23)) {
                if (cursor == 1) {
                    // The sound flag flips even when starting or stopping the player throws.
                    boolean soundOn;
                    if (BriviroActivity.soundEnabled) {
                        soundOn = false;
                    } else {
                        soundOn = true;
                    }

                    BriviroActivity.soundEnabled = soundOn;
                    if (soundOn) {
                        try {
                            music.start();
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            music.stop();
                        } catch (Exception e) {
                        }
                    }
                } else {
                    cursor = 1;
                }
            } else if (rectContains(px, py, 0, 178, 480, 23)) {
                if (cursor == 2) {
                    // Goes to scene 45 with introAltFlag set, so the next tap there leads on to
                    // scene 7.
                    currentHp = 10;
                    introAltFlag = true;
                    backgroundImage = loadImage("bz.png");
                    tutorialImage = loadImage("yindao.png");
                    changeScene(45, true);
                } else {
                    cursor = 2;
                }
            } else if (rectContains(px, py, 0, 205, 480, 23)) {
                if (cursor == 3) {
                    screenState = 15;
                } else {
                    cursor = 3;
                }
            }
        }
        
        // This chain sees screenState as already changed by the state 10 block. A tap that
        // switched to 3 there is also tested against state 3's buttons in the same call.
        if (screenState == 9 && this.cursorX >= screenWidth - 50 && this.cursorX <= screenWidth && this.cursorY >= screenHeight - 40 && this.cursorY <= screenHeight) {
            menuMode = 1;
            loadMusic(currentTrack);
            playMusic(currentTrack);
            enterScene(currentEnergy);
        } else if (screenState == 45) {
            // A press reported at -1, -1 does not leave the intro. Either exit path drops the
            // image references that scene used.
            if (px != -1 || py != -1) {
                if (introAltFlag) {
                    tutorialImage = null;
                    backgroundImage = null;
                    changeScene(7, true);
                } else {
                    tutorialImage = null;
                    dialogImage = null;
                    changeScene(17, false);
                }
            }
        } else if (screenState == 8 || screenState == 7) {
            // A fresh press starts a new set of scroll samples.
            resetCells();
        } else if (screenState == 22) {
            if (this.cursorX >= 0 && this.cursorX <= centerX - 100 && this.cursorY >= centerY - 120 && this.cursorY <= centerY + 35) {
                // In the left zone, a non-flipped actor ends the whole handler. The right zone
                // only skips its action.
                if (!currentActor.flipped) {
                   return;
                }
                
                // Each accepted tap toggles cursor between 0 and 1 and restarts dialogDuration.
                dialogDuration = 0;
                cursor = 1 - cursor;
                if (currentActor.values[1] == 0) {
                    setActorAnimation(currentActor, 1, currentActor.getAttributes(), true);
                } else if (currentActor.values[1] == 2) {
                    setActorAnimation(currentActor, 3, currentActor.getAttributes(), true);
                }
            }

            if (this.cursorX >= centerX + 100 && this.cursorX <= screenWidth && this.cursorY >= centerY - 120 && this.cursorY <= centerY + 35 && currentActor.flipped) {
                dialogDuration = 0;
                cursor = 1 - cursor;
                if (currentActor.values[1] == 0) {
                    setActorAnimation(currentActor, 1, currentActor.getAttributes(), true);
                } else if (currentActor.values[1] == 2) {
                    setActorAnimation(currentActor, 3, currentActor.getAttributes(), true);
                }
            }
        } else if (screenState == 2) {
            if (rectContains(px, py, 408, 248, 52, 52)) {
                boolean soundOn;
                if (BriviroActivity.soundEnabled) {
                    soundOn = false;
                } else {
                    soundOn = true;
                }

                BriviroActivity.soundEnabled = soundOn;
                if (soundOn) {
                    try {
                        music.start();
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        music.stop();
                    } catch (Exception e) {
                    }
                }
            }

            // On-screen buttons are sent as key codes, so onKeyPressed handles taps and keys the
            // same way.
            if (rectContains(px, py, centerX - 50, screenHeight - 50, 100, 40)) {
                onKeyPressed(53);
            }

            // entries 2 and 4 are skipped when stepping through the menu
            if (this.cursorX >= centerX - 140 && this.cursorX <= centerX - 50 && this.cursorY >= screenHeight - 60 && this.cursorY <= screenHeight) {
                // From 3, a step back lands on 2 and becomes 1. From 5 it lands on 4 and becomes
                // 3.
                cursor = cycleIndex(cursor, 7, -1);
                if (cursor == 2) {
                    cursor = 1;
                }
                if (cursor == 4) {
                    cursor = 3;
                }
                menuChanged = false;
            }

            if (this.cursorX >= centerX + 50 && this.cursorX <= centerX + 140 && this.cursorY >= screenHeight - 60 && this.cursorY <= screenHeight) {
                cursor = cycleIndex(cursor, 7, 1);
                if (cursor == 2) {
                    cursor = 3;
                }
                if (cursor == 4) {
                    cursor = 5;
                }
                menuChanged = false;
            }
        } else {
            if (screenState == 43) {
                if (this.cursorX >= 0 && this.cursorX <= 50 && this.cursorY >= screenHeight - 40 && this.cursorY <= screenHeight) {
                    onKeyPressed(-6);
                } else if (this.cursorX >= screenWidth - 50 && this.cursorX <= screenWidth && this.cursorY >= screenHeight - 40 && this.cursorY <= screenHeight) {
                    onKeyPressed(-7);
                }

                // Rows are 27 px apart, like the state 10 menu. cameraY is set while a row is held
                // and reset to 0 on release.
                if (inRange(px, py, 132)) {
                    cursor = 0;
                    cameraY = 5;
                }

                if (inRange(px, py, 159)) {
                    cursor = 1;
                    cameraY = 5;
                }

                if (inRange(px, py, 186)) {
                    cursor = 2;
                    cameraY = 5;
                }
            } else if (dialogOpen2 && rectContains(px, py, 0, 0, screenWidth, screenHeight)) {
                pauseRequested = true;
            } else if (menu != null) {
                // The shift binds looser than the subtraction, so this is (screenHeight - size *
                // lineHeight) / 2. With height 320, 4 entries and lineHeight 20, rowStart is 120.
                int rowStart = screenHeight - menu.size() * lineHeight >> 1;
                // Rows are spaced by image 111's height plus 13. Each hit box starts 5 above its
                // row and is 5 shorter. With a 30 px image, row 1 is hit from y 158 to 196. The
                // first matching row wins.
                int rowHeight = imageAt(111).getHeight() + 3 + 10;
                for (int rowIndex = 0; rowIndex < menu.size(); rowIndex++) {
                    if (rectContains(px, py, 0, rowStart - 5 + rowIndex * rowHeight, screenWidth, rowHeight - 5)) {
                        menuSelection2 = rowIndex;
                        isLoading = true;
                        break;
                    }
                }
            } else {
                // Skip button, active while dialogStage is 0 to 5. Setting it to 6 stops it from
                // firing again, and the pending text is dropped.
                if (screenState == 17 && this.cursorX >= screenWidth - 50 && this.cursorX <= screenWidth
                        && this.cursorY >= 0 && this.cursorY <= 30
                        && (dialogStage == 0 || dialogStage == 1 || dialogStage == 2 || dialogStage == 3 || dialogStage == 4 || dialogStage == 5)) {
                    changeScene(3, false);
                    dialogStage = 6;
                    pendingText2 = null;
                } else {
                    // In state 3 the soft-key zones move to the top corners, and the top-right one
                    // opens scene 43 with cursor 0. States 3 and 17 get no bottom-right -7 zone.
                    // That zone here is 40 by 30, not 50 by 40.
                    if (this.cursorX >= 0 && this.cursorX <= 50 && this.cursorY >= screenHeight - 40 && this.cursorY <= screenHeight && screenState != 3) {
                        onKeyPressed(-6);
                    } else if (this.cursorX >= 0 && this.cursorX <= 50 && this.cursorY >= 0 && this.cursorY <= 30 
                    		&& screenState == 3) {
                        onKeyPressed(-6);
                    } else if (this.cursorX >= screenWidth - 50 && this.cursorX <= screenWidth && this.cursorY >= 0 && this.cursorY <= 30 
                    		&& screenState == 3) {
                        cursor = 0;
                        enterScene(43);
                    } else if (this.cursorX >= screenWidth - 40 && this.cursorX <= screenWidth && this.cursorY >= screenHeight - 30 && this.cursorY <= screenHeight
                            && screenState != 3 && screenState != 17) {
                        onKeyPressed(-7);
                    }

                    if (screenState == 17 || screenState == 3) {
                        if (rectContains(px, py, screenWidth / 2 - 90 - 5, screenHeight - 51, 50, 50)) {
                            onKeyPressed(55);
                        } else if (rectContains(px, py, screenWidth / 2, screenHeight - 51, 50, 50)) {
                            onKeyPressed(57);
                        } else if (rectContains(px, py, screenWidth - 75, screenHeight - 55, 60, 55)) {
                            onKeyPressed(53);
                            System.out.println("进入1111");
                        } else if (rectContains(px, py, screenWidth / 2 + 90 - 5, screenHeight - 51, 50, 50)) {
                            // The fourth button always sends 51 in state 17. In state 3 it depends
                            // on the hero: bit 2 sends 51, otherwise bit 1 sends 49. It does
                            // nothing with neither bit or no hero.
                            if (screenState == 17) {
                                onKeyPressed(51);
                            }

                            if (screenState == 3 && hero != null) {
                                if ((hero.getAttributes() & 2) == 2) {
                                    onKeyPressed(51);
                                } else if ((hero.getAttributes() & 1) == 1) {
                                    onKeyPressed(49);
                                }
                            }
                        }
                    }

                    // In states 1 and 5, the left box sends 52 and the right box sends 54.
                    if (screenState == 1 || screenState == 5) {
                        if (this.cursorX >= centerX - 200 && this.cursorX <= centerX - 50 && this.cursorY >= centerY - 90 && this.cursorY <= centerY + 30) {
                            onKeyPressed(52);
                        }

                        if (this.cursorX >= centerX + 50 && this.cursorX <= centerX + 200 && this.cursorY >= centerY - 90 && this.cursorY <= centerY + 30) {
                            onKeyPressed(54);
                        }
                    }        
 
                    // same eight-direction joystick handling as in pointerDragged
                    if (screenState == 17 || screenState == 3 || screenState == 6) {
                        touchActive = true;
                        lastBaseX = px;
                        lastBaseY = py;
                        touchDistanceInt = (int)Math.sqrt((anchorX - lastBaseX) * (anchorX - lastBaseX) + (anchorY - lastBaseY) * (anchorY - lastBaseY));
                        int dir = 0;
                        // Here clearSelection does not return, but nothing follows the chain. The
                        // early return for a touch on the anchor leaves pointerPressed.
                        if (touchDistanceInt > halfImageHeight + dragSlop) {
                            clearSelection();
                        } else if (touchDistanceInt > halfImageHeight) {
                            if (anchorX != lastBaseX && anchorY != lastBaseY) {
                                absDy = Math.abs(anchorY - lastBaseY);
                                absDx = Math.abs(lastBaseX - anchorX);
                                touchDistance = touchDistanceInt;
                                normY = absDy / touchDistance;
                                normX = absDx / touchDistance;

                                if (lastBaseX > anchorX && lastBaseY < anchorY) {
                                    dir = 5;
                                    if (normY <= 0.3826F) {
                                        activateSkill(3);
                                    } else if (normY <= 0.9238F) {
                                        activateSkill(5);
                                    } else {
                                        activateSkill(0);
                                    }
                                } else if (lastBaseX > anchorX && lastBaseY > anchorY) {
                                    dir = 7;
                                    if (normY <= 0.3826F) {
                                        activateSkill(3);
                                    } else if (normY <= 0.9238F) {
                                        activateSkill(7);
                                    } else {
                                        activateSkill(1);
                                    }
                                } else if (lastBaseX < anchorX && lastBaseY < anchorY) {
                                    dir = 4;
                                    if (normY <= 0.3826F) {
                                        activateSkill(2);
                                    } else if (normY <= 0.9238F) {
                                        activateSkill(4);
                                    } else {
                                        activateSkill(0);
                                    }
                                } else if (lastBaseX < anchorX && lastBaseY > anchorY) {
                                    dir = 6;
                                    if (normY <= 0.3826F) {
                                        activateSkill(2);
                                    } else if (normY <= 0.9238F) {
                                        activateSkill(6);
                                    } else {
                                        activateSkill(1);
                                    }
                                }

                                touchDistance = (float)halfImageHeight;
                                absDy = normY * touchDistance;
                                absDx = normX * touchDistance;
                                if (dir == 5) {
                                    lastBaseX = anchorX + (int)absDx;
                                    lastBaseY = anchorY - (int)absDy;
                                } else if (dir == 7) {
                                    lastBaseX = anchorX + (int)absDx;
                                    lastBaseY = anchorY + (int)absDy;
                                } else if (dir == 4) {
                                    lastBaseX = anchorX - (int)absDx;
                                    lastBaseY = anchorY - (int)absDy;
                                } else if (dir == 6) {
                                    lastBaseX = anchorX - (int)absDx;
                                    lastBaseY = anchorY + (int)absDy;
                                }
                            } else {
                                if (anchorX == lastBaseX) {
                                    if (lastBaseY > anchorY) {
                                        lastBaseY = anchorY + halfImageHeight;
                                        activateSkill(1);
                                    } else {
                                        lastBaseY = anchorY - halfImageHeight;
                                        activateSkill(0);
                                    }
                                }

                                if (anchorY == lastBaseY) {
                                    if (lastBaseX > anchorX) {
                                        lastBaseX = anchorX + halfImageHeight;
                                        activateSkill(3);
                                    } else {
                                        lastBaseX = anchorX - halfImageHeight;
                                        activateSkill(2);
                                    }
                                }
                            }
                        } else {
                            absDy = Math.abs(anchorY - lastBaseY);
                            absDx = Math.abs(lastBaseX - anchorX);
                            touchDistance = touchDistanceInt;
                            if (touchDistance < 1.0F) {
                                return;
                            }

                            normY = absDy / touchDistance;
                            normX = absDx / touchDistance;
                            if (lastBaseX >= anchorX && lastBaseY <= anchorY) {
                                if (normY <= 0.3826F) {
                                    activateSkill(3);
                                } else if (normY <= 0.9238F) {
                                    activateSkill(5);
                                } else {
                                    activateSkill(0);
                                }
                            } else if (lastBaseX >= anchorX && lastBaseY >= anchorY) {
                                if (normY <= 0.3826F) {
                                    activateSkill(3);
                                } else if (normY <= 0.9238F) {
                                    activateSkill(7);
                                } else {
                                    activateSkill(1);
                                }
                            } else if (lastBaseX <= anchorX && lastBaseY <= anchorY) {
                                if (normY <= 0.3826F) {
                                    activateSkill(2);
                                } else if (normY <= 0.9238F) {
                                    activateSkill(4);
                                } else {
                                    activateSkill(0);
                                }
                            } else if (lastBaseX <= anchorX && lastBaseY >= anchorY) {
                                if (normY <= 0.3826F) {
                                    activateSkill(2);
                                } else if (normY <= 0.9238F) {
                                    activateSkill(6);
                                } else {
                                    activateSkill(1);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

        @Override//放开
        public final void pointerReleased(int x, int y) {
            // Releases every key a tap may have sent through the bottom buttons and corners, then
            // resets the joystick.
            cursorX = 0;
            cursorY = 0;
            keyReleased(-7);
            keyReleased(-6);
            keyReleased(50);
            keyReleased(56);
            keyReleased(55);
            keyReleased(57);
            keyReleased(53);
            pointerState = 0;
            cameraY = 0;
            clearSelection();
        }
        
    @Override
    public final void run() {

                // The loop runs while running is false. Setting running to true ends it, and the
                // application then exits. An exception in one frame is swallowed and the next
                // frame starts.
                while(!running) {
                    try {
                        long startMillis = System.currentTimeMillis();
                        currentTime = System.currentTimeMillis();
                        // Each purchase case below sets debugMode2, so a purchase is dispatched
                        // once. Later frames only repaint until showNotify clears the flag.
                        if(!debugMode2) {
                            switch(screenState) {
                                case 23:
                                case 24:
                                case 25:
                                case 26:
                                case 27:
                                case 28:
                                case 29:
                                case 30:
                                case 31:
                                case 32:
                                case 33:
                                case 34:
                                case 41:
                                case 42:
                                default:
                                    break;
                                case 35:
                                    debugMode2 = true;
                                    exiting = true;
                                    if(BriviroActivity.soundEnabled) {
                                        try {
                                            this.music.stop();
                                        } catch (MediaException e) {
								        }
                                    }

                                    // selectedIndex and frameCount always get the same number.
                                    // States 35, 40, 37, 39, 36 and 38 map to 0 to 5 in that
                                    // order.
                                    selectedIndex = 0;
                                    // screenState takes the value held in currentHp. This leaves
                                    // the purchase state, so the same case cannot fire again.
                                    // currentHp is set to 10 by the third row of the state 10
                                    // menu.
                                    screenState = this.currentHp;
                                    frameCount = 0;
                                    GameMidlet.instance.startPurchaseThread(hintOne, activateNote);
                                    break;
                                case 36:
                                    debugMode2 = true;
                                    exiting = true;
                                    if(BriviroActivity.soundEnabled) {
                                        try {
                                            this.music.stop();
                                        } catch (MediaException e) {
								        }
                                    }

                                    selectedIndex = 4;
                                    screenState = this.currentHp;
                                    frameCount = 4;
                                    GameMidlet.instance.startPurchaseThread(attackTitle, attackBody);
                                    break;
                                case 37:
                                    exiting = true;
                                    debugMode2 = true;
                                    if(BriviroActivity.soundEnabled) {
                                        try {
                                            this.music.stop();
                                        } catch (MediaException e) {
								        }
                                    }

                                    selectedIndex = 2;
                                    screenState = this.currentHp;
                                    frameCount = 2;
                                    GameMidlet.instance.startPurchaseThread(cheatOptionA, heroBody);
                                    break;
                                case 38:
                                    debugMode2 = true;
                                    exiting = true;
                                    if(BriviroActivity.soundEnabled) {
                                        try {
                                            this.music.stop();
                                        } catch (MediaException e) {
								        }
                                    }

                                    selectedIndex = 5;
                                    screenState = this.currentHp;
                                    frameCount = 5;
                                    GameMidlet.instance.startPurchaseThread(bannerText, defenseBody);
                                    break;
                                case 39:
                                    debugMode2 = true;
                                    exiting = true;
                                    if(BriviroActivity.soundEnabled) {
                                        try {
                                            this.music.stop();
                                        } catch (MediaException e) {
								        }
                                    }

                                    selectedIndex = 3;
                                    screenState = this.currentHp;
                                    frameCount = 3;
                                    GameMidlet.instance.startPurchaseThread(cheatOptionB, hintTextD);
                                    break;
                                case 40:
                                    debugMode2 = true;
                                    exiting = true;
                                    if(BriviroActivity.soundEnabled) {
                                        try {
                                            this.music.stop();
                                        } catch (MediaException e) {
								        }
                                    }

                                    selectedIndex = 1;
                                    screenState = this.currentHp;
                                    frameCount = 1;
                                    GameMidlet.instance.startPurchaseThread(hintTwo, hintTextC);
                            }
                        }

                        // serviceRepaints waits for the paint to finish, so painting counts toward
                        // the 50 ms budget.
                        this.repaint();
                        this.serviceRepaints();
                        long endMillis = System.currentTimeMillis();
                        // Frames are paced to 50 ms. If a frame took 20 ms, the thread sleeps 30
                        // ms, or 60 ms with fastForward. A frame that took 50 ms or more does not
                        // sleep.
                        if(endMillis - startMillis < 50L) {
                            long sleepMs = 50L - (endMillis - startMillis);
                            if(this.fastForward) {
                                sleepMs <<= 1;
                            }

                            Thread.sleep(sleepMs);
                        }
         }catch (Exception e) {
         } 
        }

        // Reached only after running becomes true.
        GameMidlet.instance.exit();
    }

    @Override
    protected final void showNotify() 
    {
    	// Clearing debugMode2 lets the frame loop dispatch purchase states again once the canvas
    	// is visible. Music restarts unless the screen is 12 or sound is off.
    	debugMode2 = false;
       hidden = false; 
       if (screenState != 12 && BriviroActivity.soundEnabled) {
            try {
                menuMode = 1;
                loadMusic(currentTrack);
                playMusic(currentTrack);
            } catch (Exception ex) {
        }
    }
    }
}
