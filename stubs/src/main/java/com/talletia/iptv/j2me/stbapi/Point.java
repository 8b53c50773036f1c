// Stand-in for the set-top-box API: the user's points balance.
package com.talletia.iptv.j2me.stbapi;

public class Point
{
	private int point;

	public Point(int point)
	{
		this.point = point;
	}

	public int getPoint()
	{
		return this.point;
	}
}
