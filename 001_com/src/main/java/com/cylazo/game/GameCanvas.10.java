package com.cylazo.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static int cameraX;
    public static boolean active;
    public static Image[] images;
    static String defenseDoubleText = "\u9632\u5fa1\u52a0\u500d";
    static String rageOfferText = "\u83b7\u5f97\u672c\u5173\u5361\u65e0\u9650\u6012\u6c14\uff0c\u53ea\u9700\u82b1\u8d391.99\u5143\u3002";
    public static int screenWidth;
    public static int screenHeight;
    private static int keyCode;
    public static int tileHeight;
    public Actor hero;
    public boolean heroHit;
    public int invincibleTimer;
    public byte stage;
    public int comboTimer;
    boolean upPressed;
    boolean downPressed;
    boolean leftPressed;
    boolean rightPressed;
    public byte[][] tileMap;
    public int tileWidth;
    boolean hitLanded;
    public int selectedIndex = -1;
    Effect hudEffect;
    Effect menuEffect;
    Effect dialogEffect;
    Effect stageEffect;
    Thread thread;
    Image backBuffer;

    // Switches an actor into the given action and sets up its motion and animation.
    private void applyAction(Actor p1, Actor p2, int action) {
        int index = 0;
        switch (action) {
            case 0:
                p1.speedX = 0;
                p1.gravity = 0;
                p1.jumpSpeed = 0;
                p1.speedY = 0;
                // Direction is a bit set: 1 left, 2 right, 4 up, 8 down, with diagonals as sums
                // such as 5 or 10. Idle keeps only the facing, so 10 becomes 2.
                if ((p1.getDirection() & 2) != 0) {
                    p1.setDirection(2);
                } else {
                    p1.setDirection(1);
                }
                setAnimation(p1, 0, p1.getDirection(), true);
                break;
            case 1:
                switch (p1.getDirection()) {
                    case 1:
                        setMotion(p1, -4, 0, 0, 0);
                        break;
                    case 2:
                        setMotion(p1, 4, 0, 0, 0);
                        break;
                    case 4:
                        setMotion(p1, 0, 2, 0, 0);
                        break;
                    case 5:
                        setMotion(p1, -4, -2, 0, 0);
                        break;
                    case 6:
                        setMotion(p1, 4, -2, 0, 0);
                        break;
                    case 8:
                        setMotion(p1, 0, 2, 0, 0);
                        break;
                    case 9:
                        setMotion(p1, -4, 2, 0, 0);
                        break;
                    case 10:
                        setMotion(p1, 4, 2, 0, 0);
                        break;
                    default:
                        break;
                }
                setAnimation(p1, 1, p1.getDirection(), false);
                break;
            case 2:
                if ((p1.getDirection() & 2) != 0) {
                    p1.speedX = 6;
                } else if ((p1.getDirection() & 1) != 0) {
                    p1.speedX = -6;
                }
                if ((p1.getDirection() & 4) != 0) {
                    p1.speedY = -3;
                } else if ((p1.getDirection() & 8) != 0) {
                    p1.speedY = 3;
                }
                setAnimation(p1, 1, p1.getDirection(), false);
                break;
            case 4:
            case 5:
                if (p1.targetX > p1.x) {
                    p1.setDirection(2);
                    p1.speedX = 4;
                } else {
                    p1.setDirection(1);
                    p1.speedX = -4;
                }
                if (p1.targetY > p1.y) {
                    p1.setDirection(p1.getDirection() | 8);
                    p1.speedY = 2;
                } else {
                    p1.setDirection(p1.getDirection() | 4);
                    p1.speedY = -2;
                }
                // Action 5 doubles the horizontal speed of action 4, giving 8 instead of 4.
                // Vertical speed stays 2.
                if (p1.action == 5) {
                    p1.speedX <<= 1;
                    setAnimation(p1, 1, p1.getDirection(), true);
                    break;
                }
                setAnimation(p1, 1, p1.getDirection(), true);
                break;
            case 6:
                setAnimation(p1, 1, p1.getDirection(), true);
                break;
            case 16:
                if (!resolveSpecialHit(p1, p2)) {
                    setAnimation(p1, 14, p1.getDirection(), true);
                    applyGravity(p1, true);
                }
                break;
            case 512:
                break;
            case 533:
                {
                    // Action 533 takes tile (38, 8) as its target and runs left at 8.
                    int[] rect = getTileRect(38, 8);
                    p1.targetX = rect[0];
                    p1.targetY = rect[1];
                    p1.speedX = -8;
                    p1.setDirection(1);
                    setAnimation(p1, 2, p1.getDirection(), true);
                    break;
                }
            case 768:
                if (p2 != null) {
                    // The victim turns to face a hero attacker. Hits from anything else always
                    // leave it facing right.
                    if (p2.type == 0 && (p2.getDirection() & 2) != 0) {
                        p1.setDirection(1);
                    } else {
                        p1.setDirection(2);
                    }
                    // When the special hit handles the contact, the normal reaction is skipped
                    // entirely.
                    if (resolveSpecialHit(p1, p2)) {
                        break;
                    }
                    resolveCollision(p2, p1);
                }
                setAnimation(p1, 4, p1.getDirection(), true);
                applyGravity(p1, false);
                break;
            case 769:
                if (p2 != null) {
                    if (p2.type == 0 && (p2.getDirection() & 2) != 0) {
                        p1.setDirection(1);
                    } else {
                        p1.setDirection(2);
                    }
                    if (resolveSpecialHit(p1, p2)) {
                        break;
                    }
                    resolveCollision(p2, p1);
                }
                applyHit(p1);
                setAnimation(p1, 3, p1.getDirection(), true);
                applyGravity(p1, true);
                break;
            case 770:
            case 771:
                if (p2 != null) {
                    // The victim copies the attacker's facing, then the lines below flip it. So it
                    // ends up facing the attacker and is pushed away at 8.
                    p1.setDirection(p2.getDirection());
                    if (resolveSpecialHit(p1, p2)) {
                        break;
                    }
                } else {
                    // With no attacker the bits are inverted. Facing 2 becomes ~2, which has bit 1
                    // set and bit 2 clear, so the actor ends up facing right while moving at -8.
                    p1.setDirection(~p1.getDirection());
                }
                p1.speedY = 0;
                p1.gravity = 3;
                // Launch upward at -13 with gravity 3.
                p1.jumpSpeed = -13;
                if ((p1.getDirection() & 2) != 0) {
                    p1.setDirection(1);
                    p1.speedX = 8;
                } else if ((p1.getDirection() & 1) != 0) {
                    p1.setDirection(2);
                    p1.speedX = -8;
                }
                // Knockback loses its horizontal part if the next cell or the current terrain is
                // blocked, so the actor is never pushed into a wall.
                if (isBlocked(findFreeCell(p1.x, p1.x + p1.speedX, p1.y, p1.y + p1.speedY)) || isBlocked(getTerrainAt(p1.x, p1.y))) {
                    p1.speedX = 0;
                }
                // Actions 770 and 771 differ only in the animation shown.
                if (action == 771) {
                    setAnimation(p1, 6, p1.getDirection(), true);
                } else {
                    setAnimation(p1, 5, p1.getDirection(), true);
                }
                applyGravity(p1, false);
                break;
            case 772:
                p1.gravity = 3;
                p1.jumpSpeed = -6;
                if (p1.speedX > 0) {
                    p1.speedX = 4;
                } else {
                    p1.speedX = -4;
                }
                if (isBlocked(findFreeCell(p1.x, p1.x + p1.speedX, p1.y, p1.y + p1.speedY))) {
                    p1.speedX = 0;
                }
                setAnimation(p1, 11, p1.getDirection(), true);
                break;
            case 1536:
                p1.speedX = 0;
                p1.speedY = 0;
                // The grabbed actor is placed half its width in front of the hero at the same y,
                // facing the hero, with z six below the hero's.
                p1.z = hero.z - 6;
                p1.y = hero.y;
                if ((hero.getDirection() & 2) != 0) {
                    p1.setDirection(1);
                    p1.x = hero.x + (p1.width >> 1);
                } else {
                    p1.setDirection(2);
                    p1.x = hero.x - (p1.width >> 1);
                }
                setAnimation(p1, 7, p1.getDirection(), true);
                break;
            case 1537:
                if ((hero.getDirection() & 2) != 0) {
                    p1.setDirection(2);
                    p1.speedX = 4;
                } else {
                    p1.setDirection(1);
                    p1.speedX = -4;
                }
                p1.x = hero.x;
                p1.z -= 12;
                if (isBlocked(findFreeCell(p1.x, p1.x + p1.speedX, p1.y, p1.y + p1.speedY))) {
                    p1.speedX = 0;
                }
                setAnimation(p1, 9, p1.getDirection(), true);
                break;
            case 1538:
                p1.gravity = 6;
                p1.jumpSpeed = -10;
                if ((hero.getDirection() & 2) != 0) {
                    // The throw goes at 14 in the hero's facing direction, not the actor's own.
                    p1.speedX = 14;
                } else {
                    p1.speedX = -14;
                }
                if (!resolveSpecialHit(p1, p2)) {
                    setAnimation(p1, 10, p1.getDirection(), true);
                }
                break;
            case 1539:
                setStick(5, 1);
                p1.gravity = 3;
                p1.jumpSpeed = -6;
                if ((p1.getDirection() & 2) != 0) {
                    p1.speedX = 4;
                } else {
                    p1.speedX = -4;
                }
                if (isBlocked(findFreeCell(p1.x, p1.x + p1.speedX, p1.y, p1.y + p1.speedY))) {
                    p1.speedX = 0;
                }
                setAnimation(p1, 11, p1.getDirection(), true);
                break;
            case 1542:
                setAnimation(p1, 8, p1.getDirection(), true);
                applyGravity(p1, false);
                // The special hit is tried for this action only in stages 0 to 2.
                if (stage < 3) {
                    resolveSpecialHit(p1, p2);
                }
                break;
            case 1792:
                setAnimation(p1, 11, p1.getDirection(), true);
                break;
            case 2048:
                setAnimation(p1, 12, p1.getDirection(), true);
                break;
            case 3840:
                if (p1.drops != null) {
                    // Every drop is released before the final animation. A null drops array
                    // releases nothing.
                    for (; index < p1.drops.length; index++) {
                        releaseItem(p1, p1.drops[index]);
                    }
                }
                setAnimation(p1, 13, p1.getDirection(), true);
                break;
            default:
                setAnimation(p1, 0, p1.getDirection(), true);
                break;
        }
    }

    // Draws the on-screen control pad and buttons, highlighting the pressed ones.
    private void drawControls(Graphics graphics) {
        graphics.drawImage(images[17], 0, screenHeight - 88, 0);
        graphics.drawImage(images[2], screenWidth / 2 + 90, screenHeight - 51, 0);
        graphics.drawImage(images[3], screenWidth - 70, screenHeight - 51, 0);
        graphics.drawImage(images[0], screenWidth / 2 - 90, screenHeight - 51, 0);
        graphics.drawImage(images[1], screenWidth / 2 + 5, screenHeight - 51, 0);
        // Key codes 49, 51, 55 and 57 are the MIDP keypad keys 1, 3, 7 and 9, and keys 1 and 3
        // share one button. Pressed images are drawn over the normal ones at the same spot, so the
        // normal set must come first.
        if (isEqual(keyCode, 51) || isEqual(keyCode, 49)) {
            graphics.drawImage(images[6], screenWidth / 2 + 90, screenHeight - 51, 0);
        }
        if (isFireKey(keyCode)) {
            graphics.drawImage(images[7], screenWidth - 70, screenHeight - 51, 0);
        }
        if (isEqual(keyCode, 55)) {
            graphics.drawImage(images[4], screenWidth / 2 - 90, screenHeight - 51, 0);
        }
        if (isEqual(keyCode, 57)) {
            graphics.drawImage(images[5], screenWidth / 2 + 5, screenHeight - 51, 0);
        }
        // The direction pad highlights use fixed coordinates, while the buttons follow the screen
        // size.
        if (upPressed) {
            graphics.drawImage(images[13], 48, 238, 0);
        }
        if (downPressed) {
            graphics.drawImage(images[14], 50, 279, 0);
        }
        if (leftPressed) {
            graphics.drawImage(images[15], 20, 267, 0);
        }
        if (rightPressed) {
            graphics.drawImage(images[16], 63, 267, 0);
        }
    }

    // Checks whether attacker p1 (or its projectile) hits p2 and applies the resulting action.
    private boolean checkHit(Actor p1, Actor p2) {
        boolean hit = false;
        if (p1 != p2) {
            // Bits above the low byte of action give its group; the & ~0 changes nothing. Group 3
            // covers actions 768 to 1023, e.g. 770 >> 8 = 3, so an actor already reacting to a hit
            // can't be hit again until it leaves that group.
            if (intersects(p1, p2) && (byte) (p2.action >> 8 & ~0) != 3) {
                switch (p2.type) {
                    case 0:
                        // While invincibleTimer is nonzero the hero ignores every contact except
                        // action 533, and the method reports no hit.
                        if (invincibleTimer != 0 && p1.action != 533) {
                            return hit;
                        }
                        p2.hitTimer = 0;
                        // An airborne hero, with jumpSpeed nonzero, always takes the 770 reaction,
                        // whatever the attacker is doing.
                        if (p2.jumpSpeed != 0) {
                            hit = true;
                        }
                        if (hit) {
                            updateState(p2, p1, (short) 770);
                            break;
                        }
                        if (p1.type == 25) {
                            updateState(p2, p1, (short) 770);
                            // Touching a type 25 actor knocks the hero back and starts 80 ticks of
                            // invincibility.
                            invincibleTimer = 80;
                            heroHit = true;
                            break;
                        }
                        switch (p1.action) {
                            case 512:
                                if (p1.type == 8) {
                                    updateState(p2, p1, (short) 770);
                                    break;
                                }
                                updateState(p2, p1, (short) 769);
                                break;
                            case 517:
                            case 518:
                            case 519:
                            case 531:
                            case 545:
                            case 546:
                                updateState(p2, p1, (short) 770);
                                break;
                            case 533:
                                updateState(p2, p1, (short) 773);
                                break;
                            default:
                                updateState(p2, p1, (short) 769);
                                break;
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 27:
                        if (p1.type == 0) {
                            hitLanded = true;
                            // The hero's current animation picks the enemy's reaction. Every
                            // reaction that lands counts toward hitCount and restarts comboTimer.
                            switch (p1.animState[1]) {
                                case 4:
                                case 11:
                                case 21:
                                    updateState(p2, p1, (short) 770);
                                    hero.hitCount++;
                                    comboTimer = 0;
                                    break;
                                case 15:
                                    // An enemy caught in action 531 knocks the hero back as well,
                                    // before its own reaction is applied.
                                    if (p2.action == 531) {
                                        updateState(p1, p2, (short) 770);
                                    }
                                    updateState(p2, p1, (short) 769);
                                    hero.hitCount++;
                                    comboTimer = 0;
                                    break;
                                case 16:
                                case 17:
                                case 18:
                                    if (p2.action == 531) {
                                        updateState(p1, p2, (short) 770);
                                    }
                                    updateState(p2, p1, (short) 768);
                                    hero.hitCount++;
                                    comboTimer = 0;
                                    break;
                                case 19:
                                    updateState(p2, p1, (short) 770);
                                    hero.hitCount++;
                                    comboTimer = 0;
                                    break;
                                case 20:
                                case 36:
                                    updateState(p2, p1, (short) 771);
                                    hero.hitCount++;
                                    comboTimer = 0;
                                    break;
                                case 31:
                                case 32:
                                case 33:
                                    updateState(p2, p1, (short) 16);
                                    hero.hitCount++;
                                    comboTimer = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 24:
                        updateState(p2, p1, (short) 1);
                        break;
                    case 25:
                        updateState(p2, p1, (short) 3840);
                        break;
                    default:
                        break;
                }
                // Any overlap counts as a hit here, even when the switch applied no reaction, e.g.
                // between two enemies.
                hit = true;
            } else if (p1.projectile != null && !p1.projectile.hidden && intersects(p1.projectile, p2) && (byte) (p2.action >> 8 & ~0) != 3
                    && (p2.type != 0 || invincibleTimer == 0)) {
                setAnimation(p1.projectile, 1, p1.projectile.getDirection(), true);
                switch (p2.type) {
                    case 0:
                        updateState(p2, p1, (short) 770);
                        break;
                    default:
                        break;
                }
                hit = true;
            }
        }
        return hit;
    }

    // Tests the actor's next step against the map and screen edges.
    // The upper bits report where the move is blocked, the lower 16 bits carry the move mask; -1 means free.
    private int checkMove(Actor p1) {
        int dx = p1.speedX;
        int dy = p1.speedY;
        int x = p1.x;
        int y = p1.y;
        int nextX = x + dx;
        int nextY = y + dy;
        int result;
        if (dx != 0 && dy != 0) {
            getTerrainAt(x, y);
            int right;
            if (dx > 0) {
                right = 1;
            } else {
                right = 0;
            }
            int down;
            if (dy > 0) {
                down = 1;
            } else {
                down = 0;
            }
            int cellX = findFreeCell(x, nextX, y, y);
            int cellY = findFreeCell(x, x, y, nextY);
            int tileX = getTileIndex(nextX, y);
            int tileY = getTileIndex(x, nextY);
            int mask = getMoveMask(p1);
            int flags = 0;
            // The centre may not come within half a width of the map's left edge. With width 40,
            // any nextX at or below 20 stops the move.
            if (nextX <= p1.width >> 1 && dx < 0) {
                if (cellY == -1) {
                    p1.speedY = 0;
                }
                result = 0x10000 | 0xffff & mask;
            } else if (nextX >= tileMap[0].length * tileWidth - (p1.width >> 1) && dx > 0) {
                if (cellY == -1) {
                    p1.speedY = 0;
                }
                result = 0x20000 | 0xffff & mask;
            } else {
                if (cellX == -1) {
                    if (right != 0) {
                        flags = 32;
                    } else {
                        flags = 16;
                    }
                }
                // Stepping below the last row, past tileMap.length * tileHeight, counts as blocked
                // vertically.
                if (cellY == -1 || tileY == -1 || nextY > tileMap.length * tileHeight) {
                    if (down != 0) {
                        flags |= 0x80;
                    } else {
                        flags |= 0x40;
                    }
                }
                if (isBlocked(cellX) && isBlocked(cellY) || tileX == -1 && tileY == -1) {
                    int sideFlags;
                    if (right != 0) {
                        sideFlags = 32;
                    } else {
                        sideFlags = 16;
                    }
                    if (down != 0) {
                        flags = sideFlags | 0x80;
                    } else {
                        flags = sideFlags | 0x40;
                    }
                } else if (isBlocked(cellX) && (!isBlocked(cellY) || cellY != -1)) {
                    if (right != 0) {
                        flags = 32;
                    } else {
                        flags = 16;
                    }
                } else if (isBlocked(cellX) && cellX == -1 || !isBlocked(cellY)) {
                    // Screen edges are taken relative to cameraX, so an actor can't leave the
                    // visible area even where the map goes on.
                    if (nextX - cameraX <= p1.width >> 1) {
                        if (cellY == -1) {
                            p1.speedY = 0;
                        }
                        return 0x40000 | 0xffff & mask;
                    }
                    if (nextX - cameraX >= screenWidth - (p1.width >> 1)) {
                        if (cellY == -1) {
                            p1.speedY = 0;
                        }
                        return 0x80000 | 0xffff & mask;
                    }
                } else if (down != 0) {
                    flags |= 0x80;
                } else {
                    flags |= 0x40;
                }
                // The flags 16, 32, 0x40 and 0x80 land on the same block bits once shifted, e.g.
                // blocked right and down gives (32 | 0x80) << 16 = 0xA00000. With no flags the
                // result is just the mask, not -1.
                result = flags << 16 | 0xffff & mask;
            }
        } else {
            if (dx != 0) {
                int terrain = getTerrainAt(x, y);
                int right = dx > 0 ? 1 : 0;
                int cell = findFreeCell(x, nextX, y, nextY);
                int mask = getMoveMask(p1);
                if (nextX <= p1.width >> 1 && !isBlocked(cell) && dx < 0) {
                    return 0x10000 | 0xffff & mask;
                }
                if (nextX >= tileMap[0].length * tileWidth - (p1.width >> 1) && !isBlocked(cell) && dx > 0) {
                    return 0x20000 | 0xffff & mask;
                }
                // A horizontal move is blocked only when the target cell is blocked and higher
                // than the current terrain value. Equal or lower blocked cells let the actor pass.
                if (isBlocked(cell) && terrain < cell && cell >= 0) {
                    return right != 0 ? 0x200000 | 0xffff & mask : 0x100000 | 0xffff & mask;
                }
                if (nextX - cameraX <= p1.width >> 1 && !isBlocked(cell)) {
                    return 0x40000 | 0xffff & mask;
                }
                if (nextX - cameraX >= screenWidth - (p1.width >> 1) && !isBlocked(cell)) {
                    return 0x80000 | 0xffff & mask;
                }
            } else if (dy != 0) {
                int down = dy > 0 ? 1 : 0;
                int terrain = getTerrainAt(nextX, nextY);
                int mask = getMoveMask(p1);
                if (terrain == -1 || isBlocked(terrain)) {
                    // Only a downward block clears speedY. An upward block leaves it for the
                    // caller to handle.
                    if (down != 0) {
                        p1.speedY = 0;
                        return 0x800000 | 0xffff & mask;
                    }
                    return 0x400000 | 0xffff & mask;
                }
            }
            result = -1;
        }
        return result;
    }

    // Steers the actor toward the target and returns the chosen direction.
    private static int approach(Actor p1, Actor p2) {
        int direction;
        // An actor approaching itself keeps its direction and speed unchanged.
        if (p1 == p2) {
            direction = p1.getDirection();
        } else {
            int targetX = p2.x;
            int targetY = p2.y;
            int targetWidth = p2.width;
            int targetDepth = p2.depth;
            int offsetX = targetX - p1.x;
            int offsetY = targetY - p1.y;
            direction = directionTo(p1, targetX, targetY);
            // Each named axis moves at 2. An axis the direction doesn't name keeps its previous
            // speed unless the range check below clears it.
            switch (direction) {
                case 1:
                    p1.speedX = -2;
                    break;
                case 2:
                    p1.speedX = 2;
                    break;
                case 4:
                    p1.speedY = -2;
                    break;
                case 5:
                    p1.speedX = -2;
                    p1.speedY = -2;
                    break;
                case 6:
                    p1.speedX = 2;
                    p1.speedY = -2;
                    break;
                case 8:
                    p1.speedY = 2;
                    break;
                case 9:
                    p1.speedX = -2;
                    p1.speedY = 2;
                    break;
                case 10:
                    p1.speedX = 2;
                    p1.speedY = 2;
                    break;
                default:
                    break;
            }
            // An axis stops once the actor is within the target's width or depth, e.g. an x offset
            // of 10 against width 24 gives speedX 0.
            if (Math.abs(offsetX) <= targetWidth) {
                p1.speedX = 0;
            }
            if (Math.abs(offsetY) <= targetDepth) {
                p1.speedY = 0;
            }
        }
        return direction;
    }
}
