/*
 * Declares the full-screen Nokia canvas that holds the game's shared state as fields. It covers
 * screen size, level and tile tables, loaded images, input bit masks, flag bits, state codes and
 * text. Almost everything is static, so every part of the program reads and writes one copy. Most
 * object fields start null or zero until other code assigns them.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static fields are shared by every instance, while the non-static fields (pendingAction, the
 * cached bounds, animationFrame, frameStart, running2, idleTicks, tileRows) belong to each object
 * separately.
 */
public class Game extends FullCanvas implements Runnable
{
	private static Game instance;
	public int pendingAction=0;
	/**
	 * Starts at 240 by 320 but is not final, so the size can be reassigned at run time.
	 */
	public static int screenWidth = 240;
	public static int screenHeight = 320;  
	public static final int stateCount = 3; 
	public static int gameState = 0;
	public static int frameCounter2 = 0;
	public static int counter = 0;  
	/**
	 * Thirty rows of four ints, all zero until filled.
	 */
	public static int[][] levelTable = new int[30][4];
	public static Image[] cachedImages;
	public static boolean soundEnabled = true; // 默认开启声音  
	public static boolean drawTileLayer;
	public static int loadStep;  
	public static int eventIndex;
	public static int cameraX;
	public static int cameraY;
	public static int hitCount; 
	public static int difficulty2 = 1;
	public static Random random = new Random(); // 随机数生成器
	public static GameLevel loader;
	public static Font font;
	public static short lineHeight;
	public static Graphics graphics;
	public static Graphics backBufferGraphics;  
	public static int enemyCount2;
	public static int bulletCount2;
	public static int frameCounter;
	public static int keysReleased;
	public static int keyRepeatDelay;
	public static int lives = 1;
	public static boolean gameOver;
	private static boolean hidden;
	/**
	 * Holds one row whose inner array is null, because new byte[1][] allocates no inner array; it
	 * must be assigned before any index into it.
	 */
	public static byte[][] tileData = new byte[1][];
	public static int[] levelWidths;
	public static int[] levelHeights;
	public static int[] layerOffsets;
	public static int[] dirtyRegion = new int[2];  
	public static Image logoImage;
	public static Image backgroundImage;  
	/**
	 * Image array slots start null; code that draws from these arrays needs each slot loaded
	 * first.
	 */
	public static Image[] tileImages = new Image[3];
	public static Image heartImage; 
	public static Image[] bulletImages = new Image[4];  
	private static Image[] explosionImages = new Image[5];  
	public static int bufferWidth;
	public static int bufferHeight; 
	/**
	 * Tiles default to 16 by 16 pixels, and both sizes can change because neither is final.
	 */
	public static int tileSize2 = 16;
	public static int tileHeight = 16;
	public int cachedLeft;
	public int cachedRight;
	public int cachedTop;
	public int cachedBottom;
	public static int elseCount = 0;  
	public static boolean musicPlaying = false;  
	public int animationFrame;  
	public static boolean firstRun = true;  
	public static byte inputAction;  
	public static byte scriptIndex;  
	/**
	 * Five offsets that grow from 1 to 10.
	 */
	public static byte[] shakeOffsets = { 1, 4, 6, 8, 10 };  
	public static Image bgImage;  
	public static Image buttonImage3;  
	public static Image iconImage;  
	public static Image arrowImage2;  
	public static Image buttonImage2;  
	public static Image luandouImage;  
	public static Image hero01Image;  
	public static Image enemyImage;  
	public static Image itemImage;  
	public static Image boss2Image;  
	public static Image boss1Image; 
	public static Image boomImage;  
	public static Image boss4Image;  
	public static Image boss5Image;  
	public static Image cursorImage2;  
	public static Image hpBarImage;  
	public static Image doorImage;  
	public static Image bingciImage;  
	public static Image floorImage;  
	public static Image roofImage;  
	public static Image backgroundImage3;  
	public static Image heroImage;  
	public static Image hero2Image;  
	public static Image panelImage;  
	public static Image scoreImage;  
	public static Image timerImage;  
	public static Image pointerImage;  
	public static Image fishImage;  
	public static Image heitaoguaiImage;  
	public static Image meihuaguaiImage;  
	public static Image effectImage2;  
	public static Image penquanImage;  
	public static Image highlightImage;  
	public static Image kaijiaImage;  
	public static Image dichilunImage;  
	public static Image cloudImage;  
	public static Image cursorImage3;  
	public static Image fireImage;  
	public static Image doorImage2;  
	public static Image chestImage;  
	public static Image levelUpImage;  
	public static Image jianyuImage;  
	public static Image dotImage; 
	public static Image plateImage  ;
	public static Image backImage;
	public static Image bannerImage;
	public static Image[] iconImages = new Image[3];
	public static Image digitFont;
	public static Image bubbleImage;
	public static Image buttonImage5;  
	public static Image chooseImage;
	public static Image arrowImage;
	public static Image chooseGateImage;
	public static Image[] characterImages = new Image[3];
	public static Image cellImage;
	public static Image blockImage;
	public static Image frameImage;
	public static Image stoneImage;
	public static Image sandImage;
	public static Image buttonImage;
	public static Image fontImage;
	public static Image brickImage;
	public static Image diamondImage;  
	public static Image backdropImage;
	public static Image arrowImage3;
	public static Image ballImage;
	/**
	 * Twenty-seven values in three groups of nine, so a value sits at group*9+field; for example,
	 * group 1 field 3 is index 12, which holds 80. Each group starts with 1, 500, 500 and ends
	 * with 0, 60, and only fields 3 to 6 differ.
	 */
	public static int[] levelConfigA = { 1, 500, 500, 100, 100, 30, 16, 0, 60,
		1, 500, 500, 80, 80, 25, 7, 0, 60,
		1, 500, 500, 60, 60, 30, 8, 0, 60
};
	/**
	 * Same starting numbers as levelConfigA but a separate array literal, so writes to one never
	 * change the other.
	 */
	public static int[] backupSettings = { 1, 500, 500, 100, 100, 30, 16, 0, 60,
		1, 500, 500, 80, 80, 25, 7, 0, 60,
		1, 500, 500, 60, 60, 30, 8, 0, 60
};
	public static int selectedIndex = 0;
	public static int maxPlayers = 3;
	public static boolean netConnected;
	public static boolean quitRequested;
	public static int maxLevel = 99;
	public static int startLevel = 2;
	public static int[] cameraOffsets = {0, 0, 0};
	public static boolean canContinue = true;
	public static boolean inputLocked;  
	public static boolean active = true;
	public static DirectGraphics directGraphics;
	public static DirectGraphics directGraphics2;
	public static int keyLayout = 1;
	/**
	 * Each key mask except down and fire joins two bits, for example 16416 = 16384 + 32 and 2304 =
	 * 2048 + 256. A test with & matches either bit. No two key masks share a bit, but several
	 * share bits with the flag constants below, such as 4 in keyRightMask and 16 in keyStartMask.
	 */
	public static final int keyUpMask = 16416;
	public static final int keyDownMask = 32768;
	public static final int keyFireMask = 65536;
	public static final int keyLeftMask = 2304;
	public static final int keyRightMask = 1028;
	public static final int keyStartMask = 4112;
	public static final int keySelectMask = 8256;
	/**
	 * For names 0 to 7 the value is 1 << (7 - N), so flagBit7 is 1 and flagBit0 is 128. From
	 * flagBit8 upward the value is 1 << N, for example flagBit18 = 262144.
	 */
	public static final int flagBit7 = 1;
	public static final int flagBit6 = 2;
	public static final int flagBit5 = 4;
	public static final int flagBit4 = 8; 
	public static final int flagBit3 = 16;
	public static final int flagBit2 = 32;
	public static final int flagBit1 = 64;
	public static final int flagBit0 = 128;
	public static final int flagBit8 = 256;  
	public static final int flagBit9 = 512;
	public static final int flagBit18 = 262144;
	public static final int flagBit19 = 524288;  
	public static final int maxHealth = 100;
	/**
	 * The four state codes run 101 to 104; stateIdle is a package-private byte, while the others
	 * are public ints.
	 */
	static final byte stateIdle = 101;
	public static final int stateRun = 102;
	public static final int stateJump = 103;
	public static final int stateFall = 104;
	public static boolean cutsceneActive;
	public static String[] messages = {
		"明熙：蛮…牛…你竟然敢^…竟敢不来！！看我不^抽死你！^"
	};
	String[] labels = {"", "", "", ""};
	public static String languageSuffix = "";
	public static int textOffset;    
	/**
	 * Rows have different lengths (8, 14, 5, 8, 4, 4, 4), so any loop must use each row's own
	 * length; every row but the third starts with 39.
	 */
	private static int[][] tileGroups = {    {39, 1, 2, 3, 4, 5, 39, 36},
		{39, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 35, 36},
		{3, 19, 21, 35, 36},
		{39, 1, 2, 3, 4, 5, 35, 36},
		{39, 26, 28, 27},
		{39, 32, 34, 33},
		{39, 29, 31, 30}
	}; 
	public static int[] optionFlags;
	public static int frameLeft;   
	public static int frameTop;     
	public static int frameRight; 
	public static int frameBottom;     
	public static int clipX;  
	public static int clipY;
	public static int clipWidth;  
	/**
	 * Its length is fixed at 320 when the class loads and does not follow later changes to
	 * screenWidth or screenHeight.
	 */
	public static int[] lineBuffer = new int[320];  
	public long frameStart;
	public static int loadStep2;  
	public static int charCounter = 0;  
	public static byte gravity;
	public static boolean needsRedraw2;
	public static boolean soundEnabled2 = true;
	public static byte inputMode;   
	public static byte direction;
	public static boolean dataLoaded   = false;  
	public static int soundVolume;
	public static boolean gameOver2;   
	public static Image fontImage3;
	public static Image missionImage;
	public static Image[] avatarImages = new Image[3];
	boolean running2 = true; 
	int idleTicks;
	int tileRows;
/**
 * Plain static counters that start at zero.
 */
public static int newCount;  
public static int nextIndex;    
}
