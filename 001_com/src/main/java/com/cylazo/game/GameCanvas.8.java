package com.cylazo.game;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static int[] tilesetColumns;
    public static Graphics canvasGraphics;
    public static int scriptState;
    public static int commandIndex;
    public static boolean running;
    static String activateGameText = "\u6fc0\u6d3b\u6e38\u620f";
    static String unlockHeroineText = "\u5f00\u542f\u5973\u4e3b\u89d2";
    static String doubleDefenseText = "\u9632\u5fa1\u52a0\u500d";
    public static int screenWidth;
    public static int screenHeight;
    public static int logoY;
    public static int tileWidth;
    public static int tileHeight;
    public static int bufferCols;
    public static int bufferRows;
    private static ObjectList currentScript;
    private static Hashtable scriptSections;
    public static ObjectList variables;
    int counter;
    public int selectedIndex;
    public int pointerX;
    public int pointerY;
    public Actor player;
    public byte difficulty;
    byte logoFrame;
    int layerCount;
    public ObjectList mapLayers;
    public Image[] tilesetImages;
    public Image cachedImage = null;
    boolean selectionLocked;
    public ObjectList actors;
    boolean logoAlternate;
    public int damageDealt;
    String statusText;
    boolean repaintPending;
    String inputText;
    String captionText;
    Buff lifeBuff;
    Buff speedBuff;
    Buff attackBuff;
    Buff defenseBuff;
    public int menuLayout;
    Thread gameThread;
    Image screenBuffer;

    // Sorts keys ascending and moves the values along with them.
    private void sortParallel(int[] keys, int[] values) {
        quickSort(keys, values, 0, keys.length - 1);
    }

    /**
     * The middle element becomes the pivot at high. The left part recurses and the right part is
     * handled by looping, which keeps recursion to one side. Every key swap is mirrored on values,
     * so values must be at least as long as keys.
     */
    private void quickSort(int[] keys, int[] values, int low, int high) {
        while (true) {
            int middle = (low + high) / 2;
            swap(keys, middle, high);
            swap(values, middle, high);
            int pivot = keys[high];
            int left = low - 1;
            int right = high;
            while (true) {
                left++;
                if (keys[left] >= pivot) {
                    // right stops at 0 so the scan never runs below the array.
                    while (right != 0) {
                        right--;
                        if (keys[right] <= pivot) {
                            break;
                        }
                    }
                    swap(keys, left, right);
                    swap(values, left, right);
                    // Once the pointers cross, the last swap is undone and the pivot moves into
                    // its final slot at left.
                    if (left >= right) {
                        swap(values, left, right);
                        swap(keys, left, right);
                        swap(keys, left, high);
                        swap(values, left, high);
                        // Parts with fewer than two elements are already sorted.
                        if (left - low > 1) {
                            quickSort(keys, values, low, left - 1);
                        }
                        if (high - left > 1) {
                            low = left + 1;
                            break;
                        }
                        return;
                    }
                }
            }
        }
    }

    private static boolean isSingleByte(char c) {
        return (short) c < 255;
    }

    private static boolean isInRow(int x, int y, int top) {
        // A row is 28 pixels tall (top to top+27) and spans x 0..480, both ends inclusive.
        return x >= 0 && x <= 480 && y >= top && y <= top + 27;
    }

    private boolean pointerInRect(int x, int y, int width, int height) {
        return containsPoint(pointerX, pointerY, x, y, width, height);
    }

    private static boolean containsPoint(int px, int py, int rx, int ry, int rw, int rh) {
        // Edges are inclusive: rect (10,10,5,5) contains (15,15) but not (16,15).
        return ((rx > px + 0 ? 1 : 0) | ((ry + rh < py ? 1 : 0) | (ry > py + 0 ? 1 : 0) | (rx + rw < px ? 1 : 0))) == 0;
    }

    // Checks whether the attacker's attack box touches the target's body box.
    private static boolean canHit(Actor attacker, Actor target) {
        boolean result;
        if (!attacker.disabled && !target.disabled && attacker.attackBoxes != null && target.bodyBoxes != null && !attacker.invincible && !attacker.invincible) {
            // This sets the allowed Y (depth) gap. It defaults to the target's depth and is 20 for
            // target kinds 24 and 25. It is 14 for attacker kinds 11 and up in states 517..528. A
            // kind-0 attacker in state 518 uses 30 over all of these.
            int range = target.depth;
            if (target.kind != 25 && target.kind != 24) {
                if (attacker.kind >= 11 && attacker.state >= 517 && attacker.state <= 528) {
                    range = 14;
                }
            } else {
                range = 20;
            }
            if (Math.abs(attacker.posY - target.posY) <= (attacker.kind == 0 && attacker.state == 518 ? 30 : range)) {
                // Boxes are offsets from posX and posZ, so the hit test runs in the X/Z plane and
                // Y is only checked by the depth gap above.
                int attackLeft = attacker.attackBox(0) + attacker.posX;
                int attackTop = attacker.attackBox(1) + attacker.posZ;
                int attackRight = attacker.attackBox(2) + attacker.posX;
                int attackBottom = attacker.attackBox(3) + attacker.posZ;
                int bodyLeft = target.bodyBox(0) + target.posX;
                int bodyTop = target.bodyBox(1) + target.posZ;
                int bodyRight = target.bodyBox(2) + target.posX;
                int bodyBottom = target.bodyBox(3) + target.posZ;
                // Each box edge is pulled in by one pixel, so the boxes must overlap by at least 2
                // pixels on both axes. For example, a body left edge of 9 needs an attack right
                // edge of 11 or more. A box whose two corners coincide never hits.
                if ((bodyLeft + 1 > attackRight - 1 ? 0
                        : attackLeft + 1 > bodyRight - 1 ? 0
                        : bodyTop + 1 > attackBottom - 1 ? 0
                        : attackTop + 1 > bodyBottom - 1 ? 0 : attackLeft == attackRight && attackTop == attackBottom ? 0 : bodyLeft == bodyRight && bodyTop == bodyBottom ? 0 : 1) != 0) {
                    return true;
                }
            }
            result = false;
        } else {
            result = false;
        }
        return result;
    }

    private static boolean addVariable(String name, String value) {
        boolean added = true;
        if (indexOfVariable(name) == -1) {
            // Entries are {name, value} pairs. A duplicate name is rejected and keeps its old
            // value, and a null value is stored as the text "null".
            String[] entry = {name, String.valueOf(value)};
            new StringBuilder(String.valueOf(name)).append(" = ").append(value).toString();
            variables.add((Object) entry);
        } else {
            added = false;
        }
        return added;
    }

    // Returns the actor that would block the given actor after moving by (dx, dy), or null.
    private Actor findBlocker(Actor actor, int dx, int dy) {
        // The actor is moved only for the overlap test and is put back before every return. Only
        // the first blocker in list order is reported, tested with half of that blocker's width
        // and depth.
        actor.posX += dx;
        actor.posY += dy;
        Actor other;
        for (int index = 0; index < actors.size(); index++) {
            other = actorAt(index);
            if (other != actor && other.overlaps(actor, other.width >> 1, other.depth >> 1)) {
                actor.posX -= dx;
                actor.posY -= dy;
                return other;
            }
        }
        actor.posX -= dx;
        actor.posY -= dy;
        other = null;
        return other;
    }

    // Parses a script file into sections and returns the name of the first section.
    public static String loadScript(String name) {
        String firstSection = null;
        // All earlier script state and sections are discarded before parsing.
        scriptState = 5;
        currentScript.clear();
        scriptSections.clear();
        commandIndex = 0;
        String text = readText(name).toString();
        ObjectList commands = new ObjectList();
        String sectionName = null;
        int start = 0;
        for (int pos = 0; pos < text.length(); pos++) {
            // A section header "[name]" ends at ']' and parsing resumes at the next newline. A
            // header must therefore end with a newline, and ']' may only appear in header lines.
            if (text.charAt(pos) == ']') {
                String trimmed = text.substring(start, pos + 1).trim();
                sectionName = new String(trimmed);
                start = pos + 1;
                pos = text.indexOf(10, pos);
            }
            // A command line is only taken when its newline is reached. Its first character is a
            // digit giving the type, e.g. '3' becomes "3", stored as the first element ahead of
            // the comma-separated arguments.
            if (text.charAt(pos) == '\n') {
                String trimmed = text.substring(start, pos).trim();
                String line = new String(trimmed);
                if (line.trim().length() > 0) {
                    ObjectList command = split(line.substring(1), ",");
                    String type = String.valueOf(line.charAt(0) - 48);
                    command.insertFirst(new StringBuilder(type).toString());
                    commands.add(command);
                }
                start = pos;
            }
            // A section is stored when the next '[' or the last character is reached. The map key
            // keeps the brackets, but the returned first name has them stripped. The file must
            // start with a header so that sectionName is set here.
            if (text.charAt(pos) == '[' && pos > 0 || pos == text.length() - 1) {
                if (firstSection == null) {
                    firstSection = sectionName.substring(1, sectionName.length() - 1);
                }
                // A copy is stored because the same list is cleared and reused for the next
                // section.
                scriptSections.put(sectionName, commands.copy());
                commands.clear();
            }
        }
        return firstSection;
    }

    private void moveSelection(int keyCode, int count) {
        if (isUpKey(keyCode)) {
            // Layout 2 is browsed with left and right, and every other layout with up and down.
            // Left and right still clear the lock in any layout.
            if (menuLayout != 2) {
                selectedIndex = wrap(selectedIndex, count, -1);
            }
        } else if (isDownKey(keyCode)) {
            if (menuLayout != 2) {
                selectedIndex = wrap(selectedIndex, count, 1);
            }
        } else if (isLeftKey(keyCode)) {
            if (menuLayout == 2) {
                selectedIndex = wrap(selectedIndex, count, -1);
            }
            selectionLocked = false;
        } else if (isRightKey(keyCode)) {
            if (menuLayout == 2) {
                selectedIndex = wrap(selectedIndex, count, 1);
            }
            selectionLocked = false;
        }
    }

    private void drawTiles(int left, int top, int right, int bottom) {
        canvasGraphics.setColor(0);
        // Every layer except the last is drawn here, each clipped to its own row and column count.
        for (int layer = 0; layer < layerCount - 1; layer++) {
            for (int row = top; row <= bottom && row < ((short[][]) mapLayers.elementAt(layer)).length; row++) {
                for (int col = left; col <= right && col < ((short[][]) mapLayers.elementAt(layer))[0].length; col++) {
                    short tile = ((short[][]) mapLayers.elementAt(layer))[row][col];
                    // Destinations wrap around bufferCols by bufferRows cells of 16 pixels. For
                    // example, column 21 with 20 buffer columns lands at x 16.
                    int destX = col % bufferCols << 4;
                    int destY = row % bufferRows << 4;
                    // The low 8 bits are the tile index, and the bits from 12 up are the
                    // drawRegion transform. Bits 8..11 are not used. Index 37 in a 10-column
                    // tileset reads from (112, 48).
                    int tileIndex = tile & 0xff;
                    int transform = tile >> 12 & 0xff;
                    int srcX = tileIndex % tilesetColumns[layer] << 4;
                    int srcY = tileIndex / tilesetColumns[layer] << 4;
                    Graphics target = canvasGraphics;
                    Image image = tilesetImages[layer];
                    int width = tileWidth;
                    int height = tileHeight;
                    try {
                        target.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, 0);
                    } catch (Exception e) {}
                }
            }
        }
    }

    private void resetChild(Actor actor) {
        actor.child.disabled = false;
        // The pending action is parked in savedAction, and the child restarts at the origin with
        // its idle animation.
        actor.savedAction = actor.pendingAction;
        actor.pendingAction = 0;
        actor.child.posZ = 0;
        actor.child.posX = 0;
        setAnimation(actor.child, 0, actor.getDirection(), true);
    }

    private void changeState(Actor actor, Actor other, int newState) {
        int index = 0;
        switch (newState) {
            case 0:
                actor.speedX = 0;
                actor.gravity = 0;
                actor.speedZ = 0;
                actor.speedY = 0;
                // Direction is a bit set: 1 and 2 are the horizontal facings, while 8 means
                // increasing Y and 4 decreasing Y. They combine for diagonals, e.g. 10 = 2|8.
                if ((actor.getDirection() & 2) != 0) {
                    actor.setDirection(2);
                } else {
                    actor.setDirection(1);
                }
                setAnimation(actor, 0, actor.getDirection(), true);
                break;
            case 1:
            case 2:
                switch (actor.getDirection()) {
                    case 1:
                        setVelocity(actor, -4, 0, 0, 0);
                        break;
                    case 2:
                        setVelocity(actor, 4, 0, 0, 0);
                        break;
                    case 4:
                        setVelocity(actor, 0, 2, 0, 0);
                        break;
                    case 5:
                        setVelocity(actor, -4, -2, 0, 0);
                        break;
                    case 6:
                        setVelocity(actor, 4, -2, 0, 0);
                        break;
                    case 8:
                        setVelocity(actor, 0, 2, 0, 0);
                        break;
                    case 9:
                        setVelocity(actor, -4, 2, 0, 0);
                        break;
                    case 10:
                        setVelocity(actor, 4, 2, 0, 0);
                        break;
                    default:
                        break;
                }
                setAnimation(actor, 1, actor.getDirection(), false);
                break;
            case 4:
            case 5:
                if (actor.targetX > actor.posX) {
                    actor.setDirection(2);
                    actor.speedX = 4;
                } else {
                    actor.setDirection(1);
                    actor.speedX = -4;
                }
                if (actor.targetY > actor.posY) {
                    actor.setDirection(actor.getDirection() | 8);
                    actor.speedY = 2;
                } else {
                    actor.setDirection(actor.getDirection() | 4);
                    actor.speedY = -2;
                }
                // This checks the actor's current state, not newState. State 5 doubles the
                // horizontal speed from 4 to 8.
                if (actor.state == 5) {
                    actor.speedX <<= 1;
                    setAnimation(actor, 1, actor.getDirection(), true);
                    break;
                }
                setAnimation(actor, 1, actor.getDirection(), true);
                break;
            case 6:
                setAnimation(actor, 1, actor.getDirection(), true);
                break;
            case 512:
                break;
            case 531:
                setAnimation(actor, 2, actor.getDirection(), true);
                break;
            case 533:
                {
                    int[] position = findTilePosition(38, 8);
                    actor.targetX = position[0];
                    actor.targetY = position[1];
                    actor.speedX = -8;
                    actor.setDirection(1);
                    setAnimation(actor, 2, actor.getDirection(), true);
                    break;
                }
            case 768:
                // The actor turns to face a kind-0 attacker. Against any other kind of attacker it
                // always faces 2.
                if (other.kind == 0 && (other.getDirection() & 2) != 0) {
                    actor.setDirection(1);
                } else {
                    actor.setDirection(2);
                }
                // The hit reaction plays only when the blow did not knock the actor out, since
                // applyDamage already requests state 770 on a knockout.
                if (!applyDamage(actor, other)) {
                    spawnHitEffect(other, actor);
                    setAnimation(actor, 5, actor.getDirection(), true);
                    applyHitStun(actor, false);
                }
                break;
            case 769:
                if (other.kind == 0 && (other.getDirection() & 2) != 0) {
                    actor.setDirection(1);
                } else {
                    actor.setDirection(2);
                }
                if (!applyDamage(actor, other)) {
                    spawnHitEffect(other, actor);
                    interruptAction(actor);
                    setAnimation(actor, 4, actor.getDirection(), true);
                    applyHitStun(actor, true);
                }
                break;
            case 770:
            case 771:
                actor.setDirection(other.getDirection());
                actor.speedY = 0;
                actor.gravity = 3;
                actor.speedZ = -13;
                // The actor turns opposite to the attacker's facing and is pushed with speed 8.
                // Horizontal speed is dropped when the path crosses a blocked tile.
                if ((actor.getDirection() & 2) != 0) {
                    actor.setDirection(1);
                    actor.speedX = 8;
                } else if ((actor.getDirection() & 1) != 0) {
                    actor.setDirection(2);
                    actor.speedX = -8;
                }
                if (!applyDamage(actor, other)) {
                    if (isBlockedTile(findTileChange(actor.posX, actor.posX + actor.speedX, actor.posY, actor.posY + actor.speedY))) {
                        actor.speedX = 0;
                    }
                    if (newState == 771) {
                        setAnimation(actor, 7, actor.getDirection(), true);
                    } else {
                        setAnimation(actor, 6, actor.getDirection(), true);
                    }
                    applyHitStun(actor, false);
                }
                break;
            case 772:
                actor.gravity = 3;
                actor.speedZ = -6;
                if (actor.speedX > 0) {
                    actor.speedX = 4;
                } else {
                    actor.speedX = -4;
                }
                if (isBlockedTile(findTileChange(actor.posX, actor.posX + actor.speedX, actor.posY, actor.posY + actor.speedY))) {
                    actor.speedX = 0;
                }
                setAnimation(actor, 12, actor.getDirection(), true);
                break;
            case 1536:
                actor.speedX = 0;
                actor.speedY = 0;
                // The held actor sits 6 above the player, half its own width in front, facing back
                // toward the player.
                actor.posZ = player.posZ - 6;
                actor.posY = player.posY;
                if ((player.getDirection() & 2) != 0) {
                    actor.setDirection(1);
                    actor.posX = player.posX + (actor.width >> 1);
                } else {
                    actor.setDirection(2);
                    actor.posX = player.posX - (actor.width >> 1);
                }
                setAnimation(actor, 8, actor.getDirection(), true);
                break;
            case 1537:
                if ((player.getDirection() & 2) != 0) {
                    actor.setDirection(2);
                    actor.speedX = 4;
                } else {
                    actor.setDirection(1);
                    actor.speedX = -4;
                }
                actor.posX = player.posX;
                actor.posZ -= 12;
                if (isBlockedTile(findTileChange(actor.posX, actor.posX + actor.speedX, actor.posY, actor.posY + actor.speedY))) {
                    actor.speedX = 0;
                }
                setAnimation(actor, 10, actor.getDirection(), true);
                break;
            case 1538:
                actor.gravity = 6;
                actor.speedZ = -10;
                if ((player.getDirection() & 2) != 0) {
                    actor.speedX = 14;
                } else {
                    actor.speedX = -14;
                }
                if (!applyDamage(actor, other)) {
                    setAnimation(actor, 11, actor.getDirection(), true);
                }
                break;
            case 1539:
                playSound(5, 1);
                actor.gravity = 3;
                actor.speedZ = -6;
                if ((actor.getDirection() & 2) != 0) {
                    actor.speedX = 4;
                } else {
                    actor.speedX = -4;
                }
                if (isBlockedTile(findTileChange(actor.posX, actor.posX + actor.speedX, actor.posY, actor.posY + actor.speedY))) {
                    actor.speedX = 0;
                }
                setAnimation(actor, 12, actor.getDirection(), true);
                break;
            case 1542:
                setAnimation(actor, 9, actor.getDirection(), true);
                applyHitStun(actor, false);
                // Only difficulty below 3 takes damage here.
                if (difficulty < 3) {
                    applyDamage(actor, other);
                }
                break;
            case 1792:
                setAnimation(actor, 12, actor.getDirection(), true);
                break;
            case 2048:
                setAnimation(actor, 13, actor.getDirection(), true);
                break;
            case 3840:
                if (actor.modifiers != null) {
                    // All modifiers are applied before animation 14 starts.
                    for (; index < actor.modifiers.length; index++) {
                        applyModifier(actor, actor.modifiers[index]);
                    }
                }
                setAnimation(actor, 14, actor.getDirection(), true);
                break;
            default:
                setAnimation(actor, 0, actor.getDirection(), true);
                break;
        }
    }

    /**
     * The name must already be registered with addVariable. The value is stored as decimal text.
     */
    private static void setVariable(String name, int value) {
        ((Object[]) variables.elementAt(indexOfVariable(name)))[1] = String.valueOf(value);
    }

    private void drawLogo(Graphics graphics) {
        int top = logoY;
        int[] firstOffsets = {40, 70, 40, 60, 40, 70};
        int[] secondOffsets = {40, 10, 40, 20, 40, 10};
        // Image 117 is six frames stacked vertically. Clipping to one frame height and shifting up
        // by frame * frameHeight shows a single frame, so logoFrame must stay in 0..5. The clip is
        // left set when this returns.
        int frameHeight = getImage(117).getHeight() / 6;
        if (logoAlternate) {
            graphics.setClip(0, top, screenWidth, frameHeight);
            graphics.drawImage(getImage(117), firstOffsets[logoFrame] + 15 + 80, top - logoFrame * frameHeight, 0);
            Image image = getImage(118);
            int secondX = getImage(117).getWidth() + 25;
            graphics.drawImage(image, secondOffsets[logoFrame] + secondX + 80, top - frameHeight * logoFrame, 0);
        } else {
            // The first image plays frames in the order 3,2,1,0,4,5, while the second follows
            // logoFrame directly. With a frame height of 20, logoFrame 1 shifts the first image up
            // 40 and the second up 20.
            int[] frameOrder = new int[6];
            frameOrder[0] = 3;
            frameOrder[1] = 2;
            frameOrder[2] = 1;
            frameOrder[4] = 4;
            frameOrder[5] = 5;
            graphics.setClip(0, top, screenWidth, frameHeight);
            graphics.drawImage(getImage(117), firstOffsets[logoFrame] + 15 + 80, top - frameOrder[logoFrame] * frameHeight, 0);
            Image image = getImage(118);
            int secondX = getImage(117).getWidth() + 25;
            graphics.drawImage(image, secondOffsets[logoFrame] + secondX + 80, top - frameHeight * logoFrame, 0);
        }
    }

    private static void fillScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight + 20);
    }

    private void preloadResources(int[] ids) {
        for (int index = 0; index < ids.length; index++) {
            loadResource(ids[index]);
        }
    }

    private static boolean isPointInside(int px, int py, int rx, int ry, int rw, int rh) {
        return px >= rx && px <= rx + rw && py >= ry && py <= ry + rh;
    }

    // Subtracts the attacker's damage from the target; returns true when the target is knocked out.
    private boolean applyDamage(Actor target, Actor attacker) {
        // A kind-0 attacker deals 20 by default. State 531 and skills 4 and 11 keep 20, and state
        // 1542 deals 15. Any other skill looks up damages at the index of its entry in skillIds,
        // falling back to damages[0] when the skill is absent.
        int damage = 20;
        boolean knockedOut = false;
        if (target.hp > 0) {
            if (attacker != null && attacker.kind == 0) {
                if (attacker.state != 531) {
                    if (attacker.state == 1542) {
                        damage = 15;
                    } else if (attacker.actionInfo[1] != 4 && attacker.actionInfo[1] != 11) {
                        int[] damages = attacker.damages;
                        int skill = attacker.actionInfo[1];
                        int index = 0;
                        while (true) {
                            if (index >= attacker.skillIds.length) {
                                index = 0;
                            } else if (skill != attacker.skillIds[index]) {
                                index++;
                                continue;
                            }
                            damage = damages[index];
                            break;
                        }
                    }
                }
                target.hp -= damage;
                // The attack buff takes the hp off twice, but damageDealt and power count it once.
                // For example, damage 20 removes 40 hp and adds 80 power, capped at maxPower.
                if (attackBuff != null && attackBuff.isActive()) {
                    target.hp -= damage;
                }
                damageDealt += damage;
                attacker.power = damage * 4 + attacker.power;
                if (attacker.power > attacker.maxPower) {
                    attacker.power = attacker.maxPower;
                }
            } else if (attacker != null) {
                target.hp -= attacker.damages[attacker.damageIndex];
                if (defenseBuff != null && defenseBuff.isActive()) {
                    // The defense buff gives back half, rounded down: a hit of 15 returns 7, so
                    // the net loss is 8.
                    target.hp += attacker.damages[attacker.damageIndex] >> 1;
                }
            } else {
                target.hp -= 10;
                if (defenseBuff != null && defenseBuff.isActive()) {
                    target.hp += 5;
                }
            }
        }
        // This check also runs when hp was already at or below zero. It returns true and requests
        // state 770 whenever the target is not already in state 1538 or 770.
        if (target.hp <= 0 && target.state != 1538 && target.state != 770) {
            requestState(target, attacker, (short) 770);
            target.hp = 0;
            knockedOut = true;
        }
        return knockedOut;
    }

    // Evaluates a script condition; when it fails, jumps to the label or skips to the next block end.
    private static boolean checkCondition(String condition, String label) {
        // Only the first "&&" or "||" splits the condition, and "&&" wins when both appear. The
        // left side ends one character before the operator, so "a == 1 && b == 2" gives "a == 1"
        // and "b == 2". An operator at position 0 is not recognised. When the condition holds, the
        // script jumps to the label and this returns false. When it fails with an empty label,
        // commandIndex moves to the next type-9 command and this returns true, or returns false if
        // there is none. When it fails with a label, this returns true without moving.
        boolean result = true;
        int andIndex = condition.indexOf("&&");
        int orIndex = condition.indexOf("||");
        String left = "";
        String right = "";
        if (andIndex > 0 || orIndex > 0) {
            int operatorIndex = andIndex > 0 ? andIndex : orIndex;
            left = condition.substring(0, operatorIndex - 1).trim();
            right = condition.substring(operatorIndex + 2, condition.length()).trim();
        }
        if (andIndex > 0 ? !evaluate(left) || !evaluate(right) : orIndex > 0 ? !evaluate(left) && !evaluate(right) : !evaluate(condition)) {
            if (label.length() <= 0) {
                for (int command = commandIndex; command < currentScript.size(); command++) {
                    if (((ObjectList) currentScript.elementAt(command)).intAt(0) == 9) {
                        return result;
                    }
                    commandIndex++;
                }
                return false;
            }
            return result;
        }
        jumpToLabel(label);
        return false;
    }

    private static int[] anchorOffset(int anchor, int width, int height) {
        // The anchor follows the MIDP Graphics bit constants (HCENTER 1, VCENTER 2, LEFT 4, RIGHT
        // 8, TOP 16, BOTTOM 32). The result is added to the position to get the top-left corner.
        // For example, anchor 3 on a 40x20 box gives (-20, -10). Any unlisted anchor, TOP|LEFT
        // included, gives (0, 0).
        switch (anchor) {
            case 3:
                width >>= 1;
                height >>= 1;
                break;
            case 6:
                height >>= 1;
                width = 0;
                break;
            case 10:
                height >>= 1;
                break;
            case 17:
                width >>= 1;
                height = 0;
                break;
            case 24:
                height = 0;
                break;
            case 33:
                width >>= 1;
                break;
            case 36:
                width = 0;
                break;
            case 40:
                break;
            default:
                height = 0;
                width = 0;
                break;
        }
        return new int[]{-width, -height};
    }

    private static int distance(int first, int second) {
        return Math.abs(first - second);
    }

    // Steps an index by the given amount, wrapping around between 0 and max.
    private static int wrap(int current, int max, int step) {
        // max is the highest valid index, inclusive. Stepping past either end jumps to the other
        // end instead of taking a modulo: with max 4, index 4 steps to 0 and index 0 steps back to
        // 4.
        int next = current + step;
        if (step < 0) {
            if (next < 0) {
                return max;
            }
        } else if (next > max) {
            max = 0;
            return max;
        }
        max = next;
        return max;
    }

    // Returns the first tile along the path that differs from the starting tile.
    private int findTileChange(int fromX, int toX, int fromY, int toY) {
        int tile;
        if (Math.abs(fromX + toX) >= 16 || Math.abs(fromY + toY) >= 16) {
            tile = tileAt(fromX, fromY);
            int step;
            if (fromX <= toX && fromY <= toY) {
                step = 1;
            } else {
                step = -1;
            }
            for (; step == 1 ? fromY <= toY : fromY >= toY; fromY += step) {
                for (int x = fromX; step == 1 ? x <= toX : x >= toX; x += step) {
                    int current = tileAt(x, fromY);
                    if (tile != current) {
                        return current;
                    }
                }
            }
            // If every tile along the path matches the starting tile, that tile is returned.
            return tile;
        }
        tile = tileAt(toX, toY);
        return tile;
    }

    /**
     * The diagonal codes are 10 for +x+y, 9 for -x+y, 6 for +x-y and 5 for -x-y. A purely vertical
     * offset keeps the current direction, and a zero offset gives 1.
     */
    private static int directionTo(Actor actor, int x, int y) {
        int dx = x - actor.posX;
        int dy = y - actor.posY;
        int direction = actor.getDirection();
        if (dy > 0) {
            if (dx > 0) {
                direction = 10;
            } else if (dx < 0) {
                direction = 9;
            }
        } else if (dy < 0) {
            if (dx > 0) {
                direction = 6;
            } else if (dx < 0) {
                direction = 5;
            }
        } else {
            direction = dx > 0 ? 2 : 1;
        }
        return direction;
    }

    /**
     * This sorts the caller's array ascending in place, so {5,1,3} is left as {1,3,5}. It returns
     * one of the weight values, not its position.
     */
    private static int weightedPick(int[] weights) {
        for (int i = 0; i < weights.length - 1; i++) {
            int min = weights[i];
            int minIndex = i;
            for (int j = i + 1; j < weights.length; j++) {
                if (weights[j] < min) {
                    min = weights[j];
                    minIndex = j;
                }
            }
            weights[minIndex] = weights[i];
            weights[i] = min;
        }
        int total = 0;
        for (int i = 0; i < weights.length; i++) {
            total += weights[i];
        }
        int roll = randomInt(0, total);
        int smallest = weights[0];
        int sum = 0;
        for (int i = 0; i < weights.length - 1; i++) {
            sum += weights[i];
            if (roll >= 0 && roll < weights[0]) {
                return sum;
            }
            if (roll >= sum && roll < weights[i + 1] + sum) {
                i++;
                sum = weights[i];
                return sum;
            }
            if (roll < weights[i + 1] + sum) {
                i++;
                sum = weights[i];
                return sum;
            }
        }
        sum = smallest;
        return sum;
    }
}
