package com.cylazo.game;

/**
 * Sprite state: position, animation, body and hit boxes and child actors.
 */
public final class Actor {
	public boolean frozen;

	public int posX;

	public int posY;

	public int bodyHeight;

	public int velZ;

	public boolean animFinished;

	public int comboStep;

	public int[] values = new int[4];

	public int frameIndex;

	public int animLength;

	public int speed;

	public int delay;

	public boolean looping;

	public int velX;

	public int velY;

	public int[] frameIds;

	public int[] frameDelays;

	public int[] comboDamage;

	public int scale = 1;

	public int maxHp = 1;

	public int maxAnger = 1;

	public int alpha = 1;

	public int repeat = 1;

	public int targetX;

	public int targetY;

	public int depth = 5;

	public int extra;

	public int id = -1;

	int mode;

	int hp;

	public MapData model;

	short[][] bodyBoxes;

	short[][] hitBoxes;

	public short state;

	public short prevState;

	public String label;

	public int type;

	int lastFrame = -1;

	int step = 1;

	int groupId;

	public String name;

	public int comboHits;

	public int index;

	public int lives;

	/**
	 * Field initialisers run in order, and values is a fresh zero array here, so loopFrame
	 * always starts at 0.
	 */
	public int loopFrame = values[0];

	public int groundLine;

	public int bodyWidth;

	public int anger;

	/**
	 * The constructors never call setAttributes. bodyBoxes and hitBoxes stay null until it is
	 * called with a non-null model.
	 */
	private int attributes = 2;

	public Actor owner;

	public Actor mainChild;

	public Actor altChild;

	public boolean isChild;

	public int fixedFrame = -1;

	public Actor parent;

	public boolean hidden;

	public boolean dirty;

	public boolean solid;

	public int[] rawData;

	// Vertical acceleration: added to velY on every physics step.
	public int gravity;

	// Used only by GameCanvas's per-type update code. Nothing sets grounded or flying, so both stay
	// false.
	public int main;

	public int comboQueued;

	public boolean flying;

	public boolean grounded;

	public boolean riding;

	public boolean mounted;

	public int hitTimer;

	public static boolean enabled=false;

	private Actor(int[] basicInfo) {
		this.rawData = basicInfo;
	}

	public Actor(int[] tempInfo, MapData object) {
		this(tempInfo);
		model = object;
	}

	public Actor() {

	}

	public final int getAttributes() {
		return attributes;
	}

	/**
	 * Converts a screen x into a world x. Example: value 10 with viewX 30 gives posX 40.
	 */
	public final void setPosX(int value) {
		posX = value + GameCanvas.viewX;
	}

	/**
	 * The child gets its own model. Its owner and parent are not set.
	 */
	public final void createMainChild(int[] basicInfo, MapData mapInfo) {
		mainChild = new Actor(basicInfo, mapInfo);
		mainChild.isChild = true;
	}

	/**
	 * Both bounds are inclusive. Example: posX 0 and 5 with horizontalRange 5 still collide.
	 */
	public final boolean collidesWith(Actor other, int horizontalRange, int verticalRange) {
		boolean collides = false;
		int horizontalDistance = Math.abs(other.posX - this.posX);
		int verticalDistance = Math.abs(other.posY - this.posY);
		if (verticalDistance <= verticalRange && horizontalDistance <= horizontalRange) {
			collides = true;
		}
		return collides;
	}

	public final int getSecondValue() {
		return values[1];
	}

	// Odd attribute values (facing left) select the flipped boxes, even ones the others.
	public final void setAttributes(int v) {
		this.attributes = v;
		// With a null model, the boxes keep whatever they held before.
		if (this.model != null) {
			if ((v & 1) != 0) {
				this.bodyBoxes = this.model.bodyBoxesFlipped;
				this.hitBoxes = this.model.hitBoxesFlipped;
			} else {
				this.bodyBoxes = this.model.bodyBoxes;
				this.hitBoxes = this.model.hitBoxes;
			}
		}
	}

	public final void createAltChild(int[] basicInfo, MapData mapInfo) {
		altChild = new Actor(basicInfo, mapInfo);
		altChild.isChild = true;
	}

	/**
	 * The row is values[0]. It throws if setAttributes has not loaded boxes yet.
	 */
	public final int getMainTile(int index) {
		return bodyBoxes[values[0]][index];
	}

	public final int getAltTile(int index) {
		return hitBoxes[values[0]][index];
	}

}
