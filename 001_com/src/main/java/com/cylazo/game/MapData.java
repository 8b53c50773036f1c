package com.cylazo.game;

public final class MapData {

	short[] indexes;
	short[][] map;
	byte[] flags;
	short[][] collision;
	short[][] layer1;
	short[][] layer2;
	short[][] layer3;
	short[][] layer4;

}
