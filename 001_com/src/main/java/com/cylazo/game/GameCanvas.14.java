package com.cylazo.game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    public static int parseIndex;
    public static boolean running;
    public static Image[] images;
    static String hintOne = "激活游戏";
    static String hintTwo = "原地复活";
    static String cheatOptionB = "无限怒气";
    static String bannerText = "防御加倍";
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static Font font;
    public static final int lineHeight;
    public static int tileHeight;
    private static ItemList currentScript2;
    int anchorX;
    int anchorY;
    int lastBaseX;
    int lastBaseY;
    int halfImageHeight;
    public String pendingText;
    public Actor hero;
    public byte phase;
    public int attackPhase;
    public byte[][] tileMap;
    public int tileWidth2;
    public int tileHeight2;
    public int dialogTimer;
    public int dialogDuration;
    public boolean dialogVisible;
    public int selectedIndex = -1;
    public Image cursorImage = null;
    public int[][] cellFlags;
    private short scanCursor;
    public String loadStatus;
    public ItemList actorList;
    boolean altPlayerOn;
    public int score;
    private String pendingText2;
    Button menuPanel;
    Button animE;
    Button infiniteAngerItem;
    Button bonusB;
    public int screenState;
    Thread gameThread;
    Image backBuffer;
    /**
     * tryAttackNearby runs first. When it reports true, or the actor is hidden, the state logic is
     * skipped and only updateActor runs.
     */
    private void updateAi(Actor actor) {
        int blocked = 1;
        actor.aiTicks++;
        if (!tryAttackNearby(actor) && !actor.hidden) {
            switch (actor.tileX) {
                case 0:
                    // The actor stays passive until aiTicks exceeds the value from clampValue(2,
                    // 8).
                    if (actor.aiTicks > clampValue(2, 8)) {
                        if (actor.collidesWith(hero, 80, 20)) {
                            if (actor.collidesWith(hero, 40, 6)) {
                                actor.animLength = clampValue(4, Math.abs(actor.scale) + 16);
                                actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                // A short roll picks an attack from frameDelays and goes to 512. A
                                // longer one backs off in state 1 with hitX reversed.
                                if (actor.animLength < Math.abs(actor.scale) + 8) {
                                    actor.priority = clampValue(0, actor.frameDelays.length - 1);
                                    setActorAnimation(actor, actor.frameDelays[actor.priority], actor.getAttributes(), true);
                                    updateState(actor, null, (short) 512);
                                    break;
                                } else {
                                    updateState(actor, null, (short) 1);
                                    actor.hitX *= -1;
                                    actor.height = 2;
                                    if (clampValue(0, 9) < 5) {
                                        actor.height *= -1;
                                        break;
                                    }
                                }
                            } else if (actor.collidesWith(hero, screenWidth >> 1, tileHeight * 3) && clampValue(4, 16) < Math.abs(actor.scale) + 8) {
                                // Pick a heading toward the hero. The run length is dx / 6 - dy /
                                // 3 + 2; for dx = 60 and dy = 30 that is 10 - 10 + 2 = 2.
                                int dx = Math.abs(hero.posX - actor.posX);
                                int dy = Math.abs(hero.posY - actor.posY);
                                if (actor.posX < hero.posX) {
                                    actor.hitX = 6;
                                    actor.setAttributes(2);
                                    actor.animLength = dx / actor.hitX;
                                } else {
                                    actor.hitX = -6;
                                    actor.animLength = dx / Math.abs(actor.hitX);
                                    actor.setAttributes(1);
                                }
                                if (actor.posY < hero.posY) {
                                    actor.height = 3;
                                    actor.setAttributes(actor.getAttributes() | 8);
                                    actor.animLength -= dy / actor.height;
                                } else {
                                    actor.height = -3;
                                    actor.animLength -= dy / Math.abs(actor.height);
                                    actor.setAttributes(actor.getAttributes() | 4);
                                }
                                // health and power are reused here to hold the target point. The
                                // state-4/5 and 531 handlers stop the run once posX/posY reaches
                                // the same tile as this point.
                                actor.health = hero.posX;
                                actor.power = hero.posY;
                                actor.animLength += 2;
                                if (actor.score != 1 && actor.score != 8) {
                                    updateState(actor, null, (short) 1);
                                    break;
                                }
                                updateState(actor, null, (short) 531);
                                break;
                            } else {
                                actor.animLength = clampValue(2, 15);
                                actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                if (actor.animLength < 3) {
                                    actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                    actor.hitX *= -1;
                                    // Reverse and halve the horizontal speed; for example, hitX 6
                                    // becomes -3.
                                    actor.hitX >>= 1;
                                    if (clampValue(0, 9) < 3) {
                                        actor.height = 0;
                                    }
                                    updateState(actor, null, (short) 1);
                                } else if (actor.animLength < 8) {
                                    actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                    updateState(actor, null, (short) 1);
                                } else {
                                    actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                    updateState(actor, null, (short) 1);
                                    actor.height = 0;
                                }
                                break;
                            }
                        } else if (actor.collidesWith(hero, screenWidth >> 1, tileHeight * 3)) {
                            actor.animLength = clampValue(4, 10);
                            actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                            updateState(actor, null, (short) 2);
                            break;
                        } else {
                            updateState(actor, null, (short) 6);
                        }
                    }
                    break;
                case 1:
                case 2:
                    // turnBlock is 1 when a facing bit disagrees with the sign of hitX: bit 1 set
                    // while hitX > 0, or bit 2 set while hitX < 0. In that case closeness to the
                    // hero does not stop the move, and only the animLength countdown does.
                    int turnBlock = ((actor.getAttributes() & 1) == 0 || actor.hitX <= 0) && ((actor.getAttributes() & 2) == 0 || actor.hitX >= 0) ? 0 : blocked;
                    if (actor.collidesWith(hero, 30, 4) && turnBlock == 0) {
                        actor.animLength = 0;
                        updateState(actor, null, (short) 0);
                    } else if (actor.animLength-- <= 0) {
                        actor.animLength = 0;
                        updateState(actor, null, (short) 0);
                    }
                    break;
                case 6:
                    if (actor.collidesWith(hero, 60, 20)) {
                        updateState(actor, null, (short) 0);
                        break;
                    }
                    // State 6 only turns the actor toward the hero until it comes within the 60 by
                    // 20 range.
                    actor.setAttributes(chooseDirection(actor, hero));
                    break;
            }
        }
        updateActor(actor);
    }
    private static void findFlagIndex(String name) {
        // Keys are compared case-insensitively against name + ":". The first match wins. If
        // nothing matches, parseIndex keeps its old value.
        for (int index = 0; index < currentScript2.size(); index++) {
            String key = ((ItemList) currentScript2.get(index)).getString(0).toLowerCase();
            name = name.toLowerCase();
            if (key.equals(new StringBuilder(String.valueOf(name)).append(":").toString())) {
                String msg = "falg=" + name + ":" + index;
                parseIndex = index;
                break;
            }
        }
    }
    private void updateActor(Actor actor) {
        // ySame starts at 1 on each call and is only ever cleared, so each branch that uses it
        // begins from "same row".
        int ySame = 1;
        // the high byte of the state selects its group
        switch ((byte) (actor.tileX >> 8 & ~0)) {
            case 0:
                // While in group 0, prevX follows posY every tick. States in other groups compare
                // posY against the value it held when the actor left group 0.
                actor.prevX = actor.posY;
                switch (actor.tileX) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // Only states 4 and 5 go through the tile-compare stop check; states 1–3
                        // and 6 take the tile-code collision path below.
                        if (((actor.tileX == 4 ? 1 : 0) | (actor.tileX == 5 ? 1 : 0)) != 0) {
                            int[] cell = screenToTile(actor.posX, actor.posY);
                            int[] other = screenToTile(actor.health, actor.power);
                            int xSame;
                            if (cell[0] == other[0]) {
                                xSame = 1;
                            } else {
                                xSame = 0;
                            }
                            if (cell[1] != other[1]) {
                                ySame = 0;
                            }
                            if (xSame != 0) {
                                actor.hitX = 0;
                            }
                            if (ySame != 0) {
                                actor.height = 0;
                            }
                            // Both axes match, so the target tile has been reached: drop queued
                            // steps and return to state 0.
                            if ((xSame & ySame) != 0) {
                                purgeDelayedSteps();
                                updateState(actor, null, (short) 0);
                            } else if (actor.tileX == 4 || actor.tileX == 5) {
                                updateActorPhysics(actor);
                            } else {
                                resolveCollision(hero, actor);
                            }
                        } else {
                            int code = getTileCode(actor);
                            short high = (short) (code >> 16);
                            short low = (short) (code & 0xffff);
                            // A negative high half skips every edge correction, but physics still
                            // runs below.
                            if (high >= 0) {
                                // The low half of the tile code is a flat tile index. Because %
                                // binds tighter than <<, this is (index % columns) * 16. With 20
                                // columns and index 45 this gives column 5 and row 2, so baseX =
                                // 80 and baseY = 32. tileMap must have at least one row.
                                int baseX = low % this.tileMap[0].length << 4;
                                int baseY = low / this.tileMap[0].length << 4;
                                int rightX;
                                // A low half of -1 means there is no tile index. Every edge then
                                // falls back to the actor's own posX or prevX, so the flags clear
                                // speed without moving it to a tile edge.
                                if (low == -1) {
                                    rightX = actor.posX;
                                } else {
                                    rightX = this.tileWidth2 + baseX + 1;
                                }
                                int leftX;
                                if (low == -1) {
                                    leftX = actor.posX;
                                } else {
                                    leftX = baseX - 2;
                                }
                                int downY;
                                if (low == -1) {
                                    downY = actor.prevX;
                                } else {
                                    downY = tileHeight2 + baseY + 1;
                                }
                                int upY;
                                if (low == -1) {
                                    upY = actor.prevX;
                                } else {
                                    upY = baseY - 2;
                                }
                                int mapWidth = this.tileMap[0].length * this.tileWidth2;
                                // The high half is a set of flag bits: 16 puts the actor just
                                // right of the tile, 32 just left, 64 to downY and 128 to upY. 1
                                // and 2 place posX from prevY. The other cases are sums such as 80
                                // = 64 + 16 and 130 = 128 + 2, so each applies both moves.
                                switch (high) {
                                    case 1:
                                        actor.posX = actor.prevY >> 1;
                                        actor.hitX = 0;
                                        break;
                                    case 2:
                                        actor.hitX = 0;
                                        actor.posX = mapWidth - 2 - (actor.prevY >> 1);
                                        break;
                                    case 16:
                                        actor.hitX = 0;
                                        actor.posX = rightX;
                                        break;
                                    case 32:
                                        actor.hitX = 0;
                                        actor.posX = leftX;
                                        break;
                                    case 64:
                                        actor.height = 0;
                                        // posY is moved only when there is a real tile. With -1,
                                        // downY would be prevX, and the actor would snap to it.
                                        if (low != -1) {
                                            actor.posY = downY;
                                        }
                                        break;
                                    case 65:
                                        actor.posX = actor.prevY >> 1;
                                        actor.hitX = 0;
                                        actor.height = 0;
                                        break;
                                    case 66:
                                        actor.hitX = 0;
                                        actor.height = 0;
                                        actor.posX = mapWidth - 2 - (actor.prevY >> 1);
                                        break;
                                    case 80:
                                        actor.hitX = 0;
                                        actor.height = 0;
                                        actor.posX = rightX;
                                        if (low != -1) {
                                            actor.posY = downY;
                                        }
                                        break;
                                    case 96:
                                        actor.hitX = 0;
                                        actor.height = 0;
                                        actor.posX = leftX;
                                        if (low != -1) {
                                            actor.posY = downY;
                                        }
                                        break;
                                    case 128:
                                        actor.height = 0;
                                        if (low != -1) {
                                            actor.posY = upY;
                                        }
                                        break;
                                    case 129:
                                        actor.posX = actor.prevY >> 1;
                                        actor.hitX = 0;
                                        actor.height = 0;
                                        break;
                                    case 130:
                                        actor.hitX = 0;
                                        actor.height = 0;
                                        actor.posX = mapWidth - 2 - (actor.prevY >> 1);
                                        break;
                                    case 144:
                                        actor.hitX = 0;
                                        actor.height = 0;
                                        actor.posX = rightX;
                                        if (low != -1) {
                                            actor.posY = upY;
                                        }
                                        break;
                                    case 160:
                                        actor.hitX = 0;
                                        actor.height = 0;
                                        actor.posX = leftX;
                                        if (low != -1) {
                                            actor.posY = upY;
                                        }
                                        break;
                                }
                            }
                            updateActorPhysics(actor);
                        }
                        break;
                    case 16:
                        if (actor.flipped) {
                            if (hero.values[1] != 31 && hero.values[1] != 32) {
                                updateState(actor, null, (short) 771);
                            } else {
                                updateState(actor, null, (short) 16);
                            }
                        }
                        break;
                }
                break;
            // Group 2 holds states 512–767; 531 is 0x213 and 533 is 0x215.
            case 2:
                switch (actor.tileX) {
                    case 531: {
                        int[] cell = screenToTile(actor.posX, actor.posY);
                        int[] other = screenToTile(actor.health, actor.power);
                        int xSame;
                        if (cell[0] == other[0]) {
                            xSame = 1;
                        } else {
                            xSame = 0;
                        }
                        if (cell[1] != other[1]) {
                            ySame = 0;
                        }
                        if (xSame != 0) {
                            actor.hitX = 0;
                        }
                        if (ySame != 0) {
                            actor.height = 0;
                        }
                        // The move ends when the target tile is reached or, through the
                        // post-decrement, when animLength was 0 at this check.
                        if ((xSame & ySame) != 0 || actor.animLength-- == 0) {
                            updateState(actor, null, (short) 0);
                            actor.height = 0;
                            actor.hitX = 0;
                        }
                        followTarget(actor, hero);
                        int code = getTileCode(actor);
                        short high = (short) (code >> 16);
                        short low = (short) (code & 0xffff);
                        int baseX;
                        int baseY;
                        if (high >= 0) {
                            baseX = low % this.tileMap[0].length << 4;
                            baseY = low / this.tileMap[0].length << 4;
                            int rightX;
                            if (low == -1) {
                                rightX = actor.posX;
                            } else {
                                rightX = this.tileWidth2 + baseX + 1;
                            }
                            int leftX;
                            if (low == -1) {
                                leftX = actor.posX;
                            } else {
                                leftX = baseX - 2;
                            }
                            int downY;
                            if (low == -1) {
                                downY = actor.prevX;
                            } else {
                                downY = tileHeight2 + baseY + 1;
                            }
                            int upY;
                            if (low == -1) {
                                upY = actor.prevX;
                            } else {
                                upY = baseY - 2;
                            }
                            byte[][] map = this.tileMap;
                            int tileW = this.tileWidth2;
                            switch (high) {
                                case 16:
                                    actor.hitX = 0;
                                    actor.posX = rightX;
                                    break;
                                case 32:
                                    actor.hitX = 0;
                                    actor.posX = leftX;
                                    break;
                                case 64:
                                    actor.height = 0;
                                    actor.posY = downY;
                                    break;
                                case 80:
                                    actor.hitX = 0;
                                    actor.height = 0;
                                    actor.posX = rightX;
                                    actor.posY = downY;
                                    break;
                                case 96:
                                    actor.hitX = 0;
                                    actor.height = 0;
                                    actor.posX = leftX;
                                    actor.posY = downY;
                                    break;
                                case 128:
                                    actor.height = 0;
                                    actor.posY = upY;
                                    break;
                                case 144:
                                    actor.hitX = 0;
                                    actor.height = 0;
                                    actor.posX = rightX;
                                    actor.posY = upY;
                                    break;
                                case 160:
                                    actor.hitX = 0;
                                    actor.height = 0;
                                    actor.posX = leftX;
                                    actor.posY = upY;
                                    break;
                            }
                        }
                        updateActorPhysics(actor);
                        if (actor.flipped) {
                            updateState(actor, null, (short) 0);
                        }
                        break;
                    }
                    case 533: {
                        followTarget(actor, hero);
                        int[] cell = screenToTile(actor.posX, actor.posY);
                        int[] other = screenToTile(actor.health, actor.power);
                        int xSame;
                        if (cell[0] == other[0]) {
                            xSame = 1;
                        } else {
                            xSame = 0;
                        }
                        if (cell[1] != other[1]) {
                            ySame = 0;
                        }
                        if (xSame != 0) {
                            actor.hitX = 0;
                        }
                        if (ySame != 0) {
                            actor.height = 0;
                        }
                        if ((xSame & ySame) != 0) {
                            updateState(actor, null, (short) 0);
                            actor.height = 0;
                            actor.hitX = 0;
                        }
                        updateActorPhysics(actor);
                        break;
                    }
                    case 534:
                        // Reacts only while hitY is positive and posY has not gone past prevX.
                        if (actor.hitY > 0 && actor.prevX >= actor.posY) {
                            if (actor.values[1] == 1) {
                                setActorAnimation(actor, 14, actor.getAttributes(), true);
                                hero.setAttributes(1);
                                updateState(hero, null, (short) 7);
                                actor.hitX = 0;
                                actor.height = 0;
                                actor.hitY = 0;
                            } else if (actor.flipped) {
                                updateState(actor, null, (short) 0);
                            }
                        }
                        updateActorPhysics(actor);
                        break;
                    default: {
                        followTarget(actor, hero);
                        if (actor.flipped) {
                            updateState(actor, null, (short) 0);
                        }
                        break;
                    }
                }
                break;
            case 3:
                switch (actor.tileX) {
                    case 768:
                    case 769:
                        if (actor.flipped) {
                            updateState(actor, null, (short) 0);
                        }
                        break;
                    case 770:
                    case 771:
                    case 772:
                        applyTerrainEffect(actor);
                        if (actor.hitY > 0 && actor.prevX >= actor.posY) {
                            if (actor.tileX != 770 && actor.tileX != 771) {
                                updateState(actor, null, (short) 1792);
                            } else {
                                updateState(actor, null, (short) 772);
                            }
                        }
                        updateActorPhysics(actor);
                        break;
                }
                break;
            case 6:
                switch (actor.tileX) {
                    case 1536:
                        if (actor.flipped) {
                            updateState(hero, null, (short) 0);
                            updateState(actor, null, (short) 0);
                            actor.prevX = actor.posY;
                            // If the actor ended up on blocked terrain, it is moved onto the
                            // hero's x position.
                            if (isBlocked(getTerrainAt(actor.posX, actor.posY))) {
                                // Same blocked-terrain snap as above, used when the hero is in
                                // none of the linked states.
                                actor.posX = hero.posX;
                            }
                        } else if (hero.tileX == 531) {
                            updateState(actor, hero, (short) 1537);
                        } else if (hero.tileX == 532) {
                            updateState(actor, hero, (short) 1542);
                        } else if (hero.tileX != 1280) {
                            updateState(actor, null, (short) 0);
                            actor.prevX = actor.posY;
                            if (isBlocked(getTerrainAt(actor.posX, actor.posY))) {
                                actor.posX = hero.posX;
                            }
                        }
                        break;
                    case 1537:
                        if (hero.values[3] > 0) {
                            // Lowering prevX by 3 shifts the line that the 1538/1539 check
                            // compares posY against.
                            actor.prevX -= 3;
                            updateState(actor, hero, (short) 1538);
                        }
                        break;
                    case 1538:
                    case 1539:
                        applyTerrainEffect(actor);
                        if (actor.hitY > 0 && actor.prevX >= actor.posY) {
                            if (actor.tileX == 1538) {
                                updateState(actor, hero, (short) 1539);
                            } else {
                                updateState(actor, hero, (short) 1792);
                            }
                        }
                        updateActorPhysics(actor);
                        break;
                    case 1541:
                        if (actor.prevX >= actor.posY) {
                            updateState(actor, hero, (short) 0);
                        }
                        updateActorPhysics(actor);
                        break;
                    case 1542:
                        if (actor.flipped) {
                            // From phase 3 on, this state ends in 770 instead of linking the actor
                            // and hero back into 1536/1280.
                            if (phase >= 3) {
                                updateState(actor, hero, (short) 770);
                            } else {
                                updateState(actor, hero, (short) 1536);
                                updateState(hero, actor, (short) 1280);
                            }
                        }
                        break;
                }
                break;
            case 7:
                // An actor in group 7 with startFrame at 0 or below goes straight to 3840, which
                // is group 15.
                if (actor.startFrame <= 0) {
                    updateState(actor, null, (short) 3840);
                } else {
                    switch (actor.tileX) {
                        case 1792:
                            if (actor.flipped) {
                                updateState(actor, null, (short) 2048);
                            }
                            break;
                        case 1793:
                            if (actor.flipped) {
                                updateState(actor, null, (short) 2049);
                            }
                            break;
                    }
                }
                break;
            case 8:
                if (actor.flipped) {
                    updateState(actor, null, (short) 0);
                }
                break;
            case 10:
                if (actor.flipped) {
                    updateState(actor, null, (short) 0);
                }
                updateActorPhysics(actor);
                break;
            case 15:
                if (actor.flipped) {
                    // These score values go back to state 9. Any other actor is removed from the
                    // list when its group-15 state finishes.
                    if (actor.score == 11 || actor.score == 13 || actor.score == 14 || actor.score == 15 || actor.score == 16) {
                        updateState(actor, null, (short) 9);
                    } else {
                        removeEntry(findActorIndex(actor.target));
                    }
                }
                break;
            // Group 127 clears all motion fields and restarts the actor in state 0.
            case 127:
                if (actor.tileX != 0) {
                    actor.hitCount = 0;
                    actor.hitY = 0;
                    actor.height = 0;
                    actor.hitX = 0;
                    actor.prevX = actor.posY;
                    updateState(actor, null, (short) 0);
                }
                break;
        }
    }
    private void drawTextBox(Graphics graphics) {
        if (pendingText2 != null) {
            graphics.setFont(font);
            ItemList label = createLabel(pendingText2, font, screenWidth, '^');
            // The box is one line taller than the wrapped text and sits on the bottom edge of the
            // screen.
            drawBox(graphics, screenHeight - lineHeight - label.size() * lineHeight, screenWidth, label.size() * lineHeight + lineHeight);
            // 65280 is 0x00FF00, pure green.
            graphics.setColor(65280);
            for (int idx = 0; idx < label.size(); idx++) {
                // Multi-line text is shifted down 5 pixels. Each line is drawn centred at centerX.
                drawCenteredText(graphics, label.get(idx).toString(), centerX, (label.size() > 1 ? 5 : 0) + (screenHeight - label.size() * lineHeight) + lineHeight * idx, 3);
            }
            // Text closes by timer only in screenState 3 or 43, once dialogTimer has passed
            // dialogDuration. In any other state it stays until pendingText2 is cleared elsewhere.
            if (screenState != 3 && screenState != 43 || dialogTimer++ <= dialogDuration) {
                return;
            }
            pendingText2 = null;
            dialogTimer = 0;
            dialogVisible = false;
        }
    }
    private static boolean isValidIndex(int value) {
        // Accepts 0 to 19 inclusive.
        return value >= 0 && value <= 19;
    }
    private Actor getActor(int index) {
        return (Actor) actorList.get(index);
    }
    private void initLayout() {
        anchorX = 63;
        anchorY = 281;
        lastBaseX = anchorX;
        lastBaseY = anchorY;
        // images[10] must already be loaded before this runs.
        halfImageHeight = images[10].getHeight() / 2;
    }
    private void updateIdle(Actor actor) {
        switch ((byte) (actor.tileX >> 8 & ~0)) {
            case 0:
                actor.prevX = actor.posY;
                actor.animLength++;
                // Group 0 counts ticks in animLength. At 350 the animation changes to values[1] +
                // 3, and at 450 the actor moves to 3840, whose group-15 branch removes it on the
                // next call.
                if (actor.animLength == 350) {
                    setActorAnimation(actor, actor.values[1] + 3, actor.getAttributes(), true);
                } else if (actor.animLength == 450) {
                    updateState(actor, null, (short) 3840);
                }
                break;
            case 1:
                switch (actor.tileX) {
                    case 256:
                    case 257:
                    case 258:
                        // States 256–258 move to 259 once hitY is not negative and posY has not
                        // gone past prevX. 259 returns to 0 when flipped is set.
                        if (actor.hitY >= 0 && actor.prevX >= actor.posY) {
                            updateState(actor, null, (short) 259);
                        }
                        break;
                    case 259:
                        if (actor.flipped) {
                            updateState(actor, null, (short) 0);
                        }
                        break;
                }
                updateActorPhysics(actor);
                break;
            case 4:
                // A group-4 state lasts only while the hero is also in group 4.
                if ((byte) (hero.tileX >> 8 & ~0) != 4) {
                    updateState(actor, null, (short) 3840);
                }
                break;
            case 15:
                removeEntry(findActorIndex(actor.target));
                break;
        }
    }
    // operators: '=' equal, '!' not equal, '<' less, '>' greater, '[' at most, ']' at least
    private static boolean evaluateCondition(String expr) {
        boolean result = true;
        int op = 0;
        while (op < 6) {
            int pos = expr.indexOf("=!<>[]".charAt(op));
            if (pos == -1) {
                op++;
                continue;
            }
            // Left of the operator is a name resolved through lookupValue; right of it is a
            // literal number.
            int left = lookupValue(expr.substring(0, pos));
            pos++;
            int right = parseIntSafe(expr.substring(pos, expr.length()));
            switch (op) {
                case 0:
                    if (left != right) {
                        result = false;
                    }
                    break;
                case 1:
                    if (left == right) {
                        result = false;
                    }
                    break;
                case 2:
                    if (left >= right) {
                        result = false;
                    }
                    break;
                case 3:
                    if (left <= right) {
                        result = false;
                    }
                    break;
                case 4:
                    if (left > right) {
                        result = false;
                    }
                    break;
                case 5:
                    if (left < right) {
                        result = false;
                    }
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
        // An expression with none of the six operator characters is false.
        result = false;
        return result;
    }
    private int findActorIndex(int target) {
        int index;
        // Matches on target, not identity, and returns the first actor with that target. Returns
        // -1 when none has it.
        for (index = 0; index < actorList.size(); index++) {
            if (((Actor) actorList.get(index)).target == target) {
                return index;
            }
        }
        index = -1;
        return index;
    }
    private void resetCells() {
        // Only the first two entries of each row are cleared. scanCursor restarts at 0 so a scan
        // begins from the first cell.
        for (int i = 0; i < cellFlags.length; i++) {
            int[] cell = cellFlags[i];
            cellFlags[i][1] = 0;
            cell[0] = 0;
        }
        scanCursor = 0;
    }
    private void saveRecord() {
        try {
            loadStatus = "保存中";
            RecordStore store = RecordStore.openRecordStore("chenz", true);
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteOut);
            // Record layout is UTF text, int score, int extraCount, then boolean. A reader must
            // use the same order and types. A null pendingText makes writeUTF throw and ends in
            // the failure status.
            dataOut.writeUTF(pendingText);
            dataOut.writeInt(score);
            dataOut.writeInt(hero.extraCount);
            dataOut.writeBoolean(altPlayerOn);
            byte[] data = byteOut.toByteArray();
            // A store with records is assumed to hold its data at id 1, the first id a new
            // RecordStore hands out. Otherwise the first record is added.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
            dataOut.close();
            loadStatus = "保存成功";
        } catch (Exception e) {
            loadStatus = "保存失败";
        }
    }
}
