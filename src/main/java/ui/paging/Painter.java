package ui.paging;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The drawing steps TextPager shares: clip, fill the screen, draw an image at its top left, and a
 * filled box with a border.
 */
public final class Painter {
	public static void clip(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public static void fillScreen(Graphics g, int color) {
		g.setClip(0, 0, UiConstants.SCREEN_WIDTH, UiConstants.SCREEN_HEIGHT);
		g.setColor(color);
		g.fillRect(0, 0, UiConstants.SCREEN_WIDTH, UiConstants.SCREEN_HEIGHT);
	}

	public static void drawImage(Graphics g, Image image, int x, int y) {
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawBox(Graphics g, int x, int y, int w, int h, int border, int fill) {
		g.setColor(fill);
		g.fillRect(x, y, w, h);
		g.setColor(border);
		g.drawRect(x, y, w - 1, h - 1);
	}
}
