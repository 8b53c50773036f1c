package com.cylazo.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Game canvas. Besides drawing, it drives the per-actor state machine and holds the input flags
 * that the state machine reads.
 */
public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * This is used as the z height an actor respawns at in state 2816.
	 */
	public static int cameraY2;
	public static boolean globalFlag;
	static String defenseDoubleText="\u9632\u5fa1\u52a0\u500d";
	public Actor hero;
	public byte actionCount;
	public boolean actionPending;
	public int cooldownTicks;
	public byte phase;
	public int attackPhase;
	/**
	 * These direction flags are read when the hero enters state 2, in a fixed priority order.
	 */
	boolean showArrowTop;
	boolean downPressed;
	boolean skillActive4;
	boolean skillActive5;
	boolean downLeftPressed;
	boolean downRightPressed;
	public Image screenImage=null;
	public ObjectList actorList;
	boolean altPlayerOn;
	SpriteSheet firstSheet;
	SpriteSheet secondSheet;
	SpriteSheet thirdSheet;
	Thread thread;
	Image image;

	// Switches an actor into a new state; runs again only when the state changes or for states that re-trigger.
	private void updateState(Actor actor, Actor other, short action) {
      // The test reads the state before it is overwritten. An actor already in state 2, or
      // grounded in state 16, re-enters even when the same action is requested again. Any other
      // repeat of the current state does nothing, not even a reset of stateTicks.
      while (actor.state != action || (actor.state == 2) || (actor.state == 16 && actor.grounded)) {
         // Save previous state
         actor.prevState = actor.state;
         actor.state = action;
         actor.stateTicks = 0;

         // The behaviour depends on actor type. Types not listed here only get the state,
         // prevState and stateTicks updates.
         switch (actor.type) {
            case 0:
            case 27:
               // Any state change of a type 0 or 27 actor clears actionCount.
               actionCount = 0;
               switch (action) {
                  case 0:
                     actor.vx = 0;
                     actor.gravity = 0;
                     actor.vz = 0;
                     actor.vy = 0;
                     setActorAnimation(actor, 0, actor.getDirection(), true);
                     break;

                  case 1:
                     // This uses exact equality for 1 and 2. A diagonal direction such as 6 (2|4)
                     // fails both and falls through to the bit tests, so it gets vy -2 and keeps
                     // its old vx.
                     if (actor.getDirection() == 2) actor.vx = 4;
                     else if (actor.getDirection() == 1) actor.vx = -4;
                     else if ((actor.getDirection() & 4) != 0) actor.vy = -2;
                     else if ((actor.getDirection() & 8) != 0) actor.vy = 2;
                     setActorAnimation(actor, 2, actor.getDirection(), false);
                     break;

                  case 2:
                     // The flags are checked in this order and the first match wins. For example,
                     // skillActive4 overrides a held down-left. With no flag set and a direction
                     // other than exactly 1 or 2, vx and vy keep whatever the previous state left.
                     if (skillActive4) {
                        actor.vx = -6;
                        actor.vy = -2;
                     } else if (skillActive5) {
                        actor.vx = 6;
                        actor.vy = -2;
                     } else if (downLeftPressed) {
                        actor.vx = -6;
                        actor.vy = 2;
                     } else if (downRightPressed) {
                        actor.vx = 6;
                        actor.vy = 2;
                     } else if (showArrowTop) {
                        actor.vy = -4;
                     } else if (downPressed) {
                        actor.vy = 4;
                     } else if (actor.getDirection() == 2) {
                        actor.vx = 8;
                        actor.vy = 0;
                     } else if (actor.getDirection() == 1) {
                        actor.vx = -8;
                        actor.vy = 0;
                     }
                     setActorAnimation(actor, 3, actor.getDirection(), false);
                     break;

                  case 4:
                  case 5:
                     // A target exactly level with the actor counts as left or up. Horizontal and
                     // vertical bits are then combined, e.g. target right and below gives
                     // direction 2|8 = 10.
                     if (actor.targetX > actor.x) {
                        actor.setDirection(2);
                        actor.vx = 4;
                     } else {
                        actor.setDirection(1);
                        actor.vx = -4;
                     }
                     if (actor.targetY > actor.y) {
                        actor.setDirection(actor.getDirection() | 8);
                        actor.vy = 2;
                     } else {
                        actor.setDirection(actor.getDirection() | 4);
                        actor.vy = -2;
                     }
                     // state already equals action here, so this tests for action 5. Only vx is
                     // doubled (4 becomes 8, -4 becomes -8). vy stays at ±2.
                     if (actor.state == 5) {
                        actor.vx <<= 1;
                        setActorAnimation(actor, 3, actor.getDirection(), true); // Run Animation
                     } else {
                        setActorAnimation(actor, 2, actor.getDirection(), true); // Walk Animation
                     }
                     break;

                  case 7:
                     // Only the pure directions 1 and 2 set a dash speed. Diagonal facings keep
                     // their previous vx.
                     if (actor.getDirection() == 2) actor.vx = 14;
                     else if (actor.getDirection() == 1) actor.vx = -14;
                     setActorAnimation(actor, 5, actor.getDirection(), false);
                     break;

                  case 9:
                     setActorAnimation(actor, 27, actor.getDirection(), true);
                     System.out.println("**SPT_FREE_KNEEL-----------------------------------------------");
                     break;

                  case 17:
                     if (actor.getDirection() == 2) {
                        actor.vx = 8;
                        actor.vy = 0;
                     } else if (actor.getDirection() == 1) {
                        actor.vx = -8;
                        actor.vy = 0;
                     }
                     setActorAnimation(actor, 36, actor.getDirection(), false);
                     break;

                  case 18:
                     setActorAnimation(actor, 41, actor.getDirection(), true);
                     break;

                  case 256:
                     setActorAnimation(actor, 6, actor.getDirection(), true);
                     break;

                  case 257:
                     // Only directions 1 and 2 set speed here. Any other facing leaves the speed
                     // from the previous state.
                     switch (actor.getDirection()) {
                        case 1:
                           setActorSpeed(actor, -8, 0, -20, 3);
                           break;
                        case 2:
                           setActorSpeed(actor, 8, 0, -20, 3);
                           break;
                     }
                     setActorAnimation(actor, 7, actor.getDirection(), true);
                     break;

                  case 258:
                     actor.gravity = 3;
                     setActorAnimation(actor, 8, actor.getDirection(), true);
                     break;

                  case 259:
                     actor.vx = 0;
                     actor.gravity = 0;
                     actor.vz = 0;
                     actor.vy = 0;
                     if (actor.riding) {
                        // release the actor that is linked to the hero
                        Actor other2 = null;
                        // The search starts at index 1, stops at the first actor linked to hero,
                        // and clears only that one link.
                        for (int i = 1; i < this.actorList.size(); i++) {
                           Actor candidate = getActor(i);
                           if (candidate.linkedActor == hero) {
                              other2 = candidate;
                              break;
                           }
                        }
                        other2.linkedActor = null;
                        actor.riding = false;
                        actor.mounted = false;
                     }
                     setActorAnimation(actor, 10, actor.getDirection(), true);
                     break;

                  case 512:
                     setActorAnimation(actor, 15, actor.getDirection(), true);
                     break;

                  case 513:
                     setActorAnimation(actor, 16, actor.getDirection(), true);
                     break;

                  case 514:
                     setActorAnimation(actor, 17, actor.getDirection(), true);
                     break;

                  case 515:
                     setActorAnimation(actor, 18, actor.getDirection(), true);
                     break;

                  case 516:
                     setActorAnimation(actor, 19, actor.getDirection(), true);
                     break;

                  case 517:
                     setStick(1, 5);
                     setUnitFlags(false);
                     setActorAnimation(actor, 31, actor.getDirection(), true);
                     break;

                  case 518:
                     // With altPlayerOn, this state gives no horizontal push, and vx keeps its
                     // previous value.
                     if (!altPlayerOn) {
                        actor.vx = (actor.getDirection() & 2) != 0 ? 5 : -5;
                     }
                     setStick(2, 5);
                     setUnitFlags(false);
                     setActorAnimation(actor, 32, actor.getDirection(), true);
                     break;

                  case 520:
                     resetSprite(actor);
                     setUnitFlags(true);
                     setActorAnimation(actor, 35, actor.getDirection(), true);
                     break;

                  case 521:
                     resetSprite(actor);
                     setUnitFlags(true);
                     setActorAnimation(actor, 35, actor.getDirection(), true);
                     break;

                  case 529:
                     // These reset hero fields, not fields of the actor passed in, so any actor of
                     // type 0 or 27 entering 529 or 530 clears the hero's counters.
                     hero.hitCount = 0;
                     attackPhase = 0;
                     actor.vz = -12;
                     actor.gravity = 4;
                     // The jump always goes toward the facing side, e.g. facing 6 gives +10. If
                     // the cells swept by that step are blocked, vx becomes 0 but the upward vz
                     // -12 remains.
                     actor.vx = (actor.getDirection() & 2) != 0 ? 10 : -10;
                     if (isBlocked(findFreeCell(actor.x, actor.x + actor.vx, actor.y, actor.y + actor.vy))) actor.vx = 0;
                     setActorAnimation(actor, 4, actor.getDirection(), true);
                     break;

                  case 530:
                     hero.hitCount = 0;
                     attackPhase = 0;
                     setActorAnimation(actor, 11, actor.getDirection(), true);
                     break;

                  case 531:
                     setActorAnimation(actor, 13, actor.getDirection(), true);
                     break;

                  case 532:
                     setActorAnimation(actor, 14, actor.getDirection(), true);
                     break;

                  case 546:
                     actor.vx = (actor.getDirection() & 2) != 0 ? 10 : -10;
                     actor.vz = 0;
                     setActorAnimation(actor, 33, actor.getDirection(), true);
                     break;

                  case 551:
                     actor.vx = (actor.getDirection() & 2) != 0 ? 5 : -5;
                     actor.vz = 0;
                     setActorAnimation(actor, 36, actor.getDirection(), true);
                     break;

                  case 768:
                  case 769:
                     // The actor turns to face the attacker: an attacker facing with bit 2 set
                     // makes the actor face 1, and any other attacker makes it face 2.
                     if ((other.getDirection() & 2) != 0) actor.setDirection(1);
                     else actor.setDirection(2);
                     // When applyDamage returns true, collision, placement and the hit animation
                     // are all skipped.
                     if (!applyDamage(actor, other)) {
                        resolveCollision(other, actor);
                        if (other.type != 6 && (other.type == 2 || other.type == 3)) {
                           placeUnit(actor, true);
                        } else {
                           placeUnit(actor, true);
                        }
                        setActorAnimation(actor, 22, actor.getDirection(), true);
                     }
                     break;

                  case 770:
                  case 771:
                     // The attacker's facing is copied and then flipped, while vx keeps the
                     // attacker's sign. Against an attacker facing 2, the actor faces 1 but moves
                     // at +8, so it flies away while facing back toward the attacker. An actor
                     // whose direction has neither bit 1 nor bit 2 keeps its old vx.
                     actor.setDirection(other.getDirection());
                     actor.vy = 0;
                     actor.gravity = 3;
                     actor.vz = -13;
                     if ((actor.getDirection() & 2) != 0) {
                        actor.setDirection(1);
                        actor.vx = 8;
                     } else if ((actor.getDirection() & 1) != 0) {
                        actor.setDirection(2);
                        actor.vx = -8;
                     }
                     if (!applyDamage(actor, other)) {
                        // A blocked path or blocked current tile cancels only the horizontal push.
                        // The vertical launch (vz -13, gravity 3) still happens.
                        if (isBlocked(findFreeCell(actor.x, actor.x + actor.vx, actor.y, actor.y + actor.vy)) || isBlocked(getTerrainAt(actor.x, actor.y))) {
                           actor.vx = 0;
                        }
                        setActorAnimation(actor, 24, actor.getDirection(), true);
                        if (other.type == 3 || other.type == 2) {
                           placeUnit(actor, true);
                        } else {
                           placeUnit(actor, true);
                        }
                     }
                     break;

                  case 772:
                     actor.gravity = 3;
                     actor.vz = -6;
                     // This keeps only the sign of the current vx. A zero or negative vx becomes
                     // -4, and a positive one becomes 4.
                     if (actor.vx > 0) actor.vx = 4;
                     else actor.vx = -4;
                     if (isBlocked(findFreeCell(actor.x, actor.x + actor.vx, actor.y, actor.y + actor.vy)) || isBlocked(getTerrainAt(actor.x, actor.y))) {
                        actor.vx = 0;
                     }
                     setActorAnimation(actor, 25, actor.getDirection(), true);
                     break;

                  case 773:
                     actor.setDirection(other.getDirection());
                     actor.vy = 0;
                     actor.gravity = 4;
                     // y is snapped from the tile rectangle before the launch. This launch is
                     // stronger than 770/771: vz -15 with gravity 4, against -13 with gravity 3.
                     actor.y = getTileRect(actor.x, 15)[1];
                     actor.vz = -15;
                     if ((actor.getDirection() & 2) != 0) {
                        actor.setDirection(1);
                        actor.vx = 8;
                     } else if ((actor.getDirection() & 1) != 0) {
                        actor.setDirection(2);
                        actor.vx = -8;
                     }
                     setActorAnimation(actor, 24, actor.getDirection(), true);
                     if (other.type == 3 || other.type == 2) {
                        placeUnit(actor, true);
                     } else {
                        placeUnit(actor, true);
                     }
                     break;

                  case 1024:
                     setActorAnimation(actor, 28, actor.getDirection(), true);
                     break;

                  case 1280:
                     setActorAnimation(actor, 12, actor.getDirection(), true);
                     break;

                  case 2048:
                     setActorAnimation(actor, 27, actor.getDirection(), true);
                     break;

                  case 2816:
                     // Respawn: one life is spent, hp is refilled to maxHp, and the actor is put
                     // at cameraY2 height. cooldownTicks 50 and actionPending are set before the
                     // state chain into 258.
                     cooldownTicks = 50;
                     actionPending = true;
                     actor.lives--;
                     actor.hp = actor.maxHp;
                     actor.z = cameraY2 + 0;
                     // This nested call is allowed because the state is 2816 at this point, not
                     // 258. It sets gravity 3 and animation 8, and leaves state 258 with prevState
                     // 2816. vx is cleared only after it returns, so any horizontal speed left
                     // from before the respawn is dropped.
                     updateState(actor, null, (short) 258);
                     actor.vx = 0;
                     break;

                  case 3840:
                     setActorAnimation(actor, 29, actor.getDirection(), true);
                     break;
               }
               break;

            case 1:
               applyAction(actor, other, action);
               break;

            case 2:
               switch (action) {
                  case 0:
                     actor.vx = 0;
                     actor.gravity = 0;
                     actor.vz = 0;
                     actor.vy = 0;
                     // This collapses a diagonal facing to pure left or right: 10 becomes 2, 9
                     // becomes 1, and 4 or 8 (no horizontal bit) become 1.
                     if ((actor.getDirection() & 2) != 0) actor.setDirection(2);
                     else actor.setDirection(1);
                     setActorAnimation(actor, 0, actor.getDirection(), true);
                     break;

                  case 1:
                     // Only the eight compass values are mapped, at speed 4 horizontally and 2
                     // vertically, e.g. 6 gives (4, -2). Values like 0 or 3 leave the speed
                     // unchanged.
                     switch (actor.getDirection()) {
                        case 1:
                           setActorSpeed(actor, -4, 0, 0, 0);
                           break;
                        case 2:
                           setActorSpeed(actor, 4, 0, 0, 0);
                           break;
                        case 4:
                           setActorSpeed(actor, 0, -2, 0, 0);
                           break;
                        case 5:
                           setActorSpeed(actor, -4, -2, 0, 0);
                           break;
                        case 6:
                           setActorSpeed(actor, 4, -2, 0, 0);
                           break;
                        case 8:
                           setActorSpeed(actor, 0, 2, 0, 0);
                           break;
                        case 9:
                           setActorSpeed(actor, -4, 2, 0, 0);
                           break;
                        case 10:
                           setActorSpeed(actor, 4, 2, 0, 0);
                           break;
                     }
                     setActorAnimation(actor, 1, actor.getDirection(), false);
                     break;

                  case 2:
                     // Unlike the hero's dash, this uses bit tests, so diagonals get both
                     // components: 6 gives vx 6 and vy -3. An axis with no bit set keeps its
                     // previous speed.
                     if ((actor.getDirection() & 2) != 0) actor.vx = 6;
                     else if ((actor.getDirection() & 1) != 0) actor.vx = -6;

                     if ((actor.getDirection() & 4) != 0) actor.vy = -3;
                     else if ((actor.getDirection() & 8) != 0) actor.vy = 3;

                     setActorAnimation(actor, 1, actor.getDirection(), false);
                     break;

                  case 4:
                  case 5:
                     if (actor.targetX > actor.x) {
                        actor.setDirection(2);
                        actor.vx = 4;
                     } else {
                        actor.setDirection(1);
                        actor.vx = -4;
                     }
                     if (actor.targetY > actor.y) {
                        actor.setDirection(actor.getDirection() | 8);
                        actor.vy = 2;
                     } else {
                        actor.setDirection(actor.getDirection() | 4);
                        actor.vy = -2;
                     }
                     // As in the hero branch, state 5 doubles only vx. The animation is the same
                     // either way.
                     if (actor.state == 5) {
                        actor.vx <<= 1;
                        setActorAnimation(actor, 1, actor.getDirection(), true);
                     } else {
                        setActorAnimation(actor, 1, actor.getDirection(), true);
                     }
                     break;

                  case 6:
                     setActorAnimation(actor, 1, actor.getDirection(), true);
                     break;

                  case 16:
                     if (!applyDamage(actor, other)) {
                        setActorAnimation(actor, 14, actor.getDirection(), true);
                        placeUnit(actor, true);
                     }
                     break;

                  case 512:
                     break;

                  case 517:
                     setActorAnimation(actor, 15, actor.getDirection(), true);
                     break;

                  case 533: {
                     // The walk target comes from tile (38, 8), and the actor heads left at 8. The
                     // other enemy types use 12 for the same action.
                     int[] start = getTileRect(38, 8);
                     actor.targetX = start[0];
                     actor.targetY = start[1];
                     actor.vx = -8;
                     actor.setDirection(1);
                     setActorAnimation(actor, 2, actor.getDirection(), true);
                     break;
                  }

                  case 545:
                     setActorAnimation(actor, 16, actor.getDirection(), true);
                     break;

                  case 768:
                     // Only a type-0 attacker facing with bit 2 set turns this actor to 1. Every
                     // other attacker, including type 27, leaves it facing 2.
                     if (other.type == 0 && (other.getDirection() & 2) != 0) actor.setDirection(1);
                     else actor.setDirection(2);
                     if (!applyDamage(actor, other)) {
                        resolveCollision(other, actor);
                        setActorAnimation(actor, 4, actor.getDirection(), true);
                        placeUnit(actor, false);
                     }
                     break;

                  case 769:
                     if (other.type == 0 && (other.getDirection() & 2) != 0) actor.setDirection(1);
                     else actor.setDirection(2);
                     if (!applyDamage(actor, other)) {
                        resolveCollision(other, actor);
                        updateActorPhysics(actor);
                        setActorAnimation(actor, 3, actor.getDirection(), true);
                        placeUnit(actor, true);
                     }
                     break;

                  case 770:
                  case 771:
                     // With no attacker, the direction is bitwise inverted and then tested bit by
                     // bit. If the direction was 2, the inverted value has bit 1 set and bit 2
                     // clear, so the actor keeps facing 2 and gets vx -8. If it was 1, the actor
                     // keeps facing 1 and gets vx 8. Either way it is thrown backward.
                     if (other != null) {
                        actor.setDirection(other.getDirection());
                        // A true result from applyDamage leaves through break before any launch
                        // speed is set, so the actor gets no knockback. When other is null, no
                        // damage is applied at all.
                        if (applyDamage(actor, other)) {
                           break;
                        }
                        placeUnit(actor, false);
                     } else {
                        actor.setDirection(~actor.getDirection());
                     }
                     actor.vy = 0;
                     actor.gravity = 3;
                     actor.vz = -13;
                     if ((actor.getDirection() & 2) != 0) {
                        actor.setDirection(1);
                        actor.vx = 8;
                     } else if ((actor.getDirection() & 1) != 0) {
                        actor.setDirection(2);
                        actor.vx = -8;
                     }
                     if (isBlocked(findFreeCell(actor.x, actor.x + actor.vx, actor.y, actor.y + actor.vy)) || isBlocked(getTerrainAt(actor.x, actor.y))) {
                        actor.vx = 0;
                     }

                     // 770 and 771 differ only in the animation chosen.
                     if (action == 771) {
                        setActorAnimation(actor, 6, actor.getDirection(), true);
                     } else {
                        setActorAnimation(actor, 5, actor.getDirection(), true);
                     }
                     break;

                  case 772:
                     actor.gravity = 3;
                     actor.vz = -6;
                     if (actor.vx > 0) actor.vx = 4;
                     else actor.vx = -4;
                     if (isBlocked(findFreeCell(actor.x, actor.x + actor.vx, actor.y, actor.y + actor.vy))) {
                        actor.vx = 0;
                     }
                     setActorAnimation(actor, 11, actor.getDirection(), true);
                     break;

                  case 1536:
                     actor.vx = 0;
                     actor.vy = 0;
                     // The held actor is put beside the hero, shifted by half its own width toward
                     // the hero's facing side, and turned back toward the hero. With width 40 and
                     // the hero facing 2, x is hero.x + 20.
                     actor.z = hero.z - 6;
                     actor.y = hero.y;
                     if ((hero.getDirection() & 2) != 0) {
                        actor.setDirection(1);
                        actor.x = hero.x + (actor.width >> 1);
                     } else {
                        actor.setDirection(2);
                        actor.x = hero.x - (actor.width >> 1);
                     }
                     setActorAnimation(actor, 7, actor.getDirection(), true);
                     break;

                  case 1537:
                     // The release direction follows the hero's facing, not the actor's own. x
                     // snaps to hero.x, and z is reduced by 12 before the path check.
                     if ((hero.getDirection() & 2) != 0) {
                        actor.setDirection(2);
                        actor.vx = 4;
                     } else {
                        actor.setDirection(1);
                        actor.vx = -4;
                     }
                     actor.x = hero.x;
                     actor.z -= 12;
                     if (isBlocked(findFreeCell(actor.x, actor.x + actor.vx, actor.y, actor.y + actor.vy))) {
                        actor.vx = 0;
                     }
                     setActorAnimation(actor, 9, actor.getDirection(), true);
                     break;

                  case 1538:
                     actor.gravity = 6;
                     actor.vz = -10;
                     // The throw speed also follows the hero's facing. A true return from
                     // applyDamage only skips the animation; the launch speed is already set.
                     if ((hero.getDirection() & 2) != 0) actor.vx = 14;
                     else actor.vx = -14;

                     if (!applyDamage(actor, other)) {
                        setActorAnimation(actor, 10, actor.getDirection(), true);
                     }
                     break;

                  case 1539:
                     setStick(5, 1);
                     actor.gravity = 3;
                     actor.vz = -6;
                     if ((actor.getDirection() & 2) != 0) actor.vx = 4;
                     else actor.vx = -4;
                     if (isBlocked(findFreeCell(actor.x, actor.x + actor.vx, actor.y, actor.y + actor.vy))) {
                        actor.vx = 0;
                     }
                     setActorAnimation(actor, 11, actor.getDirection(), true);
                     break;

                  case 1542:
                     setActorAnimation(actor, 8, actor.getDirection(), true);
                     placeUnit(actor, false);
                     // Damage is applied only while phase is below 3, and its result is ignored.
                     // The animation and placement happen regardless.
                     if (phase < 3) {
                        applyDamage(actor, other);
                     }
                     break;

                  case 1792:
                     setActorAnimation(actor, 11, actor.getDirection(), true);
                     break;

                  case 2048:
                     setActorAnimation(actor, 12, actor.getDirection(), true);
                     break;

                  case 3840:
                     // Drops are launched in array order before the death animation. A null or
                     // empty drops array launches nothing.
                     if (actor.drops != null) {
                        for (int i = 0; i < actor.drops.length; i++) {
                           launchActor(actor, actor.drops[i]);
                        }
                     }

                     setActorAnimation(actor, 13, actor.getDirection(), true);
                     break;

                  default:
                     setActorAnimation(actor, 0, actor.getDirection(), true);
                     break;
               }
               break;

            case 3:
            case 6:
               applyStep(actor, other, action);
               break;

            case 4:
            case 5:
               applyStep(actor, other, action);
               break;

            case 8:
               applyObjectAction(actor, other, action);
               break;

            case 9:
               applyAction(actor, other, action);
               break;

            case 10:
               attackUnit(actor, other, action);
               break;

            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
               switch (action) {
                  case 0:
                     actor.vx = 0;
                     actor.gravity = 0;
                     actor.vz = 0;
                     actor.vy = 0;
                     if ((actor.getDirection() & 2) != 0) actor.setDirection(2);
                     else actor.setDirection(1);
                     setActorAnimation(actor, 0, actor.getDirection(), true);
                     break;

                  case 1:
                  case 2:
                     switch (actor.getDirection()) {
                        case 1:
                           setActorSpeed(actor, -4, 0, 0, 0);
                           break;
                        case 2:
                           setActorSpeed(actor, 4, 0, 0, 0);
                           break;
                        case 4:
                           setActorSpeed(actor, 0, -2, 0, 0);
                           break;
                        case 5:
                           setActorSpeed(actor, -4, -2, 0, 0);
                           break;
                        case 6:
                           setActorSpeed(actor, 4, -2, 0, 0);
                           break;
                        case 8:
                           setActorSpeed(actor, 0, 2, 0, 0);
                           break;
                        case 9:
                           setActorSpeed(actor, -4, 2, 0, 0);
                           break;
                        case 10:
                           setActorSpeed(actor, 4, 2, 0, 0);
                           break;
                     }
                     setActorAnimation(actor, 1, actor.getDirection(), false);
                     break;

                  case 4:
                  case 5:
                     if (actor.targetX > actor.x) {
                        actor.setDirection(2);
                        actor.vx = 4;
                     } else {
                        actor.setDirection(1);
                        actor.vx = -4;
                     }
                     if (actor.targetY > actor.y) {
                        actor.setDirection(actor.getDirection() | 8);
                        actor.vy = 2;
                     } else {
                        actor.setDirection(actor.getDirection() | 4);
                        actor.vy = -2;
                     }
                     if (actor.state == 5) {
                        actor.vx <<= 1;
                        setActorAnimation(actor, 1, actor.getDirection(), true);
                     } else {
                        setActorAnimation(actor, 1, actor.getDirection(), true);
                     }
                     break;

                  case 6:
                     setActorAnimation(actor, 1, actor.getDirection(), true);
                     break;

                  case 8:
                     setActorAnimation(actor, 26, actor.getDirection(), true);
                     break;

                  case 9:
                     setActorAnimation(actor, 27, actor.getDirection(), true);
                     break;

                  case 16:
                     if (!applyDamage(actor, other)) {
                        setActorAnimation(actor, 14, actor.getDirection(), true);
                        placeUnit(actor, true);
                     }
                     break;

                  case 18:
                     setActorAnimation(actor, 31, actor.getDirection(), true);
                     break;

                  case 19:
                     setActorAnimation(actor, 30, actor.getDirection(), true);
                     break;

                  case 512:
                     setActorAnimation(actor, 4, actor.getDirection(), true);
                     break;

                  case 517:
                     setActorAnimation(actor, 19, actor.getDirection(), true);
                     break;

                  case 518:
                     // Types 11, 13, 15 and 16 take animation 22, and the rest (12 and 14) take
                     // 20. Only type 13 gets a push: +10 for facing 2, 6 or 10, and -10 for any
                     // other value, including 0.
                     if (actor.type != 11 && actor.type != 13 && actor.type != 15 && actor.type != 16) {
                        setActorAnimation(actor, 20, actor.getDirection(), true);
                     } else {
                        setActorAnimation(actor, 22, actor.getDirection(), true);
                        if (actor.type == 13) {
                           if (actor.getDirection() == 2 || actor.getDirection() == 6 || actor.getDirection() == 10) {
                              actor.vx = 10;
                           } else {
                              actor.vx = -10;
                           }
                        }
                     }
                     break;

                  case 519:
                     setActorAnimation(actor, 24, actor.getDirection(), true);
                     if (actor.type == 12) {
                        if (actor.getDirection() == 2 || actor.getDirection() == 6 || actor.getDirection() == 10) {
                           actor.vx = 10;
                        } else {
                           actor.vx = -10;
                        }
                     }
                     break;

                  case 520:
                     setActorAnimation(actor, 18, actor.getDirection(), true);
                     break;

                  case 521:
                     // This list also includes 14, so only type 12 uses animation 19 here.
                     if (actor.type != 11 && actor.type != 13 && actor.type != 14 && actor.type != 15 && actor.type != 16) {
                        setActorAnimation(actor, 19, actor.getDirection(), true);
                     } else {
                        setActorAnimation(actor, 21, actor.getDirection(), true);
                     }
                     break;

                  case 528:
                     setActorAnimation(actor, 25, actor.getDirection(), true);
                     break;

                  case 531:
                     setActorAnimation(actor, 2, actor.getDirection(), true);
                     break;

                  case 533: {
                     int[] start = getTileRect(38, 8);
                     actor.targetX = start[0];
                     actor.targetY = start[1];
                     actor.vx = -12;
                     actor.setDirection(1);
                     setActorAnimation(actor, 2, actor.getDirection(), true);
                     setStick(2, 1);
                     break;
                  }

                  case 534:
                     // The direction is forced to 1 and the animation is started with a literal 1,
                     // so any earlier facing is discarded.
                     actor.setDirection(1);
                     actor.vy = 0;
                     actor.gravity = 3;
                     actor.y = getTileRect(actor.x, 15)[1];
                     actor.vz = -13;
                     actor.vx = -9;
                     setActorAnimation(actor, 1, 1, true);
                     break;

                  case 545:
                     actor.vx = 0;
                     setStick(2, 2);
                     setActorAnimation(actor, 20, actor.getDirection(), true);
                     break;

                  case 546:
                     // Types 11 and 16 lunge at ±10 by facing. Type 13 is stopped in place. Types
                     // 12, 14 and 15 keep their current speed.
                     if (actor.type == 11 || actor.type == 16) {
                        if (actor.getDirection() == 2 || actor.getDirection() == 6 || actor.getDirection() == 10) {
                           actor.vx = 10;
                        } else {
                           actor.vx = -10;
                        }
                        setActorSpeed(actor, actor.vx, 0, 0, 0);
                        setStick(2, 1);
                     } else if (actor.type == 13) {
                        actor.vz = 0;
                        actor.vx = 0;
                        setActorSpeed(actor, actor.vx, 0, 0, 0);
                     }
                     setActorAnimation(actor, 23, actor.getDirection(), true);
                     break;

                  case 768:
                     if (other.type == 0 && (other.getDirection() & 2) != 0) actor.setDirection(1);
                     else actor.setDirection(2);
                     if (!applyDamage(actor, other)) {
                        resolveCollision(other, actor);
                        setActorAnimation(actor, 7, actor.getDirection(), true);
                        placeUnit(actor, false);
                     }
                     break;

                  case 769:
                     // This action ignores other and uses hero for facing, damage and collision.
                     if ((hero.getDirection() & 2) != 0) actor.setDirection(1);
                     else actor.setDirection(2);
                     if (!applyDamage(actor, hero)) {
                        resolveCollision(hero, actor);
                        updateActorPhysics(actor);
                        setActorAnimation(actor, 6, actor.getDirection(), true);
                        placeUnit(actor, true);
                     }
                     break;

                  case 770:
                  case 771:
                     if (other != null) {
                        actor.setDirection(other.getDirection());
                        if (applyDamage(actor, other)) {
                           break;
                        }
                        placeUnit(actor, false);
                     } else {
                        actor.setDirection(~actor.getDirection());
                     }
                     actor.vy = 0;
                     actor.gravity = 3;
                     actor.vz = -13;
                     if ((actor.getDirection() & 2) != 0) {
                        actor.setDirection(1);
                        actor.vx = 8;
                     } else if ((actor.getDirection() & 1) != 0) {
                        actor.setDirection(2);
                        actor.vx = -8;
                     }
                     if (isBlocked(findFreeCell(actor.x, actor.x + actor.vx, actor.y, actor.y + actor.vy)) || isBlocked(getTerrainAt(actor.x, actor.y))) {
                        actor.vx = 0;
                     }
                     if (action == 771) {
                        setActorAnimation(actor, 9, actor.getDirection(), true);
                     } else {
                        setActorAnimation(actor, 8, actor.getDirection(), true);
                     }
                     break;

                  case 772:
                     actor.gravity = 3;
                     actor.vz = -6;
                     if (actor.vx > 0) actor.vx = 4;
                     else actor.vx = -4;
                     if (isBlocked(findFreeCell(actor.x, actor.x + actor.vx, actor.y, actor.y + actor.vy))) {
                        actor.vx = 0;
                     }
                     setActorAnimation(actor, 15, actor.getDirection(), true);
                     break;

                  case 1536:
                     actor.vx = 0;
                     actor.vy = 0;
                     actor.z = hero.z - 6;
                     actor.y = hero.y;
                     if ((hero.getDirection() & 2) != 0) {
                        actor.setDirection(1);
                        actor.x = hero.x + (actor.width >> 1);
                     } else {
                        actor.setDirection(2);
                        actor.x = hero.x - (actor.width >> 1);
                     }
                     setActorAnimation(actor, 10, actor.getDirection(), true);
                     break;

                  case 1537:
                     if ((hero.getDirection() & 2) != 0) {
                        actor.setDirection(2);
                        actor.vx = 4;
                     } else {
                        actor.setDirection(1);
                        actor.vx = -4;
                     }
                     actor.x = hero.x;
                     actor.z -= 12;
                     if (isBlocked(findFreeCell(actor.x, actor.x + actor.vx, actor.y, actor.y + actor.vy))) {
                        actor.vx = 0;
                     }
                     setActorAnimation(actor, 12, actor.getDirection(), true);
                     break;

                  case 1538:
                     actor.gravity = 6;
                     actor.vz = -10;
                     if ((hero.getDirection() & 2) != 0) actor.vx = 14;
                     else actor.vx = -14;

                     if (!applyDamage(actor, other)) {
                        setActorAnimation(actor, 13, actor.getDirection(), true);
                     }
                     break;

                  case 1539:
                     setStick(5, 1);
                     actor.gravity = 3;
                     actor.vz = -6;
                     if ((actor.getDirection() & 2) != 0) actor.vx = 4;
                     else actor.vx = -4;
                     if (isBlocked(findFreeCell(actor.x, actor.x + actor.vx, actor.y, actor.y + actor.vy))) {
                        actor.vx = 0;
                     }
                     setActorAnimation(actor, 15, actor.getDirection(), true);
                     break;

                  case 1542:
                     setActorAnimation(actor, 11, actor.getDirection(), true);
                     placeUnit(actor, false);
                     if (phase < 3) {
                        applyDamage(actor, other);
                     }
                     break;

                  case 1792:
                     setActorAnimation(actor, 15, actor.getDirection(), true);
                     break;

                  case 2048:
                     setActorAnimation(actor, 16, actor.getDirection(), true);
                     break;

                  case 3840:
                     if (actor.drops != null) {
                        for (int i = 0; i < actor.drops.length; i++) {
                           launchActor(actor, actor.drops[i]);
                        }
                     }
                     setActorAnimation(actor, 17, actor.getDirection(), true);
                     break;
               }
               break;

            case 20:
            case 24:
               switch (action) {
                  case 1:
                     setActorAnimation(actor, 1, actor.getDirection(), true);
                     placeUnit(actor, true);
                     // 20 hp is taken only while hp is positive, and the result can go below zero:
                     // 10 becomes -10.
                     if (actor.hp > 0) {
                        actor.hp -= 20;
                     }
                     break;

                  case 3840:
                     setActorAnimation(actor, 2, actor.getDirection(), true);
                     break;
               }
               break;

            case 25:
               switch (action) {
                  case 256:
                     // The y shift is applied after the speed is set and before the animation. It
                     // is always at least 32 more than the clampValue term.
                     setActorSpeed(actor, -8, 0, -clampValue(5, 8), 3);
                     actor.y += clampValue(2, 8) + 32;
                     setActorAnimation(actor, 1, actor.getDirection(), true);
                     // chain straight into the hurt state
                     updateState(actor, null, (short) 258);
                     break;

                  case 529:
                     actor.vx = 0;
                     actor.gravity = 0;
                     actor.vz = 0;
                     actor.vy = 0;
                     setActorAnimation(actor, 0, actor.getDirection(), true);
                     break;

                  case 258:
                     // The ground check happens only on entry to 258. An actor that lands later
                     // has to get 258 or 529 requested again to stop.
                     if (actor.grounded) {
                        updateState(actor, null, (short) 529);
                     }
                     break;

                  case 259:
                     setActorAnimation(actor, 2, actor.getDirection(), true);
                     break;

                  case 3840:
                     setActorAnimation(actor, 3, actor.getDirection(), true);
                     break;
               }
               break;

            case 30:
            case 31:
            case 32:
               switch (action) {
                  case 257:
                     actor.vz = -15;
                     actor.gravity = 3;
                     break;
                  case 258:
                     actor.gravity = 3;
                     break;
                  case 259:
                     actor.vx = 0;
                     actor.gravity = 0;
                     actor.vz = 0;
                     actor.vy = 0;
                     break;
                  case 1024:
                     break;
                  // Unlisted actions return before the animation is set. The state change and the
                  // stateTicks reset above still stick, so the actor carries the new state with
                  // its old animation.
                  default:
                     return;
               }
               // Every handled action for these types shows animations[1], whatever the action
               // was.
               setActorAnimation(actor, actor.animations[1], actor.getDirection(), true);
               break;

            case 48:
               // For this type the action number is used directly as the animation index for 0 to
               // 4. Other actions only change the state fields.
               switch (action) {
                  case 0:
                     setActorAnimation(actor, 0, actor.getDirection(), true);
                     break;
                  case 1:
                     setActorAnimation(actor, 1, actor.getDirection(), true);
                     break;
                  case 2:
                     setActorAnimation(actor, 2, actor.getDirection(), true);
                     break;
                  case 3:
                     setActorAnimation(actor, 3, actor.getDirection(), true);
                     break;
                  case 4:
                     setActorAnimation(actor, 4, actor.getDirection(), true);
                     break;
               }
               break;
         }
         // Every path through the loop body ends here or at an earlier return, so the while acts
         // as an if. The body runs at most once per call, and a re-trigger only happens through a
         // fresh call, such as the nested calls for 258 and 529.
         return;
      }
   }
}
