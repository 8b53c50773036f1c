/*
 * Draws a modal message overlay: a tiled backdrop across the screen, a black box holding the
 * Information text, and a frame made from an edge image and a corner image rotated into place.
 * Images load once, in the constructor. RechargeCanvas sets Information and paints this overlay
 * above the current screen while promptShown is true.
 */
package com.talletia.iptv.j2me.stbapi.recharge;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Prompt
{
	private static String[] imagePaths = {
		"/res/bk_passwd.png",
		"/res/bk_dot.png",
		"/res/bk_line.png",
	};
	private Image[] images = null;

	public String Information = "";

	private Font font;
	private RechargeCanvas canvas;

	public Prompt(RechargeCanvas canvas)
	{
		this.canvas = canvas;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

		try
		{
			this.images = new Image[imagePaths.length];

			for (int i = 0; i < imagePaths.length; i++)
			{
				this.images[i] = Image.createImage(imagePaths[i]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void paint(Graphics g)
	{
		// Covers a grid of 21 by 17 tiles from the top-left corner.
		for (int i = 0; i < 21; i++)
		{
			for (int j = 0; j < 17; j ++)
			{
				g.drawImage(this.images[0], i * this.images[0].getHeight(), j * this.images[0].getWidth(), 0);
			}
		}

		g.setColor(0);
		// The box spans x 123 to 528 and y 202 to 283, and the frame below is laid along these
		// edges.
		g.fillRect(123, 202, 405, 81);

		g.setColor(255, 255, 255);
		// Centred horizontally and raised above the vertical centre by half a font height plus 20
		// pixels.
		g.drawString(this.Information, this.canvas.getWidth() / 2, this.canvas.getHeight() / 2 - this.font.getHeight() / 2 - 20, Graphics.TOP | Graphics.HCENTER);

		// Top and bottom border, 15 segments each. The bottom row is the same image rotated 180
		// degrees.
		for (int i = 0; i < 15; i++)
		{
			g.drawImage(this.images[2], 123 + i * this.images[2].getWidth(), 199, 0);
			g.drawRegion(this.images[2], 0, 0, this.images[2].getWidth(), this.images[2].getHeight(), Sprite.TRANS_ROT180, 123 + i * this.images[2].getWidth(), 283, Graphics.TOP | Graphics.LEFT);
		}

		// The left and right sides are three segments each, stepped by the segment width. With a
		// 27-pixel segment, three segments cover the 81-pixel height and fifteen cover the
		// 405-pixel width.
		for (int i = 0; i < 3; i++)
		{
			g.drawRegion(this.images[2], 0, 0,this.images[2].getWidth(), this.images[2].getHeight(), Sprite.TRANS_ROT270, 120, 202 + i * this.images[2].getWidth(), Graphics.TOP | Graphics.LEFT);
			g.drawRegion(this.images[2], 0, 0,this.images[2].getWidth(), this.images[2].getHeight(), Sprite.TRANS_ROT90, 123 + 15 * this.images[2].getWidth(), 202 + i * this.images[2].getWidth(), Graphics.TOP | Graphics.LEFT);
		}

		// Four corners: unrotated at top-left, and rotated 90, 270 and 180 degrees for top-right,
		// bottom-left and bottom-right.
		g.drawImage(this.images[1], 120, 199, 0);
		g.drawRegion(this.images[1], 0, 0, this.images[1].getWidth(), this.images[1].getHeight(), Sprite.TRANS_ROT90, 123 + 15 * this.images[2].getWidth(), 199, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(this.images[1], 0, 0, this.images[1].getWidth(), this.images[1].getHeight(), Sprite.TRANS_ROT270, 120, 202 + 3 * this.images[2].getWidth(), Graphics.TOP | Graphics.LEFT);
		g.drawRegion(this.images[1], 0, 0, this.images[1].getWidth(), this.images[1].getHeight(), Sprite.TRANS_ROT180, 123 + 15 * this.images[2].getWidth(), 202 + 3 * this.images[2].getWidth(), Graphics.TOP | Graphics.LEFT);
	}

	public final void releaseImages()
	{
		for (int i = 0; i < this.images.length; i++)
		{
			if (this.images[i] != null)
			{
				this.images[i] = null;
			}
		}	
	}
}
