/*
 * Holds shared UI constants (key bit masks, state and level codes, a 240 by 320 screen, the main
 * font and its line height) and the key, update, enter and exit hooks an implementer supplies.
 */
package ui.paging;

import javax.microedition.lcdui.Font;

/**
 * UI 常量接口。
 */
public interface UiConstants {

	boolean DISABLE_CLIP = false;
	byte DEFAULT_SPEED = 1;
	boolean SHOW_HINT = false;
	/**
	 * Each direction or fire mask joins its own high bit with a digit key bit, e.g. 16416 = 16384
	 * + KEY_5_MASK (32).
	 */
	int KEY_FIRE_MASK = 16416;
	int KEY_LEFT_SOFT_MASK = 32768;
	/**
	 * Evaluates to 65536, one bit above KEY_LEFT_SOFT_MASK.
	 */
	int KEY_RIGHT_SOFT_MASK = '\uffff' + 1;
	int KEY_DOWN_MASK = 2304;
	int KEY_UP_MASK = 1028;
	int KEY_LEFT_MASK = 4112;
	int KEY_RIGHT_MASK = 8256;

	int KEY_0_MASK = 1;
	int KEY_1_MASK = 2;
	int KEY_2_MASK = 4;
	int KEY_3_MASK = 8;
	int KEY_4_MASK = 16;
	int KEY_5_MASK = 32;
	int KEY_6_MASK = 64;
	int KEY_7_MASK = 128;
	int KEY_8_MASK = 256;
	int KEY_9_MASK = 512;
	int KEY_STAR_MASK = 262144;
	int KEY_POUND_MASK = 524288;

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
	 * Read once from the device font at interface initialization; page and list layouts divide
	 * heights by it.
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
