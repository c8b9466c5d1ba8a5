package ui.paging;

import javax.microedition.lcdui.Graphics;

/**
 * A black cover drawn over the screen one frame at a time, in bands that open (closing false) or
 * close (closing true). step returns true once, on the frame the cover is done, and then starts
 * over for the next call.
 */
public final class Transition {
	static final int BAND = 20;
	static int progress = 0;

	public static boolean step(Graphics g, boolean closing, int speed) {
		progress += speed + 1;
		if (progress > BAND) {
			progress = 0;
			return true;
		}
		int h = closing ? progress : BAND - progress;
		Painter.clip(g, 0, 0, UiConstants.SCREEN_WIDTH, UiConstants.SCREEN_HEIGHT);
		g.setColor(0x000000);
		for (int y = 0; y < UiConstants.SCREEN_HEIGHT; y += BAND) {
			g.fillRect(0, y, UiConstants.SCREEN_WIDTH, h);
		}
		return false;
	}
}
