package com.cylazo.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas
extends Canvas
implements Runnable {
    public byte phase;
    public Actor hero;
    static String bannerText = "\u9632\u5fa1\u52a0\u500d";
    Thread gameThread;
    Image backBuffer;
    RecordCounter menuPanel;
    RecordCounter infiniteAngerItem;
    RecordCounter auxCounter;
    
    // Direction bits in the actor attributes: 1 left, 2 right, 4 up, 8 down.
    private void applyActionCode(final Actor actor, final Actor attacker, final int n) {
        switch (n) {
            case 0: {
                actor.hitX = 0;
                actor.timer = 0;
                actor.hitY = 0;
                actor.height = 0;
                // Keeps only the horizontal facing and drops the up and down bits. Any value
                // without bit 2, including 0, becomes left.
                if ((actor.getAttributes() & 0x2) != 0x0) {
                    actor.setAttributes(2);
                }
                else {
                    actor.setAttributes(1);
                }
                this.setActorAnimation(actor, 0, actor.getAttributes(), true);
                break;
            }
            case 1:
            case 2: {
                // Only these eight exact values set a speed. Values such as 0, 3 or 12 keep
                // whatever speed the actor already had. Horizontal speed is twice vertical, so 9
                // moves by (-4, 2).
                switch (actor.getAttributes()) {
                    case 1: {
                        this.setActorSpeed(actor, -4, 0, 0, 0);
                        break;
                    }
                    case 2: {
                        this.setActorSpeed(actor, 4, 0, 0, 0);
                        break;
                    }
                    case 4: {
                        this.setActorSpeed(actor, 0, -2, 0, 0);
                        break;
                    }
                    case 5: {
                        this.setActorSpeed(actor, -4, -2, 0, 0);
                        break;
                    }
                    case 6: {
                        this.setActorSpeed(actor, 4, -2, 0, 0);
                        break;
                    }
                    case 8: {
                        this.setActorSpeed(actor, 0, 2, 0, 0);
                        break;
                    }
                    case 9: {
                        this.setActorSpeed(actor, -4, 2, 0, 0);
                        break;
                    }
                    case 10: {
                        this.setActorSpeed(actor, 4, 2, 0, 0);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                this.setActorAnimation(actor, 1, actor.getAttributes(), false);
                break;
            }
            case 4:
            case 5: {
                // Here health and power act as a target point, the one case 533 fills in. An actor
                // standing exactly on the target x or y faces left or up.
                if (actor.health > actor.posX) {
                    actor.setAttributes(2);
                    actor.hitX = 4;
                }
                else {
                    actor.setAttributes(1);
                    actor.hitX = -4;
                }
                if (actor.power > actor.posY) {
                    actor.setAttributes(actor.getAttributes() | 0x8);
                    actor.height = 2;
                }
                else {
                    actor.setAttributes(actor.getAttributes() | 0x4);
                    actor.height = -2;
                }
                // tileX 5 doubles the horizontal step, so -4 becomes -8 and 4 becomes 8. The
                // vertical step stays at 2.
                if (actor.tileX == 5) {
                    actor.hitX <<= 1;
                    this.setActorAnimation(actor, 1, actor.getAttributes(), true);
                    break;
                }
                this.setActorAnimation(actor, 1, actor.getAttributes(), true);
                break;
            }
            case 6: {
                this.setActorAnimation(actor, 1, actor.getAttributes(), true);
                break;
            }
            case 512: {
                // Does nothing, so the current animation and speed carry on.
                break;
            }
            case 531: {
                this.setActorAnimation(actor, 2, actor.getAttributes(), true);
                break;
            }
            case 533: {
                final int[] tileRect;
                // Stores the first two entries of the rect for tile (38, 8) as the target point
                // that codes 4 and 5 steer toward.
                actor.health = (tileRect = this.getTileRect(38, 8))[0];
                actor.power = tileRect[1];
                actor.hitX = -12;
                actor.setAttributes(1);
                this.setActorAnimation(actor, 2, actor.getAttributes(), true);
                this.setStick(2, 1);
                break;
            }
            case 534: {
                actor.setAttributes(1);
                actor.height = 0;
                actor.timer = 3;
                // Replaces posY with the second entry of getTileRect(posX, 15). Animation 17 is
                // always played facing left.
                actor.posY = this.getTileRect(actor.posX, 15)[1];
                actor.hitY = -13;
                actor.hitX = -9;
                this.setActorAnimation(actor, 17, 1, true);
                break;
            }
            case 768: {
                // The actor faces left only when the attacker faces right and has score 0. With
                // any other score it always faces right.
                if (attacker.score == 0 && (attacker.getAttributes() & 0x2) != 0x0) {
                    actor.setAttributes(1);
                }
                else {
                    actor.setAttributes(2);
                }
                // When applyDamage returns true, the collision, animation and placement below are
                // skipped.
                if (this.applyDamage(actor, attacker)) {
                    break;
                }
                this.resolveCollision(attacker, actor);
                this.setActorAnimation(actor, 7, actor.getAttributes(), true);
                this.placeUnit(actor, false);
                break;
            }
            case 769: {
                if (attacker.score == 0 && (attacker.getAttributes() & 0x2) != 0x0) {
                    actor.setAttributes(1);
                }
                else {
                    actor.setAttributes(2);
                }
                if (this.applyDamage(actor, attacker)) {
                    break;
                }
                this.resolveCollision(attacker, actor);
                this.updateActorPhysics(actor);
                this.setActorAnimation(actor, 6, actor.getAttributes(), true);
                this.placeUnit(actor, true);
                break;
            }
            case 770:
            case 771: {
                // Starts from the attacker's facing, then turns to face it and is pushed 8 its
                // way. If the attacker has neither horizontal bit, the copied bits stay and hitX
                // keeps its old value.
                actor.setAttributes(attacker.getAttributes());
                actor.height = 0;
                actor.timer = 3;
                actor.hitY = -13;
                if ((actor.getAttributes() & 0x2) != 0x0) {
                    actor.setAttributes(1);
                    actor.hitX = 8;
                }
                else if ((actor.getAttributes() & 0x1) != 0x0) {
                    actor.setAttributes(2);
                    actor.hitX = -8;
                }
                if (this.applyDamage(actor, attacker)) {
                    break;
                }
                // A blocked cell cancels only the horizontal push. The vertical values set above
                // still apply.
                if (isBlocked(this.findFreeCell(actor.posX, actor.posX + actor.hitX, actor.posY, actor.posY + actor.height))) {
                    actor.hitX = 0;
                }
                if (n == 771) {
                    this.setActorAnimation(actor, 9, actor.getAttributes(), true);
                }
                else {
                    this.setActorAnimation(actor, 8, actor.getAttributes(), true);
                }
                this.placeUnit(actor, false);
                break;
            }
            case 772: {
                actor.timer = 3;
                actor.hitY = -6;
                // Keeps the sign of the current push but sets it to 4. A hitX of 0 counts as
                // leftward.
                if (actor.hitX > 0) {
                    actor.hitX = 4;
                }
                else {
                    actor.hitX = -4;
                }
                if (isBlocked(this.findFreeCell(actor.posX, actor.posX + actor.hitX, actor.posY, actor.posY + actor.height))) {
                    actor.hitX = 0;
                }
                this.setActorAnimation(actor, 14, actor.getAttributes(), true);
                break;
            }
            case 1536: {
                actor.hitX = 0;
                actor.height = 0;
                // Puts the actor 6 below the hero's prevX and half of its own prevY in front of
                // the hero, facing back at it. For example, prevY 20 places it 10 from the hero's
                // posX.
                actor.prevX = this.hero.prevX - 6;
                actor.posY = this.hero.posY;
                if ((this.hero.getAttributes() & 0x2) != 0x0) {
                    actor.setAttributes(1);
                    actor.posX = this.hero.posX + (actor.prevY >> 1);
                }
                else {
                    actor.setAttributes(2);
                    actor.posX = this.hero.posX - (actor.prevY >> 1);
                }
                this.setActorAnimation(actor, 10, actor.getAttributes(), true);
                break;
            }
            case 1537: {
                if ((this.hero.getAttributes() & 0x2) != 0x0) {
                    // Unlike 1536, the actor takes the hero's own facing and moves 4 that way from
                    // the hero's posX.
                    actor.setAttributes(2);
                    actor.hitX = 4;
                }
                else {
                    actor.setAttributes(1);
                    actor.hitX = -4;
                }
                actor.posX = this.hero.posX;
                actor.prevX -= 12;
                if (isBlocked(this.findFreeCell(actor.posX, actor.posX + actor.hitX, actor.posY, actor.posY + actor.height))) {
                    actor.hitX = 0;
                }
                this.setActorAnimation(actor, 12, actor.getAttributes(), true);
                break;
            }
            case 1538: {
                actor.timer = 6;
                actor.hitY = -10;
                if ((this.hero.getAttributes() & 0x2) != 0x0) {
                    // The push follows the hero's facing, not the actor's.
                    actor.hitX = 14;
                }
                else {
                    actor.hitX = -14;
                }
                if (this.applyDamage(actor, attacker)) {
                    break;
                }
                this.setActorAnimation(actor, 13, actor.getAttributes(), true);
                break;
            }
            case 1539: {
                this.setStick(5, 1);
                actor.timer = 3;
                actor.hitY = -6;
                if ((actor.getAttributes() & 0x2) != 0x0) {
                    actor.hitX = 4;
                }
                else {
                    actor.hitX = -4;
                }
                if (isBlocked(this.findFreeCell(actor.posX, actor.posX + actor.hitX, actor.posY, actor.posY + actor.height))) {
                    actor.hitX = 0;
                }
                this.setActorAnimation(actor, 14, actor.getAttributes(), true);
                break;
            }
            case 1542: {
                this.setActorAnimation(actor, 11, actor.getAttributes(), true);
                this.placeUnit(actor, false);
                // Damage comes after the animation and placement, is only applied while phase is
                // below 3, and its result is ignored.
                if (this.phase < 3) {
                    this.applyDamage(actor, attacker);
                }
                break;
            }
            case 1792: {
                this.setActorAnimation(actor, 14, actor.getAttributes(), true);
                break;
            }
            case 2048: {
                this.setActorAnimation(actor, 15, actor.getAttributes(), true);
                break;
            }
            case 3840: {
                // Applies every entry of frameIds in order. A null array skips straight to
                // animation 16.
                if (actor.frameIds != null) {
                    for (int i = 0; i < actor.frameIds.length; ++i) {
                        this.applyEffect(actor, actor.frameIds[i]);
                    }
                }
                this.setActorAnimation(actor, 16, actor.getAttributes(), true);
                break;
            }
            default: {
                this.setActorAnimation(actor, 0, actor.getAttributes(), true);
                break;
            }
        }
    }
}
