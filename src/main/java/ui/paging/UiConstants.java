package ui.paging;

import javax.microedition.lcdui.Font;

/**
 * UI 常量接口。
 */
public interface UiConstants {

	boolean DISABLE_CLIP = false;
	byte DEFAULT_SPEED = 1;
	boolean SHOW_HINT = false;
	int COLOR_PRIMARY = 16416;
	int SPRITE_FLAG = 32768;
	int MAX_DEPTH = '\uffff' + 1;
	int PANEL_COLOR = 2304;
	int FRAME_COLOR = 1028;
	int BORDER_COLOR = 4112;
	int SHADOW_COLOR = 8256;

	/**
	 * Each key is a distinct bit, so keys can be OR-ed into one mask.
	 */
	int KEY_UP = 1;
	int KEY_DOWN = 2;
	int KEY_LEFT = 4;
	int KEY_RIGHT = 8;
	int KEY_FIRE = 16;
	int KEY_SOFT_LEFT = 32;
	int KEY_SOFT_RIGHT = 64;
	int KEY_MENU = 128;
	int KEY_BACK = 256;
	int KEY_SELECT = 512;
	int TILE_FLAG = 262144;
	int WALL_FLAG = 524288;

	int STATE_IDLE = 0;
	int STATE_ACTIVE = 1;
	int STATE_PAUSED = 2;
	int STATE_DONE = 3;
	int STATE_FAILED = 4;

	int MODE_ONE = 5;
	int MODE_TWO = 6;
	int MODE_THREE = 7;
	int MODE_FOUR = 8;
	int LEVEL_NINE = 9;
	int LEVEL_TEN = 10;
	int LEVEL_ELEVEN = 11;
	int LEVEL_TWELVE = 12;

	int SCREEN_MARGIN = 16;
	int SCREEN_GAP = 17;
	int SCREEN_WIDTH = 240;
	int SCREEN_HEIGHT = 320;

	/**
	 * The proportional, plain, small system font, as Game's font.
	 */
	Font FONT_MAIN = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * TextPager's line spacing and lines per page follow this font's height.
	 */
	short LINE_HEIGHT = (short) FONT_MAIN.getHeight();

	/**
	 * 处理按键。
	 *
	 * @param KeyCode 按键码
	 */
	int handleKey(int KeyCode);

	void update();

	void onEnter();

	void onExit();
}
