package com.cylazo.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Game screen. animateUnit advances one actor by one tick, dispatching first on actor.type and,
 * for the hero, on the high byte of actor.state.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Last key code read by the state machines. 52, 53 and 54 are the Canvas KEY_NUM4, KEY_NUM5
     * and KEY_NUM6 codes, each tested together with 3, 5 or 4.
     */
    public static int currentKey;

    public static int cameraX2;

    public static boolean running;

    public static Image images[];

    static String hintOne = "\u6fc0\u6d3b\u6e38\u620f";

    static String hintTwo = "\u539f\u5730\u590d\u6d3b";

    static String bannerText = "\u9632\u5fa1\u52a0\u500d";

    public static int screenWidth;

    /**
     * This field is static, so once set it stays set for every later death while the class is
     * loaded.
     */
    static boolean bonusGranted;

    public static int tileHeight;

    public Actor hero;

    public byte idleFrames;

    /**
     * Counts fire presses in state 1280. Above 2, state 532 returns the hero to 0.
     */
    public byte comboCount;

    public Actor lockedTarget;

    /**
     * Reset to 0 whenever a new lockedTarget is chosen.
     */
    public int lockTimer;

    /**
     * Ticks since the last combo step while hero.attackIndex is non-zero. Past 10, the step falls
     * back to 0.
     */
    public int comboResetTimer;

    /**
     * Ticks since the last strike landed. Past 10, hero.counter is cleared.
     */
    public int hitCountTimer;

    byte frame;

    /**
     * Indexed by row, then column. tileMap[0].length is the column count used to split a tile
     * index.
     */
    public byte[][] tileMap;

    public int tileWidth2;
    public int tileHeight2;

    public int selectedIndex = -1;

    public Image image = null;

    boolean gameActivated = false;

    /**
     * Holds gameState when the death handler switches to state 40.
     */
    public int previousState;

    public ObjectList actorList;

    boolean attackLocked;

    /**
     * Upper bound on enemies collected or struck in one pass.
     */
    public int maxActive;

    Button menuButton;
    Button activationButton;
    Button okButton;
    Button cancelButton;
    Button helpButton;

    public int gameState;

    Thread gameThread;


    /**
     * Advances one actor by one tick. A frozen actor is skipped entirely, hero timers included.
     * For types 11..16, attack states leave through the dispatch label and so skip updateActor.
     */
    private void animateUnit(Actor actor) {
        if (actor.frozen) {
            return;
        }
        dispatch:
        switch (actor.type) {
            case 0:
            case 27:
                // the hero's combo step falls back after a pause
                if (hero.attackIndex != 0) {
                    // The test is > 10, so a step survives 10 idle ticks and clears on the 11th.
                    comboResetTimer++;
                    if (comboResetTimer > 10) {
                        hero.attackIndex = 0;
                        comboResetTimer = 0;
                    }
                }
                hitCountTimer++;
                if (hitCountTimer > 10) {
                    hitCountTimer = 0;
                    hero.counter = 0;
                }
                // delayed strike on every active enemy
                if (actor.main > 0) {
                    // State 521 starts main at 1. It counts up, the strike lands on the tick it
                    // passes 10, and it returns to 0 so the strike fires once.
                    actor.main++;
                    if (actor.main > 10) {
                        int hits = 0;
                        // The loop starts at 1, so the entry at index 0 is never struck. Enemies
                        // past the first maxActive are skipped.
                        for (int i = 1; i < actorList.size(); i++) {
                            Actor target = getActor(i);
                            if (isEnemyType(target.type) && hits < maxActive) {
                                // Enemy types below 11 die outright with hp -1. Higher types lose
                                // a fifth of maxHp, e.g. 50 from a maxHp of 250.
                                if (target.type < 11) {
                                    target.hp = -1;
                                } else {
                                    target.hp -= target.maxHp / 5;
                                }
                                // Each struck enemy enters hit state 770 with the hero as source.
                                // Every hit feeds hero.counter and restarts its timer.
                                updateState(target, hero, (short) 770);
                                hero.counter++;
                                hitCountTimer = 0;
                                hits++;
                            }
                        }
                        actor.main = 0;
                    }
                }
                // the high byte of the state is its group
                switch ((byte) (actor.state >> 8)) {
                    case 0:
                        // jumpY follows y while the actor is grounded, so the landing tests in
                        // groups 1..3 compare against the last ground y. Flying actors keep their
                        // old jumpY.
                        if (!actor.flying) {
                            actor.jumpY = actor.y;
                        }
                        idleFrames++;
                        switch (actor.state) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 7: {
                                // moving towards a target tile
                                if (actor.state == 4 || actor.state == 5) {
                                    // States 4 and 5 steer by tile and break out before the map
                                    // and blocker checks. Each axis stops once its tile coordinate
                                    // matches.
                                    int[] tile = toTileCoords(actor.x, actor.y);
                                    int[] targetTile = toTileCoords(actor.targetX, actor.targetY);
                                    boolean sameColumn = tile[0] == targetTile[0];
                                    boolean sameRow = tile[1] == targetTile[1];
                                    if (sameColumn) {
                                        actor.vx = 0;
                                    }
                                    if (sameRow) {
                                        actor.vy = 0;
                                    }
                                    if (sameColumn && sameRow) {
                                        // Matching on both axes ends the automatic move and
                                        // returns to state 0.
                                        finishAutoMove();
                                        updateState(actor, null, (short) 0);
                                        break;
                                    }
                                    updateActorPhysics(actor);
                                    break;
                                }
                                // high half: side of the hit, low half: tile index (-1 for none)
                                int collision = checkMapCollision(actor);
                                // Both halves are cast to short. A low half of 0xffff therefore
                                // reads as -1, and a negative high half skips all correction.
                                short side = (short) (collision >> 16);
                                short tileIndex = (short) (collision & 0xffff);
                                if (side >= 0) {
                                    // % and / bind before <<, so this is (index mod columns) * 16.
                                    // Index 37 on a 20-column map gives tileLeft 272 and tileTop
                                    // 16.
                                    int tileLeft = tileIndex % tileMap[0].length << 4;
                                    int tileTop = tileIndex / tileMap[0].length << 4;
                                    int rightX;
                                    // Index -1 means no tile, so each edge falls back to the
                                    // current x or jumpY.
                                    if (tileIndex == -1) {
                                        rightX = actor.x;
                                    } else {
                                        // One pixel past the tile's right edge. leftX sits two
                                        // pixels before its left edge.
                                        rightX = tileWidth2 + tileLeft + 1;
                                    }
                                    int leftX;
                                    if (tileIndex == -1) {
                                        leftX = actor.x;
                                    } else {
                                        leftX = tileLeft - 2;
                                    }
                                    int belowY;
                                    if (tileIndex == -1) {
                                        belowY = actor.jumpY;
                                    } else {
                                        belowY = tileHeight2 + tileTop + 1;
                                    }
                                    int aboveY;
                                    if (tileIndex == -1) {
                                        aboveY = actor.jumpY;
                                    } else {
                                        aboveY = tileTop - 2;
                                    }
                                    int mapWidth = tileMap[0].length * tileWidth2;
                                    // side is a bit set. 1 and 2 are the map's left and right
                                    // ends, and 4 and 8 the y limits. 16 and 32 are a tile hit
                                    // that moves x to rightX or leftX, and 64 and 128 a tile hit
                                    // that moves y to belowY or aboveY. Sums such as 65, 96 or 160
                                    // join one x hit with one y hit. Any combination not listed is
                                    // left uncorrected.
                                    switch (side) {
                                        case 1:
                                            // Keeps the actor's half-width inside x = 0.
                                            actor.x = actor.width >> 1;
                                            actor.vx = 0;
                                            break;
                                        case 2:
                                            actor.vx = 0;
                                            // 40 columns with tileWidth2 16 give mapWidth 640, so
                                            // an actor 24 wide stops at x 626.
                                            actor.x = mapWidth - 2 - (actor.width >> 1);
                                            break;
                                        case 4:
                                            // Sides 4 and 8 hold y between width/2 and screenWidth
                                            // - width/2 through setY.
                                            actor.setY(actor.width >> 1);
                                            actor.vx = 0;
                                            break;
                                        case 8:
                                            actor.vx = 0;
                                            actor.setY(screenWidth - (actor.width >> 1));
                                            break;
                                        case 16:
                                            actor.vx = 0;
                                            actor.x = rightX;
                                            break;
                                        case 32:
                                            actor.vx = 0;
                                            actor.x = leftX;
                                            break;
                                        case 64:
                                            actor.vy = 0;
                                            actor.y = belowY;
                                            break;
                                        case 65:
                                            actor.x = actor.width >> 1;
                                            actor.vx = 0;
                                            actor.vy = 0;
                                            break;
                                        case 66:
                                            actor.vx = 0;
                                            actor.vy = 0;
                                            actor.x = mapWidth - 2 - (actor.width >> 1);
                                            break;
                                        case 80:
                                            actor.vx = 0;
                                            actor.vy = 0;
                                            actor.x = rightX;
                                            actor.y = belowY;
                                            break;
                                        case 96:
                                            actor.vx = 0;
                                            actor.vy = 0;
                                            actor.x = leftX;
                                            actor.y = belowY;
                                            break;
                                        case 128:
                                            actor.vy = 0;
                                            actor.y = aboveY;
                                            break;
                                        case 129:
                                            actor.x = actor.width >> 1;
                                            actor.vx = 0;
                                            actor.vy = 0;
                                            break;
                                        case 130:
                                            actor.vx = 0;
                                            actor.vy = 0;
                                            actor.x = mapWidth - 2 - (actor.width >> 1);
                                            break;
                                        case 144:
                                            actor.vx = 0;
                                            actor.vy = 0;
                                            actor.x = rightX;
                                            actor.y = aboveY;
                                            break;
                                        case 160:
                                            actor.vx = 0;
                                            actor.vy = 0;
                                            actor.x = leftX;
                                            actor.y = aboveY;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // obstacles (types 20..29) stop a walking actor at their edge
                                Actor blocker = findBlockingActor(actor, actor.vx, actor.vy);
                                if (blocker != null) {
                                    int blockerType = blocker.type;
                                    if (blockerType >= 20 && blockerType <= 29 && !actor.flying) {
                                        // Only one axis is corrected, x before y, so a diagonal
                                        // move into an obstacle is pushed out along x only. Both
                                        // speeds are cleared either way. A blocker at x 100, width
                                        // 20, met while moving right leaves the actor at x 89.
                                        if (actor.vx > 0) {
                                            actor.x = blocker.x - (blocker.width >> 1) - 1;
                                        } else if (actor.vx < 0) {
                                            actor.x = (blocker.width >> 1) + blocker.x + 1;
                                        } else if (actor.vy > 0) {
                                            actor.y = blocker.y - (blocker.height >> 1) - 1;
                                        } else if (actor.vy < 0) {
                                            actor.y = (blocker.height >> 1) + blocker.y + 1;
                                        }
                                        actor.vy = 0;
                                        actor.vx = 0;
                                    }
                                }
                                updateActorPhysics(actor);
                                break;
                            }
                            case 17:
                                // State 17 ends when its animation ends or as soon as the hero is
                                // within 30 of cameraX2. Both blocks can run in the same tick.
                                if (actor.animEnded) {
                                    updateState(actor, null, (short) 0);
                                    hero.setAttributes(2);
                                }
                                if (hero.x - cameraX2 < 30) {
                                    actor.vx = 0;
                                    actor.animEnded = true;
                                    updateState(actor, null, (short) 0);
                                    hero.setAttributes(2);
                                }
                                break;
                            case 18:
                                if (actor.animEnded) {
                                    updateState(actor, null, (short) 0);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (actor.state) {
                            case 256:
                                if (actor.animEnded) {
                                    updateState(actor, null, (short) 257);
                                }
                                break;
                            case 257:
                            case 258: {
                                // Fire starts air attack 530 only while vz is non-zero, and never
                                // when the previous state was 2816, 529 or 530.
                                if ((currentKey == 53 || currentKey == 5) && actor.vz != 0 && actor.prevState != 2816
                                        && actor.prevState != 529 && actor.prevState != 530 && actor.state != 530) {
                                    updateState(actor, null, (short) 530);
                                }
                                if (actor.vz >= 0 && actor.animEnded) {
                                    // The fall animation steps 7 to 8 to 9 once vz is no longer
                                    // negative. Other animations are left alone.
                                    if (actor.animInfo[1] == 7) {
                                        setActorAnimation(actor, 8, actor.getAttributes(), false);
                                    } else if (actor.animInfo[1] == 8) {
                                        setActorAnimation(actor, 9, actor.getAttributes(), false);
                                    }
                                }
                                applyTerrainEffect(actor);
                                // The landing test is vz > 0 with y no greater than jumpY, the
                                // last grounded y.
                                if (actor.vz > 0 && actor.jumpY >= actor.y) {
                                    updateState(actor, null, (short) 259);
                                }
                                updateActorPhysics(actor);
                                break;
                            }
                            case 259:
                                if (actor.animEnded) {
                                    updateState(actor, null, (short) 0);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2: {
                        // The breaks below leave the group switch at once, so no targets are
                        // collected on the tick 520 or 521 ends.
                        if (actor.state == 520) {
                            if (actor.animEnded) {
                                updateState(actor, null, (short) 517);
                                break;
                            }
                        } else if (actor.state == 521) {
                            if (actor.animEnded) {
                                // Starts the delayed strike counted in hero.main above.
                                actor.main = 1;
                                updateState(actor, null, (short) 518);
                                break;
                            }
                        } else if (actor.state == 518 && (!attackLocked && gameState != 17 || actor.type == 27)) {
                            if (actor.animEnded) {
                                updateState(actor, null, (short) 546);
                            }
                            applyTerrainEffect(actor);
                            updateActorPhysics(actor);
                        } else if (actor.state == 546 && (!attackLocked || actor.type == 27)) {
                            if (actor.animEnded) {
                                updateState(actor, null, (short) 551);
                            }
                            applyTerrainEffect(actor);
                            updateActorPhysics(actor);
                        } else if (actor.state == 551) {
                            applyTerrainEffect(actor);
                            updateActorPhysics(actor);
                        }
                        // collect the actors the hero can hit
                        ObjectList targets = new ObjectList();
                        int enemyCount = 0;
                        for (int i = 1; i < actorList.size(); i++) {
                            Actor other = getActor(i);
                            if (isEnemyType(other.type)) {
                                if (enemyCount < maxActive) {
                                    targets.add(other);
                                    enemyCount++;
                                }
                            } else if (other.type == 24 || other.type == 25) {
                                targets.add(other);
                            }
                        }
                        int targetCount = targets.size();
                        for (int i = 0; i < targetCount; i++) {
                            Actor other = (Actor) targets.get(i);
                            // checkHit runs first, so every collected target is tested, types 24
                            // and 25 included. Only an enemy that is hit becomes lockedTarget.
                            // Swapping the operands would skip checkHit for non-enemies.
                            if (checkHit(hero, other) && isEnemyType(other.type)) {
                                lockedTarget = other;
                                lockTimer = 0;
                            }
                        }
                        // Air attacks 529 and 530 go on to the landing code below. Ground combo
                        // steps 513..515 take the queued-step path.
                        if (actor.state != 530 && actor.state != 529) {
                            if (actor.state != 513 && actor.state != 514 && actor.state != 515) {
                                if (actor.animEnded) {
                                    if (lockedTarget != null) {
                                        // A step that ended with a locked target advances
                                        // attackIndex, wrapping 3 back to 0, and restarts the
                                        // fall-back timer.
                                        hero.attackIndex++;
                                        if (hero.attackIndex > 3) {
                                            hero.attackIndex = 0;
                                        }
                                        comboResetTimer = 0;
                                    }
                                    // Here the state is none of 513..515, so both paths clear any
                                    // queued step and end in state 0.
                                    if (actor.comboQueued > 0) {
                                        actor.comboQueued = 0;
                                        if (actor.state == 513) {
                                            updateState(actor, null, (short) 514);
                                        } else if (actor.state == 514) {
                                            System.out.println("SPT_ATT_COMBO3");
                                            updateState(actor, null, (short) 515);
                                        } else if (actor.state == 515) {
                                            System.out.println("SPT_ATT_COMBO4");
                                            updateState(actor, null, (short) 516);
                                        } else {
                                            updateState(actor, null, (short) 0);
                                        }
                                    } else {
                                        updateState(actor, null, (short) 0);
                                    }
                                }
                                break;
                            }
                            // a fire key near the end of a combo step queues the next one
                            if (currentKey == 53 || currentKey == 5) {
                                if (actor.state == 513) {
                                    // animInfo[2] is compared with the last frame index. 513
                                    // accepts the press in its last 5 frames, 514 in its last 4
                                    // and 515 in its last 2. With 12 frames, 513 takes frames
                                    // 7..11.
                                    if (actor.animInfo[2] > getAnimation(actor.animSet).frameCounts[actor.animInfo[1]] - 1 - 5) {
                                        // Later code only tests > 0. The values 1, 2 and 3 record
                                        // which step queued the press.
                                        actor.comboQueued = 1;
                                    }
                                } else if (actor.state == 514) {
                                    if (actor.animInfo[2] > getAnimation(actor.animSet).frameCounts[actor.animInfo[1]] - 1 - 4) {
                                        actor.comboQueued = 2;
                                    }
                                } else if (actor.state == 515
                                        && actor.animInfo[2] > getAnimation(actor.animSet).frameCounts[actor.animInfo[1]] - 1 - 2) {
                                    actor.comboQueued = 3;
                                }
                            }
                            if (actor.animEnded) {
                                // A queued press moves 513 to 514, 514 to 515 and 515 to 516.
                                // Without one, the chain ends in state 0.
                                if (actor.comboQueued > 0) {
                                    actor.comboQueued = 0;
                                    if (actor.state == 513) {
                                        updateState(actor, null, (short) 514);
                                    } else if (actor.state == 514) {
                                        System.out.println("SPT_ATT_COMBO3");
                                        updateState(actor, null, (short) 515);
                                    } else if (actor.state == 515) {
                                        System.out.println("SPT_ATT_COMBO4");
                                        updateState(actor, null, (short) 516);
                                    } else {
                                        updateState(actor, null, (short) 0);
                                    }
                                } else {
                                    updateState(actor, null, (short) 0);
                                }
                            }
                            break;
                        }
                        if (actor.animEnded) {
                            // 530 drops to fall state 258 while vz is still non-zero. 529 does so
                            // once vz is no longer negative and also starts fall animation 9.
                            if (actor.state == 530 && actor.vz != 0) {
                                updateState(actor, null, (short) 258);
                            } else if (actor.state == 529 && actor.vz >= 0) {
                                updateState(actor, null, (short) 258);
                                setActorAnimation(actor, 9, actor.getAttributes(), true);
                            }
                        }
                        applyTerrainEffect(actor);
                        // Landing from an air attack clears both speeds and ends in state 0.
                        if (actor.vz > 0 && actor.jumpY >= actor.y) {
                            actor.vy = 0;
                            actor.vx = 0;
                            updateState(actor, null, (short) 0);
                        }
                        updateActorPhysics(actor);
                        break;
                    }
                    case 3:
                        switch (actor.state) {
                            case 768:
                            case 769:
                                if (actor.animEnded) {
                                    updateState(actor, null, (short) 0);
                                }
                                break;
                            case 770:
                            case 771:
                            case 772: {
                                applyTerrainEffect(actor);
                                if (actor.vz > 0 && actor.jumpY >= actor.y) {
                                    // On landing, animation 24 moves to 772 and 25 switches to
                                    // animation 26 in place. Anything else goes to 1792.
                                    if (actor.animInfo[1] == 24) {
                                        updateState(actor, null, (short) 772);
                                    } else if (actor.animInfo[1] == 25) {
                                        setActorAnimation(actor, 26, actor.getAttributes(), true);
                                    } else {
                                        updateState(actor, null, (short) 1792);
                                    }
                                }
                                updateActorPhysics(actor);
                                break;
                            }
                            case 773:
                                // 773 applies no terrain effect here and never moves to 772
                                // itself.
                                if (actor.vz > 0 && actor.jumpY >= actor.y) {
                                    if (actor.animInfo[1] == 24) {
                                        setActorAnimation(actor, 26, actor.getAttributes(), true);
                                    } else {
                                        updateState(actor, null, (short) 1792);
                                    }
                                }
                                updateActorPhysics(actor);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        if (actor.animEnded) {
                            updateState(actor, null, (short) 0);
                        }
                        break;
                    case 5:
                        switch (actor.state) {
                            case 531:
                                if (actor.animEnded) {
                                    comboCount = 0;
                                    hero.attackIndex = 0;
                                    comboResetTimer = 0;
                                    updateState(actor, null, (short) 0);
                                }
                                break;
                            case 532:
                                if (actor.animEnded) {
                                    if (comboCount > 2) {
                                        comboCount = 0;
                                        hero.attackIndex = 0;
                                        comboResetTimer = 0;
                                        updateState(actor, null, (short) 0);
                                    } else {
                                        updateState(actor, null, (short) 1280);
                                    }
                                }
                                break;
                            case 1280:
                                // KEY_NUM4 or 3 faces 1 and KEY_NUM6 or 4 faces 2, both through
                                // 531. Fire goes to 532 and adds to comboCount.
                                if (currentKey == 3 || currentKey == 52) {
                                    actor.setAttributes(1);
                                    updateState(actor, null, (short) 531);
                                } else if (currentKey == 4 || currentKey == 54) {
                                    actor.setAttributes(2);
                                    updateState(actor, null, (short) 531);
                                } else if (currentKey == 5 || currentKey == 53) {
                                    updateState(actor, null, (short) 532);
                                    comboCount++;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 7:
                        // Death is checked before the group's own states. Any group-7 state with
                        // hp at or below 0 goes straight to 3840.
                        if (actor.hp <= 0) {
                            updateState(actor, null, (short) 3840);
                            break;
                        }
                        switch (actor.state) {
                            case 1792:
                                // After 773, the actor stays in 1792 instead of moving on to 2048.
                                if (actor.prevState != 773 && actor.animEnded) {
                                    updateState(actor, null, (short) 2048);
                                }
                                break;
                            case 1793:
                                if (actor.animEnded) {
                                    updateState(actor, null, (short) 2049);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 8:
                        if (actor.animEnded) {
                            updateState(actor, null, (short) 0);
                        }
                        break;
                    case 15:
                        if (actor.animEnded) {
                            // The first death without activation, while an activationButton
                            // exists, saves gameState and switches to state 40. After that,
                            // bonusGranted blocks this branch, so later deaths in the same case
                            // change nothing here. With activation, or with no button, the scene
                            // switches to 18.
                            if (!gameActivated && this.activationButton != null) {
                                if (!bonusGranted) {
                                    bonusGranted = true;
                                    previousState = gameState;
                                    gameState = 40;
                                }
                            } else {
                                switchScene(18, true);
                            }
                        }
                        break;
                    case 127:
                        // Clears all motion and re-grounds the actor at its current y before state
                        // 0.
                        if (actor.state != 0) {
                            actor.az = 0;
                            actor.vz = 0;
                            actor.vy = 0;
                            actor.vx = 0;
                            actor.jumpY = actor.y;
                            updateState(actor, null, (short) 0);
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 1:
                highlightUnit(actor);
                break;

            case 2:
                actor.aiTicks++;
                // counter 7 marks a cooldown set when this type starts 517. main counts it, and
                // both are cleared on the tick main passes 50.
                if (actor.counter == 7) {
                    actor.main++;
                    if (actor.main > 50) {
                        actor.main = 0;
                        actor.counter = 0;
                    }
                }
                // The state machine runs only when tryAttackNearby returns false and the actor is
                // not busy. updateActor still runs every tick.
                if (!tryAttackNearby(actor) && !actor.busy) {
                    switch (actor.state) {
                        case 0:
                            // Acts only once aiTicks exceeds clampValue(2, 8).
                            if (actor.aiTicks > clampValue(2, 8)) {
                                // Inside a screenWidth by tileHeight box around the hero, the
                                // actor charges at speeds 6 and 3. moveTimer is dx/6 - dy/3 + 2
                                // with integer division, so dx 60 and dy 9 give 9. A large dy can
                                // make it negative, which ends the move on its first tick in
                                // states 1 and 2.
                                if (actor.collidesWith(hero, screenWidth, tileHeight)) {
                                    int dxToHero = Math.abs(hero.x - actor.x);
                                    int dyToHero = Math.abs(hero.y - actor.y);

                                    // Attribute bits: 2 when heading to larger x, 1 to smaller x.
                                    // 8 is ORed in for positive vy, 4 for negative vy.
                                    if (actor.x < hero.x) {
                                        actor.vx = 6;
                                        actor.setAttributes(2);
                                        actor.moveTimer = dxToHero / actor.vx;
                                    } else {
                                        actor.vx = -6;
                                        actor.moveTimer = dxToHero / Math.abs(actor.vx);
                                        actor.setAttributes(1);
                                    }
                                    if (actor.y < hero.y) {
                                        actor.vy = 3;
                                        actor.setAttributes(actor.getAttributes() | 8);
                                        actor.moveTimer -= dyToHero / actor.vy;
                                    } else {
                                        actor.vy = -3;
                                        actor.moveTimer -= dyToHero / Math.abs(actor.vy);
                                        actor.setAttributes(actor.getAttributes() | 4);
                                    }
                                    actor.targetX = hero.x;
                                    actor.targetY = hero.y;
                                    actor.moveTimer += 2;

                                    // Attack 517 needs clampValue(0, 10) below 7, a ready
                                    // linkedActor and main at 0. If those hold but the hero is in
                                    // hit group 3, nothing changes this tick. Otherwise the actor
                                    // waits in state 6.
                                    if ((clampValue(0, 10) < 7) && actor.linkedActor.ready && actor.main == 0) {
                                        if ((byte) (hero.state >> 8) != 3) {
                                            actor.counter = 7;
                                            updateState(actor, null, (short) 517);
                                        }
                                    } else {
                                        applyEffect(actor, (short) 6);
                                    }
                                } else if (actor.collidesWith(hero, 80, 20)) {
                                    // Close range: moveTimer comes from clampValue(4, aggression +
                                    // 16). Below aggression + 8 the actor attacks with a chosen
                                    // attackAnims entry. Otherwise it backs off with vx reversed
                                    // and vy 2, negated when clampValue(0, 9) is below 5.
                                    if (actor.collidesWith(hero, 40, 6)) {
                                        actor.moveTimer = clampValue(4, actor.aggression + 16);
                                        actor.setAttributes(directionTo(actor, hero.x, hero.y));
                                        if (actor.moveTimer < actor.aggression + 8) {
                                            actor.attackIndex = clampValue(0, actor.attackAnims.length - 1);
                                            setActorAnimation(actor, actor.attackAnims[actor.attackIndex], actor.getAttributes(), true);
                                            applyEffect(actor, (short) 512);
                                        } else {
                                            applyEffect(actor, (short) 1);
                                            actor.vx *= -1;
                                            actor.vy = 2;
                                            if (clampValue(0, 9) < 5) {
                                                actor.vy *= -1;
                                            }
                                        }
                                    } else if (actor.collidesWith(hero, screenWidth >> 1, tileHeight * 3)
                                            && clampValue(4, 16) < actor.aggression + 8) {
                                        int dxToHero = absDiff(hero.x, actor.x);
                                        int dyToHero = absDiff(hero.y, actor.y);

                                        if (actor.x < hero.x) {
                                            actor.vx = 6;
                                            actor.setAttributes(2);
                                            actor.moveTimer = dxToHero / actor.vx;
                                        } else {
                                            actor.vx = -6;
                                            actor.moveTimer = dxToHero / Math.abs(actor.vx);
                                            actor.setAttributes(1);
                                        }
                                        if (actor.y < hero.y) {
                                            actor.vy = 3;
                                            actor.setAttributes(actor.getAttributes() | 8);
                                            actor.moveTimer -= dyToHero / actor.vy;
                                        } else {
                                            actor.vy = -3;
                                            actor.moveTimer -= dyToHero / Math.abs(actor.vy);
                                            actor.setAttributes(actor.getAttributes() | 4);
                                        }
                                        actor.targetX = hero.x;
                                        actor.targetY = hero.y;
                                        actor.moveTimer += 2;
                                        if ((actor.type != 1) && (actor.type != 8)) {
                                            applyEffect(actor, (short) 1);
                                        } else {
                                            applyEffect(actor, (short) 531);
                                        }
                                    } else {
                                        actor.moveTimer = clampValue(2, 15);
                                        actor.setAttributes(directionTo(actor, hero.x, hero.y));
                                        if (actor.moveTimer < 3) {
                                            actor.setAttributes(directionTo(actor, hero.x, hero.y));
                                            actor.vx = -(actor.vx);
                                            actor.vx >>= 1;
                                            if (clampValue(0, 9) < 3) {
                                                actor.vy = 0;
                                            }
                                            applyEffect(actor, (short) 1);
                                        } else if (actor.moveTimer < 8) {
                                            actor.setAttributes(directionTo(actor, hero.x, hero.y));
                                            applyEffect(actor, (short) 1);
                                        } else {
                                            actor.setAttributes(directionTo(actor, hero.x, hero.y));
                                            applyEffect(actor, (short) 1);
                                            actor.vy = 0;
                                        }
                                    }
                                } else if (actor.collidesWith(hero, screenWidth >> 1, tileHeight * 3)) {
                                    actor.moveTimer = clampValue(4, 10);
                                    actor.setAttributes(directionTo(actor, hero.x, hero.y));
                                    applyEffect(actor, (short) 2);
                                } else {
                                    applyEffect(actor, (short) 6);
                                }
                            }
                            break;

                        case 1:
                        case 2: {
                            // moving against the way it faces
                            boolean retreating = ((actor.getAttributes() & 1) != 0 && actor.vx > 0)
                                    || ((actor.getAttributes() & 2) != 0 && actor.vx < 0);
                            // A close hero stops a forward move at once. A retreating actor keeps
                            // going until moveTimer runs out. The post-decrement tests the old
                            // value, so a timer of 3 stops on the fourth tick.
                            if (actor.collidesWith(hero, 30, 4) && !retreating) {
                                actor.moveTimer = 0;
                                applyEffect(actor, (short) 0);
                            } else if (actor.moveTimer-- <= 0) {
                                actor.moveTimer = 0;
                                applyEffect(actor, (short) 0);
                            }
                            break;
                        }

                        case 6:
                            // Waiting state 6 ends once the hero is inside the 60 by 20 box. Until
                            // then the actor only turns.
                            if (actor.collidesWith(hero, 60, 20)) {
                                applyEffect(actor, (short) 0);
                            } else {
                                actor.setAttributes(chooseFacing(actor, hero));
                            }
                            break;

                        case 517:
                            // After 517, this type places an effect and moves to 545.
                            if (actor.animEnded) {
                                placeEffect(actor);
                                updateState(actor, null, (short) 545);
                            }
                            break;

                        default:
                            break;
                    }
                }
                updateActor(actor);
                break;

            case 3:
            case 6:
                updateAi(actor);
                break;

            case 4:
                updateAi(actor);
                break;

            case 5:
                updateAi(actor);
                break;

            case 8:
                updateAi(actor);
                break;

            case 9:
                highlightUnit(actor);
                break;

            case 10:
                highlightUnit(actor);
                break;

            // Types 11..16 use speeds 8 and 4, so moveTimer is dx/8 - dy/4 + 2. dx 80 and dy 8
            // give 10.
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                actor.aiTicks++;
                if (!tryAttackNearby(actor) && !actor.busy) {
                    switch (actor.state) {
                        case 0:
                            if (actor.aiTicks > (clampValue(2, 9))) {
                                if (actor.collidesWith(hero, 60, 20)) {
                                    if (actor.collidesWith(hero, 30, 4)) {
                                        actor.moveTimer = clampValue(4, 16);
                                        actor.setAttributes(directionTo(actor, hero.x, hero.y));

                                        if (actor.moveTimer < 14) {
                                            actor.attackIndex = 0;
                                            setActorAnimation(actor, actor.attackAnims[actor.attackIndex], actor.getAttributes(), true);
                                            applyEffect(actor, (short) 0x200);
                                        } else {
                                            applyEffect(actor, (short) 0x01);
                                            actor.vx *= -1;
                                            actor.vy = 0x02;
                                            if (clampValue(0, 9) < 5) {
                                                actor.vy *= -1;
                                            }
                                        }
                                    } else if (actor.collidesWith(hero, screenWidth >> 1, tileHeight * 3)) {
                                        int dxToHero = absDiff(hero.x, actor.x);
                                        int dyToHero = absDiff(hero.y, actor.y);

                                        if (actor.x < hero.x) {
                                            actor.vx = 8;
                                            actor.setAttributes(2);
                                            actor.moveTimer = dxToHero / actor.vx;
                                        } else {
                                            actor.vx = -8;
                                            actor.moveTimer = dxToHero / Math.abs(actor.vx);
                                            actor.setAttributes(1);
                                        }

                                        if (actor.y < hero.y) {
                                            actor.vy = 4;
                                            actor.setAttributes(actor.getAttributes() | 8);
                                            actor.moveTimer -= dyToHero / actor.vy;
                                        } else {
                                            actor.vy = -4;
                                            actor.moveTimer -= dyToHero / Math.abs(actor.vy);
                                            actor.setAttributes(actor.getAttributes() | 4);
                                        }
                                        actor.targetX = hero.x;
                                        actor.targetY = hero.y;
                                        actor.moveTimer += 2;

                                        // Values below 4 pick 531, 4..6 pick 517, and 7 and up
                                        // pick 521.
                                        int roll = clampValue(0, 10);
                                        if (roll < 4) {
                                            applyEffect(actor, (short) 531);
                                        } else if (roll < 7) {
                                            applyEffect(actor, (short) 517);
                                        } else {
                                            applyEffect(actor, (short) 521);
                                        }
                                    }
                                } else if (actor.collidesWith(hero, screenWidth - 20, tileHeight)) {
                                    int dxToHero = absDiff(hero.x, actor.x);
                                    int dyToHero = absDiff(hero.y, actor.y);
                                    if (actor.x < hero.x) {
                                        actor.vx = 8;
                                        actor.setAttributes(2);
                                        actor.moveTimer = dxToHero / actor.vx;
                                    } else {
                                        actor.vx = -8;
                                        actor.moveTimer = dxToHero / Math.abs(actor.vx);
                                        actor.setAttributes(1);
                                    }
                                    if (actor.y < hero.y) {
                                        actor.vy = 4;
                                        actor.setAttributes(actor.getAttributes() | 8);
                                        actor.moveTimer -= dyToHero / actor.vy;
                                    } else {
                                        actor.vy = -4;
                                        actor.moveTimer -= dyToHero / Math.abs(actor.vy);
                                        actor.setAttributes(actor.getAttributes() | 4);
                                    }
                                    actor.targetX = hero.x;
                                    actor.targetY = hero.y;
                                    actor.moveTimer += 2;
                                    if (clampValue(0, 10) < 5) {
                                        applyEffect(actor, (short) 519);
                                    } else {
                                        applyEffect(actor, (short) 6);
                                    }
                                } else if (actor.collidesWith(hero, screenWidth >> 1, tileHeight * 3)) {
                                    actor.moveTimer = clampValue(4, 10);
                                    actor.setAttributes(directionTo(actor, hero.x, hero.y));
                                    applyEffect(actor, (short) 2);
                                } else {
                                    applyEffect(actor, (short) 6);
                                }
                            }
                            break;

                        case 1:
                        case 2: {
                            // moving against the way it faces
                            boolean retreating = ((actor.getAttributes() & 1) != 0 && actor.vx > 0)
                                    || ((actor.getAttributes() & 2) != 0 && actor.vx < 0);
                            if (actor.collidesWith(hero, 30, 4) && !retreating) {
                                actor.moveTimer = 0;
                                applyEffect(actor, (short) 0);
                            } else if (actor.moveTimer-- <= 0) {
                                actor.moveTimer = 0;
                                applyEffect(actor, (short) 0);
                            }
                            break;
                        }

                        case 6:
                            if (actor.collidesWith(hero, 60, 20)) {
                                applyEffect(actor, (short) 0);
                            } else {
                                actor.setAttributes(chooseFacing(actor, hero));
                            }
                            break;

                        case 8:
                        case 18:
                        case 19:
                            if (actor.animEnded) {
                                applyEffect(actor, (short) 0);
                            }
                            break;

                        // the attack states below skip the regular actor update
                        case 517:
                            if (actor.animEnded) {
                                if (actor.type == 11) {
                                    applyEffect(actor, (short) 545);
                                } else {
                                    applyEffect(actor, (short) 0);
                                }
                            }
                            // The attack states that leave through dispatch skip updateActor. 517,
                            // 518 and 545 test the hero each tick. 519 uses a plain break and
                            // still gets updateActor.
                            checkHit(actor, hero);
                            break dispatch;

                        case 518:
                            if (actor.animEnded) {
                                // Types 11, 13 and 16 follow 518 with 546. Other types return to
                                // 0.
                                if ((actor.type != 11) && (actor.type != 13) && (actor.type != 16)) {
                                    applyEffect(actor, (short) 0);
                                } else {
                                    applyEffect(actor, (short) 546);
                                }
                            }
                            checkHit(actor, hero);
                            break dispatch;

                        case 519:
                            if (actor.animEnded) {
                                // After 519, types 11 and 13..16 place an effect and move to 528.
                                // Other types return to 0.
                                if ((actor.type != 11) && (actor.type != 13) && (actor.type != 14) && (actor.type != 15) && (actor.type != 16)) {
                                    applyEffect(actor, (short) 0);
                                } else {
                                    placeEffect(actor);
                                    applyEffect(actor, (short) 528);
                                }
                            }
                            break;

                        case 520:
                            if (actor.animEnded) {
                                applyEffect(actor, (short) 517);
                            }
                            break dispatch;

                        case 521:
                            if (actor.animEnded) {
                                applyEffect(actor, (short) 518);
                            }
                            break dispatch;

                        case 545:
                            if (actor.animEnded) {
                                applyEffect(actor, (short) 0);
                            }
                            checkHit(actor, hero);
                            break dispatch;

                        case 546:
                            if (actor.animEnded) {
                                applyEffect(actor, (short) 0);
                            }
                            applyTerrainEffect(actor);
                            updateActorPhysics(actor);
                            checkHit(actor, hero);
                            break dispatch;

                        default:
                            break;
                    }
                }
                updateActor(actor);
                break;

            case 20:
            case 24:
                switch (actor.state) {
                    case 1:
                        // Types 20 and 24 launch their drops as soon as hp reaches 0, before the
                        // 3840 animation. Type 25 launches them when 3840 ends.
                        if (actor.hp <= 0) {
                            applyEffect(actor, (short) 3840);

                            if (actor.drops != null) {
                                for (int i = 0; i < actor.drops.length; i++) {
                                    launchActor(actor, actor.drops[i]);
                                }
                            }
                        } else {
                            applyEffect(actor, (short) 0);
                        }
                        break;

                    case 3840:
                        if (actor.animEnded) {
                            // Removal looks the actor up by id rather than using a loop index.
                            removeEntry(findActorIndex(actor.id));
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 23:
                if (actor.animEnded) {
                    actor.ready = true;
                }
                break;

            case 25:
                switch (actor.state) {
                    case 0:
                        applyEffect(actor, (short) 256);
                        break;

                    case 258:
                        // Type 25 lands with vz >= 0. The hero's landing test needs vz > 0.
                        if (actor.vz >= 0 && actor.jumpY >= actor.y) {
                            applyEffect(actor, (short) 259);
                        }
                        updateActorPhysics(actor);
                        break;

                    case 259:
                        if (actor.animEnded) {
                            applyEffect(actor, (short) 529);
                        }
                        updateActorPhysics(actor);
                        break;

                    case 529:
                        // Moves 3 toward smaller x each tick and tests the hero only while hp is
                        // above 0.
                        actor.x -= 3;
                        if (actor.hp > 0) {
                            checkHit(actor, hero);
                        }
                        break;

                    case 3840:
                        if (actor.animEnded) {
                            if (actor.drops != null) {
                                for (int i = 0; i < actor.drops.length; i++) {
                                    launchActor(actor, actor.drops[i]);
                                }
                            }
                            removeEntry(findActorIndex(actor.id));
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 30:
            case 31:
            case 32:
                updateIdle(actor);
                break;

            case 48:
                switch (actor.state) {
                    case 0:
                        boolean ended = actor.animEnded;
                        break;

                    case 1:
                        boolean finished = actor.animEnded;
                        break;

                    case 2:
                        if (actor.animEnded) {
                            actor.ready = true;
                        }
                        // Counts every tick in state 2. After 221 ticks, ready is cleared and the
                        // count restarts.
                        actor.moveTimer++;

                        if (actor.moveTimer > 220) {
                            actor.ready = false;
                            actor.moveTimer = 0;
                        }
                        break;

                    case 3:
                        // Fires only on frame 0 or 1, while moveTimer is 0, and once hero.x passes
                        // 1968. Setting moveTimer to 2 keeps this test from passing again until
                        // moveTimer is cleared.
                        if (((frame == 0) || (frame == 1)) && (actor.moveTimer == 0)) {
                            if (hero.x > 1968) {
                                actor.ready = false;
                                applyEffect(actor, (short) 4);
                                actor.moveTimer = 2;
                            }
                        }
                        break;

                    case 4:
                        if (actor.animEnded) {
                            actor.ready = true;
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }
}
