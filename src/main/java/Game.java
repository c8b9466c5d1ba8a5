/*
 * Declares the full-screen Nokia canvas that holds the game's shared state as fields. It covers
 * screen size, level and tile tables, loaded images, input bit masks, flag bits, state codes and
 * text. Almost everything is static, so every part of the program reads and writes one copy. Most
 * object fields start null or zero until other code assigns them.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import ui.paging.TextPager;
import ui.paging.Transition;

/**
 * Static fields are shared by every instance, while the non-static fields (the
 * cached bounds, animationFrame, frameStart, running2, loadPhase, fadeSquareSize) belong to each object
 * separately.
 */
public class Game extends FullCanvas implements Runnable
{
	private static Game instance;
	public static int pendingAction=0;
	/**
	 * Starts at 240 by 320 but is not final, so the size can be reassigned at run time.
	 */
	public static int screenWidth = 240;
	public static int screenHeight = 320;  
	public static final int stateCount = 3; 
	public static int gameState = 0;
	public static int frameCounter2 = 0;
	public static int spriteCount = 0;  
	/**
	 * Thirty rows of four ints, all zero until filled.
	 */
	public static int[][] spriteTable = new int[30][4];
	public static Image[] cachedImages;
	public static boolean soundEnabled = true; // 默认开启声音  
	public static boolean drawTileLayer;
	public static int loadStep;  
	public static int followSlot;
	public static int cameraX;
	public static int cameraY;
	public static int hitCount; 
	public static int titleMenuItem = 1;
	public static Random random = new Random(); // 随机数生成器
	public static GameLevel loader;
	/**
	 * The level script read by loadScript: a big-endian length, then that many bytes of 19-byte unit
	 * records that GameLevel.loadLevel takes.
	 */
	public static byte[] scriptData;
	// the player's actor slot, and the first slot after the player's own two
	public static int playerActor = 0;
	public static int firstEnemy = 2;
	// where a player who fell off the map comes back: the start of the level
	public static int spawnX;
	public static int spawnY;
	public static int tick;
	public static boolean cameraMoved;
	// set by units of the level scripts: the event marker that holds the player, and the next one
	public static boolean eventLock;
	public static int nextEvent;
	public static boolean keepState;
	public static int nextSound;
	public static int storyFlag;
	public static int actionSlot;
	public static boolean menuPending;
	public static boolean invincibleCheat;
	// the holy shield of activateSkill
	public static boolean invulnerable;
	/**
	 * The text of each dialogue scene, by scene id, in TextPager's format. No scene text ships
	 * yet: each scene holds a placeholder line that names it, with no speaker (style 13). A scene
	 * whose text ends inside a word (after a style character) runs on into the next scene; the
	 * last scene of each conversation ends with a space.
	 */
	public static String[] dialogueLines = new String[102];
	static {
		// the first scene of each conversation, as the code starts them
		String starts = ",0,1,6,26,27,28,31,36,37,38,40,42,45,46,48,49,51,52,56,57,59,60,61,66,70,76,81,86,92,99,";
		for (int i = 0; i < dialogueLines.length; i++) {
			boolean last = i + 1 == dialogueLines.length || starts.indexOf("," + (i + 1) + ",") >= 0;
			dialogueLines[i] = "\u000b\u573a\u666f" + i + (last ? " " : "");
		}
	}
	public static Font font;
	public static short lineHeight;
	public static Graphics graphics;
	public static Graphics backBufferGraphics;  
	public static int keysHeld;
	public static int keysReleased;
	public static int keyRepeatDelay;
	private static boolean hidden;
	/**
	 * Holds one row whose inner array is null, because new byte[1][] allocates no inner array; it
	 * must be assigned before any index into it.
	 */
	public static byte[][] tileData = new byte[1][];
	public static int[] levelWidths;
	public static int[] levelHeights;
	public static int[] layerOffsets;
	public static int[] sheetColumns = new int[2];  
	public static Image logoImage;
	public static Image backgroundImage;  
	/**
	 * Image array slots start null; code that draws from these arrays needs each slot loaded
	 * first.
	 */
	public static Image[] tileImages = new Image[3];
	public static Image backBufferImage; 
	public static Image[] splashImages = new Image[4];  
	private static Image[] explosionImages = new Image[5];  
	public static int bufferWidth;
	public static int bufferHeight; 
	/**
	 * Tiles default to 16 by 16 pixels, and both sizes can change because neither is final.
	 */
	public static int tileWidth = 16;
	public static int tileHeight = 16;
	public int cachedLeft;
	public int cachedRight;
	public int cachedTop;
	public int cachedBottom;
	public static int elseCount = 0;  
	public static boolean musicPlaying = false;  
	public int animationFrame;  
	public static boolean fullRedraw = true;  
	public static byte inputAction;  
	public static byte scriptIndex;  
	/**
	 * Five offsets that grow from 1 to 10.
	 */
	public static byte[] shakeOffsets = { 1, 4, 6, 8, 10 };  
	public static Image bgImage;  
	public static Image dialogBoxImage;  
	public static Image iconImage;  
	public static Image arrowImage2;  
	public static Image buttonImage2;  
	public static Image luandouImage;  
	public static Image hero01Image;  
	public static Image enemyImage;  
	public static Image xiaochoupaoImage;  
	public static Image boss2Image;  
	public static Image boss1Image; 
	public static Image boomImage;  
	public static Image boss4Image;  
	public static Image boss5Image;  
	public static Image magicHongtaoImage;  
	public static Image magicXiaochouImage;  
	public static Image doorImage;  
	public static Image bingciImage;  
	public static Image pickupImage;  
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
	public static Image shieldImage;  
	public static Image fireImage;  
	public static Image huilibiaoImage;  
	public static Image heitaoImage;  
	public static Image levelUpImage;  
	public static Image jianyuImage;  
	public static Image dotImage; 
	public static Image plateImage  ;
	public static Image backImage;
	public static Image uiPanelImage;
	public static Image[] magicImages = new Image[3];
	public static Image numImage;
	public static Image altNumImage;
	public static Image buttonImage5;  
	public static Image chooseImage;
	public static Image arrowImage;
	public static Image chooseGateImage;
	public static Image[] peopleImages = new Image[3];
	public static Image blockImage;
	public static Image uiImage;
	public static Image stoneImage;
	public static Image sandImage;
	public static Image otherImage;
	public static Image npcDifficultyImage;
	public static Image npcLevelImage;
	public static Image diamondImage;  
	public static Image npcLevelShowImage;
	public static Image insightImage;
	public static Image ballImage;
	/**
	 * Twenty-seven values in three groups of nine, so a value sits at group*9+field; for example,
	 * group 1 field 3 is index 12, which holds 80. Each group starts with 1, 500, 500 and ends
	 * with 0, 60, and only fields 3 to 6 differ.
	 */
	public static int[] heroStats = { 1, 500, 500, 100, 100, 30, 16, 0, 60,
		1, 500, 500, 80, 80, 25, 7, 0, 60,
		1, 500, 500, 60, 60, 30, 8, 0, 60
};
	/**
	 * Same starting numbers as heroStats but a separate array literal, so writes to one never
	 * change the other.
	 */
	public static int[] defaultHeroStats = { 1, 500, 500, 100, 100, 30, 16, 0, 60,
		1, 500, 500, 80, 80, 25, 7, 0, 60,
		1, 500, 500, 60, 60, 30, 8, 0, 60
};
	public static int selectedIndex = 0;
	public static int maxPlayers = 3;
	public static boolean netConnected;
	public static boolean quitRequested;
	public static int maxLevel = 99;
	public static int startLevel = 2;
	public static int[] playerStart = {0, 0, 0};
	public static boolean moreGamesEnabled = true;
	public static boolean inputLocked;  
	public static boolean active = true;
	public static DirectGraphics backBufferDirectGraphics;
	public static DirectGraphics screenDirectGraphics;
	public static int keyLayout = 1;
	/**
	 * keyToMask's masks for the keys of layout 1. Each except the two soft keys' joins two bits, for
	 * example 16416 = 16384 + 32 and 2304 = 2048 + 256. A test with & matches either bit. No two
	 * key masks share a bit, but several share bits with the number keys' masks below, such as 4
	 * in keyUpMask and 16 in keyLeftMask.
	 */
	public static final int keyFireMask = 16416;
	public static final int keyLeftSoftMask = 32768;
	public static final int keyRightSoftMask = 65536;
	public static final int keyDownMask = 2304;
	public static final int keyUpMask = 1028;
	public static final int keyLeftMask = 4112;
	public static final int keyRightMask = 8256;
	/**
	 * The number keys' masks: key N gives 1 << N, so key0Mask is 1 and key9Mask is 512; '*' and
	 * '#' give bits 18 and 19.
	 */
	public static final int key0Mask = 1;
	public static final int key1Mask = 2;
	public static final int key2Mask = 4;
	public static final int key3Mask = 8; 
	public static final int key4Mask = 16;
	public static final int key5Mask = 32;
	public static final int key6Mask = 64;
	public static final int key7Mask = 128;
	public static final int key8Mask = 256;  
	public static final int key9Mask = 512;
	public static final int keyStarMask = 262144;
	public static final int keyPoundMask = 524288;  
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
	public static String soundStatusText = "";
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
	/**
	 * Its length is fixed at 320 when the class loads and does not follow later changes to
	 * screenWidth or screenHeight.
	 */
	public static int[] lineBuffer = new int[320];  
	public long frameStart;  
	public static int levelIndex = 0;  
	public static byte pageFirstLine;
	public static boolean needsRedraw2;
	public static boolean soundOn = true;
	public static byte inputMode;   
	public static byte infoScreen;
	public static boolean sceneOpen   = false;  
	public static int soundVolume;
	public static boolean gameOver2;   
	public static Image rightDownImage;
	public static Image missionImage;
	public static Image[] avatarImages = new Image[3];
	boolean running2 = true; 
	int loadPhase;
	int fadeSquareSize;  
public static int scenePage;

	/*
	 * A full-screen Nokia canvas that also implements Runnable, so it can serve as a thread's body,
	 * and holds the whole game's state as fields: screen and view sizes, menu and cursor positions,
	 * stage, hero and player progress, key codes, images, sound settings and fixed data tables. Static
	 * fields are shared by every Game instance and keep their values as long as the class stays
	 * loaded, so score, level and experience outlive any one canvas. Instance fields start fresh with
	 * each new Game. Several tables run in parallel, with five stage entries and three hero entries
	 * that one index picks from together.
	 */
    /**
     * Holds only 0 and 1 flags, read by index. As an instance field it gets its own new array per
     * Game, so changing an entry at run time never alters another instance's table.
     */
    public int[] dialogBoxRaised = {0, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0};
    public int selectionIndex;
    public Image titleImage;
    public int menuState;
    /**
     * The static frameInterval also starts at 40, but the two are separate fields, so changing one
     * leaves the other at its old value.
     */
    public long frameDelay = 40L;
    int tickCounter;
    /**
     * Java bytes are signed, so any stored value above 127 appears negative, as -112 and -97 do
     * here. Code that needs the unsigned value must mask with 0xFF before using it.
     */
    public static byte[] sceneData = {0, 0, 12, 0, 0, 0, 0, 0, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 8, 12, 0, 0, 0, 0, 0, 8, 1,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 8, 12, 0, 0, 1, 0, 0, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 8, 12, 0, 0, 2, 0,
            0, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 8, 12, 0, 0, 3, 0, 0, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 8, 12, 0,
            0, 4, 0, 0, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 8, 12, 0, 0, 5, 0, 0, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 8,
            12, 0, 0, 6, 0, 0, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 8, 12, 0, 0, 7, 0, 0, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 1, 8, 12, 0, 0, 8, 0, 0, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 8, 12, 0, 0, 9, 0, 0, 8, 1, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 1, 8, 12, 0, 0, 10, 0, 0, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 9, 12, 0, 0, 6, 1, 0, 8, 1, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 23, 0, 12, 0, 0, 0, 0, 0, -112, 1, -97, 0, 0, 0, 0, 0, 0, 0, 50, 1, 9, 12, 0, 0, 1, 1,
            0, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 9, 12, 0, 0, 2, 1, 0, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 9, 12, 0,
            0, 3, 1, 0, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 9, 12, 0, 0, 4, 1, 0, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 9,
            12, 0, 0, 5, 1, 0, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 9, 12, 0, 0, 6, 1, 0, 8, 1, 0, 0, 0, 0, 0, 0, 0, 0,
            0};
    public int mapIndex;
    public static int stageCounter;
    /**
     * Runs parallel with stageNumbers and stageIntroTexts, which all hold five entries, so one
     * stage index from 0 to 4 selects one item from each. Only the last flag starts set.
     */
    public static int[] stageFlags = {0, 0, 0, 0, 1};
    public static int[] stageNumbers = {1, 2, 3, 4, 5};
    /**
     * Ten values that never decrease, with the last two both equal to 50.
     */
    public static int[] levelThresholds = {1, 10, 15, 20, 25, 30, 35, 40, 50, 50};
    // 各关卡简介
    public String[] stageIntroTexts = {"\u8fd9\u662f\u738b\u56fd\u8fb9\u754c\u65b9\u7247\u5c06\u519b\u7684\u9886\u5730\uff0c\u6ca1\u6709\u4eba\u53ef\u4ee5\u8f7b\u6613\u8d8a\u8fc7\u738b\u56fd\u8fb9\u5883\u2026\u2026\u2026",
            "\u738b\u5bab\u82b1\u56ed\u5df2\u88ab\u91cd\u5175\u628a\u5b88\uff0c\u505a\u4e3a\u6700\u540e\u4e00\u4e2a\u8fdb\u5165\u53e4\u5821\u7684\u5c4f\u969c\u3002\u6885\u82b1\u5c06\u519b\u8d1f\u8d23\u7ec8\u65e5\u5b88\u536b\u5728\u738b\u5bab\u82b1\u56ed\u3002",
            "\u738b\u5bab\u5185\u5df2\u5371\u673a\u91cd\u91cd\uff0c\u8fd9\u91cc\u4e0d\u518d\u662f\u738b\u5b50\u719f\u6089\u7684\u5bb6\uff0c\u800c\u53d8\u6210\u4e86\u5371\u673a\u56db\u4f0f\u7684\u9677\u9631\u2026\u2026",
            "\u56fd\u738b\u548c\u5927\u81e3\u4eec\u5546\u8bae\u91cd\u8981\u4e8b\u60c5\u7684\u5730\u65b9\u3002\u4e5f\u662f\u73b0\u5728\u6700\u5371\u9669\u7684\u5730\u65b9\uff0c\u56e0\u4e3a\u5927\u9b54\u6cd5\u5e08\u77e5\u9053\u901a\u8fc7\u4e86\u8fd9\u91cc\u5c31\u80fd\u627e\u5230\u4ed6\u3002",
            "\u8fd9\u672c\u662f\u56fd\u738b\u52a0\u5195\u7ee7\u627f\u738b\u4f4d\u7684\u5723\u5730\uff0c\u73b0\u5374\u6210\u4e86\u5927\u6cd5\u5e08\u7684\u5de2\u7a74\u3002\u8d76\u7d27\u5e72\u6b7bBOSS\u3002"};
    // 各主角简介
    public String[] heroIntroTexts = {"\u7537\u4e3b\u89d2\u4e54\u4f0a\u738b\u5b50\uff0c\u52c7\u6562\u7684\u738b\u5b50\u64c5\u957f\u5251\u672f\u3002\u5929\u6027\u5584\u826f\u7684\u4ed6\u9762\u5bf9\u90aa\u6076\u6beb\u4e0d\u754f\u60e7\u3002\u4e5f\u662f\u738b\u56fd\u7684\u552f\u4e00\u7ee7\u627f\u4eba\u3002",
            "\u5973\u4e3b\u89d2\u4e3d\u8428\u516c\u4e3b\uff0c\u738b\u5b50\u7684\u5c0f\u59b9\u3002\u4ece\u5c0f\u559c\u7231\u7bad\u672f\uff0c\u7406\u60f3\u6210\u4e3a\u4e16\u754c\u95fb\u540d\u7684\u795e\u5c04\u624b\u3002",
            "\u5973\u4e3b\u89d2\u827e\u8fbe\u516c\u4e3b\uff0c\u738b\u5b50\u7684\u59b9\u59b9\u3002\u4e0d\u5c45\u4f4f\u5728\u738b\u5bab\u4e2d\uff0c\u559c\u7231\u6cd5\u672f\uff0c\u5e38\u5e74\u7814\u7a76\u9b54\u6cd5\u3002"};
    /**
     * Static, so a hero choice survives a new Game being created. To index heroIntroTexts,
     * heroOrder or skillGrid, which each have three entries, it must stay within 0 to 2.
     */
    public static int heroIndex;;
    static boolean paused;
    public Image menuImage;
    boolean keyHeld;
    public static boolean gameFlag;
    public int frameCount;
    public boolean isActive;
    /**
     * Holds 36 bytes laid out as three runs of 12. The first run rises from 4 to 29, while the
     * second interleaves 4, 8, 12, 18, 24, 30 with 3, 5, 6, 7, 8, 9. Every value must fit the byte
     * range -128 to 127.
     */
    public byte[] levelUpTable = {4, 6, 8, 10, 12, 14, 16, 18, 20, 24, 24, 29, 4, 3, 8, 5, 12, 6, 18, 7, 24, 8, 30, 9, 2, 6, 4,
            10, 6, 14, 8, 18, 10, 24, 12, 29};
    public byte stepIndex;
    public static int globalTimer;
    /**
     * Starts as the identity order 0, 1, 2, with one slot for each entry in heroIntroTexts.
     */
    public int[] heroOrder = {0, 1, 2};
    public static int scrollOffset = 0;
    static int viewX;
    static int viewY;
    static boolean initialized = false;
    /**
     * Holds 25 entries that use only the codes 0, 1, 3, 4 and 5, and no entry holds 2.
     */
    public int[] itemTypes = {0, 0, 0, 0, 0, 3, 3, 3, 3, 1, 1, 1, 1, 4, 4, 4, 4, 1, 1, 5, 1, 0, 5, 0, 5};
    static int keyCode;
    int waitCounter = 0;
    /**
     * These six shorts are blank finals with no initializer here, so the language requires every
     * constructor to assign each one exactly once, and none can change afterward.
     */
    final short barWidth;
    final short barHeight;
    final short tileSize;
    final short frameHeight;
    final short cameraX2;
    final short cameraY2;
    public String[] helpTexts;
    public int helpPage;
    public int[] columnX;
    public int[] rowY;
    static int pageCount = 2;
    static int lastKey;
    boolean repaintNeeded;
    static Image loadingImage;
    /**
     * Copied from screenWidth and screenHeight when the class initializes. This works because
     * static initializers run in source order and the screen sizes are declared above, so the view
     * starts at 240 by 320. A later change to screenWidth does not carry over into viewWidth.
     */
    static int viewWidth = screenWidth;
    static int viewHeight = screenHeight;
    // Nokia 全屏画布的软键键值
    static final byte KEY_CENTER = -5;
    static final byte KEY_LEFT_SOFT = -6;
    static final byte KEY_RIGHT_SOFT = -7;
    /**
     * These start with the same values as KEY_LEFT_SOFT and KEY_RIGHT_SOFT but are not final, so
     * they can be reassigned while the constants stay fixed at -6 and -7.
     */
    static int leftSoftKey = -6;
    static int rightSoftKey = -7;
    public cMIDlet midlet;
    /**
     * Static and initially true, so clearing it changes the value every Game object sees at once.
     */
    public static boolean running = true;
    String[] messageLines;
    int creditsBarHeight;
    int creditsScroll;
    int creditsPhase;
    int menuTop;
    boolean exitFromGameMenu;
    public String[] mainMenuItems;
    public String[] buttonLabels;
    public int cursorPos;
    public int arrowHighlight;
    public static int avatarIndex = 0;
    public int currentSkillLevel;
    public boolean isDirty;
    public int[] upgradeCosts;
    /**
     * Holds three rows of 72 ints, one per hero slot. The rows share one length, so an index valid
     * in one row is valid in all. Most cells hold 2, and the larger numbers cluster toward the
     * middle of each row.
     */
    public static int[][] skillGrid = {{2, 2, 2, 2, 2, 2, 2, 2, 2, 43, 2, 2, 83, 63, 2, 2, 2, 43, 3, 2, 13, 83, 2, 2, 2, 3, 43,
            0, 83, 13, 2, 2, 2, 2, 70, 91, 10, 2, 2, 2, 2, 73, 33, 20, 53, 23, 2, 2, 2, 33, 73, 2, 23, 53, 2, 2, 2, 33,
            2, 2, 2, 53, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
            {2, 2, 2, 2, 2, 2, 2, 2, 2, 40, 2, 2, 80, 60, 2, 2, 2, 40, 0, 2, 10, 80, 2, 2, 2, 2, 40, 0, 80, 10, 2, 2, 2,
            2, 30, 90, 10, 2, 2, 2, 2, 70, 30, 20, 50, 20, 2, 2, 2, 30, 70, 2, 20, 50, 2, 2, 2, 30, 2, 2, 2, 50, 2, 2,
            2, 2, 2, 2, 2, 2, 2, 2},
            {2, 2, 2, 2, 2, 2, 2, 2, 2, 43, 2, 2, 73, 63, 2, 2, 2, 43, 3, 2, 13, 63, 2, 2, 2, 3, 43, 0, 63, 13, 2, 2, 2,
            2, 80, 91, 10, 2, 2, 2, 2, 83, 53, 20, 33, 23, 2, 2, 2, 53, 83, 2, 23, 33, 2, 2, 2, 53, 2, 2, 2, 30, 2, 2,
            2, 2, 2, 2, 2, 2, 2, 2}};
    public int[][] defaultSkillGrid;
    public int popupKind;
    public boolean isShooting;
    public int popupTimer;
    public String[][] skillDescriptions;
    public boolean popupOpen;
    public int pageIndex;
    public int storyScrollY;
    /**
     * Starts all zero and, being static, keeps whatever is stored in it across Game instances
     * while the class is loaded.
     */
    public static int[] bonusStats = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public boolean wantExit;
    public static boolean effectActive;
    public static int comboCount;
    public static int skillBackdropTimer;
    public static boolean musicOn = true;
    public static boolean vibrationOn = true;
    public static int saveSlot;
    public static int skillBackdropColor;
    /**
     * Has the same zero start and shared lifetime as bonusStats, but it is a separate array.
     */
    public static int[] floatingNumbers = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static boolean bossFlag;
    public boolean electrified;
    public static boolean gameLost = false;
    /**
     * Holds 51 values that rise strictly from 0 to 810000. For example, entry 1 is 132 and entry 2
     * is 440, a step of 308, and the largest value fits comfortably in an int.
     */
    public static int[] expTable = {0, 132, 440, 830, 1530, 2450, 3570, 5680, 7350, 9250, 11900, 14900, 17500, 20400, 23450,
            26750, 33700, 38600, 43780, 50300, 58350, 64640, 72500, 80750, 89430, 101300, 112350, 122500, 133070,
            144100, 162000, 174100, 186650, 204900, 220320, 236250, 256600, 275730, 295500, 315900, 339120, 365310,
            392370, 418000, 446700, 483570, 534060, 581202, 648000, 714450, 810000};
    /**
     * These static ints start at 0 by the language default, and the static booleans among them,
     * such as levelUp and boss, start false.
     */
    public static int score;
    public static int playerLevel;
    public static int playerExp;
    public static boolean levelUp;
    public static int selectedStage;
    public static boolean boss;
    public static boolean continueMode;
    public static int gameMapNo;
    public static int killCount;
    public static int screenFillColor;
    public static int bossCount;
    public int moveSpeed;
    public int attackPower;
    public int weather;
    public Image cgImage1;
    public Image cgImage2;
    public Image cgImage3;
    public String[] storyTexts;
    public static int menuLevel = 0;
    public boolean showButtons;
    public boolean isChargingMp;
    public boolean viewClear;
    public boolean dialogOpen;
    public int creditYOffset;
    public int dustDelay;
    Image logo52Image;
    Image[] frameImages;
    public int dataOffset;
    public int selectedItem;
    int[] enemyXs;
    int[] enemyYs;
    int[] bulletXs;
    int[] bulletYs;
    public static int frameInterval = 40;
    int[][] effectData;
    long lastFrameTime;
    public static int pauseIndex = 0;
    public boolean isFiring;
    /**
     * Static and null until assigned, so one player is shared by every Game instance.
     */
    static Player player;
    /**
     * Standard MIME names for a tone sequence, a MIDI file and a WAV file, so an index from 0 to 2
     * selects the format.
     */
    public static String[] mediaTypes = {"audio/x-tone-seq", "audio/midi", "audio/x-wav"};
    static String currentSound = "";
    static boolean soundLoaded;

	/*
	 * Full-screen Nokia canvas that holds the game's shared state: static image slots, menu and story
	 * text tables, numeric stat tables and an animation table, all filled in by the constructor.
	 * Constructing it records the instance, makes it the current screen of the MIDlet's display and
	 * starts a thread that runs this object. Images live in static fields, so every screen reads the
	 * same slots. The load methods fill only slots that are null and the release methods set them back
	 * to null. Loading after a release therefore reloads the files, and loading twice reads each file
	 * only once.
	 */
    /**
     * The constructor replaces this with a new three-slot array each time it runs, discarding
     * whatever the previous array held.
     */
    public static Image[] roleImages;
    /**
     * Fixed at three slots; releaseBattleImages nulls each slot but keeps the array itself.
     */
    public static Image[] effectImages = new Image[3];
    public static Image moreGamesBackImage;
    public static Image statusBarImage;
    public static Image bossImage;
    public static Image bossEffectImage;
    public static Image bulletImage;
    public static Image fourthSkillImage;
    public static Image fifthSkillImage;
    public static Image thirdSkillImage;
    public static Image secondSkillImage;
    public static Image firstSkillImage;
    public static Image explosionImage;
    public static Image mpBarImage;
    public static Image dropImage;
    public static Image tileImage;
    public static Image mapImage;
    public static Image shadowImage;
    public static Image arrowShotImage;
    public static Image boomerangImage;
    public static Image bombImage;
    public static Image iceSpikeImage;
    public static Image npcImage;
    public static Image dialogImage;
    public static Image faceImage;
    public static Image hitImage;
    public static Image deathImage;
    public static Image numberEffectImage;
    public static Image pauseImage;
    public static Image comboImage;
    /**
     * Indexed by avatarIndex in loadMagicImages, so only slots 0 to 2 exist and each is loaded on
     * its own.
     */
    /**
     * Filled by loadStageSelectImages from People0.png through People2.png, slot i from file i.
     */
    public static Image magicBackImage;
    public static Image textMenuImage;
    public Image loadingSheetImage;
    public int[] titleMenuIds;
    public int[] titleMenuIdsWithMoreGames;
    String[] introLines;
    String[] endingLines;
    int menuCursor;
    int frameTimer;
    int creditsScrollSpeed;
    public String[] pauseMenuItems;
    public String[] btn_mainMenu;
    public int[] tutorialSkillGrid;
    public boolean soundActive;
    public String[] storyPageTexts;
    public boolean showSetting;
    public boolean resetGame;
    public boolean flashValue;
    Image logoBackImage;
    int logoBaseY;
    /**
     * Read while building animationTable, so the rows hold copies of its value at construction
     * time; changing it later does not alter rows already built.
     */
    public static int defaultSpeed = 40;
    int[][] animationTable;
    long startTime;
    Image logo51Image;
    Image noteImageB;

    public Game() {
        barWidth = 100;
        barHeight = 8;
        tileSize = 20;
        frameHeight = 60;
        cameraX2 = 110;
        cameraY2 = 14;
        // Nine entries; index 0 and index 6 hold the same escaped text.
        mainMenuItems = new String[]{"\u9000\u51fa\u6e38\u620f", "\u65b0\u7684\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f",
                "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e",
                "\u9000\u51fa\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", ""};
        titleMenuIds = new int[]{1, 2, 3, 4, 5, 6};
        titleMenuIdsWithMoreGames = new int[]{1, 2, 7, 3, 4, 5, 6};
        // Seven entries, while endingLines below holds ten.
        introLines = new String[]{"\u4e3a\u4e86\u62ef\u6551\u88ab\u593a\u8d70\u7075",
                "\u9b42\u7684\u7537\u53cb\u7231\u5fb7\u534e\uff0c", "\u4e9a\u5a1c\u5c06\u6df1\u5165\u4e16\u754c\u5404",
                "\u5730\u8fdb\u884c\u5192\u9669\uff0c\u641c\u96c6", "\u65f6\u5149\u788e\u7247\uff0c\u5e0c\u671b\u53ef",
                "\u4ee5\u9006\u8f6c\u65f6\u95f4\uff0c\u627e\u56de", "\u7231\u5fb7\u534e\u7684\u7075\u9b42\u3002"};
        endingLines = new String[]{"\u5a1c\u4e9a\u6218\u80dc\u4e86\u65f6\u95f4", "\u9b54\u738b\u6551\u56de\u4e86\u7231\u5fb7",
                "\u534e\u3002\u7531\u4e8e\u65f6\u5149\u6d1e", "\u7a74\u5df2\u7ecf\u6253\u5f00\u3002\u65f6",
                "\u95f4\u7a7f\u8d8a\u5a1c\u4e9a\u4e0e\u7231", "\u5fb7\u534e\u4ece\u6b64\u4e0b\u843d\u4e0d",
                "\u660e\u3002", "", "", "   \u5168\u5267\u7ec8\u3002  "};
        menuCursor = 0;
        menuTop = 0;
        frameTimer = 0;
        // Starts at 1, not 0.
        creditsScrollSpeed = 1;
        // Five entries; btn_mainMenu below holds the same strings minus index 2, so the two
        // arrays' indexes line up only for the first two items.
        pauseMenuItems = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u8fd4\u56de\u4e3b\u83dc\u5355", "\u8bbe\u7f6e", "\u5e2e\u52a9",
                "\u9000\u51fa\u6e38\u620f"};
        btn_mainMenu = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u8fd4\u56de\u4e3b\u83dc\u5355", "\u5e2e\u52a9",
                "\u9000\u51fa\u6e38\u620f"};
        // Seventy-two entries; each of the three defaultSkillGrid rows below also holds seventy-two, so
        // one index is valid in all four arrays.
        tutorialSkillGrid = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 41, 2, 2, 81, 61, 2, 2, 2, 41, 1, 2, 11, 81, 2, 2, 2, 1, 41, 1, 81,
                11, 2, 2, 2, 2, 71, 91, 11, 2, 2, 2, 2, 71, 31, 21, 51, 21, 2, 2, 2, 31, 71, 2, 21, 51, 2, 2, 2, 31, 2,
                2, 2, 51, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        defaultSkillGrid = new int[][]{{2, 2, 2, 2, 2, 2, 2, 2, 2, 43, 2, 2, 83, 63, 2, 2, 2, 43, 3, 2, 13, 83, 2, 2, 2, 3, 43, 0, 83,
                13, 2, 2, 2, 2, 70, 91, 10, 2, 2, 2, 2, 73, 33, 20, 53, 23, 2, 2, 2, 33, 73, 2, 23, 53, 2, 2, 2, 33, 2,
                2, 2, 53, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
                {2, 2, 2, 2, 2, 2, 2, 2, 2, 40, 2, 2, 80, 60, 2, 2, 2, 40, 0, 2, 10, 80, 2, 2, 2, 2, 40, 0, 80, 10, 2,
                2, 2, 2, 30, 90, 10, 2, 2, 2, 2, 70, 30, 20, 50, 20, 2, 2, 2, 30, 70, 2, 20, 50, 2, 2, 2, 30, 2, 2, 2,
                50, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
                {2, 2, 2, 2, 2, 2, 2, 2, 2, 43, 2, 2, 73, 63, 2, 2, 2, 43, 3, 2, 13, 63, 2, 2, 2, 3, 43, 0, 63, 13, 2,
                2, 2, 2, 80, 91, 10, 2, 2, 2, 2, 83, 53, 20, 33, 23, 2, 2, 2, 53, 83, 2, 23, 33, 2, 2, 2, 53, 2, 2, 2,
                30, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}};
        cursorPos = 35;
        // Three rows of ten strings each; the rows share most entries, so any column index 0 to 9
        // is valid in every row.
        skillDescriptions = new String[][]{{"\u751f\u547d\u624b\u518c\uff08\u53ef\u589e\u52a0\u8840\u69fd\uff09",
                "\u9b54\u6cd5\u624b\u518c\uff08\u53ef\u589e\u52a0\u9b54\u6cd5\u69fd\uff09",
                "\u653b\u5f3a\uff08\u53ef\u63d0\u9ad8\u4e00\u5b9a\u7684\u653b\u51fb\u529b\uff09",
                "\u6295\u63b7\u56de\u529b\u6807\uff08\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u6295\u63b7\u8ddd\u79bb\u8d8a\u8fdc\uff09",
                "\u5f13\u7bad\u672f\uff08\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u5f13\u7bad\u7684\u6570\u91cf\u8d8a\u591a\uff09",
                "\u9ed1\u6843\u70b8\u5f39\uff08\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u70b8\u5f39\u7684\u6570\u91cf\u8d8a\u591a\uff09",
                "\u5723\u7075\u76fe\uff08\u53ef\u62b5\u6d88\u654c\u4eba\u4e00\u6b21\u653b\u51fb\u4f24\u5bb3\uff09",
                "\u62a4\u7532\u9632\u62a4\uff08\u589e\u52a0\u9632\u5fa1\u7387\uff09",
                "\u683c\u6321\u8eb2\u95ea\uff08\u6709\u4e00\u5b9aMISS\u51e0\u7387\uff09",
                "\u589e\u52a0\u57fa\u672c\u5c5e\u60275\u70b9\u3002"},
                {"\u751f\u547d\u624b\u518c\uff08\u53ef\u589e\u52a0\u8840\u69fd\uff09",
                "\u9b54\u6cd5\u624b\u518c\uff08\u53ef\u589e\u52a0\u9b54\u6cd5\u69fd\uff09",
                "\u653b\u5f3a\uff08\u53ef\u63d0\u9ad8\u4e00\u5b9a\u7684\u653b\u51fb\u529b\uff09",
                "\u6295\u63b7\u56de\u529b\u6807\uff08\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u6295\u63b7\u8ddd\u79bb\u8d8a\u8fdc\uff09",
                "\u5f13\u7bad\u96e8\uff08\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u5f13\u7bad\u7684\u6570\u91cf\u8d8a\u591a\uff09",
                "\u9ed1\u6843\u70b8\u5f39\uff08\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u70b8\u5f39\u7684\u6570\u91cf\u8d8a\u591a\uff09",
                "\u5723\u7075\u76fe\uff08\u53ef\u62b5\u6d88\u654c\u4eba\u4e00\u6b21\u653b\u51fb\u4f24\u5bb3\uff09",
                "\u62a4\u7532\u9632\u62a4\uff08\u589e\u52a0\u9632\u5fa1\u7387\uff09",
                "\u683c\u6321\u8eb2\u95ea\uff08\u6709\u4e00\u5b9aMISS\u51e0\u7387\uff09",
                "\u589e\u52a0\u57fa\u672c\u5c5e\u60275\u70b9\u3002"},
                {"\u751f\u547d\u624b\u518c\uff08\u53ef\u589e\u52a0\u8840\u69fd\uff09",
                "\u9b54\u6cd5\u624b\u518c\uff08\u53ef\u589e\u52a0\u9b54\u6cd5\u69fd\uff09",
                "\u9b54\u653b\u5f3a\u5316\uff08\u53ef\u63d0\u9ad8\u4e00\u5b9a\u7684\u653b\u51fb\u529b\uff09",
                "\u5f13\u7bad\u672f\uff08\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u5f13\u7bad\u6570\u91cf\u8d8a\u591a\uff09",
                "\u51b0\u523a\uff08\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u51b0\u523a\u7684\u6570\u91cf\u8d8a\u591a\uff09",
                "\u9ed1\u6843\u70b8\u5f39\uff08\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u70b8\u5f39\u7684\u6570\u91cf\u8d8a\u591a\uff09",
                "\u5723\u7075\u76fe\uff08\u53ef\u62b5\u6d88\u654c\u4eba\u4e00\u6b21\u653b\u51fb\u4f24\u5bb3\uff09",
                "\u590d\u6d3b\u672f\uff08\u514d\u8d39\u590d\u6d3b\u4e00\u6b21\uff09",
                "\u6cd5\u672f\u8eb2\u907f\uff08\u63d0\u9ad8MISS\u51e0\u7387\uff09",
                "\u589e\u52a0\u57fa\u672c\u5c5e\u60275\u70b9\u3002"}};
        hasMusic = true;
        // Three long strings, each kept on a single entry.
        storyPageTexts = new String[]{"\u6251\u514b\u738b\u56fd\u7684\u5927\u9b54\u6cd5\u5e08\u5c0f\u4e11\u4e00\u76f4\u5bf9\u81ea\u5df1\u5730\u4f4d\u5341\u5206\u4e0d\u723d,\u81ea\u5df1\u62e5\u6709\u5f3a\u5927\u7684\u9b54\u6cd5,\u51ed\u4ec0\u4e48\u4e0d\u80fd\u505a\u56fd\u738b\uff1f\u96be\u9053\u53ea\u914d\u7ed9\u56fd\u738bK\u738b\u540eQ\u8868\u6f14\u8282\u76ee\u4e48\uff1f",
                "\u5728\u8fd9\u6837\u65e5\u6e10\u5f3a\u5927\u610f\u5ff5\u4e0b\u3002\u90aa\u6076\u7684\u9b54\u6cd5\u7b3c\u7f69\u4e86\u6251\u514b\u738b\u56fd\u7684\u5929\u7a7a...\u738b\u56fd\u541b\u4e3b\u548c\u81e3\u6c11\u7684\u5b89\u9038\u751f\u6d3b\u6d88\u5931\u4e86\u3002\u6251\u514b\u81e3\u6c11\u88ab\u9b54\u6cd5\u5e08\u7684\u9ed1\u6697\u9b54\u6cd5\u6240\u63a7\u5236\uff0c\u4e27\u5931\u4e86\u610f\u8bc6\u62e5\u62a4\u5c0f\u4e11\u505a\u4e86\u56fd\u738b.",
                "\u800c\u4ed6\u4eec\u66fe\u7ecf\u5584\u826f\u7684\u56fd\u738b\u548c\u738b\u540e\u88ab\u5927\u9b54\u6cd5\u5e08\u5c0f\u4e11\u5173\u5230\u4e86\u9634\u6697\u7684\u5730\u7262\u2026\u2026\u4e8e\u662f\u6211\u4eec\u7684J\u738b\u5b50\uff0c\u6211\u4eec\u53ef\u7231\u7684\u4e3b\u4eba\u516c\u5f00\u59cb\u4e86\u4ed6\u62ef\u6551\u7236\u6bcd\uff0c\u6062\u590d\u5730\u4f4d\u7684\u8363\u8a89\u4e4b\u6218\u3002\u76ee\u6807\uff1a\u89e3\u8131\u4e27\u5931\u610f\u8bc6\u7684\u6251\u514b\u81e3\u6c11\u4eec\uff0c\u6253\u8d25\u5185\u5fc3\u548c\u5916\u8868\u4e00\u6837\u4e11\u964b\u5374\u5b9e\u529b\u5f3a\u5927\u7684\u654c\u4eba\u5927\u9b54\u6cd5\u5e08\uff01"};
        sequencePlaying = true;
        showingLogo = true;
        askingSound = true;
        logoBackImage = null;
        columnX = new int[]{48, 120, 190};
        // enemyYs and bulletYs must be assigned before animationTable, whose rows read their
        // elements. Moving these lines after it would throw a NullPointerException during
        // construction.
        enemyYs = new int[]{16, 14, 5, 1, -3, -2, 2};
        bulletXs = new int[]{16, 12, 2, -8, -12};
        bulletYs = new int[]{18, 15, -2, 0};
        logoBaseY = 72;
        // Each row copies values, not references. For example, row 1 becomes {2, 5, 0, 5, 1, 5,
        // 40} from enemyYs[2] = 5 and defaultSpeed = 40. Most of the thirty-four rows have seven
        // entries, but rows 3 and 10 carry an eighth, so code reading index 7 has to check the row
        // length first. The first row ends in 500 and the last in 1000 instead of defaultSpeed.
        animationTable = new int[][]{{2, enemyYs[6], 0, enemyYs[6], 1, enemyYs[6], 500},
                {2, enemyYs[2], 0, enemyYs[2], 1, enemyYs[2], defaultSpeed},
                {2, enemyYs[1], 0, enemyYs[1], 1, enemyYs[1], defaultSpeed},
                {2, enemyYs[0], 0, enemyYs[0], 1, enemyYs[0], defaultSpeed, 2},
                {-1, bulletYs[0], -1, bulletYs[0], -1, bulletYs[0], defaultSpeed},
                {-1, bulletYs[0], 5, bulletYs[0], -1, bulletYs[0], defaultSpeed},
                {-1, bulletYs[0], 5, bulletYs[1], -1, bulletYs[0], defaultSpeed},
                {-1, bulletYs[0], 5, bulletYs[2], -1, bulletYs[0], defaultSpeed},
                {-1, bulletYs[0], 5, bulletYs[3], -1, bulletYs[0], defaultSpeed},
                {-1, bulletYs[0], 5, bulletYs[0], -1, bulletYs[0], defaultSpeed},
                {-1, bulletYs[0], 5, bulletYs[1], 5, bulletYs[0], defaultSpeed, 1},
                {-1, bulletYs[0], 5, bulletYs[2], 5, bulletYs[1], defaultSpeed},
                {5, bulletYs[0], 5, bulletYs[3], 5, bulletYs[2], defaultSpeed},
                {5, bulletYs[1], 5, bulletYs[0], 5, bulletYs[3], defaultSpeed},
                {5, bulletYs[2], 5, bulletYs[1], 5, bulletYs[0], defaultSpeed},
                {5, bulletYs[3], 5, bulletYs[2], 5, bulletYs[1], defaultSpeed},
                {5, bulletYs[0], 5, bulletYs[3], 5, bulletYs[2], defaultSpeed},
                {5, bulletYs[1], 5, bulletYs[0], 5, bulletYs[3], defaultSpeed},
                {5, bulletYs[2], 2, enemyYs[0], 5, bulletYs[0], defaultSpeed},
                {5, bulletYs[3], 2, enemyYs[1], 5, bulletYs[1], defaultSpeed},
                {5, bulletYs[0], 2, enemyYs[2], 5, bulletYs[2], defaultSpeed},
                {5, bulletYs[1], 2, enemyYs[3], 5, bulletYs[3], defaultSpeed},
                {5, bulletYs[2], 2, enemyYs[4], 5, bulletYs[0], defaultSpeed},
                {5, bulletYs[3], 2, enemyYs[5], 5, bulletYs[1], defaultSpeed},
                {3, enemyYs[0], 2, enemyYs[6], 5, bulletYs[2], defaultSpeed},
                {3, enemyYs[1], 2, enemyYs[6], 5, bulletYs[3], defaultSpeed},
                {3, enemyYs[2], 2, enemyYs[6], 5, bulletYs[0], defaultSpeed},
                {3, enemyYs[3], 2, enemyYs[6], 5, bulletYs[1], defaultSpeed},
                {3, enemyYs[4], 2, enemyYs[6], 5, bulletYs[2], defaultSpeed},
                {3, enemyYs[5], 2, enemyYs[6], 5, bulletYs[3], defaultSpeed},
                {4, enemyYs[0], 2, enemyYs[6], 3, enemyYs[6], defaultSpeed},
                {4, enemyYs[1], 2, enemyYs[6], 3, enemyYs[6], defaultSpeed},
                {4, enemyYs[2], 2, enemyYs[6], 3, enemyYs[6], defaultSpeed},
                {4, enemyYs[6], 2, enemyYs[6], 3, enemyYs[6], 1000}};
        startTime = 0L;
        logo51Image = null;
        noteImageB = null;
        // Reallocated here rather than at its declaration, so every new Game starts with three
        // empty role slots.
        roleImages = new Image[3];
        // Published before the thread starts, so the thread can already read it.
        instance = this;
        // Display.getDisplay needs a non-null MIDlet, so cMIDlet.instance must be set before a
        // Game is built.
        Display.getDisplay(cMIDlet.instance).setCurrent(this);
        // Started last so the new thread sees every field assigned above; Thread.start guarantees
        // those writes are visible to the thread.
        new Thread(this).start(); // 开启后台线程
    }

    // 释放战斗界面的图片
    static void releaseBattleImages() {
        // Drops references to battle-screen images only. Menu and map images such as backImage,
        // uiPanelImage, missionImage and peopleImages stay loaded.
        backgroundImage = null;
        tileImage = null;
        mapImage = null;
        fifthSkillImage = null;
        fourthSkillImage = null;
        thirdSkillImage = null;
        secondSkillImage = null;
        // The array object is kept and only its slots are cleared, so code indexing effectImages
        // still finds three slots.
        effectImages[0] = null;
        effectImages[1] = null;
        effectImages[2] = null;
        shadowImage = null;
        moreGamesBackImage = null;
        shieldImage = null;
        arrowShotImage = null;
        boomerangImage = null;
        bombImage = null;
        iceSpikeImage = null;
        npcImage = null;
        dialogImage = null;
        faceImage = null;
        levelUpImage = null;
        comboImage = null;
        hitImage = null;
        deathImage = null;
        numberEffectImage = null;
        dropImage = null;
        xiaochoupaoImage = null;
        mpBarImage = null;
        bulletImage = null;
        magicXiaochouImage = null;
        explosionImage = null;
        enemyImage = null;
        pauseImage = null;
        statusBarImage = null;
        bossImage = null;
        bossEffectImage = null;
        fifthSkillImage = null;
        fourthSkillImage = null;
        thirdSkillImage = null;
        secondSkillImage = null;
        firstSkillImage = null;
        heroImage = null;
        // Runs after the image fields are cleared and needs loader to be non-null.
        loader.reset();
        // Only a request to the VM; an image is reclaimed only once nothing else still references
        // it.
        System.gc();
    }

    // 加载选关界面的图片，已加载的不重复加载
    static void loadStageSelectImages() {
        // One catch covers every load, so the first failing createImage skips all later ones.
        // Those fields stay null and the next call retries them, because each load is guarded by a
        // null check.
        try {
            // The null checks make repeated calls cheap: a second call after a full load reads no
            // files.
            if (missionImage == null) {
                missionImage = Image.createImage("/UI/mission.png");
            }
            if (npcLevelShowImage == null) {
                npcLevelShowImage = Image.createImage("/UI/npclevel-show.png");
            }
            if (npcLevelImage == null) {
                npcLevelImage = Image.createImage("/UI/npclevel.png");
            }
            if (npcDifficultyImage == null) {
                npcDifficultyImage = Image.createImage("/UI/npcnandu.png");
            }
            if (diamondImage == null) {
                diamondImage = Image.createImage("/UI/zuanshi.png");
            }
            if (otherImage == null) {
                otherImage = Image.createImage("/UI/other.png");
            }
            if (insightImage == null) {
                insightImage = Image.createImage("/UI/uixinde.png");
            }
            // backImage, uiPanelImage, arrowImage, numImage and altNumImage are shared with
            // loadMagicImages; whichever method runs first loads them, and the other reuses them.
            if (backImage == null) {
                backImage = Image.createImage("/UI/back.png");
            }
            if (uiPanelImage == null) {
                uiPanelImage = Image.createImage("/UI/ui1.png");
            }
            if (arrowImage == null) {
                arrowImage = Image.createImage("/UI/jiantou.png");
            }
            if (numImage == null) {
                numImage = Image.createImage("/UI/num.png");
            }
            if (altNumImage == null) {
                altNumImage = Image.createImage("/UI/num2.png");
            }
            if (chooseGateImage == null) {
                chooseGateImage = Image.createImage("/UI/choosegate.png");
            }
            // Builds each path at run time; for i = 2 the path is "/UI/People2.png". Slots loaded
            // in earlier iterations stay filled even if a later one throws.
            for (int i = 0; i < 3; i++) {
                if (peopleImages[i] == null) {
                    peopleImages[i] = Image.createImage(new StringBuffer().append("/UI/People").append(i).append(".png")
                            .toString());
                }
            }
        } catch (Exception ex) {}
    }

    // 加载当前角色的魔法界面图片
    static void loadMagicImages() {
        try {
            // The file number is one more than the slot index: avatarIndex 1 loads
            // "/UI/magic_2.png" into magicImages[1]. Only the current avatar's slot is filled; the
            // other slots keep whatever they held.
            if (magicImages[avatarIndex] == null) {
                magicImages[avatarIndex] = Image.createImage(new StringBuffer().append("/UI/magic_").append(avatarIndex + 1).append(".png")
                        .toString());
            }
            // Same paths and fields as in loadStageSelectImages, so an image already loaded by either
            // method is not read again.
            if (backImage == null) {
                backImage = Image.createImage("/UI/back.png");
            }
            if (uiPanelImage == null) {
                uiPanelImage = Image.createImage("/UI/ui1.png");
            }
            if (numImage == null) {
                numImage = Image.createImage("/UI/num.png");
            }
            if (altNumImage == null) {
                altNumImage = Image.createImage("/UI/num2.png");
            }
            // chooseImage, magicBackImage and textMenuImage are loaded only here; loadStageSelectImages
            // never touches them.
            if (chooseImage == null) {
                chooseImage = Image.createImage("/UI/choose.png");
            }
            if (arrowImage == null) {
                arrowImage = Image.createImage("/UI/jiantou.png");
            }
            if (magicBackImage == null) {
                magicBackImage = Image.createImage("/UI/Magic_back.png");
            }
            if (textMenuImage == null) {
                textMenuImage = Image.createImage("/UI/text_menu.png");
            }
        } catch (Exception ex) {}
    }

    /**
     * Frees only the two shared panel images. The next loadStageSelectImages or loadMagicImages sees them
     * null and reloads them from the same paths, while every other image stays in memory.
     */
    static void releaseMenuImages() {
        backImage = null;
        uiPanelImage = null;
        System.gc();
    }

    /**
     * Leaves the in-game menu for play: frees the menu's panel images and starts the play music.
     */
    static void closeGameMenu() {
        releaseMenuImages();
        if (soundOn) {
            instance.playMusic("soundin", true, 1);
        }
    }

	/*
	 * Runs level loading, tiled fade transitions and scripted dialogue boxes on a full-screen game
	 * canvas. updateLoading runs once per frame and steps through a phase number kept in loadPhase.
	 * Phase 0 reads the level script into scriptData and feeds it to the loader while fading out. Phase
	 * 1 reloads images and resource data, phase 2 loads tile sheets, phase 3 shows a loading
	 * animation, phase 7 fades the level in and queues a dialogue scene, and phase 8 finishes.
	 * playFadeTransition moves the phase on when a fade completes. startScene and drawDialog share
	 * sceneId, scenePage and sceneOpen so only one dialogue scene shows at a time.
	 */

	/**
	 * The canvas is also the Runnable, and paint only delegates to renderFrame, so all drawing goes
	 * through the static Graphics held in graphics rather than the one passed to paint.
	 */
    public static byte subState;
    public static Image ceoImage;
    public static Image scorpionImage;
    public static Image npcCannonImage;
    public static Image boss3Image;
    public static Image elevatorImage;
    public static Image plantExplosionImage;
    public static Image fountainImage;
    public static Image stoneWallImage;
    public static Image armorImage;
    public static Image groundGearImage;
    public static Image axeSwingImage;
    public static String statusText = "";
    /**
     * Frame counter for the loading animation. Phase 0 resets it, each drawLoadingAnimation call
     * adds one, and phase 3 ends once it passes 36.
     */
    public int loadingFrame;
    public int pausedScreen;
    public static int stageIndex;
    /**
     * Progress values indexed by stageIndex, used for levels 4, 8, 12 and 16. At 0, loading
     * queues the level's opening scene. 3 becomes 4 when the exit fade finishes. At 4, the next
     * load queues a second scene and sets 5. At 5, the exit fade sets screenState to 102.
     */
    public static int[] stageProgress = {0, 0, 0, 0, 1};
    public static int[] npcLevelRanges = {1, 10, 15, 20, 25, 30, 35, 40, 50, 50};
    boolean isLoaded;
    public byte fadeIndex;
    public static int dialogStep = 0;
    public static boolean levelExiting;
    /**
     * Indexed by levelIndex (levels 0 to 24) to choose the tile sheet family. For example,
     * levelIndex 5 reads 3, which gives the path "/level4_tile.png".
     */
    public int[] tileSheetIds = {0, 0, 0, 0, 0, 3, 3, 3, 3, 1, 1, 1,1, 4, 4, 4,4, 1, 1,5, 1, 0, 5, 0, 5};
    static final byte defaultKey = -6;
    public static boolean pauseFlag;
    public static boolean cutsceneFlag;
    public int keyState;

    // Loads the shared images and the sheets needed by the current level.
    static void loadLevelImages(int level) {
        try {
            if (missionImage == null) {
                missionImage = Image.createImage("/UI/mission.png");
            }
            if (elevatorImage == null) {
                elevatorImage = Image.createImage("/shengjiangti.png");
            }
            // avatarImages has three slots, so avatarIndex must stay between 0 and 2. The index is
            // also part of the file name.
            if (avatarImages[avatarIndex] == null) {
                avatarImages[avatarIndex] = Image.createImage("/UI/touxiang" + avatarIndex + ".png");
            }
            if (shieldImage == null) {
                shieldImage = Image.createImage("/dun.png");
            }
            if (rightDownImage == null) {
                rightDownImage = Image.createImage("/UI/rightdown.png");
            }
            if (heroImage == null) {
                heroImage = Image.createImage("/hero.png");
            }
            if (ceoImage == null) {
                ceoImage = Image.createImage("/ceo.png");
            }
            if (uiImage == null) {
                uiImage = Image.createImage("/UI/ui01.png");
            }
            if (otherImage == null) {
                otherImage = Image.createImage("/UI/other.png");
            }
            if (insightImage == null) {
                insightImage = Image.createImage("/UI/uixinde.png");
            }
            if (hero01Image == null) {
                hero01Image = Image.createImage("/nvzhujiao01.png");
            }
            // These cases overlap, so a sheet already loaded for one group is kept when the level
            // moves to another group that also uses it.
            switch (levelIndex) {
                case 0:
                case 1:
                case 2:
                    if (plantExplosionImage == null) {
                        plantExplosionImage = Image.createImage("/zhiwubaozha.png");
                    }
                    if (fountainImage == null) {
                        fountainImage = Image.createImage("/penquan.png");
                    }
                    if (armorImage == null) {
                        armorImage = Image.createImage("/kaijia.png");
                    }
                    if (groundGearImage == null) {
                        groundGearImage = Image.createImage("/dichilun.png");
                    }
                    if (heitaoguaiImage == null) {
                        heitaoguaiImage = Image.createImage("/heitaoguai.png");
                    }
                    if (meihuaguaiImage == null) {
                        meihuaguaiImage = Image.createImage("/meihuaguai.png");
                    }
                    break;
                case 3:
                case 4:
                    if (boss1Image == null) {
                        boss1Image = Image.createImage("/boss1.png");
                    }
                    if (heitaoguaiImage == null) {
                        heitaoguaiImage = Image.createImage("/heitaoguai.png");
                    }
                    if (meihuaguaiImage == null) {
                        meihuaguaiImage = Image.createImage("/meihuaguai.png");
                    }
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    if (boss2Image == null) {
                        boss2Image = Image.createImage("/boss2.png");
                    }
                    if (heitaoguaiImage == null) {
                        heitaoguaiImage = Image.createImage("/heitaoguai.png");
                    }
                    if (meihuaguaiImage == null) {
                        meihuaguaiImage = Image.createImage("/meihuaguai.png");
                    }
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                    if (boss3Image == null) {
                        boss3Image = Image.createImage("/boss3.png");
                    }
                    if (heitaoguaiImage == null) {
                        heitaoguaiImage = Image.createImage("/heitaoguai.png");
                    }
                    if (meihuaguaiImage == null) {
                        meihuaguaiImage = Image.createImage("/meihuaguai.png");
                    }
                    break;
                case 13:
                case 14:
                case 15:
                case 16:
                    if (boss4Image == null) {
                        boss4Image = Image.createImage("/boss4.png");
                    }
                    if (heitaoguaiImage == null) {
                        heitaoguaiImage = Image.createImage("/heitaoguai.png");
                    }
                    if (meihuaguaiImage == null) {
                        meihuaguaiImage = Image.createImage("/meihuaguai.png");
                    }
                    if (scorpionImage == null) {
                        scorpionImage = Image.createImage("/xiezi.png");
                    }
                    break;
                case 17:
                    if (heitaoguaiImage == null) {
                        heitaoguaiImage = Image.createImage("/heitaoguai.png");
                    }
                    if (meihuaguaiImage == null) {
                        meihuaguaiImage = Image.createImage("/meihuaguai.png");
                    }
                    if (axeSwingImage == null) {
                        axeSwingImage = Image.createImage("/futoubaidong.png");
                    }
                    break;
                case 18:
                    if (npcCannonImage == null) {
                        npcCannonImage = Image.createImage("/npc_pao.png");
                    }
                    if (fireImage == null) {
                        fireImage = Image.createImage("/huo.png");
                    }
                    if (heitaoguaiImage == null) {
                        heitaoguaiImage = Image.createImage("/heitaoguai.png");
                    }
                    if (meihuaguaiImage == null) {
                        meihuaguaiImage = Image.createImage("/meihuaguai.png");
                    }
                    if (axeSwingImage == null) {
                        axeSwingImage = Image.createImage("/futoubaidong.png");
                    }
                    if (stoneWallImage == null) {
                        stoneWallImage = Image.createImage("/shiqiang.png");
                    }
                    break;
                case 19:
                case 22:
                case 23:
                    if (boss5Image == null) {
                        boss5Image = Image.createImage("/boss5.png");
                    }
                    if (npcCannonImage == null) {
                        npcCannonImage = Image.createImage("/npc_pao.png");
                    }
                    if (heitaoguaiImage == null) {
                        heitaoguaiImage = Image.createImage("/heitaoguai.png");
                    }
                    if (meihuaguaiImage == null) {
                        meihuaguaiImage = Image.createImage("/meihuaguai.png");
                    }
                    if (boss3Image == null) {
                        boss3Image = Image.createImage("/boss3.png");
                    }
                    break;
                case 20:
                case 21:
                    if (boss3Image == null) {
                        boss3Image = Image.createImage("/boss3.png");
                    }
                    if (heitaoguaiImage == null) {
                        heitaoguaiImage = Image.createImage("/heitaoguai.png");
                    }
                    if (meihuaguaiImage == null) {
                        meihuaguaiImage = Image.createImage("/meihuaguai.png");
                    }
                    if (npcCannonImage == null) {
                        npcCannonImage = Image.createImage("/npc_pao.png");
                    }
                    if (hero01Image == null) {
                        hero01Image = Image.createImage("/nvzhujiao01.png");
                    }
                    if (luandouImage == null) {
                        luandouImage = Image.createImage("/luandou.png");
                    }
                    break;
                case 24:
                    if (boss5Image == null) {
                        boss5Image = Image.createImage("/boss5.png");
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stores a loaded image in the given slot of splashImages and reports success. An index outside 0 to 3
     * throws an out-of-bounds exception, which is caught, so it returns false just like a missing
     * resource does.
     */
    static boolean loadImage(int slot, String path) {
        try {
            Game.splashImages[slot] = Image.createImage(path);
            return true;
        } catch (Exception e2) {
            return false;
        }
    }

    public final void show() {
        Display.getDisplay(cMIDlet.instance).setCurrent(this);
    }

    /**
     * Shows the canvas again and lets a loop paused by hideNotify paint; the constructor already
     * started the game thread, so no second one is made.
     */
    public void startGame() {
        if (hidden && !isShown()) {
            show();
        }
        suspended = false;
    }

    /**
     * Stops the music and ends the game loop. It may run twice, and on the game thread itself.
     */
    public static void shutdownGame() {
        stopMusic();
        screenState = 0;
    }

    /**
     * Under MIDP, passing null to setCurrent asks the device to send the application to the
     * background.
     */
    public static void hide() {
     Display.getDisplay(cMIDlet.instance).setCurrent(null);
    }

    public void paint(Graphics graphics) {
     renderFrame(graphics);
    }

    /**
     * Clearing sceneOpen closes any open dialogue and lets startScene accept a new scene. Zeroing
     * cameraY makes the next loading phase 0 set fullRedraw again.
     */
    public void resetFlags() {
      sceneOpen = false;
        cameraY = 0;
   }

    // Draws the tiled fade; phase 1 fades out, phase 3 ends the level, any other phase fades in.
    public void playFadeTransition(int columns, int phase) {
        // Draws in black across the whole screen, whatever clip was set before.
        graphics.setColor(0);
        setClipRect(0, 0, screenWidth, screenHeight);
        // Each call grows or shrinks the squares by one pixel, so a full fade takes about 17
        // frames.
        if (phase == 1) {
            fadeSquareSize++;
            if (fadeSquareSize > 16) {
                // The fade-out is complete, so loading moves on to phase 1.
                loadPhase = 1;
                return;
            }
        } else if (phase == 3) {
            // Phase 3 is the level's exit fade. When it completes, the next step depends on
            // levelIndex, and the checks run on every call after that until something changes the
            // state.
            fadeSquareSize++;
           if (fadeSquareSize > 16) {
                if (levelIndex == 24) {
                    if (bossFlag) {
                        screenState = 13;
                       stageProgress[4] = 5;
                        saveData();
                        levelExiting = false;
                    } else {
                       levelExiting = false;
                       commitPendingChange(0);
                       screenState = 2;
                    }
                } else if (levelIndex == 20) {
                    levelIndex = 19;
                    screenState = 2;
                   levelExiting = false;
                } else if (levelIndex == 19) {
                    levelIndex = 22;
                    screenState = 2;
                    levelExiting = false;
               } else if (levelIndex == 22) {
                    levelIndex = 23;
                    // Camera offsets for level 23 are set before that level loads.
                    playerStart[0] = 0;
                    playerStart[1] = 0x3c;
                    playerStart[2] = 559;
                    screenState = 2;
                    levelExiting = false;
                } else if (levelIndex == 23) {
                    screenState = 102;
                    levelExiting = false;
                   loadStageSelectImages();
                    TextPager.resetScrollingText();
                   // Restores every per-level setting and copies the three rows of defaultSkillGrid
                   // into skillGrid. Each skillGrid row must be at least as long as the matching
                   // defaultSkillGrid row.
                   for (int i3 = 0; i3 < heroStats.length; i3++) {
                       heroStats[i3] = defaultHeroStats[i3];
                   }
                    for (int i4 = 0; i4 < 3; i4++) {
                        for (int i5 = 0; i5 < defaultSkillGrid[i4].length; i5++) {
                           skillGrid[i4][i5] = defaultSkillGrid[i4][i5];
                       }
                    }
                    bonusStats[6] = 0;
                   bonusStats[7] = 0;
                   bonusStats[8] = 0;
                    bonusStats[9] = 0;
                    isShooting = true;
                    saveData();
                }
               // These two checks are not exclusive. A flag of 3 becomes 4 here, but 5 is only
               // reached later, during the next load.
               if (levelIndex == 4 || levelIndex == 8 || levelIndex == 12 || levelIndex == 16) {
                  if (stageProgress[stageIndex] == 3) {
                      levelExiting = false;
                        screenState = 2;
                        stageProgress[stageIndex] = 4;
                  }
                  if (stageProgress[stageIndex] == 5) {
                        screenState = 102;
                      levelExiting = false;
                        loadStageSelectImages();
                       TextPager.resetScrollingText();
                    }
                }
               // The listed levels have been handled above. Every other level ends its fade with
               // commitPendingChange(0) and screenState set to 2.
               if (levelIndex == 19 || levelIndex == 4 || levelIndex == 8 || levelIndex == 12 || levelIndex == 16 || levelIndex == 23 || levelIndex == 24) {
               } else {
                    levelExiting = false;
                    commitPendingChange(0);
                    screenState = 2;
                }
            }
        } else {
            // Any other phase is a fade-in, which shrinks the squares from full size back to
            // nothing.
            fadeSquareSize--;
            if (fadeSquareSize < 0) {
                // The fade-in is complete, so loading goes to phase 8. Levels below 17 are saved
                // at this point.
                loadPhase = 8;
                if (levelIndex < 17) {
                    saveData();
                }
                return;
            }
        }
        // Draws a grid of squares centred in 16-pixel cells. With fadeSquareSize at 6, the offset is
        // (16-6)/2 = 5, so each 6-by-6 square sits 5 pixels inside its cell. One extra row is
        // drawn so that heights not divisible by 16 are still covered.
        for (int i6 = 0; i6 < columns; i6++) {
            for (int i7 = 0; i7 < (screenHeight / 16) + 1; i7++) {
                graphics.fillRect((16 * i6) + ((16 - fadeSquareSize) / 2), (16 * i7) + ((16 - fadeSquareSize) / 2), fadeSquareSize, fadeSquareSize);
            }
        }
    }

    /**
     * Reads a big-endian 16-bit count followed by that many bytes into scriptData. A read failure
     * after the count leaves a new array that is only partly filled. A failure before that leaves
     * the previous scriptData in place.
     */
    public static void loadScript(String path ) {
        try {
            // Looks the path up as a resource of the game (String's own class loader finds no game
            // file outside a phone); the leading slash makes the path absolute.
            DataInputStream dis=new DataInputStream(Game.class.getResourceAsStream(path));
            short n=dis.readShort();
            Game.scriptData = new byte[n];
           for (short n3 = 0; n3 < n; ++n3) {
                Game.scriptData[n3] = dis.readByte();
            }
            dis.close();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Draws one frame of the current dialogue scene: the box, the typewriter text and the speaker
     * name. It then handles the advance key. It does nothing unless startScene has opened a scene.
     */
    public void drawDialog() {
       if (!sceneOpen) {
           return;
       }
        final int n = 14269306;
        try {
            if (Game.dialogBoxImage == null) {
                Game.dialogBoxImage = Image.createImage("/dalog.png");
            }
        } catch (Exception ex) {
        }
        int n3 = 0;
        // Scenes below 69 whose dialogBoxRaised entry is 1 raise the box by half of (screenHeight - 50).
        // On a 320-pixel screen that is 135 pixels.
        if (sceneId < 69 && dialogBoxRaised[sceneId] == 1) {
           n3 = -(Game.screenHeight - 50 >> 1);
        }

       drawImageClipped(Game.dialogBoxImage, 0, Game.screenHeight- Game.dialogBoxImage.getHeight()+ n3, Game.screenWidth,  Game.dialogBoxImage.getHeight(), 0, 0);
      // The text box is ten wide glyphs across and two lines high. Because subtraction binds
      // tighter than the shift, x is (screenWidth - width) / 2. With glyphs 12 pixels wide on a
      // 240-pixel screen, x is 60. With a lineHeight of 14, y is 7 + 270 = 277, before the shift
      // from n3.
      TextPager.drawTypewriterText(graphics, dialogueLines[sceneId], n, Game.screenWidth - 10 * Game.font.charWidth('\u54c8') >> 1, (42 - Game.lineHeight * 2 >> 1) + Game.screenHeight - 50 + n3, 10 * Game.font.charWidth('\u54c8'),  Game.lineHeight * 2);

      // The style code of the current page selects the speaker label. Case 1 has a different label
      // when avatarIndex is 2. Style 13 draws no label at all.
      final int styleCode = TextPager.getStyleCode();
    String speakerName = "";
       switch (styleCode) {
          case 1: {
              speakerName = "乔  伊";
              if (Game.avatarIndex == 2) {
                  speakerName = "艾  达";
               }
              break;
           }
           case 3: {
               speakerName = "方片将军";
               break;
          }
          case 4: {
               speakerName = "梅花将军";
               break;
            }
           case 5: {
                speakerName = "红桃将军";
                break;
            }
            case 6: {
               speakerName = "黑桃将军";
                break;
           }
            case 7: {
                speakerName = "小丑";
               break;
           }
           case 17: {
                speakerName = "扑克兵";
               break;
           }
           case 21:
               speakerName = "";
                break;
        }
      Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        Game.graphics.setColor(16777215);
      if (styleCode != 13) {
            Game.graphics.drawString(speakerName, 5, (42 - Game.lineHeight * 2 >> 1) + Game.screenHeight - 70 + n3, 0);
      }
       // With text still revealing, the key shows all lines at once. With the page fully shown,
       // the key moves to the next page. When there are no more pages, it closes the scene and
       // runs that scene's closing action below.
       if (isKeyPressed(keyLeftSoftMask | keyFireMask)) {
          if (TextPager.isPageRevealed()) {
              scenePage++;
             if (!TextPager.nextPage()) {
                   // Clearing this first lets the startScene calls inside the cases, and the
                   // chained one after the switch, open the next scene. startScene ignores any
                   // call while sceneOpen is true.
                   Game.sceneOpen = false;
                   TextPager.setAutoReveal(false);
                    switch (Game.sceneId) {
                        case 0: {
                            startScene(1);
                            break;
                        }
                       case 1: {
                           Game.cutsceneFlag = false;
                            break;
                        }
                        case 13: {
                            GameLevel.actorSlots[18].changeState(4, 1);
                            GameLevel.actorSlots[19].changeState(5, 1);
                           break;
                        }
                       case 15: {
                            GameLevel.actorSlots[23].stats[0] = 0;
                            break;
                       }
                       case 22: {
                            GameLevel.actorSlots[17].stats[0] = 0;
                          GameLevel.actorSlots[18].stats[0] = 0;
                            break;
                       }
                       case 25: {
                            int n15 = 0;
                        // Changes the same switch and action on the eight actors in slots 28 to
                        // 35. The actor table must hold at least 36 slots.
                        while (n15 < 8) {
                               GameLevel.actorSlots[28 + n15].flags[3] = true;
                                GameLevel.actorSlots[28 + n15].changeState(1, 1);
                               ++n15;
                          }
                           break;
                       }
                        case 26: {
                           Game.dialogStep = 4;
                            break;
                        }
                        case 27: {
                            int n16 = 0;
                          while (n16 < 3) {
                               GameLevel.actorSlots[28 + n16].setFacing(true);
                               GameLevel.actorSlots[28 + n16].changeState(1, 1);
                               ++n16;
                            }
                            GameLevel.actorSlots[28].stats[1] = 15;
                            break;
                        }
                        case 28: {
                           GameLevel.actorSlots[0].changeState(1, 1);
                            Game.cutsceneActive = true;
                           Game.cutsceneFlag = false;
                            Game.followSlot = 0;
                            GameLevel.actorSlots[14].startAnim(21, 0, false);
                            GameLevel.actorSlots[14].flags[3] = true;
                            GameLevel.actorSlots[14].stats[0] = 1;
                            // Places actor 14 at fixed coordinates after setting its animation and
                            // states.
                            GameLevel.actorSlots[14].posX = 343040;
                            GameLevel.actorSlots[14].posY = 134912;
                            break;
                       }
                        case 30: {
                            GameLevel.actorSlots[29].changeState(0, 1);
                            GameLevel.actorSlots[0].changeState(0, 1);
                            startScene(31);
                            break;
                       }
                       case 35: {
                            Game.followSlot = 14;
                            GameLevel.actorSlots[14].startAnim(27, 0, false);
                            break;
                        }
                       case 37: {
                           GameLevel.actorSlots[29].stats[1] = 17;
                            GameLevel.actorSlots[29].changeState(1, 1);
                            break;
                       }
                       case 39: {
                           Game.cutsceneActive = true;
                           Game.cutsceneFlag = false;
                           GameLevel.actorSlots[0].changeState(1, 1);
                            Game.levelExiting = true;
                           Game.playerStart[1] = 288;
                           Game.playerStart[2] = 415;
                           break;
                       }
                        case 41: {
                           GameLevel.actorSlots[20].changeState(1, 1);
                            break;
                       }
                       case 44: {
                            GameLevel.setBounds(168, 500);
                           GameLevel.actorSlots[22].stats[1] = 31;
                            GameLevel.actorSlots[23].stats[1] = 31;
                            GameLevel.actorSlots[13].stats[0] = 0;
                            break;
                        }
                        case 45: {
                           GameLevel.actorSlots[12].changeState(1, 1);
                            GameLevel.actorSlots[12].stats[1] = 20;
                          GameLevel.actorSlots[13].changeState(3, 1);
                            GameLevel.actorSlots[13].stats[1] = 20;
                          break;
                       }
                        case 47: {
                           GameLevel.actorSlots[14].startAnim(28, 3, false);
                            GameLevel.actorSlots[14].setFacing(true);
                            break;
                        }
                        case 48: {
                           GameLevel.actorSlots[13].changeState(3, 1);
                            GameLevel.actorSlots[13].setFacing(false);
                            GameLevel.actorSlots[13].stats[1] = 21;
                            break;
                       }
                       case 50: {
                            GameLevel.actorSlots[13].startAnim(26, 1, false);
                          break;
                        }
                       case 51: {
                           GameLevel.actorSlots[14].startAnim(26, 1, false);
                          GameLevel.actorSlots[0].changeState(1, 1);
                            Game.cutsceneActive = true;
                          Game.cutsceneFlag = false;
                            break;
                       }
                        case 55: {
                            GameLevel.actorSlots[13].startAnim(29, 0, true);
                           GameLevel.actorSlots[0].changeState(1, 1);
                           Game.levelExiting = true;
                           break;
                        }
                        case 56: {
                           startScene(57);
                            GameLevel.actorSlots[12].setFacing(false);
                            break;
                        }
                       case 58: {
                            GameLevel.actorSlots[12].startAnim(26, 1, true);
                           break;
                       }
                        case 59: {
                           GameLevel.actorSlots[12].setFacing(true);
                            GameLevel.actorSlots[12].changeState(3, 1);
                           break;
                       }
                        case 60: {
                            Game.levelExiting = true;
                            break;
                       }
                       case 69:
                        case 80:
                       case 91:
                        case 101: {
                            Game.levelExiting = true;
                            break;
                       }
                   }
                    // When the pager reports this condition, the scene index is incremented first
                    // and the next scene is opened straight away. The increment happens even when
                    // startScene ignores the call.
                    if (TextPager.isInWord()) {
                        startScene(++Game.sceneId);
                    }
                    TextPager.isInWord();
               }
           } else {
               TextPager.revealAllLines();
           }
       }
    }

    /**
     * Opens a scene only if none is showing: it resets the page counter, records the scene index
     * and marks the dialogue as loaded. A second call while a scene is open leaves sceneId
     * unchanged.
     */
    public static void startScene(final int sceneId) {
        if (!Game.sceneOpen) {
            Game.scenePage = 0;
            Game.sceneId = sceneId;
           Game.sceneOpen = true;
            TextPager.setAutoReveal(false);
        }
    }

    /**
     * Draws one loading-screen frame from the sheet in loadingSheetImage. It clears the screen, draws
     * the fixed 65-by-36 panel in the bottom-right corner, then cycles four frames of small
     * overlays.
     */
    public void drawLoadingAnimation() {
        this.loadingFrame++;
       clearScreen(0);
       drawImageClipped(loadingSheetImage, screenWidth - 70, screenHeight - 38, 65, 36, 0, 0);
        // Each animation frame is held for three calls. For example, loadingFrame 7 gives 7 % 12 = 7,
        // and 7 / 3 = 2, which selects case 2.
        switch ((loadingFrame % 12) / 3) {
            case 0: {
                drawImageClipped(loadingSheetImage, screenWidth - 40, screenHeight - 45, 7, 7, 65, 0);
                drawImageClipped(loadingSheetImage, screenWidth - 30, screenHeight - 38, 7, 7, 72, 12);
                break;
            }
            case 1: {
                drawImageClipped(loadingSheetImage, screenWidth - 35, screenHeight - 50, 7, 9, 65, 7);
                drawImageClipped(loadingSheetImage, screenWidth - 30, screenHeight - 38, 7, 7, 72, 12);
                drawImageClipped(loadingSheetImage, screenWidth - 23, screenHeight - 45, 7, 7, 72, 12);
                break;
            }
            case 2: {
                drawImageClipped(loadingSheetImage, screenWidth - 40, screenHeight - 55, 9, 11, 72, 0);
                drawImageClipped(loadingSheetImage, screenWidth - 30, screenHeight - 38, 7, 7, 72, 12);
                drawImageClipped(loadingSheetImage, screenWidth - 23, screenHeight - 45, 7, 7, 72, 12);
                drawImageClipped(loadingSheetImage, screenWidth - 16, screenHeight - 52, 7, 7, 72, 12);
                break;
            }
            case 3: {
               drawImageClipped(loadingSheetImage, screenWidth - 35, screenHeight - 60, 16, 17, 65, 19);
               drawImageClipped(loadingSheetImage, screenWidth - 30, screenHeight - 38, 7, 7, 72, 12);
                drawImageClipped(loadingSheetImage, screenWidth - 23, screenHeight - 45, 7, 7, 72, 12);
                drawImageClipped(loadingSheetImage, screenWidth - 16, screenHeight - 52, 7, 7, 72, 12);
                break;
            }
        }
    }

    // Runs one step of level loading per call; loadPhase holds the current loading phase.
    public void updateLoading() {
        if (levelIndex <= 16) {
            frameDelay = 40;
        } else {
            frameDelay = 40;
        }
        drawTileLayer = true;
        // Phase 0 returns right after starting the fade, so this whole block, including the script
        // read and level load, runs again on each call until the fade-out sets loadPhase to 1.
        if (loadPhase == 0) {
            sceneId=0;
           cutsceneFlag = false;
            loadingFrame = 0;
            try {
                if (loadingSheetImage == null) {
                    loadingSheetImage = Image.createImage("/loading.png");
                }
            } catch (Exception ex) {
            }
            isLoaded = true;
            gameLost = false;
            cutsceneActive = false;
            pageFirstLine = 0;
            Game.loadScript("/script" + levelIndex + ".bin");
            // Clears the slot count before loadLevel parses the script bytes just read into
            // scriptData.
            GameLevel.slotTypeCount = 0;
            // frees the pool entries of the last level's units, which its new slots replace
            loader.reset();
            loader.loadLevel(scriptData, scriptData.length);
            GameLevel.applyState(false);
            GameLevel.applyState(false);
            if (cameraY == 0) {
                fullRedraw = true;
                cameraY = 1;
            }
            playFadeTransition(screenWidth / 16, 1);
            return;
        }
        if (loadPhase == 1) {
            loadStep = 0;
            followSlot = 0;
            elseCount = 0;
            fullRedraw = true;
            GameLevel.scrollX = 0;
            GameLevel.scrollY = 0;
            // loadLevelImages fills only the fields that are null, so whatever releaseMenuImages
            // leaves set is reused rather than reloaded.
            releaseMenuImages();
            loadLevelImages(levelIndex);
            loadMapData("/p" + levelIndex + ".bin");
            loadPhase = 2;
            drawLoadingAnimation();
            return;
        }
        // There is no return at the end of this phase, so the same call moves on to phase 3 and
        // draws the first animation frame.
        if (loadPhase == 2) {
            try {
                if (tileImages[0] == null) {
                    // The sheet number comes from tileSheetIds. For levelIndex 13, tileSheetIds gives
                    // 4, so the path is "/level5_tile.png".
                    tileImages[0] = Image.createImage("/level" + (tileSheetIds[levelIndex] + 1) + "_tile" + ".png");
                }
                if (tileImages[1] == null) {
                    tileImages[1] = Image.createImage("/level" + (tileSheetIds[levelIndex] + 1) + "_" + 0 + "_" + "tile" + ".png");
                }
                if ((levelIndex <= 8 || levelIndex == 21 || levelIndex == 23) && tileImages[2] == null) {
                    tileImages[2] = Image.createImage("/level" + (tileSheetIds[levelIndex] + 1) + "_" + 1 + "_" + "tile" + ".png");
                }
                // If a sheet failed to load, reading its width throws. The exception is caught,
                // which skips the remaining lines of the try block, including the second width.
                sheetColumns[0] = tileImages[0].getWidth() / tileWidth;
                sheetColumns[1] = tileImages[1].getWidth() / tileWidth;
            } catch (Exception ex2) {
            }
            loader.beginLevel();
            GameLevel.resetBounds();
           loadPhase = 3;
        }
        if (loadPhase == 3) {
            drawLoadingAnimation();
            // Holds the loading screen until loadingFrame passes 36, about 36 frames at a 40 ms frame
            // delay.
            if (loadingFrame > 36) {
                loadPhase = 7;
            }
            return;
        }
        // Phase 7 draws the map and actors under a shrinking fade on every call. When the fade
        // completes it sets loadPhase to 8, and this return keeps that value from being
        // incremented.
        if (loadPhase == 7) {
            drawMap(GameLevel.scrollX, GameLevel.scrollY);
            loader.draw();
            playFadeTransition(screenWidth / 16, 2);
            // Queues the scene that opens a level. For levels 4, 8, 12 and 16 the scene depends on
            // stageProgress at stageIndex: 0 gives the opening scene, and 4 gives the follow-up scene and
            // sets the flag to 5. startScene does nothing if a scene is already open.
            if (levelIndex == 17) {
                cutsceneFlag = true;
                GameLevel.actorSlots[0].flags[3] = false;
            } else if (levelIndex == 19) {
                GameLevel.actorSlots[0].flags[3] = false;
                startScene(40);
            } else if (levelIndex == 22) {
                startScene(45);
               cutsceneFlag = true;
            } else if (levelIndex == 23) {
                startScene(56);
                cutsceneFlag = true;
            } else if (levelIndex == 4) {
                if (stageProgress[Game.stageIndex] == 0) {
                    startScene(61);
                } else if (stageProgress[Game.stageIndex] == 4) {
                    startScene(66);
                    stageProgress[Game.stageIndex] = 5;
               }
           } else if (levelIndex == 8) {
               if (stageProgress[Game.stageIndex] == 0) {
                    startScene(70);
                } else if (stageProgress[Game.stageIndex] == 4) {
                   startScene(76);
                    stageProgress[Game.stageIndex] = 5;
                }
            } else if (levelIndex == 12) {
                if (stageProgress[Game.stageIndex] == 0) {
                   startScene(81);
                } else if (stageProgress[Game.stageIndex] == 4) {
                    startScene(86);
                   stageProgress[Game.stageIndex] = 5;
               }
           } else if (levelIndex == 16) {
                if (stageProgress[Game.stageIndex] == 0) {
                    startScene(92);
                } else if (stageProgress[Game.stageIndex] == 4) {
                    startScene(99);
                   stageProgress[Game.stageIndex] = 5;
                }
            }
            return;
        }
       // Phase 8 resets loadPhase and cameraY so the next load starts from phase 0 as a first
       // load. It also starts music when sound is on and saves for levels below 17.
       if (loadPhase == 8) {
           loadPhase = 0;
            cameraY = 0;
            if (soundOn) {
                playMusic("soundin", true, 1);
            }
            screenState = 7;
          if (levelIndex < 17) {
              saveData();
         }
       } else {
          // Any other phase value, such as 4 to 6, goes up by one per call until it reaches 7.
          loadPhase++;
      }
    }

	/*
	 * Runs a full-screen MIDP game canvas. run() loads a font and the splash images, then repaints in
	 * a paced loop until screenState becomes 0, and at that point it destroys the MIDlet. renderFrame
	 * takes the key masks collected by the key callbacks, derives the keys newly pressed this frame,
	 * and then dispatches on screenState to draw and update one screen. Screens hand control to each
	 * other only by assigning screenState, and images, key masks, level tables and selection indexes
	 * all live in static fields shared by every screen. hideNotify and showNotify suspend the loop
	 * through suspended and route to a pause screen.
	 */

   public static int clipY = 0;
   /**
    * Doubles as the frame counter of waitFrames, which resets it to -1 and counts up once per
    * repaint.
    */
   public static int framesWaited = 0;
   public static int tickCount = 0;

   // 当前按下的按键
   public static int keysPressed;
   // 当前按钮的新按
   public static int newlyPressed;
   /**
    * Screen selector read by renderFrame each frame; runGameLoop keeps running until it becomes 0.
    */
   public static int screenState = 1;
   public static boolean suspended = false;;;

   public static int startupStep = 0;
   public static int sceneId = 0;

   /**
    * Used by the pause screen as a countdown: the back key sets it to 1, it rises by 1 per frame,
    * and past 30 the saved screen is restored.
    */
   public int resumeTimer;;

   // 各关卡星级
   public static int[] stageDifficulty = new int[] { 1, 2, 3, 4, 5 };;

   // 菜单选项
   static String[] menuItems = new String[] { "返回游戏", "返回主菜单", "游戏声音", "游戏帮助", "退出游戏" };
   public Image redSplashImage;
   public Image boxImage;
   /**
    * Not read by the code in this class.
    */
   public int[] cursorPositions = { 0, 1, 2 };
   int splashTicks = 0;
   int tempFlag;
   public static int returnScreen;
   String[] dialogLines;
   int menuSelection;
   public static int[] slotValues = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
   public static boolean confirmPending = false;
   public static int targetScreen;
   public boolean busy;
   public int stepCounter;

   /**
    * Maps a device key code to a bit mask that depends on keyLayout, so different handsets produce
    * the same game bits. Several codes set two bits at once. In layout 1, code -1 gives keyUpMask
    * (0x404), which includes 0x4, the bit that key '2' (code 50) gives. A screen testing keyUpMask
    * therefore reacts to either key.
    */
   private static int keyToMask(int keyCode) {
      switch (keyLayout) {
         case 1:
            switch (keyCode) {
               case KEY_RIGHT_SOFT:
                  return keyRightSoftMask;
               case KEY_LEFT_SOFT:
                  return keyLeftSoftMask;
               case KEY_CENTER:
                  return keyFireMask;
               case -4:
                  return keyRightMask;
               case -3:
                  return keyLeftMask;
               case -2:
                  return keyDownMask;
               case -1:
                  return keyUpMask;
            }
            break;
         case 2:
            // This layout compares absolute values, so a positive or a negative code maps to the
            // same mask.
            switch (Math.abs(keyCode)) {
               case 1:
                  return keyUpMask;
               case 2:
                  return keyLeftMask;
               case 5:
                  return keyRightMask;
               case 6:
                  return keyDownMask;
               case 20:
                  return keyFireMask;
               case 21:
                  return keyLeftSoftMask;
               case 22:
                  return keyRightSoftMask;
            }
            break;
         case 3:
            switch (keyCode) {
               case -22:
                  return keyRightSoftMask;
               case -21:
                  return keyLeftSoftMask;
               case KEY_CENTER:
                  return keyFireMask;
               case -4:
                  return keyRightMask;
               case -3:
                  return keyLeftMask;
               case -2:
                  return keyDownMask;
               case -1:
                  return keyUpMask;
            }
            break;
      }

      // Reached when the layout has no match for the code, so digits, '*' and '#' work in every
      // layout: code 48 ('0') gives 1, and each following digit doubles the bit, up to 57 giving
      // 0x200.
      switch (keyCode) {
         case 42:
            return keyStarMask;
         case 35:
            return keyPoundMask;
         case 48:
            return key0Mask;
         case 49:
            return key1Mask;
         case 50:
            return key2Mask;
         case 51:
            return key3Mask;
         case 52:
            return key4Mask;
         case 53:
            return key5Mask;
         case 54:
            return key6Mask;
         case 55:
            return key7Mask;
         case 56:
            return key8Mask;
         case 57:
            return key9Mask;
      }

      // Unknown codes give 0, which keyPressed stores as "no key".
      return 0;
   }

   private void resetInput() {
   }

   /**
    * Replaces the mask instead of adding to it, so only the most recent key counts as down.
    * Presses are dropped while the keyRepeatDelay cooldown runs.
    */
   public void keyPressed(int keyCode) {
      if (keyRepeatDelay > 0) {
         return;
      }
      keysPressed = keyToMask(keyCode);
   }

   /**
    * If the key was already seen down in the last frame (keysHeld), it is simply cleared.
    * Otherwise it went down and up between two frames, so it stays in keysPressed and is marked in
    * keysReleased. The next renderFrame still sees it as newly pressed once and then clears
    * keysPressed.
    */
   public void keyReleased(int keyCode) {
      int keyMask = keyToMask(keyCode);

      if ((keysHeld & keyMask) != 0) {
         keysPressed &= ~keyMask;
      } else {
         keysReleased |= keyMask;
      }
   }

   /**
    * Tests newlyPressed, so this is true only on the first frame a key is seen down.
    */
   static boolean isKeyPressed(int keyMask) {
      if ((newlyPressed & keyMask) != 0) {
         return true;
      }
      return false;
   }

   /**
    * Tests keysHeld, so this stays true on every frame while the key is held.
    */
   static boolean isKeyHeld(int keyMask) {
      if ((keysHeld & keyMask) != 0) {
         return true;
      }
      return false;
   }

   /**
    * Repeat events replace the mask in the same way as keyPressed and respect the same cooldown.
    */
   public void keyRepeated(int keyCode) {
      if (keyRepeatDelay > 0) {
         return;
      }
      keysPressed = keyToMask(keyCode);
   }

   /**
    * Called when the canvas leaves the screen. Setting suspended stops runGameLoop from repainting
    * until showNotify clears it.
    */
   protected void hideNotify() {
      hidden = true;
      stopMusic();
      suspended = true;
      // The screen is remembered only when not already paused, so a second hide while paused
      // cannot overwrite pausedScreen with the pause state.
      if (screenState != 0x65) {
         pausedScreen = screenState;
      }
      // State 6 is left as it is; every other state moves to the pause screen 0x65.
      if (screenState != 6) {
         screenState = 0x65;
      }
   }

   /**
    * Resumes the loop. An interrupted in-game state (7) moves to state 9 with cameraY set to -1
    * and calls resetKeys(2), unless sceneOpen or gameOver2 is set.
    */
   protected void showNotify() {
      suspended = false;
      hidden = false;
      stopMusic();
      if (screenState == 7 && !sceneOpen && !gameOver2) {
         cameraY = -1;
         screenState = 9;
         resetKeys(2);
      }
   }

   /**
    * serviceRepaints blocks until the requested paint has run, so every loop step draws exactly
    * one finished frame before it starts timing.
    */
   public static void repaintNow() {
      ((Canvas) instance).repaint();
      ((Canvas) instance).serviceRepaints();
   }

   /**
    * Both branches end in state 995, whose handler loads the logos and moves on to 996. Failed
    * loads are swallowed and leave the image null, and drawSplash checks for that.
    */
   private void loadSplashImages() {
      if (!moreGamesEnabled) {
         screenState = 995;
      try {
         if (this.boxImage == null) {
            this.boxImage = Image.createImage("/bbox.png");
         }
         if (this.redSplashImage == null) {
            this.redSplashImage = Image.createImage("/red.png");
         }
         if (splashImages[0] == null) {
            splashImages[0] = Image.createImage("/splash.png");
         }
      } catch (Exception e) {
      }

      } else {
      try {
         if (splashImages[0] == null) {
            splashImages[0] = Image.createImage("/splash.png");
         }
      } catch (Exception e) {
      }
      screenState = 995;

      }
   }

   /**
    * Repaints frames + 1 times, because the counter starts at -1, and waits at least delay ms
    * after each repaint. The wait also ends if the clock goes backwards. While suspended is set it
    * only yields and counts nothing.
    */
   private static void waitFrames(int frames, int delay) {
      long startTime = System.currentTimeMillis();
      framesWaited = -1;

      while (framesWaited < frames) {
         Thread.yield();

         if (!suspended) {
            repaintNow();
            framesWaited++;

            long elapsed;
            do {
               Thread.yield();
            } while ((elapsed = System.currentTimeMillis() - startTime) < delay && elapsed >= 0L);

            startTime = System.currentTimeMillis();
         }
      }
   }

   /**
    * Main loop: it counts down the key cooldown once per frame, repaints, and then busy-waits with
    * yields until frameDelay has passed since frameStart.
    */
   private void runGameLoop() {
      while (screenState != 0) {
         Thread.yield();
         if (!suspended) {
            if (keyRepeatDelay > 0) {
               keyRepeatDelay--;
            }
            this.frameStart = System.currentTimeMillis();

            repaintNow();
            // The wait is skipped when the canvas was hidden during the paint, so the loop returns
            // at once to its idle check.
            if (hidden) {
               continue;
            }

            long elapsed;
            do {
               Thread.yield();
            } while ((elapsed = System.currentTimeMillis() - this.frameStart) < this.frameDelay && elapsed >= 0L);
         }
      }

      // Reached only after screenState is set to 0; it shuts the MIDlet down from the game thread.
      cMIDlet.instance.destroyApp(true);
   }

   public void run() {
      // Proportional, plain, small system font; its height is cached in lineHeight for text
      // layout.
      font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      lineHeight = (short) font.getHeight();

      Thread.yield();
      loadSplashImages();

      runGameLoop();
   }

   /**
    * Reads two bytes big-endian. For example, bytes 0x01 and 0x2C give 256 + 44 = 300. A read of
    * -1 at end of stream is masked to 0xFF and does not raise an error.
    */
   public static int readUnsignedShort(InputStream stream) throws Exception {
      int high = (stream.read() & 0xff) << 8;
      int low = stream.read() & 0xff;
      return high | low;
   }

   /**
    * Returns the byte as 0 to 255, or -1 at end of stream or on any exception.
    */
   static int readUnsignedByte(InputStream stream) {
      try {
         return stream.read();
      } catch (Exception e) {
         return -1;
      }
   }

   /**
    * Copies one byte per read() into buffer starting at offset. It returns length whenever no
    * exception occurs, and -1 otherwise, including for a null stream or a buffer that is too
    * small.
    */
   public static int readFully(InputStream stream, byte[] buffer, int offset, int length) {
      try {
         for (int i = 0; i < length; i++) {
            buffer[offset + i] = (byte) stream.read();
         }
         return length;
      } catch (Exception e) {
         return -1;
      }
   }

   /**
    * Rebuilds an unsigned big-endian 16-bit value from signed Java bytes. For example, bytes 0x01
    * and 0xF4 (-12) give 256 + (-12) = 244, then +256 = 500.
    */
   static final int readUnsignedShort(byte[] data, int offset) {
      int high = data[offset++];
      if (high < 0)
         high += 256;
      int value = (high << 8) + data[offset];
      if (data[offset] < 0)
         value += 256;
      return value;
   }

   /**
    * Reads a single map: four unsigned shorts (width, height, tileWidth, tileHeight), then width *
    * height * 4 bytes of cell data. For a 10 by 8 map, size is 160, the buffer is 320 bytes, and
    * the result is 8 + 320 = 328. A missing resource gives a null stream, the read throws, and the
    * result is -1.
    */
   public int loadMapData(String name) {
      int total = 0;
      try {
         InputStream stream = getClass().getResourceAsStream(name);
         tileData = new byte[1][];
         levelWidths = new int[1];
         levelHeights = new int[1];
         layerOffsets = new int[1];
         for (int index = 0; index < 1; index++) {
            levelWidths[index] = readUnsignedShort(stream);
            levelHeights[index] = readUnsignedShort(stream);
            tileWidth = readUnsignedShort(stream);
            tileHeight = readUnsignedShort(stream);
            total += 8;
            // layerOffsets keeps the cell count times 2, while the buffer holds twice that, so
            // each cell takes four bytes.
            int size = levelWidths[index] * levelHeights[index] * 2;
            layerOffsets[index] = size;
            tileData[index] = new byte[size * 2];
            total += readFully(stream, tileData[index], 0, size * 2);
         }
         stream.close();
         stream = null;
         return total;
      } catch (Exception e) {
         return -1;
      }
   }

   int refreshSelection() {
      for (int i = 0; i < scriptData.length; i++)

         loader.loadLevel(scriptData, scriptData.length);

      return 0;

   }

   /**
    * The first unsigned short of /a.bin is the record count. Each SpriteFrames then reads its own
    * record from the same stream in order, and the total adds whatever each load returns. Any
    * failure yields 0.
    */
   int loadSpriteBodies() {
      try {
         InputStream stream = getClass().getResourceAsStream("/a.bin");
         int count = readUnsignedShort(stream);

         int total = 2;
         GameLevel.bodies = new SpriteFrames[count];
         for (int index = 0; index < count; index++) {
            SpriteFrames frames = new SpriteFrames();
            GameLevel.bodies[index] = frames;
            total += frames.load(stream);
         }

         stream.close();
         return total;
      } catch (Exception e) {
         return 0;
      }
   }

   /**
    * The clip is reset first, so a smaller clip left by earlier drawing cannot limit the fill.
    */
   public void clearScreen(int color) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(color);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
   }

   private static final void setClipRect(int x, int y, int w, int h) {
      graphics.setClip(x, y, w, h);
   }

   /**
    * Prints the prompt followed by levelIndex in red, halfway down the screen.
    */
   public void drawLevelSelect() {
      setClipRect(0, 0, screenWidth, screenHeight);
      clearScreen(0);

      graphics.setColor(0xff0000);
      graphics.drawString(new StringBuffer().append("请选择关卡：").append(levelIndex).toString(), 0, screenHeight / 2, 0);
   }

   /**
    * Draws and updates one frame for the current screenState using the given Graphics.
    */
   private void renderFrame(Graphics g) {
      // Edge detection: bits down now but not down in the previous frame. For example, if
      // keysPressed is 0x404 and keysHeld is 0, then newlyPressed is 0x404. On the next frame,
      // with the key still held, it is 0.
      newlyPressed = (~keysHeld) & keysPressed;
      keysHeld = keysPressed;
      graphics = g;
      // Fetched again each frame because the Graphics object passed in can differ between paints.
      screenDirectGraphics = DirectUtils.getDirectGraphics(graphics);
      setClipRect(0, 0, screenWidth, screenHeight);

      try {
         switch (screenState) {
            case -7:
               drawConfirmScreen(graphics);
               break;

            case -6:
               drawExitMoreGamesScreen(graphics);
               break;

            case -5:
               drawMoreGamesScreen(graphics);
               break;

            case 1:
               this.drawSplash();
               break;

            case 2:
               updateLoading();
               break;

            case 3:
               runLoading();

               break;

            case 4:
               this.drawLevelSelect();
               break;

            case 5:
               updateTitleMenu();
               break;

            // Pause screen (0x65, set by hideNotify). The fill uses whatever colour was last set
            // on graphics.
            case 0x65:
               setClipRect(0, 0, screenWidth, screenHeight);
               graphics.fillRect(0, 0, screenWidth, screenHeight);
               graphics.setColor(0xffffff);
               graphics.drawString("暂停", screenWidth / 2 - 10, screenHeight / 2 - 10, 0);
               graphics.drawString("返回", screenWidth - 48, screenHeight - 28, 0);
               if (isKeyPressed(keyRightSoftMask)) {
                  this.resumeTimer = 1;
               }
               if (this.resumeTimer >= 1) {
                  this.resumeTimer++;
                  if (this.resumeTimer > 0x1e) {
                     this.resumeTimer = 0;
                     screenState = pausedScreen;
                     if (!soundOn)
                        break;
                     // Music resumes only when sound is on; the saved states 7 and 14 get
                     // "soundin" and every other state gets "soundopen".
                     if (!(this.pausedScreen == 7 || this.pausedScreen == 14)) {
                        playMusic("soundopen", true, 1);
                     } else {
                        playMusic("soundin", true, 1);
                     }
                  }
               }
               break;
            case 7:
               updateGame();
               break;
            case 9:
               this.drawGameOver();
               break;
            case 11:
               updateMenu();
               break;
            case 12:
               drawCredits(introLines);
               break;
            case 13:
               drawCredits(endingLines);
               break;
            case 14:
               drawTabMenu();
               break;
            case 100:
               drawHeroSelect();
               break;
            case 102:
               drawStageSelect();
               break;
            case 103:
               updateStory();
               break;
            case 104:
               confirmNewGame();
               break;
            // One-shot state 995: after the logos are loaded it moves straight to 996, so this
            // branch runs once.
            case 0x3e3:

               System.out.println("111111111");

               clearScreen(0);

               loadLogos();

               screenState = 996;
               break;
            case 0x3e4:
               drawLogoScreen(graphics);
               break;
            // State 500: right soft goes back to the state saved in returnScreen, left soft calls
            // returnToTitle, and both clear returnScreen.
            case 0x1f4:
               clearScreen(0);
               graphics.setClip(0, 0, screenWidth, screenHeight);
               graphics.setColor(0xffffff);
               graphics.drawString("是否返回主菜单？", screenWidth >> 1, 62, 17);
               drawFooter("是", "否");
               if (isKeyPressed(keyRightSoftMask)) {
                  screenState = returnScreen;
                  returnScreen = 0;
               } else if (isKeyPressed(keyLeftSoftMask)) {
                  returnScreen = 0;
                  returnToTitle();
               }
               break;

         }

         // A release seen between frames clears every held key only after this frame has had a
         // chance to react to the press.
         if (keysReleased != 0) {
            keysPressed = 0;
         }

         keysReleased = 0;
         graphics = null;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * With screenWidth 240, three stars land at x = 180, 191 and 202, all at y = 60.
    */
   public void drawStars(int count) {
      for (int i = 0; i < count; i++) {
         // i*11:每颗星的间隔 60：第一个星星的位置宽度 screenWidth - 60 + i * 11
         drawImageClipped(diamondImage, screenWidth - 60 + i * 11, 60, 11, 11, 0, 0);
      }
   }

   /**
    * Level selection screen (state 102). Left and right move stageIndex through 0 to 4, the back
    * key resets the game, and confirm sets up the chosen level and moves to avatar selection
    * (state 100).
    */
   public void drawStageSelect() {
      if (isKeyPressed(key0Mask)) {
         // 点击数字键1解锁（作弊功能）
         stageProgress[0] = 5;
         stageProgress[1] = 5;
         stageProgress[2] = 5;
         stageProgress[3] = 5;
      }

      // Runs once: after the first four entries reach 5, stageProgress[4] goes from 1 to 0, and the
      // confirm check below only refuses levels whose flag is 1.
      if (stageProgress[0] == 5 && stageProgress[1] == 5 && stageProgress[2] == 5 && stageProgress[3] == 5 && stageProgress[4] == 1) {
         // 解锁配置
         stageProgress[4] = 0;
      }

      drawImageClipped(backImage, 0, 0, screenWidth, screenHeight, 0, 0);

      // 返回图标
      drawArrowIcon(0, 12, screenHeight / 2 - 9 - 38, this.arrowHighlight % 5 == 1 ? 1 : 0);
      // 确定图标
      drawArrowIcon(1, screenWidth - 29, screenHeight / 2 - 9 - 38, this.arrowHighlight % 5 == 2 ? 1 : 0);

      // The text box starts one third of the screen width left of centre and spans two thirds of
      // the width. With width 240 it starts at x = 40, is 160 wide, and sits at y = 212.
      drawTiledFrame(screenWidth / 2 - screenWidth / 3, screenHeight / 3 * 2, screenWidth - (screenWidth / 2 - screenWidth / 3) * 2, 70, 30, 30);

      // chooseGateImage选关图片
      // 这个120是选关图片的实际宽度和高度
      // stageProgress[stageIndex] % 5：选中关卡的状态决定所用图块
      drawImageClipped(chooseGateImage, screenWidth / 2 - 60, screenHeight / 2 - 60 - 30, 120, 120, stageIndex % 2 * 120 + stageProgress[stageIndex] % 5 * 240, +stageIndex / 2 * 120);
      graphics.setColor(0);
      TextPager.drawScrollingText(graphics, stageIntroTexts[stageIndex], screenWidth / 2 - screenWidth / 3 + 12, screenHeight / 3 * 2 + 12, screenWidth - (screenWidth / 2 - screenWidth / 3) * 2 - 24, 46, 0, 2, -1);

      drawImageClipped(insightImage, screenWidth / 2 - 40, screenHeight / 8, 81, 25, 0, 104);
      drawImageClipped(insightImage, screenWidth / 2 - 40, screenHeight / 8 - 20, 81, 18, 0, 162);
      drawImageClipped(insightImage, screenWidth / 2 - 40 + 4, screenHeight / 8 + 3, 81, 20, 0, 4 + 20 * stageIndex);

      drawImageClipped(npcLevelImage, 10, 40, 54, 14, 0, 0);
      drawImageClipped(npcDifficultyImage, screenWidth - screenWidth / 4, 40, 54, 14, 0, 0);

      drawStars(stageDifficulty[stageIndex]);

      // Each level shows a pair from npcLevelRanges, entries stageIndex*2 and stageIndex*2+1,
      // joined by the small backdrop sprite. Level 4 uses 50 and 50.
      drawNumber(numImage, npcLevelRanges[stageIndex * 2], 26, 60, 10, 12, 1);
      drawImageClipped(npcLevelShowImage, 25, 65, 15, 4, 0, 0);
      drawNumber(numImage, npcLevelRanges[stageIndex * 2 + 1], 40, 60, 10, 12, 0);
      // A flag value of 5 adds the mission badge at the top right.
      if (stageProgress[stageIndex] == 5) {
         drawImageClipped(missionImage, screenWidth - missionImage.getWidth() - 10, 10, -1, -1, 0, 0);
      }

      // Pressing right sets arrowHighlight to 2. Over the next frames it reads 2, 7, 12 and 17, all of
      // which are 2 modulo 5, so the right icon stays highlighted for four frames, and then 22
      // resets it to 0.
      if (arrowHighlight > 0) {
         arrowHighlight += 5;
         if (arrowHighlight > 20) {
            arrowHighlight = 0;
         }
      }

      // keyRightMask also includes the bit of key '6'.
      if (isKeyPressed(keyRightMask)) {
         if (stageIndex < 4) {
            stageIndex++;
            TextPager.resetScrollingText();
         }
         arrowHighlight = 2;

      }
      // "左"键
      if (isKeyPressed(keyLeftMask)) {
         // keyLeftMask also includes the bit of key '4'.
         arrowHighlight = 1;
         if (stageIndex > 0) {
            stageIndex--;
            TextPager.resetScrollingText();
         }
      }
      // "返回"按键
      if (isKeyPressed(keyRightSoftMask)) {
         // The confirm branch takes left soft or fire, so keyCode -6, keyCode -5 or key '5' all
         // confirm.
         returnToTitle();
         return;
         // 确定进入游戏
      } else if (isKeyPressed(keyLeftSoftMask | keyFireMask)) {
         // Levels with flag 1 cannot be entered.
         if (stageProgress[stageIndex] == 1) {
            return;
         }

         screenState = 100;
         // Resets each avatar record, for example record 1: index 10 takes the 500 at index 11,
         // and index 12 takes the 80 at index 13.
         for (int i = 0; i < 3; i++) {
            heroStats[i * 9 + 1] = heroStats[i * 9 + 2];
            heroStats[i * 9 + 3] = heroStats[i * 9 + 4];
         }
         TextPager.resetScrollingText();
         // Each level sets its own levelIndex start and three camera values before the avatar
         // screen.
         switch (stageIndex) {
            case 0:
               levelIndex = 0;
               playerStart[0] = 0;
               playerStart[1] = 0x10 + 7;
               playerStart[2] = 0x22f;

               return;

            case 1:
               levelIndex = 5;
               playerStart[0] = 0;
               playerStart[1] = 0x10;
               playerStart[2] = 0x22f;

               return;

            case 2:
               levelIndex = 9;
               playerStart[0] = 0;
               playerStart[1] = 0x10 + 7;
               playerStart[2] = 0x25f;
               return;

            case 3:
               levelIndex = 13;
               playerStart[0] = 0;
               playerStart[1] = 0x10 + 7;
               playerStart[2] = 0x24f;
               return;
            case 4:
               // Level 4 only sets its values when the unlock above has cleared stageProgress[4].
               if (stageProgress[4] == 0) {
                  levelIndex = 24;
                  playerStart[0] = 0;
                  playerStart[1] = 40;
                  playerStart[2] = 0x19f;
               }
            default:
               return;
         }
      }
   }

   /**
    * Avatar selection screen (state 100). It shows the stats of the heroStats record for
    * avatarIndex, lets left and right change the avatar, sends back to level selection, and starts
    * loading on confirm.
    */
   public void drawHeroSelect() {
      drawImageClipped(backImage, 0, 0, screenWidth, screenHeight, 0, 0);
      // 返回图标
      drawArrowIcon(0, 12, screenHeight / 2 - 9 - 38, this.arrowHighlight % 5 == 1 ? 1 : 0);
      // 确定图标
      drawArrowIcon(1, screenWidth - 29, screenHeight / 2 - 9 - 38, this.arrowHighlight % 5 == 2 ? 1 : 0);
      drawTiledFrame(screenWidth / 2 - screenWidth / 3, screenHeight / 3 * 2 + 25, screenWidth - (screenWidth / 2 - screenWidth / 3) * 2, 50, 30, 30);
      drawImageClipped(otherImage, screenWidth / 4, screenHeight / 2 + 30, 29, 42, 35, 0);

      // Reads entries 5, 6 and 4 of the avatar's nine-int record, drawn 15 pixels apart.
      drawNumber(numImage, heroStats[avatarIndex * 9 + 5], screenWidth / 2, screenHeight / 2 + 30, 10, 12, 0);
      drawNumber(numImage, heroStats[avatarIndex * 9 + 6], screenWidth / 2, screenHeight / 2 + 30 + 15, 10, 12, 0);
      drawNumber(numImage, heroStats[avatarIndex * 9 + 4], screenWidth / 2, screenHeight / 2 + 30 + 30, 10, 12, 0);

      drawImageClipped(insightImage, screenWidth / 2 - 40, screenHeight / 8, 81, 25, 0, 104);
      drawImageClipped(insightImage, screenWidth / 2 - 40, screenHeight / 8 - 20, 81, 18, 0, 144);
      // The avatar's name sprite is picked from a two-column sheet. Avatar 2 gives source x 33 + 0
      // = 33 and y 46 + 20 = 66.
      drawImageClipped(otherImage, screenWidth / 2 - 40 + 12, screenHeight / 8 + 2, 62, 20, 33 + avatarIndex % 2 * 62, 46 + avatarIndex / 2 * 20);
      drawImageClipped(chooseGateImage, screenWidth / 2 - 60, screenHeight / 2 - 60 - 30, 120, 120, 360, 240);
      drawImageClipped(peopleImages[avatarIndex], screenWidth / 2 - 20, screenHeight / 2 - 60, 43, 67, 0, 0);
      graphics.setColor(0);
      TextPager.drawScrollingText(graphics, heroIntroTexts[avatarIndex], screenWidth / 2 - screenWidth / 3 + 12, screenHeight / 3 * 2 + 12 + 25, screenWidth - (screenWidth / 2 - screenWidth / 3) * 2 - 24, 26, 0, 2, -1);
      // Same highlight animation as on the level screen: 1 or 2, stepped by 5 per frame, then
      // cleared past 20.
      if (arrowHighlight > 0) {
         arrowHighlight += 5;
         if (arrowHighlight > 20) {
            arrowHighlight = 0;
         }
      }

      // Stepping by 2 means that, starting from 0, only avatars 0 and 2 are reached here.
      if (isKeyPressed(keyRightMask)) {
         if (avatarIndex < 2) {
            avatarIndex += 2;
            TextPager.resetScrollingText();
         }
         arrowHighlight = 2;

      }
      // "左"键
      if (isKeyPressed(keyLeftMask)) {
         arrowHighlight = 1;
         // The guard is on avatarIndex > 0, so 2 goes back to 0.
         if (avatarIndex > 0) {

            avatarIndex -= 2;
            TextPager.resetScrollingText();
         }
      }
      // "返回"按键
      if (isKeyPressed(keyRightSoftMask)) {
         // Goes back to state 102 and reloads that screen's images through loadStageSelectImages.
         screenState = 102;
         loadStageSelectImages();
         return;
         // 确定进入游戏
      } else if (isKeyPressed(keyLeftSoftMask | keyFireMask)) {
         // Avatar 1 is refused. Any other avatar releases this screen's images and starts loading
         // (state 2).
         if (avatarIndex != 1) {
            screenState = 2;
            releaseStageSelectImages();
            TextPager.resetScrollingText();
         }
         return;

      }
   }

   private static void clipRegion(Graphics g, int x, int y, int w, int h) {
      g.setClip(x, y, w, h);
   }

   /**
    * Rows are laid out from centerY - 58, 16 pixels apart, starting one row down. With centerY 160
    * they fall at 118, 134, 150, 166 and 182. Anchor 17 is horizontal centre plus top. Row 2 gets
    * soundStatusText appended.
    */
   private void drawOptionsMenu(Graphics g, int x, int centerY) {
      clipRegion(g, 0, 0, screenWidth, screenHeight);

      int startY = centerY - 90 / 2;
      int index = 1;
      startY -= 13;

      for (int i = 0; i < menuItems.length; i++) {
         String text = menuItems[i];

         if (i == 2) {
            text = menuItems[i] + soundStatusText;
         }

         drawTextAligned(text, x, startY + index * 16, 0, 0xffffff, 17);
         index++;
      }
   }

   /**
    * Draws the current menu row again in green on top of drawOptionsMenu's rows; nothing is drawn
    * while clipY is 0 or less.
    */
   private static void drawSelectedOption(Graphics g, int x, int centerY) {
      if (clipY <= 0) {
         return;
      }

      int startY = centerY - 90 / 2 - 13;
      // The rows move down 10 pixels unless the low 16 bits of the first option entry equal 39.
      if ((optionFlags[0] & 0xffff) != 39) {
         startY += 10;
      }

      // titleMenuItem is 1-based, and entries flagged with 0x20000 among the first titleMenuItem are
      // skipped. For example, titleMenuItem 3 with one flagged entry selects row 1.
      int selectedIndex = titleMenuItem - 1;
      for (int i = 0; i < titleMenuItem; i++) {
         if ((optionFlags[i] & 0x20000) != 0) {
            selectedIndex--;
         }
      }

      String text = menuItems[selectedIndex];
      if (selectedIndex == 2) {
         text = menuItems[selectedIndex] + soundStatusText;
      }

      // Adding 16 matches the one-row start offset used by drawOptionsMenu.
      drawOutlinedText(text, -1, startY + selectedIndex * 16 + 16, 0, 0xff00);
   }

   /**
    * Switches to state 9 with cameraY set to -1 and gameLost set.
    */
   public static void showGameOver() {
      cameraY = -1;
      gameLost = true;
      screenState = 9;
   }

   /**
    * These four tests read newlyPressed, so each fires on the first frame only. The soft keys'
    * masks come from keyCodes -6 and -7 in layout 1.
    */
   private boolean isLeftSoftPressed() {
      return (newlyPressed & keyLeftSoftMask) != 0;
   }

   private boolean isRightSoftPressed() {
      return (newlyPressed & keyRightSoftMask) != 0;
   }

   /**
    * keyUpMask matches keyCode -1 and key '2' in layout 1. keyDownMask matches keyCode -2 and key
    * '8', whose bit 0x100 is part of that mask.
    */
   private boolean isUpPressed() {
      return (newlyPressed & keyUpMask) != 0;
   }

   private boolean isDownPressed() {
      return (newlyPressed & keyDownMask) != 0;
   }

   /**
    * Draws on a white background. Once cameraX is 2 it shows the red image and runs the splash
    * timer; before that it shows the box image. Both images are drawn centred (anchor 3) and only
    * when moreGamesEnabled is false.
    */
   private void drawSplash() {
      graphics.setColor(0xffffff);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      if (cameraX == 2) {
         if (this.redSplashImage != null) {
            if (!moreGamesEnabled) {
               graphics.drawImage(this.redSplashImage, screenWidth >> 1, screenHeight >> 1, 3);
            }
            updateSplashTimer();
         }
         return;
      }

      // The timer is not advanced here, so the splash stays on the box image until cameraX reaches
      // 2.
      if (this.boxImage != null && !moreGamesEnabled) {
         graphics.drawImage(this.boxImage, screenWidth >> 1, screenHeight >> 1, 3);
      }
   }

   /**
    * Counts splashTicks up by one per frame. On the first call with splashTicks at 20 it moves to state 3
    * and drops both splash images so their memory can be reclaimed; from 0 that is the 21st call.
    */
   public void updateSplashTimer() {
      if (splashTicks <= 0) {
         splashTicks++;
      } else if (splashTicks >= 20) {
         screenState = 3;
         this.redSplashImage = null;
         this.boxImage = null;
      } else {
         splashTicks++;
      }
   }

	/*
	 * Runs the canvas side of the game: a staged loader that creates the level object and an
	 * off-screen back buffer, a per-frame update that draws the tile map, entities, HUD and overlays,
	 * and a title menu that starts or resumes a session. The map screenState in one shared byte array with
	 * two bytes per cell for each of two layers. drawMap either repaints every visible tile into the
	 * back buffer each frame, or keeps a wrap-around buffer where only newly exposed rows and columns
	 * are painted and the view is copied out in up to four pieces. Nearly all state is static and
	 * shared between these methods. updateLoading must finish its steps before updateGame runs,
	 * because it creates loader, the back buffer and backBufferDirectGraphics.
	 */
    public static int loadScreenState;
    /**
     * Tiles per row of each sheet: [0] belongs to tileImages[0] (layer 1), [1] to tileImages[1]
     * (layer 0); tile numbers are converted to sheet positions with these.
     */
    public static int[] tileColumns = new int[2];

    public int bottomMargin;

    public static boolean useDirectGraphics = true;
    /**
     * Source offsets into a tile sheet, shared between the tile loops and computeFlip, which
     * mirrors them in place; callers set them just before each call.
     */
    static int flipOffsetX;
    static int flipOffsetY;
    public int stateValue;
    public Image extraImage;
    public static int menuIndex;

    public Image titleMenuImage;
    public Image cursorImage;
    public int titleMenuIndex;
    public boolean markFlag;

    public static boolean skillBackdropActive;
    public static boolean mapVisible = true;
    public String[] string;
    public static int storyStep = 0;
    public int stepValue;

    private void runLoading() {
        // The screen is cleared only on the first call, so later steps draw over the same frame.
        if (loadScreenState <= 0) {
            clearScreen(0);
            loadScreenState = 1;
        }
        // Step schedule: 0, 1 and 3 to 12 only show the status text; 2 creates the GameLevel; 13
        // loads resources; 14 builds the back buffer; 15 shows text; 16 finishes the load.
        if (startupStep != 0 && startupStep != 1) {
            if (startupStep == 2) {
                loader = new GameLevel();
            } else if (startupStep < 3 || startupStep > 12) {
                if (startupStep >= 13 && startupStep <= 14) {
                    if (startupStep == 13) {
                        loadSpriteBodies();
                    } else {
                        // back buffer sized to the screen plus a tile border, aligned to the tile size
                        bufferWidth = screenWidth + tileWidth * 2 & ~(tileWidth - 1);
                        // Addition binds tighter than &, so the sum is rounded down to a tile
                        // multiple: 240 + 32 = 272 stays 272, and 320 - 16 + 32 = 336 stays 336.
                        bufferHeight = screenHeight - 16 + tileHeight * 2 & ~(tileHeight - 1);
                        // backBufferImage is the back buffer; backBufferDirectGraphics wraps its Graphics so
                        // flipped tiles are drawn into the buffer rather than onto the screen.
                        backBufferImage = Image.createImage(bufferWidth, bufferHeight);
                        backBufferGraphics = backBufferImage.getGraphics();
                        backBufferDirectGraphics = DirectUtils.getDirectGraphics(backBufferGraphics);
                    }
                } else if (startupStep != 15) {
                    // Final step: resets the session and switches state, then returns before the
                    // increment, so startupStep stays at 16.
                    inputMode = 1;
                    resetSession();
                    screenState = 5;
                    if (soundOn) {
                        playMusic("soundopen", true, 1);
                    }
                    frameLeft = 2;
                    loadScreenState = 1;
                    return;
                }
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // 16711680 is 0xFF0000, red text for every step that does not return early.
        graphics.setColor(16711680);
        graphics.drawString("\u6b63\u5728\u52a0\u8f7d\u4e2d...", 50, 50, 0);
        startupStep++;
    }

    public void drawSprites(int anchor) {
        setClipRect(0, 0, screenWidth, screenHeight);

        // Positions are world coordinates, so subtracting the level scroll gives screen positions;
        // rows with flag 0 or no cached image are skipped.
        for (int n = 0; n < spriteCount; n++) {
            if (spriteTable[n][3] == 1 && cachedImages[spriteTable[n][0]] != null) {
                graphics.drawImage(cachedImages[spriteTable[n][0]], spriteTable[n][1] - GameLevel.scrollX,
                        spriteTable[n][2] - GameLevel.scrollY, anchor);
            }
        }

    }

    /**
     * Appends one visible row; callers must keep spriteCount below 30, the table's row count.
     */
    public static void addSprite(int x, int y, int imageIndex) {
        spriteTable[spriteCount][0] = imageIndex;
        spriteTable[spriteCount][1] = x;
        spriteTable[spriteCount][2] = y;
        spriteTable[spriteCount][3] = 1;
        ++spriteCount;
    }

    /**
     * Game-over resets and returns at once; with sceneOpen set the frame is drawn with the dialog
     * but nothing is updated, so the scene stays frozen.
     */
    public void updateGame() {
        if (gameOver2) {
            returnToTitle();
            return;
        }
        if (sceneOpen) {
            drawMap(GameLevel.scrollX, GameLevel.scrollY);
            loader.draw();
            drawDialog();
            return;
        }
        // Draws the previous state before this tick's update, for frames that need the old picture
        // first.
        if (isDirty) {
            drawMap(GameLevel.scrollX, GameLevel.scrollY);
            loader.draw();
        }
        if (isKeyPressed(keyLeftSoftMask)) {
            screenState = 14;
            loadMagicImages();
        }
        if (isKeyPressed(keyRightSoftMask)) {
        }

        // Entities move before this frame's main map and entity draw, so what follows shows the
        // new positions.
        loader.updateAll();
        startLevelUpAnimation();


        // When skillBackdropActive is set the skill backdrop runs in place of drawMap, so the map is not
        // repainted this frame.
        if (skillBackdropActive) {
            updateSkillBackdrop();
        } else {
            drawMap(GameLevel.scrollX, GameLevel.scrollY);
        }
        // Runs after the map but before entities, so the fill covers only the map.
        if (!mapVisible) {
            clearScreen(screenFillColor);
        }
        // Drawing order sets layering: entities, marker, flash (only when levelIndex is 4),
        // effects, HUD, then the overlay last on top.
        loader.draw();
        updateMarker();
        if (levelIndex == 4) {
            updateFlash();
        }
        updateFloatingNumbers();
        drawHud();
        drawExitFade();
    }

    /**
     * Portrait for the current avatar, frame, buttons, three stat bars, four bonus icons and the
     * dialog-step icon, all on the screen Graphics.
     */
    public void drawHud() {
        drawImageClipped(avatarImages[avatarIndex], 6, 10, 52, 47, 0, 0);
        drawImageClipped(uiImage, 5, -5, 158, 80, 0, 0);

        drawImageClipped(otherImage, 0, screenHeight - 49, 61, 50, 150, 0);
        drawImageClipped(otherImage, screenWidth - 40, 10, 27, 32, 0, 91);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // 画血条
        graphics.setColor(0xff0000);
        // Bar width is current * 89 / maximum: 500 of 500 gives 89 pixels, 250 gives 44; the
        // maximum slot must not be zero.
        graphics.fillRect(64, 34, heroStats[avatarIndex * 9 + 1] * 89 / heroStats[avatarIndex * 9 + 2], 5);
        // 画魔法条
        graphics.setColor(0xff);
        graphics.fillRect(91, 40, heroStats[avatarIndex * 9 + 3] * 69 / heroStats[avatarIndex * 9 + 4], 3);
        // 画经验条
        graphics.setColor(0xffff00);
        graphics.fillRect(75, 48, heroStats[avatarIndex * 9 + 7] * 78 / heroStats[avatarIndex * 9 + 8], 4);
        // Each icon is a 22x21 cell of rightDownImage at column i * 22; an earned bonus uses the
        // avatar's row (avatarIndex * 21), otherwise row 63 is drawn.
        for (int i = 0; i < 4; i++) {
            // Integer division puts avatars 0 and 1 on slots 6 to 9 and avatar 2 on slots 17 to
            // 20.
            if (bonusStats[avatarIndex / 2 * 11 + 6 + i] >= 1) {
                drawImageClipped(rightDownImage, screenWidth - 100 + i * 24, screenHeight - 40, 22, 21,
                        i * 22, avatarIndex * 21);
            } else {
                drawImageClipped(rightDownImage, screenWidth - 100 + i * 24, screenHeight - 40, 22, 21,
                        i * 22, 63);
            }
        }
        drawHudIcon(dialogStep);
    }

    /**
     * Values 1 to 4 draw larger parts of the same source area at (28, 91) into the top-right slot;
     * any other value draws nothing.
     */
    public void drawHudIcon(int iconIndex) {
        switch (iconIndex) {
            case 1:
                drawImageClipped(otherImage, screenWidth - 39, 10, 12, 15, 28, 91);
                break;
            case 2:
                drawImageClipped(otherImage, screenWidth - 39, 10, 25, 15, 28, 91);
                break;
            case 3:
                drawImageClipped(otherImage, screenWidth - 39, 10, 25, 15, 28, 91);
                drawImageClipped(otherImage, screenWidth - 39, 26, 12, 15, 28, 107);
                break;
            case 4:
                drawImageClipped(otherImage, screenWidth - 39, 10, 25, 31, 28, 91);
                break;
            default:
                break;
        }
    }

    public void drawExitFade() {
        if (levelExiting) {
            // screenWidth / 16 is 15 at the default 240-pixel width.
            playFadeTransition(screenWidth / 16, 3);
        }
    }

    /**
     * Two rendering modes chosen by levelIndex: values up to 8, 21 and 23 repaint every visible
     * tile each call; all others use the wrap-around buffer that only paints newly exposed tiles.
     */
    private void drawMap(int scrollX, int scrollY) {
        Graphics bufferGraphics;
        if (levelIndex <= 8 || levelIndex == 21 || levelIndex == 23) {
            bufferGraphics = backBufferGraphics;
            clearScreen(0);
            DirectGraphics dg = backBufferDirectGraphics;
            int firstCol = scrollX / tileWidth;
            int lastCol = firstCol + screenWidth / tileWidth;
            int firstRow = scrollY / tileHeight;
            // Rows stop bottomMargin pixels above the bottom, while the wrap-around path below
            // covers the full height.
            int lastRow = firstRow + (screenHeight - bottomMargin) / tileHeight;
            if (drawTileLayer) {
                // The backdrop is drawn first with a full clip so tiles cover it; levelIndex 20
                // never reaches this branch, so that test is only satisfied by the other values.
                if (tileImages[2] != null && (levelIndex <= 8 || levelIndex == 20 || levelIndex == 21 || levelIndex == 23)) {
                    bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
                    bufferGraphics.drawImage(tileImages[2], 0, 0, 0);
                }
                for (int row = firstRow; row <= lastRow; row++) {
                    for (int col = firstCol; col <= lastCol; col++) {
                        int cell = tileIndex(col, row);
                        if (cell != -1) {
                            int drawX = col * tileWidth - scrollX;
                            int drawY = row * tileHeight - scrollY;
                            bufferGraphics.setClip(drawX, drawY, tileWidth, tileHeight);
                            // Layer 0 reads pairs at layerOffsets[0] and uses tileImages[1]; layer
                            // 1 reads from offset 0 and uses tileImages[0], drawn second so it
                            // lands on top.
                            for (byte layer = 0; layer <= 1; layer++) {
                                int layerOffset = 0;
                                if (layer < 1) {
                                    layerOffset = layerOffsets[0];
                                }
                                byte attr;
                                // Unlike drawTiles, this path also skips cells whose tile byte is
                                // -1.
                                if (tileData[0][cell + layerOffset + 1] != -1 && (attr = tileData[0][cell + layerOffset]) != -1) {
                                    int columns = layer == 1 ? sheetColumns[0] : sheetColumns[1];
                                    // Bit 0 of the attribute is bit 8 of the tile number, giving 0
                                    // to 511. With 8 columns, tile 19 gives srcY = 2 * 16 = 32 and
                                    // srcX = 3 * 16 = 48.
                                    int tile = (tileData[0][cell + layerOffset + 1] & 255) + ((attr & 1) << 8);
                                    int srcY = tile / columns * tileHeight;
                                    int srcX = tile % columns * tileWidth;
                                    flipOffsetX = srcX;
                                    flipOffsetY = srcY;
                                    if (layer > 0) {
                                        if ((attr & 192) == 0) {
                                            // The whole sheet is drawn shifted by the source
                                            // offset while the clip limits output to the one cell,
                                            // so only the selected tile appears; anchor 20 is TOP
                                            // | LEFT.
                                            bufferGraphics.drawImage(tileImages[0], drawX - srcX, drawY - srcY, 20);
                                        } else {
                                            int transform = computeFlip(attr, tileImages[0].getWidth(), tileImages[0].getHeight());
                                            dg.drawImage(tileImages[0], drawX - flipOffsetX, drawY - flipOffsetY, 20, transform);
                                        }
                                    } else if ((attr & 192) == 0) {
                                        bufferGraphics.drawImage(tileImages[1], drawX - srcX, drawY - srcY, 20);
                                    } else {
                                        int transform = computeFlip(attr, tileImages[1].getWidth(), tileImages[1].getHeight());
                                        dg.drawImage(tileImages[1], drawX - flipOffsetX, drawY - flipOffsetY, 20, transform);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Copies the finished back buffer to the screen in one call.
            drawImageClipped(backBufferImage, 0, 0, 240, 320, 0, 0);
        } else {
            // Incremental mode: the buffer keeps tiles at world position modulo its size, so
            // scrolling only needs the strips that came into view.
            clearScreen(16777215);
            bufferGraphics = backBufferGraphics;
            int firstCol = scrollX / tileWidth;
            int lastCol = firstCol + screenWidth / tileWidth;
            int firstRow = scrollY / tileHeight;
            // At 240x320 this spans 16 columns (256 px) and 21 rows (336 px), which fit inside the
            // 272x336 buffer without a tile overlapping another.
            int lastRow = firstRow + screenHeight / tileHeight;
            // The first frame in this mode paints the whole view and records its range; later
            // frames only paint differences.
            if (fullRedraw) {
                fullRedraw = false;
                drawTiles(bufferGraphics, firstCol, firstRow, lastCol, lastRow);
                cachedLeft = firstCol;
                cachedRight = lastCol;
                cachedTop = firstRow;
                cachedBottom = lastRow;
            }
            // only redraw the columns and rows that scrolled into view
            if (cachedLeft != firstCol) {
                int from;
                int to;
                // Scrolling right from column 5 to 6 with lastCol 21: cachedRight is 20, so only
                // column 21 is painted; scrolling left paints from the new first column up to the
                // old one minus 1.
                if (cachedLeft < firstCol) {
                    from = cachedRight + 1;
                    to = lastCol;
                } else {
                    from = firstCol;
                    to = cachedLeft - 1;
                }
                drawTiles(bufferGraphics, from, firstRow, to, lastRow);
                cachedLeft = firstCol;
                cachedRight = lastCol;
            }
            // Runs after the column update, so new rows use the current column range and a
            // diagonal move fills both strips.
            if (cachedTop != firstRow) {
                int from;
                int to;
                if (cachedTop < firstRow) {
                    from = cachedBottom + 1;
                    to = lastRow;
                } else {
                    from = firstRow;
                    to = cachedTop - 1;
                }
                drawTiles(bufferGraphics, firstCol, from, lastCol, to);
                cachedTop = firstRow;
                cachedBottom = lastRow;
            }
            // the back buffer wraps around, so the view may be split into up to four pieces
            int startX = scrollX % bufferWidth;
            int startY = scrollY % bufferHeight;
            int endX = (scrollX + screenWidth) % bufferWidth;
            int endY = (scrollY + screenHeight) % bufferHeight;
            // With scrollX 100, startX is 100 and endX is 340 % 272 = 68, so the view is split:
            // buffer x 100..271 to screen x 0..171, then buffer x 0..67 to screen x 172..239.
            if (endX > startX) {
                if (endY > startY) {
                    drawBufferRegion(startX, startY, screenWidth, screenHeight, 0, 0);
                } else {
                    drawBufferRegion(startX, startY, screenWidth, screenHeight - endY, 0, 0);
                    drawBufferRegion(startX, 0, screenWidth, endY, 0, screenHeight - endY);
                }
            } else if (endY > startY) {
                drawBufferRegion(startX, startY, screenWidth - endX, screenHeight, 0, 0);
                drawBufferRegion(0, startY, endX, screenHeight, screenWidth - endX, 0);
            } else {
                drawBufferRegion(startX, startY, screenWidth - endX, screenHeight - endY, 0, 0);
                drawBufferRegion(startX, 0, screenWidth - endX, endY, 0, screenHeight - endY);
                drawBufferRegion(0, startY, endX, screenHeight - endY, screenWidth - endX, 0);
                drawBufferRegion(0, 0, endX, endY, screenWidth - endX, screenHeight - endY);
            }
        }
    }

    /**
     * Clips to the target rectangle and draws the whole buffer shifted so buffer pixel (srcX,
     * srcY) lands at (destX, destY).
     */
    private void drawBufferRegion(int srcX, int srcY, int width, int height, int destX, int destY) {
        graphics.setClip(destX, destY, width, height);
        graphics.clipRect(destX, destY, width, height);
        graphics.drawImage(backBufferImage, destX - srcX, destY - srcY, 20);
    }

    /**
     * Pixels that have every bit of mask set keep only those bits; others are unchanged. With mask
     * 0xFFFF0000, 0xFFFF8040 becomes 0xFFFF0000, while 0x80FF8040 stays as is because its alpha
     * lacks bits. The copy keeps alpha.
     */
    private static Image tintImage(Image image, int mask) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int[] pixelArray = new int[imageWidth * imageHeight];

        image.getRGB(pixelArray, 0, imageWidth, 0, 0, imageWidth, imageHeight);

        for (int i = 0; i < pixelArray.length; i++) {
            if ((pixelArray[i] & mask) == mask) {
                pixelArray[i] &= mask;
            }
        }

        return Image.createRGBImage(pixelArray, imageWidth, imageHeight, true);
    }

    /**
     * Paints an inclusive tile range into the wrap-around buffer; each tile goes to its world
     * position modulo the buffer size, so a tile always lands in the same buffer slot.
     */
    private static void drawTiles(Graphics target, int firstCol, int firstRow, int lastCol, int lastRow) {
        DirectGraphics dg = backBufferDirectGraphics;
        // Only the starting row and column use the modulo; inside the loops positions advance by
        // one tile and wrap by subtraction.
        int destY = firstRow * tileHeight % bufferHeight;
        for (int row = firstRow; row <= lastRow; row++) {
            int destX = firstCol * tileWidth % bufferWidth;
            for (int col = firstCol; col <= lastCol; col++) {
                int cell = tileIndex(col, row);
                target.setClip(destX, destY, tileWidth, tileHeight);
                // The clip is set before the -1 check, so out-of-map cells draw nothing into their
                // slot.
                if (cell != -1) {
                    for (int layer = 0; layer <= 1; layer++) {
                        int layerOffset = 0;
                        if (layer < 1) {
                            layerOffset = layerOffsets[0];
                        }
                        // Only the attribute byte is tested here; a -1 tile byte is still drawn,
                        // masked to tile 255 or 511.
                        byte attr = tileData[0][cell + layerOffset];
                        if (attr != -1) {
                            int columns = layer == 1 ? sheetColumns[0] : sheetColumns[1];
                            int tile = (tileData[0][cell + layerOffset + 1] & 255) + ((attr & 1) << 8);
                            int srcY = tile / columns * tileHeight;
                            int srcX = tile % columns * tileWidth;
                            flipOffsetX = srcX;
                            flipOffsetY = srcY;
                            if (layer > 0) {
                                if ((attr & 192) == 0) {
                                    target.drawImage(tileImages[0], destX - srcX, destY - srcY, 20);
                                } else {
                                    int transform = computeFlip(attr, tileImages[0].getWidth(), tileImages[0].getHeight());
                                    dg.drawImage(tileImages[0], destX - flipOffsetX, destY - flipOffsetY, 20, transform);
                                }
                            } else if ((attr & 192) == 0) {
                                target.drawImage(tileImages[1], destX - srcX, destY - srcY, 20);
                            } else {
                                int transform = computeFlip(attr, tileImages[1].getWidth(), tileImages[1].getHeight());
                                dg.drawImage(tileImages[1], destX - flipOffsetX, destY - flipOffsetY, 20, transform);
                            }
                        }
                    }
                }
                // Keeps destX inside the buffer: with width 272 and tile 16, x 256 is followed by
                // 0.
                destX += tileWidth;
                if (destX >= bufferWidth) {
                    destX -= bufferWidth;
                }
            }
            destY += tileHeight;
            if (destY >= bufferHeight) {
                destY -= bufferHeight;
            }
        }
    }

    // turns the tile's flip bits into a transform and mirrors the source offsets to match
    private static int computeFlip(int attr, int width, int height) {
        // Bit 64 mirrors horizontally, bit 128 vertically, both together rotate 180; with useDirectGraphics
        // the values are DirectGraphics constants, otherwise Sprite's.
        int transform = 0;
        if ((attr & 64) != 0) {
            if ((attr & 128) != 0) {
                transform |= useDirectGraphics ? DirectGraphics.ROTATE_180 : Sprite.TRANS_ROT180;
                // A mirrored sheet puts the tile on the opposite side: in a 128-pixel-wide sheet,
                // srcX 48 becomes 128 - 48 - 16 = 64.
                flipOffsetX = width - flipOffsetX - tileWidth;
                flipOffsetY = height - flipOffsetY - tileHeight;
            } else {
                transform |= useDirectGraphics ? DirectGraphics.FLIP_HORIZONTAL : Sprite.TRANS_MIRROR;
                flipOffsetX = width - flipOffsetX - tileWidth;
            }
        } else if ((attr & 128) != 0) {
            transform |= useDirectGraphics ? DirectGraphics.FLIP_VERTICAL : Sprite.TRANS_MIRROR_ROT180;
            flipOffsetY = height - flipOffsetY - tileHeight;
        }
        return transform;
    }

    /**
     * Byte index of a cell's attribute in tileData, two bytes per cell: width 20, column 3, row 2
     * gives (40 + 3) * 2 = 86. Returns -1 outside the map, which callers must check before
     * indexing.
     */
    public static int tileIndex(int col, int row) {
        int level = 0;
        if (col < 0 || col >= levelWidths[level] || row < 0 || row >= levelHeights[level]) {
            return -1;
        }
        return (row * levelWidths[level] + col) << 1;
    }

    /**
     * Cells left, right or below the map return 1 and cells above return 3; inside, bits 1 to 5 of
     * the attribute give the type, with 1 mapped to 3 and 2 to 1.
     */
    public static byte getTileType(int col, int row) {
        int level = 0;
        if (col < 0 || col >= levelWidths[level] || row >= levelHeights[level]) {
            return 1;
        }
        if (row < 0) {
            return 3;
        }
        // Attribute 0x05: 5 & 62 = 4, shifted right gives 2, so the method returns 1. Only layer
        // 1's attribute bytes at offset 0 are read.
        byte type = (byte) ((tileData[level][(row * levelWidths[level] + col) * 2] & 62) >> 1);
        if (type != 2) {
            return type == 1 ? 3 : type;
        }
        return 1;
    }

    /**
     * Passing x = -1 centres the string; a negative outlineColor skips the outline. The four
     * one-pixel offset copies form the outline before the main colour is drawn over them.
     */
    static void drawOutlinedText(String text, int x, int y, int color, int outlineColor) {
        if (x == -1) {
            x = (screenWidth - font.stringWidth(text)) / 2;
        }
        graphics.setFont(font);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (outlineColor >= 0) {
            graphics.setColor(outlineColor);
            graphics.drawString(text, x + 1, y, 20);
            graphics.drawString(text, x - 1, y, 20);
            graphics.drawString(text, x, y + 1, 20);
            graphics.drawString(text, x, y - 1, 20);
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, 20);
    }

    /**
     * Same as drawOutlinedText, but the caller chooses the anchor and the current clip is left as
     * it is.
     */
    static void drawTextAligned(String text, int x, int y, int color, int outlineColor, int anchor) {
        if (x == -1) {
            x = (screenWidth - font.stringWidth(text)) / 2;
        }
        graphics.setFont(font);
        if (outlineColor >= 0) {
            graphics.setColor(outlineColor);
            graphics.drawString(text, x + 1, y, anchor);
            graphics.drawString(text, x - 1, y, anchor);
            graphics.drawString(text, x, y + 1, anchor);
            graphics.drawString(text, x, y - 1, anchor);
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Soft-key labels on the bottom line, black with a white outline: the left one 3 pixels from
     * the edge, the right one ending 2 pixels from the edge. Either may be null to skip it.
     */
    private static void drawFooter(String leftLabel, String rightLabel) {
        if (leftLabel != null) {
            drawOutlinedText(leftLabel, 3, screenHeight - lineHeight, 0, 16777215);
        }
        if (rightLabel != null) {
            drawOutlinedText(rightLabel, screenWidth - font.stringWidth(rightLabel) - 2, screenHeight - lineHeight, 0, 16777215);
        }
    }

    /**
     * Returns to the title state: clears menu and progress fields, drops loaded images and
     * restarts the opening music when sound is on.
     */
    private void returnToTitle() {
        titleMenuItem = 1;
        hitCount = 0;
        isLoaded = false;
        titleMenuIndex = 0;
        frameBottom = -1;
        loadPhase = 0;
        gameLost = false;
        gameOver2 = false;
        releaseStageSelectImages();
        releaseMenuImages();
        screenState = 5;
        if (soundOn) {
            playMusic("soundopen", true, 1);
        }
    }

    /**
     * Drops the references so the collector can reclaim the images; each must be loaded again
     * before it is drawn, since Graphics.drawImage rejects null.
     */
    public void releaseStageSelectImages() {
        missionImage = null;
        npcLevelShowImage = null;
        npcDifficultyImage = null;
        arrowImage = null;
        uiPanelImage = null;
        backImage = null;
        insightImage = null;
        otherImage = null;
        diamondImage = null;
        npcLevelImage = null;
        chooseGateImage = null;
        System.gc();
    }

    /**
     * Restores the same flag pattern as the field initializer: four zeros and a final 1.
     */
    private void resetSession() {
        for (int i = 0; i < 4; i++) {
            stageProgress[i] = 0;
        }
        stageProgress[4] = 1;
        levelIndex = 0;
        loadPhase = 0;
        avatarIndex = 0;
        pageIndex = 0;
        storyScrollY = 0;
        inputAction = -1;
        scriptIndex = 0;
        menuIndex = 0;
        TextPager.resetScrollingText();
    }

    /**
     * Starts a new screen phase with the given delay and zeroed frame and entity counters.
     */
    public static void resetKeys(int delay) {
        keyRepeatDelay = delay;
        keysHeld = 0;
        newlyPressed = 0;
        keysPressed = 0;
    }

    /**
     * Draws the title menu and handles its keys; titleMenuItem holds the selected item id (1 to 7)
     * and titleMenuIndex its position in the list.
     */
    private void updateTitleMenu() {

        clearScreen(0);
        graphics.drawImage(splashImages[0], screenWidth / 2 - splashImages[0].getWidth() / 2, 0, 20);
        graphics.setClip(0, 0, screenWidth, screenHeight);

        if (titleMenuItem == 7) {
            graphics.setColor(0xff0000);
        } else {
            graphics.setColor(0xffffff);
        }
        try {
            // Images are loaded on first use; a failed load is ignored, so the reference stays
            // null and is retried on the next frame.
            if (titleMenuImage == null) {
                titleMenuImage = Image.createImage("/menu.png");
            }
            if (cursorImage == null) {
                cursorImage = Image.createImage("/select.png");
            }
        } catch (Exception e) {
        }

        // menu.png holds one 18-pixel row per item, so item 3 is drawn from y = 36; cursor images
        // sit on both sides of it.
        drawImageClipped(titleMenuImage, screenWidth / 2 - 39, screenHeight - 30, 79, 18, 0, (titleMenuItem - 1) * 18);
        drawImageClipped(cursorImage, screenWidth / 2 - 39 - 20, screenHeight - 30, 18, 18, 0, 0);
        drawImageClipped(cursorImage, screenWidth / 2 - 39 + 79 + 4, screenHeight - 30, 18, 18, 0, 0);
        int itemCount = 6;

        // Seven items when moreGamesEnabled is set, six otherwise; moving before position 0 wraps to
        // the last, 6 or 5.
        if (isKeyPressed(keyLeftMask)) {
            if (moreGamesEnabled) {
                itemCount = 7;
                titleMenuIndex--;
                if (titleMenuIndex < 0) {
                    titleMenuIndex = itemCount - 1;
                }
            } else {
                titleMenuIndex--;
                if (titleMenuIndex < 0) {
                    titleMenuIndex = itemCount - 1;
                }
            }
            // Position is mapped to an item id through titleMenuIdsWithMoreGames when moreGamesEnabled is set and
            // titleMenuIds otherwise, so both arrays need at least that many entries.
            titleMenuItem = moreGamesEnabled ? titleMenuIdsWithMoreGames[titleMenuIndex] : titleMenuIds[titleMenuIndex];
        }
        if (isKeyPressed(keyRightMask)) {
            if (moreGamesEnabled) {
                int fullCount = 7;
                titleMenuIndex++;
                if (titleMenuIndex > fullCount - 1) {
                    titleMenuIndex = 0;
                }
            } else {
                titleMenuIndex++;
                if (titleMenuIndex > itemCount - 1) {
                    titleMenuIndex = 0;
                }
            }
            titleMenuItem = moreGamesEnabled ? titleMenuIdsWithMoreGames[titleMenuIndex] : titleMenuIds[titleMenuIndex];
        }
        // Item 1 and 2 resume when loadData succeeds and otherwise start a new session; 3 to 5
        // open sub-menus; 6 and 7 set exit state codes.
        if (isKeyPressed(keyLeftSoftMask | keyFireMask)) {
            switch (titleMenuItem) {
                case 1:
                    if (loadData()) {
                        screenState = 104;
                    } else {
                        avatarIndex = 0;
                        resetSession();
                        playerStart[0] = 0;
                        playerStart[1] = 144;
                        playerStart[2] = 527;
                        screenState = 103;
                        levelIndex = 17;
                        storyStep = 0;
                        heroStats[avatarIndex * 9 + 7] = 0;
                        // Reads expTable with the value still in slot 0, before the next line sets
                        // it to 50.
                        heroStats[avatarIndex * 9 + 8] = expTable[heroStats[avatarIndex * 9]];
                        heroStats[avatarIndex * 9] = 50;
                        // With level 50: maximum HP 120 + 18 * 49 = 1002, maximum MP 100 + 15 * 49
                        // = 835, slot 5 30 + 784 + 50 = 864, slot 6 5 + 441 + 50 = 496.
                        heroStats[avatarIndex * 9 + 2] = 120 + 18 * (heroStats[avatarIndex * 9] - 1);
                        heroStats[avatarIndex * 9 + 4] = 100 + 15 * (heroStats[avatarIndex * 9] - 1);
                        // Must follow the maximum calculations so current values start full.
                        heroStats[avatarIndex * 9 + 1] = heroStats[avatarIndex * 9 + 2];
                        heroStats[avatarIndex * 9 + 3] = heroStats[avatarIndex * 9 + 4];
                        heroStats[avatarIndex * 9 + 5] = 30 + 16 * (heroStats[avatarIndex * 9] - 1) + heroStats[avatarIndex * 9];
                        heroStats[avatarIndex * 9 + 6] = 5 + 9 * (heroStats[avatarIndex * 9] - 1) + heroStats[avatarIndex * 9];
                        bonusStats[6] = 1;
                        bonusStats[7] = 1;
                        bonusStats[8] = 1;
                        bonusStats[9] = 1;
                        // Copies starting stats into skillGrid[0], which must be at least as long
                        // as tutorialSkillGrid.
                        for (int i = 0; i < tutorialSkillGrid.length; i++) {
                            skillGrid[0][i] = tutorialSkillGrid[i];
                        }
                        loadCgImages();
                        TextPager.resetScrollingText();
                        loadStageSelectImages();
                    }

                    break;
                case 2:
                    if (loadData()) {
                        loadStageSelectImages();
                        screenState = 102;
                    } else {
                        resetSession();
                        bonusStats[6] = 1;
                        bonusStats[7] = 1;
                        bonusStats[8] = 1;
                        bonusStats[9] = 1;
                        playerStart[0] = 0;
                        playerStart[1] = 144;
                        playerStart[2] = 527;
                        screenState = 103;
                        levelIndex = 17;
                        storyStep = 0;
                        heroStats[avatarIndex * 9 + 7] = 0;
                        heroStats[avatarIndex * 9 + 8] = expTable[heroStats[avatarIndex * 9]];
                        heroStats[avatarIndex * 9] = 50;
                        heroStats[avatarIndex * 9 + 2] = 120 + 18 * (heroStats[avatarIndex * 9] - 1);
                        heroStats[avatarIndex * 9 + 4] = 100 + 15 * (heroStats[avatarIndex * 9] - 1);
                        heroStats[avatarIndex * 9 + 1] = heroStats[avatarIndex * 9 + 2];
                        heroStats[avatarIndex * 9 + 3] = heroStats[avatarIndex * 9 + 4];
                        heroStats[avatarIndex * 9 + 5] = 30 + 16 * (heroStats[avatarIndex * 9] - 1) + heroStats[avatarIndex * 9];
                        heroStats[avatarIndex * 9 + 6] = 5 + 9 * (heroStats[avatarIndex * 9] - 1) + heroStats[avatarIndex * 9];
                        for (int i = 0; i < tutorialSkillGrid.length; i++) {
                            skillGrid[0][i] = tutorialSkillGrid[i];
                        }
                        loadCgImages();
                        TextPager.resetScrollingText();
                        loadStageSelectImages();
                    }
                    break;
                case 3:
                case 4:
                case 5:
                    openMenu(titleMenuItem);
                    break;
                case 6:
                    // With moreGamesEnabled set, exitFromGameMenu is cleared before entering state -7, so that
                    // step starts unconfirmed.
                    if (moreGamesEnabled) {
                        exitFromGameMenu = false;
                        screenState = -7;
                    } else {
                        screenState = 0;
                    }
                    break;
                case 7:
                    screenState = -5;
                    break;
                default:
                    break;
            }
        }
    }

	/*
	 * Drives the menu, help, save and end screens of a full-screen canvas game, keeping nearly all
	 * state in static fields shared with the rest of the game. The int screenState doubles as a screen code:
	 * handlers write new codes into it, and returnScreen keeps the previous code so updateMenu can
	 * return to it. drawPagedText renders '^'-separated strings a page at a time, with inputAction,
	 * pageFirstLine, textPageIndex and pageCount carrying the page position between frames. saveData and
	 * loadData write and read one RMS record holding levelIndex, heroStats, skillGrid, bonusStats
	 * and stageProgress in a fixed order that both must keep. Image screens crop regions from sprite sheets by
	 * setting a clip window and shifting the whole image under it.
	 */
   public static Image spareImage;
   /**
    * When true, the last system menu option sets exitFromGameMenu and switches screenState to -7 instead of 0;
    * drawConfirmScreen later reads exitFromGameMenu.
    */
   public static boolean confirmOnExit = true;
   public static int subSelection;
   /**
    * Set by drawPagedText when the text ran out on the current page; while set, only a backward
    * turn is accepted, so paging never passes the last line.
    */
   public static boolean textEnded;
   static int textPageIndex;
   static int rowsPerPage;
   static Image moreGamesImage;
   static int canvasWidth = screenWidth;
   static int canvasHeight = screenHeight;
   boolean creditsStarted;
   public int tabIndex;
   public int optionIndex;
   /**
    * 0 hides the system-menu notice; any value from 1 shows it and counts up each frame until it
    * passes 40.
    */
   public int noticeTimer;
   public int extraCounter;
   /**
    * True while input belongs to a tab's content; drawTabMenu then stops handling tab keys. The
    * skill tree and the system menu read it and clear it on the right soft key.
    */
   public boolean inSubMenu;
   public static boolean optionFlag = false;
   public static int auxIndex = 0;
   public boolean stateFlag;

   /**
    * Opens a text screen from the system menu: resets the frame count so the next update clears
    * and redraws, stores menu - 1 in infoScreen and switches screenState to 11. Menu values 3, 4 and 5
    * give directions 2, 3 and 4.
    */
   private static void openMenu(int menu) {
      cameraY = 0;
      infoScreen = (byte)(menu - 1);
      screenState = 11;
   }

   /**
    * Runs one frame of the text or sound screen chosen by infoScreen. Right soft leaves it:
    * with no saved code the game resets, otherwise screenState returns to the saved code and returnScreen
    * is cleared. Any other handled key sets cameraY to 0 so the next two frames clear and redraw.
    */
   private void updateMenu() {
      if (isKeyPressed(keyRightSoftMask)) {
         if (returnScreen == 0) {
            returnToTitle();
         } else {
            screenState = returnScreen;
            returnScreen = 0;
         }

         inputAction = -1;
         textPageIndex = 0;
         pageFirstLine = 0;
         if (returnScreen != 0) {
            returnToTitle();
         }
      } else {
         // Directions 3 and 4 show paged text; these keys set the page command that drawPagedText
         // consumes on the redraw frame.
         if (infoScreen == 3 || infoScreen == 4) {
            if (isUpPressed()) {
               inputAction = 2;
               cameraY = 0;
            } else if (isKeyPressed(keyLeftSoftMask | keyFireMask | keyDownMask)) {
               inputAction = 1;
               cameraY = 0;
            }
         } else if (infoScreen == 2 && isKeyPressed(keyLeftSoftMask | keyFireMask)) {
            // When sound comes back on, the track depends on whether a screen code was saved in
            // returnScreen.
            soundOn = !soundOn;
            cameraY = 0;
            if (!soundOn) {
               stopMusic();
            } else if (returnScreen == 0) {
               playMusic("soundopen", true, 1);
            } else {
               playMusic("soundin", true, 1);
            }
         }

         // Clearing and drawing happen on separate frames, so one input causes exactly one redraw
         // and the screen is then left alone.
         if (cameraY == 0) {
            graphics.setColor(0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
         } else if (cameraY == 1) {
            if (infoScreen == 4) {
               pageCount = 1;
               drawPagedText("\u6e38\u620f\u540d\u79f0\uff1a\u706b\u5f71\u9a91\u58eb^\u53d1\u884c\u5546\uff1a\u793a\u4f8b\u516c\u53f8^\u63d0\u4f9b\u5546\uff1a\u6837\u672c\u516c\u53f8^\u5ba2\u670d\u7535\u8bdd:^000-00000000^\u5ba2\u670d\u90ae\u7bb1:^support@publisher.example^\u516c\u53f8\u7f51\u7ad9:^www.publisher.example",
                     30, 10, 16770143);
            }
            else if (infoScreen == 3) {
               pageCount = 2;
               drawPagedText("\u6545\u4e8b\u7b80\u4ecb\uff1a\u66fe\u7ecf\u5584\u826f\u7684\u56fd\u738b\u548c^\u738b\u540e\u88ab\u5927\u9b54\u6cd5\u5e08\u5c0f\u4e11\u5173\u5230\u4e86\u9634^\u6697\u7684\u6251\u514b\u5730\u72f1\u2026\u2026\u4e8e\u662f\u6211\u4eec\u7684^J\u738b\u5b50\u6211\u4eec\u53ef\u7231\u7684\u4e3b\u4eba\u516c\u5f00\u59cb^\u4e86\u4ed6\u62ef\u6551\u7236\u6bcd\uff0c\u6062\u590d\u5730\u4f4d\u7684\u8363^\u8a89\u4e4b\u6218\u3002\u76ee\u6807\uff1a\u89e3\u8131\u4e27\u5931\u610f\u8bc6^\u7684\u6251\u514b\u81e3\u6c11\u4eec\uff0c\u6253\u8d25\u5185\u5fc3\u548c\u5916^\u8868\u4e00\u6837\u4e11\u964b\u5374\u5b9e\u529b\u5f3a\u5927\u7684\u654c\u4eba^\u5927\u9b54\u6cd5\u5e08\u3002^\u6e38\u620f\u5e2e\u52a9\uff1a^\u9b54\u6cd5\u6280\u80fd\u5206\u522b\u4e3a\uff081\u30013\u30017^\u30019\u952e\uff09^\u6062\u590d\u751f\u547d\u5927\u62db:(0\u952e)^\u666e\u901a\u653b\u51fb:\uff085\u952e\uff09^\u8df3\u8dc3:\uff082\u952e\uff09^\u8df3\u8dc3\u8fc7\u7a0b\u4e2d\u518d\u6309^\u4e0b2\u952e\u53ef\u4ee5\u4e24\u8fde\u8df3\u3002^\u5de6\u53f3\u884c\u8d70:\uff084\u30016\u952e\uff09^\u4e0b\u8e72:\uff088\u952e\uff09",
                     30, 10, 16770143);
            }
            else if (infoScreen == 2) {
               pageCount = 1;
               soundStatusText = soundOn ? "音乐：开启" : "音乐：关闭";
               drawPagedText(soundStatusText, 30, 10, 16770143);
            }

            // The forward hint only shows while another page exists: with pageCount 2 it appears
            // on page index 0 and not on index 1.
            if ((infoScreen == 3 || infoScreen == 4) && textPageIndex + 1 != pageCount) {
               drawFooter("下一页", null);
            }

            if (infoScreen == 2) {
               drawFooter("确定", null);
            }

            drawFooter(null, "返回");
            // Page counter such as "1/2" along the bottom row.
            drawOutlinedText((textPageIndex + 1) + "/" + pageCount, -1, screenHeight - lineHeight, 0, 16777215);
         }

         cameraY++;
      }
   }

   // Draws '^'-separated lines one page at a time and turns pages on input.
   static void drawPagedText(String text, int x, int y, int color) {
      // Lines are numbered from pageFirstLine: a line's y is 2 + (index - pageFirstLine) * (lineHeight + 1),
      // so lines before the page start get y below 2 and are walked through but not drawn.
      int start = 0;
      short height = lineHeight;
      byte rows;
      // Two line heights stay free for the footer; with screenHeight 320 and lineHeight 16 that is
      // 18 rows.
      rowsPerPage = rows = (byte)(screenHeight / height - 2);
      // A new command is taken only when the previous call did not hit the end of the text; after
      // the end, only inputAction 2 on a page past the first steps back.
      if (inputAction == -1 || textEnded) {
         if (textEnded && pageFirstLine > 0 && inputAction == 2 && textPageIndex > 0) {
            pageFirstLine -= rows;
            textPageIndex--;
            clearInputState();
         }
      } else {
         // Forward turns stop at page pageCount - 1 and backward ones at 0, each shifting pageFirstLine
         // by one page of rows.
         if (inputAction == 1) {
            if (textPageIndex < pageCount - 1) {
               textPageIndex++;
               pageFirstLine += rows;
            }
         } else if (textPageIndex > 0) {
            textPageIndex--;
            pageFirstLine -= rows;
         }

         clearInputState();
      }

      int lineY = 2 - pageFirstLine * (lineHeight + 1);
      textEnded = false;
      int lineCount = 0;

      // Stops at the bottom of the page area; with 18 rows and lineHeight 16 that is when lineY
      // reaches 2 + 17 * 18 = 308.
      while (lineY < 2 + (lineHeight + 1) * rows) {
         int end;
         // 94 is '^'; with no further separator the rest of the string is the last line.
         if ((end = text.indexOf(94, start)) == -1) {
            end = text.length();
         }

         String line = text.substring(start, end);
         if (lineY >= 2) {
            // The first draw, one pixel right and down in a darker color, sits under the second
            // draw in the requested color.
            drawOutlinedText(line, (screenWidth - font.stringWidth(line)) / 2 + 1, lineY + 1, 4473924, 0);
            drawOutlinedText(line, -1, lineY, color, -1);
         }

         lineY += lineHeight + 1;
         start = end + 1;
         // start passing the length means the last line was just drawn; textEnded records that
         // for the next call's input check.
         if (start > text.length()) {
            textEnded = true;
            return;
         }

         lineCount++;
      }
   }

   static void clearInputState() {
      inputAction = -1;
   }

   public static void saveData() {
      int savedCounter = levelIndex;
      // The value 5 is stored as 30; savedCounter restores the in-memory value at the end, so only
      // the record sees the change.
      if (levelIndex == 5) {
         levelIndex = 30;
      }

      byte[] data = null;

      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         // Record layout, all 4-byte ints in this order: levelIndex, the 27 heroStats values,
         // every column of skillGrid rows 0 to 2, the 22 bonusStats, then the 5 stageProgress values. loadData
         // reads the same order, so any change must be made in both.
         out.writeInt(levelIndex);

         int index;
         for (index = 0; index < heroStats.length; index++) {
            out.writeInt(heroStats[index]);
         }

         for (index = 0; index < 3; index++) {
            for (int column = 0; column < skillGrid[index].length; column++) {
               out.writeInt(skillGrid[index][column]);
            }
         }

         for (index = 0; index < bonusStats.length; index++) {
            out.writeInt(bonusStats[index]);
         }

         for (index = 0; index < stageProgress.length; index++) {
            out.writeInt(stageProgress[index]);
         }

         data = bytes.toByteArray();
         bytes.close();
         out.close();
      } catch (Exception ex) {
      }

      try {
         // The store is created on first use; an existing record 1 is overwritten, otherwise
         // addRecord creates it, and the first record added to a new RMS store gets id 1.
         RecordStore store = RecordStore.openRecordStore("wudangkkkk999", true);
         if (store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }
         // closed, so that a new game can delete the store
         store.closeRecordStore();
      } catch (Exception ex) {
      }

      levelIndex = savedCounter;
   }

   /**
    * Reads record 1 back into the same static arrays in the order saveData writes them. Returns
    * false when the store has no records or any read throws, for example a record shorter than the
    * layout; true after every field is read.
    */
   public boolean loadData() {
      try {
         RecordStore store = RecordStore.openRecordStore("wudangkkkk999", true);
         if (store.getNumRecords() <= 0) {
            store.closeRecordStore();
            return false;
         }

         byte[] record = store.getRecord(1);
         ByteArrayInputStream bytes = new ByteArrayInputStream(record);
         DataInputStream in = new DataInputStream(bytes);
         levelIndex = in.readInt();

         int index;
         for (index = 0; index < heroStats.length; index++) {
            heroStats[index] = in.readInt();
         }

         for (index = 0; index < 3; index++) {
            for (int column = 0; column < skillGrid[index].length; column++) {
               skillGrid[index][column] = in.readInt();
            }
         }

         for (index = 0; index < bonusStats.length; index++) {
            bonusStats[index] = in.readInt();
         }

         for (index = 0; index < stageProgress.length; index++) {
            stageProgress[index] = in.readInt();
         }

         in.close();
         store.closeRecordStore();
         return true;
      } catch (Exception ex) {
         return false;
      }
   }

   private void drawExitMoreGamesScreen(Graphics g) {
      try {
         // Images load once, on first use; a load failure is ignored and drawing goes on with
         // whatever loaded.
         if (moreGamesBackImage == null) {
            moreGamesBackImage = Image.createImage("/last.png");
         }

         if (moreGamesImage == null) {
            moreGamesImage = Image.createImage("/more.png");
         }
      } catch (Exception ex) {
      }

      g.setClip(0, 0, canvasWidth, canvasHeight);
      g.setColor(0);
      g.fillRect(0, 0, canvasWidth, canvasHeight);
      g.drawImage(moreGamesBackImage, 0, 0, 0);
      // The clip is a window on screen and moreGamesImage is shifted so the wanted region falls in it:
      // this window at (width/2 - 40, height/2) shows the 80x48 region starting at (54, 36) of the
      // sheet.
      g.setClip(canvasWidth / 2 - 40, canvasHeight / 2, 80, 48);
      g.drawImage(moreGamesImage, canvasWidth / 2 - 40 - 54, canvasHeight / 2 - 36, 0);
      // The bottom-left window shows the 24x12 region at (0, 90); the bottom-right one shows the
      // region at (48, 90).
      g.setClip(0, canvasHeight - 14, 24, 12);
      g.drawImage(moreGamesImage, 0, canvasHeight - 14 - 90, 0);
      g.setClip(canvasWidth - 24, canvasHeight - 14, 24, 12);
      g.drawImage(moreGamesImage, canvasWidth - 24 - 48, canvasHeight - 14 - 90, 0);
      // Left soft or fire clears running and calls the MIDlet's openStoreAndExit; right soft sets
      // screenState to 0.
      if (isKeyPressed(keyLeftSoftMask | keyFireMask)) {
         quitGame();
         cMIDlet.instance.openStoreAndExit();
      } else if (isKeyPressed(keyRightSoftMask)) {
         screenState = 0;
      }
   }

   private void drawConfirmScreen(Graphics g) {
      try {
         if (moreGamesBackImage == null) {
            moreGamesBackImage = Image.createImage("/last.png");
         }

         if (moreGamesImage == null) {
            moreGamesImage = Image.createImage("/more.png");
         }
      } catch (Exception ex) {
      }

      g.setClip(0, 0, canvasWidth, canvasHeight);
      g.setColor(0);
      g.fillRect(0, 0, canvasWidth, canvasHeight);
      g.drawImage(moreGamesBackImage, 0, 0, 0);
      // Same sheet technique: the center row is the 80x12 region at (54, 18), and the corner
      // buttons are 12x12 regions at (72, 90) and (84, 90).
      g.setClip(canvasWidth / 2 - 40, canvasHeight / 2, 80, 12);
      g.drawImage(moreGamesImage, canvasWidth / 2 - 40 - 54, canvasHeight / 2 - 18, 0);
      g.setClip(0, canvasHeight - 14, 12, 12);
      g.drawImage(moreGamesImage, -72, canvasHeight - 14 - 90, 0);
      g.setClip(canvasWidth - 12, canvasHeight - 14, 12, 12);
      g.drawImage(moreGamesImage, canvasWidth - 12 - 84, canvasHeight - 14 - 90, 0);
      // Left soft or fire sets screenState to -6; right soft resets the game unless exitFromGameMenu was set by the
      // system menu's exit option, in which case screenState becomes 14.
      if (isKeyPressed(keyLeftSoftMask | keyFireMask)) {
         screenState = -6;
      } else if (isKeyPressed(keyRightSoftMask)) {
         if (!exitFromGameMenu) {
            returnToTitle();
         } else {
            screenState = 14;
         }
      }
   }

   public void drawMoreGamesScreen(Graphics g) {
      try {
         if (moreGamesBackImage == null) {
            moreGamesBackImage = Image.createImage("/last.png");
         }

         if (moreGamesImage == null) {
            moreGamesImage = Image.createImage("/more.png");
         }
      } catch (Exception ex) {
      }

      g.setClip(0, 0, canvasWidth, canvasHeight);
      g.setColor(0);
      g.fillRect(0, 0, canvasWidth, canvasHeight);
      g.drawImage(moreGamesBackImage, 0, 0, 0);
      // Two stacked center rows: the 120x12 region at (0, 0) at height/2, and the region at (120,
      // 0) twenty pixels lower; corners use (0, 90) and (24, 90).
      g.setClip(canvasWidth / 2 - 60, canvasHeight / 2, 120, 12);
      g.drawImage(moreGamesImage, canvasWidth / 2 - 60, canvasHeight / 2, 0);
      g.setClip(canvasWidth / 2 - 40, canvasHeight / 2 + 20, 120, 12);
      g.drawImage(moreGamesImage, canvasWidth / 2 - 40 - 120, canvasHeight / 2 + 20, 0);
      g.setClip(0, canvasHeight - 14, 24, 12);
      g.drawImage(moreGamesImage, 0, canvasHeight - 14 - 90, 0);
      g.setClip(canvasWidth - 24, canvasHeight - 14, 24, 12);
      g.drawImage(moreGamesImage, canvasWidth - 24 - 24, canvasHeight - 14 - 90, 0);
      if (isKeyPressed(keyLeftSoftMask | keyFireMask)) {
         quitGame();
         cMIDlet.instance.openStoreAndExit();
      } else if (isKeyPressed(keyRightSoftMask)) {
         returnToTitle();
      }
   }

   private static void quitGame() {
      stopRunning();
   }

   /**
    * Clears the shared running flag; quitGame only forwards here.
    */
   public static void stopRunning() {
      running = false;
   }

   private void drawGameOver() {
      // Draws the map at the level's scroll position and calls loader.draw exactly once on either
      // branch, adding a centered message on a loss.
      setClipRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(0);
      drawMap(GameLevel.scrollX, GameLevel.scrollY);
      if (!gameLost) {
         loader.draw();
      }

      if (gameLost) {
         loader.draw();
         drawOutlinedText("游戏失败", -1, screenHeight >> 1, 0, 16777215);
      }

      drawHud();
      if (!gameLost) {
         drawFooter("确认", null);
      } else {
         drawFooter("回主菜单", "选择关卡");
      }

      // Right soft continues: levelIndex up to 16 switches screenState to 102 and loads game images,
      // higher values reset; left soft always resets.
      if (isRightSoftPressed()) {
         if (levelIndex <= 16) {
            screenState = 102;
            loadStageSelectImages();
         } else {
            returnToTitle();
         }
      } else if (isLeftSoftPressed()) {
         returnToTitle();
      }
   }

   public void drawCredits(String[] lines) {
      try {
         // The splash reuses slot 0 of splashImages.
         if (splashImages[0] == null) {
            loadImage(0, "/splash.png");
         }
      } catch (Exception ex) {
      }

      graphics.setColor(0);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      clearScreen(0);
      graphics.drawImage(splashImages[0], screenWidth / 2 - splashImages[0].getWidth() / 2, 0, 20);
      // Two phases kept in creditsPhase. Phase 0 grows black bars top and bottom one pixel per frame
      // up to 30, then scrolls the lines upward; phase 1 shrinks the bars back to 0 and then
      // leaves the screen.
      if (creditsPhase == 0) {
         if (creditsBarHeight < 30) {
            creditsBarHeight++;
         } else {
            // Text is clipped to the band between the bars; line i starts at screenHeight - 30
            // plus i times (lineHeight + 3) and rises as creditsScroll grows.
            graphics.setClip(0, 30, screenWidth, screenHeight - 60);
            graphics.setFont(font);
            graphics.setColor(16777215);

            for (int index = 0; index < lines.length; index++) {
               drawOutlinedText(lines[index], -1, screenHeight - 30 - creditsScroll + index * (lineHeight + 3), 16777215, 0);
            }

            creditsScroll += creditsScrollSpeed;
            // Example: 10 lines, lineHeight 16 and screenHeight 320 end the scroll once creditsScroll
            // exceeds 176 + 260 = 436.
            if (creditsScroll > (lines.length + 1) * lineHeight + screenHeight - 60) {
               creditsPhase = 1;
            }
         }
      } else if (creditsBarHeight > 0) {
         creditsBarHeight--;
      } else {
         // Leaving resets the scroll; screenState 13 resets the game, any other code switches screenState to 2
         // and marks creditsStarted.
         creditsPhase = 0;
         creditsScroll = 0;
         if (screenState == 13) {
            returnToTitle();
            returnToTitle();
         } else {
            screenState = 2;
            creditsStarted = true;
         }
      }

      // Right soft jumps straight to phase 1, the closing bars.
      if ((newlyPressed & keyRightSoftMask) != 0) {
         creditsPhase = 1;
      }

      // The down keys raise the scroll to 8 pixels per frame while held; otherwise it moves
      // 1.
      if ((keysHeld & keyDownMask) != 0) {
         creditsScrollSpeed = 8;
      } else {
         creditsScrollSpeed = 1;
      }

      graphics.setColor(0);
      // Bars are drawn after the text so they cover it at the top and bottom edges.
      graphics.fillRect(0, 0, screenWidth, creditsBarHeight);
      graphics.fillRect(0, screenHeight - creditsBarHeight, screenWidth, creditsBarHeight);
      if (levelIndex != 13) {
         drawFooter(null, "跳过");
      } else {
         drawFooter(null, "结束");
      }
   }

   public void drawBottomButtons(int left, int right) {
      // Each index picks a 17-pixel-high row of buttonImage5, so index 2 reads from y 34; the left
      // button sits 14 pixels from the left edge, the right one 59 from the right.
      drawImageClipped(buttonImage5, 14, screenHeight - 21, 68, 17, 0, left * 17);
      drawImageClipped(buttonImage5, screenWidth - 59, screenHeight - 21, 68, 17, 0, right * 17);
   }

   // Three tabs across the top; the selected tab's content is drawn below them.
   public void drawTabMenu() {
      clearScreen(0);
      // The background is drawn in two calls split at y 119, the first below the 18-pixel tab
      // strip; each tab takes a third of the width and its own 18-pixel row of textMenuImage.
      drawImageClipped(magicBackImage, 0, 18, screenWidth, 101, 0, 0);
      drawImageClipped(magicBackImage, 0, 119, screenWidth, screenHeight, 0, 119);
      for (int tab = 0; tab < 3; tab++) {
         drawImageClipped(textMenuImage, tab * screenWidth / 3, 0, screenWidth / 3, 18, 0, tab * 18);
      }

      if (!inSubMenu) {
         // Left soft or fire enters the current tab: its content draws once here and, for tabs 1 and
         // 2, inSubMenu hands input to that tab from the next frame; tab 0 has no sub-menu, so
         // input stays on the tab row.
         if (isKeyPressed(keyLeftSoftMask | keyFireMask)) {
            switch (tabIndex) {
               case 0:
                  drawHeroPanel();
                  break;
               case 1:
                  drawSkillMenu();
                  break;
               case 2:
                  drawSystemMenu();
                  break;
               default:
                  break;
            }

            if (tabIndex != 0) {
               inSubMenu = true;
            }

            return;
         }

         // Tab moves are clamped to 0..2 with no wrap.
         if (isKeyPressed(keyLeftMask) && tabIndex > 0) {
            tabIndex--;
         }

         if (isKeyPressed(keyRightMask) && tabIndex < 2) {
            tabIndex++;
         }

         // Right soft leaves for stage select with screenState 7.
         if (isKeyPressed(keyRightSoftMask)) {
            screenState = 7;
            closeGameMenu();
            return;
         }

         // Tab cursor, the 39x36 region at (154, 75) of otherImage, drawn only while on the tab
         // row; the system menu uses the same region for its option cursor.
         drawImageClipped(otherImage, 30 + tabIndex * screenWidth / 3, -20, 39, 36, 154, 75);
      }

      switch (tabIndex) {
         case 0:
            drawHeroPanel();
            break;
         case 1:
            drawSkillMenu();
            break;
         case 2:
            drawSystemMenu();
            break;
         default:
            break;
      }
   }

   public void drawSystemMenu() {
      // Seven option rows, 30 pixels apart from y 60; the highlighted label reads from column 70
      // of textMenuImage instead of 0, and only inside the sub-menu.
      for (int row = 0; row < 7; row++) {
         drawImageClipped(otherImage, screenWidth / 2 - 41, 60 + row * 30, 82, 21, 66, 0);
         if (inSubMenu) {
            if (row == optionIndex) {
               drawImageClipped(textMenuImage, screenWidth / 2 - 35, 63 + row * 30, 70, 14, 70, row * 14);
            } else {
               drawImageClipped(textMenuImage, screenWidth / 2 - 35, 63 + row * 30, 70, 14, 0, row * 14);
            }
         } else {
            drawImageClipped(textMenuImage, screenWidth / 2 - 35, 63 + row * 30, 70, 14, 0, row * 14);
         }
      }

      // Notice shown for a while when the stage list can't be left yet.
      if (noticeTimer >= 1) {
         // While the notice shows, the method returns early so option keys are ignored; the timer
         // runs from 1 past 40, then clears.
         try {
            if (dialogImage == null) {
               dialogImage = Image.createImage("/dalog.png");
            }
         } catch (Exception ex) {
         }

         drawImageClipped(dialogImage, 0, screenHeight / 2 - dialogImage.getHeight() / 2, screenWidth, dialogImage.getHeight(), 0, 0);
         noticeTimer++;
         graphics.setClip(0, 0, screenWidth, screenHeight);
         graphics.setColor(-1);
         // Centering uses six times the width of one wide glyph, as each notice line is six glyphs
         // long.
         graphics.drawString("新手教学中不", screenWidth - font.charWidth('哈') * 6 >> 1, screenHeight / 2 - lineHeight, 0);
         graphics.drawString("可以返回关卡", screenWidth - font.charWidth('哈') * 6 >> 1, screenHeight / 2, 0);
         if (noticeTimer > 40) {
            noticeTimer = 0;
         }

         return;
      }

      // Option moves clamp to 0..6.
      if (isKeyPressed(keyUpMask) && optionIndex > 0) {
         optionIndex--;
      }

      if (isKeyPressed(keyDownMask) && optionIndex < 6) {
         optionIndex++;
      }

      if (inSubMenu) {
         drawImageClipped(otherImage, screenWidth / 2 + 35, 33 + optionIndex * 30, 39, 36, 154, 75);
         if (isKeyPressed(keyRightSoftMask)) {
            inSubMenu = false;
            optionIndex = 0;
         }

         // Option 0 opens stage select; 1 acts like continuing from game over when levelIndex is
         // at most 16, else shows the notice and returns with the cursor kept; 2 and the three
         // openMenu options save screenState in returnScreen first so updateMenu can come back; 6 exits
         // through the confirm screen when confirmOnExit is set, else sets screenState to 0.
         if (isKeyPressed(keyLeftSoftMask | keyFireMask)) {
            GameManager.instance.onSelect();
            switch (optionIndex) {
               case 0:
                  screenState = 7;
                  closeGameMenu();
                  break;
               case 1:
                  if (levelIndex <= 16) {
                     screenState = 102;
                     loadStageSelectImages();
                     if (soundOn) {
                        playMusic("soundopen", true, 1);
                     }
                     break;
                  }

                  noticeTimer = 1;
                  return;
               case 2:
                  returnScreen = screenState;
                  screenState = 500;
                  break;
               case 3:
                  returnScreen = screenState;
                  openMenu(4);
                  break;
               case 4:
                  returnScreen = screenState;
                  openMenu(5);
                  break;
               case 5:
                  returnScreen = screenState;
                  openMenu(3);
                  break;
               case 6:
                  if (confirmOnExit) {
                     exitFromGameMenu = true;
                     screenState = -7;
                     break;
                  }

                  screenState = 0;
                  break;
               default:
                  break;
            }

            // Every option except the notice case leaves the sub-menu with the cursor back at the
            // top.
            inSubMenu = false;
            optionIndex = 0;
         }
      }
   }

   // Stats of the hero selected by avatarIndex (nine config values per hero).
   public void drawHeroPanel() {
      // The outer panel spans the middle two thirds: on a 240x320 screen it starts at (40, 54) and
      // is 160x212; the inner panel is half the width and starts 20 pixels below height/2 -
      // height/6.
      drawTiledFrame(screenWidth / 2 - screenWidth / 3, screenHeight / 2 - screenHeight / 3, screenWidth - (screenWidth / 2 - screenWidth / 3) * 2, screenHeight - (screenHeight / 2 - screenHeight / 3) * 2, 30, 30);
      drawTiledFrame(screenWidth / 2 - screenWidth / 4, screenHeight / 2 - screenHeight / 6 + 20, screenWidth - (screenWidth / 2 - screenWidth / 4) * 2, screenHeight - (screenHeight / 2 - screenHeight / 6) * 2, 30, 30);
      // Name plate from a two-column grid of 62x20 cells starting at (33, 46): avatar 0 reads (33,
      // 46), 1 reads (95, 46), 2 reads (33, 66).
      drawImageClipped(otherImage, screenWidth / 2, screenHeight / 2 - screenHeight / 5, 62, 20, 33 + avatarIndex % 2 * 62, 46 + avatarIndex / 2 * 20);
      drawImageClipped(otherImage, screenWidth / 2 - screenWidth / 4 + 15, screenHeight / 2 - screenHeight / 6 + 20 + 12, 30, 80, 0, 0);
      // Config slots used: 0, 5 and 6 as numbers, pairs 1-2 and 3-4 as bars in 16711680 and 255,
      // and slot 8 minus slot 7 at the bottom. For avatar 1 the base is 9, giving 1, 25, 7, bars
      // 500/500 and 80/80, and 60.
      drawNumber(numImage, heroStats[0 + avatarIndex * 9], screenWidth / 2 - screenWidth / 4 + 15 + 20 + 20, screenHeight / 2 - screenHeight / 6 + 20 + 12 + 2, 10, 12, 0);
      drawNumber(numImage, heroStats[5 + avatarIndex * 9], screenWidth / 2 - screenWidth / 4 + 15 + 20 + 20, screenHeight / 2 - screenHeight / 6 + 20 + 12 + 2 + 65, 10, 12, 0);
      drawNumber(numImage, heroStats[6 + avatarIndex * 9], screenWidth / 2 - screenWidth / 4 + 15 + 20 + 20, screenHeight / 2 - screenHeight / 6 + 20 + 12 + 2 + 49, 10, 12, 0);
      drawBar(graphics, heroStats[1 + avatarIndex * 9], heroStats[2 + avatarIndex * 9], screenWidth / 2 - screenWidth / 4 + 15 + 20 + 20, screenHeight / 2 - screenHeight / 6 + 20 + 12 + 18, 40, 10,
            16711680);
      drawBar(graphics, heroStats[3 + avatarIndex * 9], heroStats[4 + avatarIndex * 9], screenWidth / 2 - screenWidth / 4 + 15 + 20 + 20, screenHeight / 2 - screenHeight / 6 + 20 + 12 + 34, 40, 10,
            255);
      drawImageClipped(otherImage, screenWidth / 2 - screenWidth / 4, screenHeight / 2 + 75, 32, 13, 0, 130);
      drawImageClipped(peopleImages[avatarIndex], screenWidth / 2 - 20 - 41, screenHeight / 2 - 60 - 43, 43, 67, 0, 0);
      drawNumber(numImage, heroStats[8 + avatarIndex * 9] - heroStats[7 + avatarIndex * 9], screenWidth / 2 - screenWidth / 4 + 100, screenHeight / 2 + 75, 10, 12, 1);
   }

	/*
	 * Holds the shared static state of a full-screen canvas (images, stat tables, buff records, a
	 * stage counter) together with the drawing helpers and a skill-tree screen that uses them.
	 * drawSkillMenu is called once per frame. It draws a 3x3 window onto the current avatar's
	 * skillGrid row, runs the timed popup chosen by popupKind while popupOpen is set, and otherwise
	 * reads keys to move cursorPos or open a popup. A confirmed upgrade adds to bonusStats and
	 * heroStats and then calls saveData. Images load lazily by numeric id, and drawImageClipped
	 * leaves the Graphics clip set, so later draws must set their own clip.
	 */
	public static Image hero02Image;
	public boolean bonusUnlocked;
	public static int paramA;

	/**
	 * Each skillGrid cell keeps a skill index in its tens digit and a state in its units digit: 0
	 * can be upgraded, 1 is learned, 3 is locked, and the exact value 2 is an empty cell.
	 */
	public void drawSkillMenu() { // 绘制技能树界面
		// The upper frame holds the grid window and the lower frame holds the description text.
		drawTiledFrame(screenWidth / 2 - screenWidth / 3, screenHeight / 2 - screenHeight / 3 - 10,
				screenWidth - (screenWidth / 2 - screenWidth / 3) * 2,
				screenHeight - (screenHeight / 2 - screenHeight / 4) * 2 + 10, 30, 30);
		drawTiledFrame(screenWidth / 2 - screenWidth / 3, screenHeight / 2 + screenHeight / 4 - 10,
				screenWidth - (screenWidth / 2 - screenWidth / 3) * 2, 60, 30, 30);
		// Arrow i is drawn highlighted while arrowHighlight % 5 equals the direction code (1 to 4) that
		// the last move set.
		drawArrowIcon(0, 22, screenHeight / 2 - 9 - 38, arrowHighlight % 5 == 1 ? 1 : 0);
		drawArrowIcon(1, screenWidth - 39, screenHeight / 2 - 9 - 38, arrowHighlight % 5 == 2 ? 1 : 0);
		drawArrowIcon(2, screenWidth / 2 - 9, screenHeight / 2 - 9 + 62, arrowHighlight % 5 == 3 ? 1 : 0);
		drawArrowIcon(3, screenWidth / 2 - 9, 25, arrowHighlight % 5 == 4 ? 1 : 0);
		// The window is centred on cursorPos: row 0, col 0 reads cursorPos - 9 and row 1, col 1
		// reads cursorPos itself, drawn 50 pixels apart from (50, 56).
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				// Only the exact value 2 suppresses the cell background; a locked cell such as 43
				// still gets one.
				if (skillGrid[avatarIndex][cursorPos - 1 - 8 + row * 8 + col] != 2) {
					drawImageClipped(chooseImage, 50 + col * 50, 56 + row * 50, 41, 41, 0, 0);
				}
				// The tens digit picks the 35-pixel icon column and the state picks the row: 40
				// draws the column at 140 from row 35, and 41 draws it from row 0.
				if (skillGrid[avatarIndex][cursorPos - 1 - 8 + row * 8 + col] % 10 == 0) {
					drawImageClipped(magicImages[avatarIndex], 50 + col * 50 + 3, 56 + row * 50 + 3, 35, 35,
							skillGrid[avatarIndex][cursorPos - 1 - 8 + row * 8 + col] / 10 * 35, 35);
				}
				if (skillGrid[avatarIndex][cursorPos - 1 - 8 + row * 8 + col] % 10 == 1) {
					drawImageClipped(magicImages[avatarIndex], 50 + col * 50 + 3, 56 + row * 50 + 3, 35, 35,
							skillGrid[avatarIndex][cursorPos - 1 - 8 + row * 8 + col] / 10 * 35, 0);
				}
				// Locked cells are rechecked every frame, so a cell opens as soon as its
				// neighbours are learned.
				if (skillGrid[avatarIndex][cursorPos - 1 - 8 + row * 8 + col] % 10 == 3) {
					// 检查前置技能并解锁
					refreshCellState(cursorPos - 1 - 8 + row * 8 + col);
				}
			}
		}
		drawOutlinedText("技能点：" + bonusStats[avatarIndex / 2 * 11 + 4], screenWidth - 130, 26, 0, 16777215);
		if (!popupOpen) {
			if (skillGrid[avatarIndex][cursorPos] % 10 == 3) { // 未开启
				TextPager.drawScrollingText(graphics, "该技能未开启", screenWidth / 2 - screenWidth / 3 + 12,
						screenHeight / 3 * 2 + 12 + 25,
						screenWidth - (screenWidth / 2 - screenWidth / 3) * 2 - 24, 26, 0, 2, -1);
			} else {
				TextPager.drawScrollingText(graphics,
						skillDescriptions[avatarIndex][skillGrid[avatarIndex][cursorPos] / 10],
						screenWidth / 2 - screenWidth / 3 + 12, screenHeight / 3 * 2 + 12 + 25,
						screenWidth - (screenWidth / 2 - screenWidth / 3) * 2 - 24, 26, 0, 2, -1);
			}
		}
		// After a move sets 1 to 4 the counter steps by 5 and stays on the same residue, e.g. 2,
		// 7, 12, 17, then 22 resets to 0, giving four highlighted frames.
		if (arrowHighlight > 0) {
			arrowHighlight += 5;
			if (arrowHighlight > 20) {
				arrowHighlight = 0;
			}
		}
		if (popupOpen) {
			switch (popupKind) {
			case 0:
				drawTiledFrame(0, screenHeight / 2 - 40, screenWidth, 80, 30, 30);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				TextPager.drawTypewriterText(graphics, "您的技能点数不足！", 0,
						screenWidth - font.charWidth('哈') * 10 >> 1,
						(42 - (lineHeight * 2) >> 1) + screenHeight / 2 - 30, font.charWidth('哈') * 10,
						lineHeight * 2);
				// popupTimer must exceed 40, so a timed popup stays for 41 frames before closing
				// and restarting the text pager.
				popupTimer++;
				if (popupTimer > 40) {
					popupTimer = 0;
					TextPager.resetScrollingText();
					popupOpen = false;
				}
				break;
			case 1:
				drawTiledFrame(0, screenHeight / 2 - 40, screenWidth, 80, 30, 30);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				TextPager.drawTypewriterText(graphics, "您是否要升级该技能？5键确定，右软键返回", 0,
						screenWidth - font.charWidth('哈') * 10 >> 1,
						(42 - (lineHeight * 2) >> 1) + screenHeight / 2 - 30, font.charWidth('哈') * 10,
						lineHeight * 2);
				// Confirming adds 1 to the cell, turning state 0 into learned 1, and switches to
				// popup 3. The stat bonus is applied only when that success popup closes.
				if (isKeyPressed(key5Mask)) {
					popupKind = 3;
					TextPager.resetScrollingText();
					skillGrid[avatarIndex][cursorPos]++;
				} else if (isKeyPressed(keyRightSoftMask)) {
					TextPager.resetScrollingText();
					popupOpen = false;
					// the key closes the popup only, not the skill tree below
					newlyPressed &= ~keyRightSoftMask;
				}
				break;
			case 2:
				drawTiledFrame(0, screenHeight / 2 - 40, screenWidth, 80, 30, 30);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				TextPager.drawTypewriterText(graphics, "技能升级条件不足！", 0,
						screenWidth - font.charWidth('哈') * 10 >> 1,
						(42 - (lineHeight * 2) >> 1) + screenHeight / 2 - 30, font.charWidth('哈') * 10,
						lineHeight * 2);
				popupTimer++;
				if (popupTimer > 40) {
					popupTimer = 0;
					TextPager.resetScrollingText();
					popupOpen = false;
				}
				break;
			case 3:
				drawTiledFrame(0, screenHeight / 2 - 40, screenWidth, 80, 30, 30);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				TextPager.drawTypewriterText(graphics, "技能升级成功！！！", 0,
						screenWidth - font.charWidth('哈') * 10 >> 1,
						(42 - (lineHeight * 2) >> 1) + screenHeight / 2 - 30, font.charWidth('哈') * 10,
						lineHeight * 2);
				popupTimer++;
				if (popupTimer > 40) {
					popupTimer = 0;
					TextPager.resetScrollingText();
					popupOpen = false;
					// The tens digit of the upgraded cell selects the bonus. Indices 3 to 6 bump
					// bonusStats offsets 6 to 9; tens digit 5 gives 6 + 5 - 3 = offset 8. Only
					// avatar indices 0 and 2 have branches here, so any other index reaches
					// saveData without spending a point.
					switch (avatarIndex) {
					case 0:
						switch (skillGrid[avatarIndex][cursorPos] / 10) {
						case 0:
							bonusStats[avatarIndex / 2 * 11 + 0] += 100;
							heroStats[avatarIndex * 9 + 2] += 100;
							break;
						case 1:
							bonusStats[avatarIndex / 2 * 11 + 1] += 50;
							heroStats[avatarIndex * 9 + 4] += 50;
							break;
						case 2:
							bonusStats[avatarIndex / 2 * 11 + 2] += 30;
							heroStats[avatarIndex * 9 + 5] += 30;
							break;
						case 3:
						case 4:
						case 5:
						case 6:
							bonusStats[avatarIndex / 2 * 11 + 6 + skillGrid[avatarIndex][cursorPos] / 10 - 3]++;
							break;
						case 7:
							bonusStats[avatarIndex / 2 * 11 + 3] += 30;
							heroStats[avatarIndex * 9 + 6] += 30;
							break;
						case 8:
							bonusStats[avatarIndex / 2 * 11 + 5] += 50;
							heroStats[avatarIndex * 9 + 6] += 50;
							break;
						default:
							break;
						}
						// Each upgrade in this branch spends exactly one skill point from offset
						// 4.
						bonusStats[avatarIndex / 2 * 11 + 4]--;
						break;
					case 2:
						switch (skillGrid[avatarIndex][cursorPos] / 10) {
						case 0:
							bonusStats[avatarIndex / 2 * 11 + 0] += 100;
							heroStats[avatarIndex * 9 + 2] += 50;
							break;
						case 1:
							bonusStats[avatarIndex / 2 * 11 + 1] += 50;
							heroStats[avatarIndex * 9 + 4] += 100;
							break;
						case 2:
							bonusStats[avatarIndex / 2 * 11 + 2] += 30;
							heroStats[avatarIndex * 9 + 5] += 80;
							break;
						case 3:
						case 4:
						case 5:
						case 6:
							bonusStats[avatarIndex / 2 * 11 + 6 + skillGrid[avatarIndex][cursorPos] / 10 - 3]++;
							break;
						case 7:
							bonusUnlocked = true;
							break;
						case 8:
							bonusStats[avatarIndex / 2 * 11 + 3] += 30;
							heroStats[avatarIndex * 9 + 6] += 30;
							break;
						default:
							break;
						}
						bonusStats[avatarIndex / 2 * 11 + 4]--;
						break;
					default:
						break;
					}
					// Saving runs once, as the success popup closes, after the stat arrays are
					// updated.
					saveData();
				}
				break;
			case 5:
				graphics.setClip(0, 0, screenWidth, screenHeight);
				TextPager.drawTypewriterText(graphics, "该技能已升级。", 0,
						screenWidth - font.charWidth('哈') * 10 >> 1,
						(42 - (lineHeight * 2) >> 1) + screenHeight / 2 - 30, font.charWidth('哈') * 10,
						lineHeight * 2);
				popupTimer++;
				if (popupTimer > 40) {
					popupTimer = 0;
					TextPager.resetScrollingText();
					popupOpen = false;
				}
				break;
			}
		}
		if (inSubMenu && !popupOpen) {
			// Each key mask moves the cursor by +1, -1, -8 or +8 only when the target cell is not
			// exactly 2. arrowHighlight is set even when the move is blocked, so the arrow still
			// flashes. The text pager is reset so the description starts again.
			if (isKeyPressed(keyRightMask)) {
				if (skillGrid[avatarIndex][cursorPos + 1] != 2) {
					cursorPos++;
				}
				arrowHighlight = 2;
				TextPager.resetScrollingText();
			}
			if (isKeyPressed(keyLeftMask)) {
				arrowHighlight = 1;
				if (skillGrid[avatarIndex][cursorPos - 1] != 2) {
					cursorPos--;
				}
				TextPager.resetScrollingText();
			}
			if (isKeyPressed(keyUpMask)) {
				arrowHighlight = 4;
				if (skillGrid[avatarIndex][cursorPos - 8] != 2) {
					cursorPos -= 8;
				}
				TextPager.resetScrollingText();
			}
			if (isKeyPressed(keyDownMask)) {
				arrowHighlight = 3;
				if (skillGrid[avatarIndex][cursorPos + 8] != 2) {
					cursorPos += 8;
				}
				TextPager.resetScrollingText();
			}
			// Zero skill points is checked first, so even a learned cell shows the no-points popup
			// when points are 0. A state that matches no branch leaves popupKind at its previous
			// value.
			if (isKeyPressed(keyLeftSoftMask)) {
				popupOpen = true;
				TextPager.resetScrollingText();
				if (bonusStats[avatarIndex / 2 * 11 + 4] == 0) {
					popupKind = 0;
				} else if (skillGrid[avatarIndex][cursorPos] % 10 == 0) {
					popupKind = 1;
				} else if (skillGrid[avatarIndex][cursorPos] % 10 == 3) {
					popupKind = 2;
				} else if (skillGrid[avatarIndex][cursorPos] % 10 == 1) {
					popupKind = 5;
				}
			}
			if (isKeyPressed(keyRightSoftMask)) {
				inSubMenu = false;
			}
			drawImageClipped(otherImage, screenWidth / 2, screenHeight / 3, 39, 36, 154, 75);
		}
	}

	/**
	 * Only the listed cell indices have prerequisites, given as neighbours at +-1 (sideways) and
	 * +-8 (vertically). When every required neighbour has state 1, the units digit is subtracted,
	 * so 53 becomes 50 and the cell becomes upgradeable; any other index is left unchanged.
	 */
	public void refreshCellState(int cellIndex) { // 更新技能树中一个单元格的技能激活状态
		switch (cellIndex) {
		case 9:
		case 13:
		case 18:
		case 20:
			if (skillGrid[avatarIndex][cellIndex + 8] % 10 == 1) {
				skillGrid[avatarIndex][cellIndex] = skillGrid[avatarIndex][cellIndex]
						- skillGrid[avatarIndex][cellIndex] % 10;
			}
			break;
		case 12:
		case 26:
			if (skillGrid[avatarIndex][cellIndex + 1] % 10 == 1 && skillGrid[avatarIndex][cellIndex + 8] % 10 == 1) {
				skillGrid[avatarIndex][cellIndex] = skillGrid[avatarIndex][cellIndex]
						- skillGrid[avatarIndex][cellIndex] % 10;
			}
			break;
		case 17:
		case 25:
		case 41:
			if (skillGrid[avatarIndex][cellIndex + 1] % 10 == 1) {
				skillGrid[avatarIndex][cellIndex] = skillGrid[avatarIndex][cellIndex]
						- skillGrid[avatarIndex][cellIndex] % 10;
			}
			break;
		case 21:
		case 28:
			if (skillGrid[avatarIndex][cellIndex - 1] % 10 == 1 && skillGrid[avatarIndex][cellIndex + 8] % 10 == 1) {
				skillGrid[avatarIndex][cellIndex] = skillGrid[avatarIndex][cellIndex]
						- skillGrid[avatarIndex][cellIndex] % 10;
			}
			break;
		case 29:
		case 45:
			if (skillGrid[avatarIndex][cellIndex - 1] % 10 == 1) {
				skillGrid[avatarIndex][cellIndex] = skillGrid[avatarIndex][cellIndex]
						- skillGrid[avatarIndex][cellIndex] % 10;
			}
			break;
		case 42:
		case 49:
			if (skillGrid[avatarIndex][cellIndex + 1] % 10 == 1 && skillGrid[avatarIndex][cellIndex - 8] % 10 == 1) {
				skillGrid[avatarIndex][cellIndex] = skillGrid[avatarIndex][cellIndex]
						- skillGrid[avatarIndex][cellIndex] % 10;
			}
			break;
		case 44:
		case 53:
			if (skillGrid[avatarIndex][cellIndex - 1] % 10 == 1 && skillGrid[avatarIndex][cellIndex - 8] % 10 == 1) {
				skillGrid[avatarIndex][cellIndex] = skillGrid[avatarIndex][cellIndex]
						- skillGrid[avatarIndex][cellIndex] % 10;
			}
			break;
		case 50:
		case 52:
		case 57:
		case 61:
			if (skillGrid[avatarIndex][cellIndex - 8] % 10 == 1) {
				skillGrid[avatarIndex][cellIndex] = skillGrid[avatarIndex][cellIndex]
						- skillGrid[avatarIndex][cellIndex] % 10;
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Only input 26 has a rule: if cells cellIndex + 1 and cellIndex + 10 are learned, the units
	 * digit of cell cellIndex is cleared.
	 */
	public void checkCellUnlock(int cellIndex) {  // 检查第 N 个技能单元是不是已经解锁了
		switch (cellIndex) {
		case 26:
			if (skillGrid[avatarIndex][cellIndex + 1] % 10 == 1
					&& skillGrid[avatarIndex][cellIndex + 10] % 10 == 1) {
				skillGrid[avatarIndex][cellIndex] = skillGrid[avatarIndex][cellIndex]
						- skillGrid[avatarIndex][cellIndex] % 10;
			}
			break;	
		default:
			break;

		}
	}

	/**
	 * arrowImage is a sheet of 19x19 icons: iconIdx % 2 picks the column and iconIdx / 2 the row,
	 * and highlight = 1 shifts 38 pixels to the highlighted pair of columns.
	 */
	public void drawArrowIcon(int iconIdx, int destX, int destY, int highlight) {
		drawImageClipped(arrowImage, destX, destY, 19, 19, iconIdx % 2 * 19 + highlight * 38, iconIdx / 2 * 19);
	}

	/**
	 * Draws a 1-pixel black border without its corner pixels, then a fill proportional to
	 * currValue / maxValue.
	 */
	public void drawBar(Graphics g, int currValue, int maxValue, int startX, int startY, int width, int height,
			int barColor) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.drawLine(startX + 1, startY, startX + width, startY);
		g.drawLine(startX, startY + 1, startX, startY + height);
		g.drawLine(startX + 1, startY + height + 1, startX + width, startY + height + 1);
		g.drawLine(startX + width + 1, startY + 1, startX + width + 1, startY + height);
		g.setColor(barColor);
		// Integer division sets the fill width: 30 of 100 over width 50 fills 15 pixels. maxValue
		// must be non-zero, and currValue above maxValue overflows the border.
		g.fillRect(startX + 1, startY + 1, currValue * width / maxValue, height);
	}

	/**
	 * Builds a frame from a 3x3 tile sheet in uiPanelImage: row 0 at source y 0 (corners and top
	 * edge), row 1 at y = tileHeight (sides and centre), row 2 at y = 2 * tileHeight (bottom).
	 */
	public void drawTiledFrame(int startX, int startY, int frameWidth, int frameHeight, int tileWidth, int tileHeight) {
		// tileRows and tileCols become the ceiling of (size - tile) / tile when that difference is
		// positive, e.g. width 160 with tile 30 gives 130 / 30 rounded up = 5; otherwise they keep
		// the non-positive difference and the loops below draw nothing.
		int horizontalTiles = frameWidth - tileWidth;
		int verticalTiles = frameHeight - tileHeight;
		int tileCols = horizontalTiles, tileRows = verticalTiles;
		if (horizontalTiles > 0) {
			if (horizontalTiles % tileWidth != 0) {
				tileCols = horizontalTiles / tileWidth + 1;
			} else {
				tileCols = horizontalTiles / tileWidth;
			}
		}
		if (verticalTiles > 0) {
			if (verticalTiles % tileHeight != 0) {
				tileRows = verticalTiles / tileHeight + 1;
			} else {
				tileRows = verticalTiles / tileHeight;
			}
		}
		// The centre fill and edges use count - 1 tiles starting one tile in; with count 5 and
		// tile 30 they cover offsets 30 to 149, and the right edge at 130 overlaps the last one.
		for (int cx = 0; cx < tileCols - 1; cx++) {
			for (int ty = 0; ty < tileRows - 1; ty++) {
				drawImageClipped(uiPanelImage, startX + cx * tileWidth + tileWidth, startY + ty * tileHeight + tileHeight,
						tileWidth, tileHeight, tileWidth, tileHeight);
			}
		}
		for (int ty = 0; ty < tileRows - 1; ty++) {
			drawImageClipped(uiPanelImage, startX, startY + ty * tileHeight + tileHeight, tileWidth, tileHeight, 0,
					tileHeight);
			drawImageClipped(uiPanelImage, startX + frameWidth - tileWidth, startY + ty * tileHeight + tileHeight,
					tileWidth, tileHeight, tileWidth * 2, tileHeight);
		}
		for (int cx = 0; cx < tileCols - 1; cx++) {
			drawImageClipped(uiPanelImage, startX + cx * tileWidth + tileWidth, startY, tileWidth, tileHeight, tileWidth,
					0);
			drawImageClipped(uiPanelImage, startX + cx * tileWidth + tileWidth, startY + frameHeight - tileHeight,
					tileWidth, tileHeight, tileWidth, tileHeight * 2);
		}
		// Corners are drawn last so they cover any edge tile that runs into them.
		drawImageClipped(uiPanelImage, startX, startY, tileWidth, tileHeight, 0, 0);
		drawImageClipped(uiPanelImage, startX + frameWidth - tileWidth, startY, tileWidth, tileHeight, tileWidth * 2, 0);
		drawImageClipped(uiPanelImage, startX + frameWidth - tileWidth, startY + frameHeight - tileHeight, tileWidth,
				tileHeight, tileWidth * 2, tileHeight * 2);
		drawImageClipped(uiPanelImage, startX, startY + frameHeight - tileHeight, tileWidth, tileHeight, 0,
				tileHeight * 2);
	}

	/**
	 * Only id 15 is released, so a later loadImageById(15) loads the image again.
	 */
	public static void releaseImageById(int imageId) { // 释放图像资源，节约内存
		try {
			switch (imageId) {
			case 15:
				levelUpImage = null;
				break;
			default:
				break;
			}
		} catch (Exception localException) {
		}
	}

	/**
	 * Restarts the counter that updateSkillBackdrop advances and stores both arguments in static
	 * fields.
	 */
	public static void startSkillBackdrop(int paramA, int color) {
		mapVisible = false;
		skillBackdropTimer = 0;
		skillBackdropActive = true;
		Game.paramA = paramA;
		skillBackdropColor = color;
	}

	/**
	 * Call once per frame after startSkillBackdrop: the first call sets mapVisible false and the 99th
	 * resets skillBackdropTimer to 0, sets mapVisible true and clears skillBackdropActive. screenFillColor is copied from
	 * skillBackdropColor on every call.
	 */
	public static void updateSkillBackdrop() {
		skillBackdropTimer ++;
		screenFillColor = skillBackdropColor;
		if (skillBackdropTimer == 1) {
			mapVisible = false;
		} else if (skillBackdropTimer >= 99) {
			skillBackdropTimer = 0;
			mapVisible = true;
			skillBackdropActive = false;
		}
	}

	/**
	 * Each id loads its image only while the field is null, so repeated calls reuse it. Exceptions
	 * are swallowed, leaving the field null, and unknown ids do nothing.
	 */
	public static void loadImageById(int imageId) { // 通过 ID 加载图像资源
		try {
			switch (imageId) {
			case 2:
				if (hero2Image == null) {
					hero2Image = Image.createImage("/hero2.png");
				}
				break;
			case 3:
				if (heitaoguaiImage == null) {
					heitaoguaiImage = Image.createImage("/heitaoguai.png");
				}
				break;
			case 4:
				if (meihuaguaiImage == null) {
					meihuaguaiImage = Image.createImage("/meihuaguai.png");
				}
				break;
			case 11:
				if (jianyuImage == null) {
					jianyuImage = Image.createImage("/jianyu.png");
				}
				break;
			case 12:
				if (fireImage == null) {
					fireImage = Image.createImage("/guangzhijian.png");
				}
				break;
			case 13:
				if (huilibiaoImage == null) {
					huilibiaoImage = Image.createImage("/huilibiao.png");
				}
				break;
			case 14:
				if (heitaoImage == null) {
					heitaoImage = Image.createImage("/heitao.png");
				}
				break;
			case 15:
				if (levelUpImage == null) {
					levelUpImage = Image.createImage("/levelup.png");
				}
				break;
			case 17:
				if (hero01Image == null) {
					hero01Image = Image.createImage("/nvzhujiao01.png");
				}
				break;
			case 18:
				if (hero02Image == null) {
					hero02Image = Image.createImage("/nvzhujiao02.png");
				}
				break;
			case 19:
				if (boss1Image == null) {
					boss1Image = Image.createImage("/boss1.png");
				}
				break;
			case 20:
				if (boss2Image == null) {
					boss2Image = Image.createImage("/boss2.png");
				}
				break;
			case 21:
				if (boss3Image == null) {
					boss3Image = Image.createImage("/boss3.png");
				}
				break;
			case 22:
				if (boss4Image == null) {
					boss4Image = Image.createImage("/boss4.png");
				}
				break;
			case 23:
				if (boss5Image == null) {
					boss5Image = Image.createImage("/boss5.png");
				}
				break;
			case 26:
				if (luandouImage == null) {
					luandouImage = Image.createImage("/luandou.png");
				}
				break;
			case 27:
				if (magicHongtaoImage == null) {
					magicHongtaoImage = Image.createImage("/magic_hongtao.png");
				}
				break;
			case 28:
				if (magicXiaochouImage == null) {
					magicXiaochouImage = Image.createImage("/magic_xiaochou.png");
				}
				break;
			case 29:
				if (xiaochoupaoImage == null) {
					xiaochoupaoImage = Image.createImage("/xiaochoupao.png");
				}
				break;
			case 31:
				if (bingciImage == null) {
					bingciImage = Image.createImage("/bingci.png");
				}
				break;
			case 32:
				if (pickupImage == null) {
					pickupImage = Image.createImage("/item.png");
				}
				break;
			default:
				break;
			}
		} catch (Exception localException) {
		}
	}

	/**
	 * Clips to the destination rectangle and shifts the whole image by (srcX, srcY), so only that
	 * source region shows. Passing -1 for both sizes uses the full image size. The clip is left
	 * set afterwards.
	 */
	public static void drawImageClipped(Image image, int destX, int destY, int width, int height, int srcX, int srcY) {
		if (width == -1 && height == -1) {
			width = image.getWidth();
			height = image.getHeight();
		}
		graphics.setClip(destX, destY, width, height);
		graphics.drawImage(image, destX - srcX, destY - srcY, 0);
	}

	/**
	 * Draws a non-negative number of up to 8 digits from a horizontal strip of digit images in
	 * which digit d sits at d * spriteWidth. Values outside 0 to 99999999 are drawn as 0.
	 */
	public static final void drawNumber(Image image, int number, int x, int y, int spriteWidth, int spriteHeight,
			int align) {
		if (number > 99999999 || number < 0) {
			number = 0;
		}
		int i = y;

		int[] digits = new int[8];
		digits[7] = (number / 10000000 % 10);
		digits[6] = (number / 1000000 % 10);
		digits[5] = (number / 100000 % 10);
		digits[4] = (number / 10000 % 10);
		digits[3] = (number / 1000 % 10);
		digits[2] = (number / 100 % 10);
		digits[1] = (number / 10 % 10);
		digits[0] = (number % 10);

		int digitCount = 8;
		// Leading zeros are trimmed but at least one digit is kept, so 0 draws a single 0 and 305
		// keeps 3 digits.
		while ((digitCount > 1) && (digits[(digitCount - 1)] <= 0)) {
			digitCount--;
		}
		// Align 1 makes x the right edge; align 2 centres on x by subtracting half the width; any
		// other value keeps x as the left edge.
		if (align == 1) {
			x -= digitCount * spriteWidth;
		} else if (align == 2) {
			x -= digitCount * spriteWidth / align;
		}
		int x1 = x;
		for (int k = 0; k < digitCount; k++) {
			graphics.setClip(x + k * spriteWidth, y, spriteWidth, spriteHeight);
			// Each slot is clipped to one sprite width, and the strip is shifted so that digit d
			// lands in slot k: for 305, slot 0 shows digit 3 with the strip drawn at x - 3 *
			// spriteWidth. Anchor 20 is TOP | LEFT.
			graphics.drawImage(image, x1 + (k - digits[(digitCount - 1 - k)]) * spriteWidth, i, 20);
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * amount must be non-zero, because a zero amount marks a record as free.
	 */
	public static void awardExperience(int amount, int x, int y) {
		effectActive = true;
		int j = 0;
		// Takes the first free record among the first four; if all four are taken j reaches 4 and
		// the fifth record (indices 16 to 19) is written, even if it is already in use.
		for (int i = 0; i < 4 && floatingNumbers[(i * 4)] != 0; i++) {
			j++;
		}
		floatingNumbers[(j * 4)] = amount;
		floatingNumbers[(j * 4 + 1)] = x;
		// The stored y is the argument minus 60, and the flag is 1 only when flags[0]
		// of actorSlots[0] is set.
		floatingNumbers[(j * 4 + 2)] = (y - 60);
		floatingNumbers[(j * 4 + 3)] = 0;
		if (GameLevel.actorSlots[0].flags[0]) {
			floatingNumbers[(j * 4 + 3)] = 1;
		}
		addExperience(amount);
	}

	/**
	 * Runs its body only once after addExperience sets LVup, since the flag is cleared first. It sets
	 * actor slot 0 according to avatarIndex (0 or 1) and always starts the level-up sprite (kind
	 * 15, /levelup.png) on slots 10 and 11. updateGame calls it each frame after the units move.
	 */
	public static void startLevelUpAnimation() {
		if (LVup) {
			LVup = false; // 重置升级标志
			if (avatarIndex == 0) {
				GameLevel.actorSlots[0].startAnim(0, 9, false);
			}
			if (avatarIndex == 1) {
				GameLevel.actorSlots[0].startAnim(17, 9, false);
			}
			GameLevel.actorSlots[10].startAnim(15, 0, false);
			GameLevel.actorSlots[11].startAnim(15, 1, false);
		}
	}

	/*
	 * Runs the canvas-level flow of the game: a splash and sound-prompt sequence, a three-page
	 * illustrated story intro, a new-game confirmation that wipes the saved record store and rebuilds
	 * the current player's stats, per-player levelling, floating number bubbles and blinking markers
	 * over the level, and background music through the Mobile Media API. Most state is static and
	 * shared: heroStats holds the stats that addExperience and confirmNewGame rewrite, floatingNumbers
	 * feeds updateFloatingNumbers, and screenState, levelIndex and playerStart are set by the story and new-game
	 * code for later readers. The splash path needs loadLogos before drawLogoScreen and drawSequence, and
	 * every overlay draws through the static graphics field. Music flows playMusic to playTrack to
	 * createPlayer, and stopMusic releases the previous player first.
	 */


	/**
	 * Full-screen canvas that also implements Runnable; the static members are shared across all
	 * callers, so there is one set of stats, slots and player per running program.
	 */
    public static int stepSize = 16;
    public static boolean enabled = true;
    public static Image spriteImage;;
    public static boolean LVup = false;
    public static int effectCounter;
    public static boolean nextLevelSet;
    public static int nextLevel;

    public static boolean markerShown;
    public static boolean flashActive;
    public static int markerSlot;
    public static int animFrame;
    public static int markerTimer;

    public boolean hasMusic;
    public boolean sequencePlaying;
    public boolean showingLogo;
    public boolean askingSound;
    public int logoTicks;
    Image gameLogoImage;
    Image soundAskImage;
    public int logoScreenWidth;
    public int logoScreenHeight;
    public static int sequenceFrame = 0;
    public boolean smallScreen;
    static Player bgmPlayer;
    /**
     * Indexed by the audioIndex argument of createPlayer, so callers must pass 0, 1 or 2.
     */
    public static String[] mimeTypes = { "audio/x-tone-seq", "audio/midi", "audio/x-wav" };
    /**
     * Name of the track last started by playTrack; it is emptied by stopMusic so that the same
     * track can be started again.
     */
    static String currentTrack = "";
    static boolean isConnected;



    /**
     * Adds experience to the current player's block of nine values in heroStats and levels up
     * once the needed amount is reached. Example: level 1, 50 of 60 experience, add 25, giving 75
     * and a surplus of 15. The next requirement is then read from expTable at the old level 1, the
     * level becomes 2, HP max becomes 138 plus bonus, MP max 115 plus bonus, attack 48 plus bonus,
     * defense 16 plus bonus, and HP and MP are refilled. The call then recurses with 15, so one
     * large gain can raise several levels.
     */
    public static void addExperience(int amount) {
        heroStats[9 * (avatarIndex) + 7] += amount;
        if (heroStats[9 * (avatarIndex) + 7] >= heroStats[9 * (avatarIndex) + 8]) {
            int exdp = heroStats[9 * (avatarIndex) + 7] - heroStats[9 * (avatarIndex) + 8];
            LVup = true;
            heroStats[9 * (avatarIndex) + 7] = 0;
            // expTable is read before the level is incremented, so the index is the level just
            // finished.
            heroStats[9 * (avatarIndex) + 8] = expTable[heroStats[9 * (avatarIndex)]];
            heroStats[9 * (avatarIndex)]++;
            // avatarIndex / 2 * 11 selects the bonus group; integer division maps players 0 and 1 to
            // offset 0 and player 2 to offset 11.
            heroStats[9 * (avatarIndex) + 2] = (120 + 18 * (heroStats[9 * (avatarIndex)] - 1)) + bonusStats[avatarIndex / 2 * 11 + 0];
            heroStats[9 * (avatarIndex) + 4] = (100 + 15 * (heroStats[9 * (avatarIndex)] - 1)) + bonusStats[avatarIndex / 2 * 11 + 1];
            heroStats[9 * (avatarIndex) + 1] = heroStats[9 * (avatarIndex) + 2];
            heroStats[9 * (avatarIndex) + 3] = heroStats[9 * (avatarIndex) + 4];
            heroStats[9 * (avatarIndex) + 5] = (30 + 16 * (heroStats[9 * (avatarIndex)] - 1)) + heroStats[9 * (avatarIndex)] + bonusStats[avatarIndex / 2 * 11 + 2];
            heroStats[9 * (avatarIndex) + 6] = (5 + 9 * (heroStats[9 * (avatarIndex)] - 1)) + heroStats[9 * (avatarIndex)] + bonusStats[avatarIndex / 2 * 11 + 3];
            // Checked after the increment, so reaching levels 3, 6, 9 and so on adds one to bonus
            // offset 4.
            if (heroStats[9 * (avatarIndex)] % 3 == 0)
                bonusStats[avatarIndex / 2 * 11 + 4]++;
            // leftover experience carries into the next level
            if (exdp > 0)
                addExperience(exdp);
        }
    }

    /**
     * Draws every active floating-number slot once per frame and makes it rise. Each call adds 3
     * to a slot's rise, and a slot is zeroed after its rise passes 30, which is 11 frames after it
     * started. effectActive is cleared only when a pass reaches slot 4 with that slot empty and
     * nothing drawn before it. A bubble still sitting in slot 4 therefore keeps the effect
     * running.
     */
    public static void updateFloatingNumbers() {
        int slot;
        int numDisplayed = 0;
        if (effectActive == false) {
            return;
        } else {
            // numDisplayed is still 0 here, so this reads the rise of slot 0 only.
            if (floatingNumbers[numDisplayed * 4 + 3] == 1) {
                effectCounter = 1;
            }
            for (slot = 0; slot < 5; slot++) {
                if (floatingNumbers[slot * 4] != 0) {
                    numDisplayed++;
                    // Draws a 30x12 bubble cut from x 102 of altNumImage, 30 px to the left of the
                    // number and converted from world to screen coordinates by subtracting the
                    // level scroll.
                    drawImageClipped(altNumImage, floatingNumbers[slot * 4 + 1] - GameLevel.scrollX - ((effectCounter % 2 == 1) ? 30 : 30), floatingNumbers[slot * 4 + 2]
                            - GameLevel.scrollY - floatingNumbers[slot * 4 + 3], 30, 12, 102, 0);
                    drawNumber(altNumImage, floatingNumbers[slot * 4], floatingNumbers[slot * 4 + 1] - GameLevel.scrollX,
                            floatingNumbers[slot * 4 + 2] - GameLevel.scrollY - floatingNumbers[slot * 4 + 3], 10, 12, 0);
                    floatingNumbers[slot * 4 + 3] += 3;
                    effectCounter += 2;
                    // Clearing all four fields sets the value to 0, which frees the slot for
                    // reuse.
                    if (floatingNumbers[slot * 4 + 3] > 30) {
                        for (int field = 0; field < 4; field++) {
                            floatingNumbers[slot * 4 + field] = 0;
                        }
                    }
                } else if (slot == 4 && numDisplayed == 0) {
                    effectActive = false;
                }
            }
        }
    }

    /**
     * The argument is not read. When nextLevelSet is set, the pending nextLevel value is copied
     * into levelIndex, and nextLevelSet is then always cleared.
     */
    public static void commitPendingChange(int value) {
        if (nextLevelSet == true) {
            levelIndex = nextLevel;
        }
        nextLevelSet = false;
    }

    /**
     * Starts the 101-tick marker animation that updateMarker draws over the actor in the given slot.
     */
    public static void showMarker(int slot) {
        markerShown = true;
        markerSlot = slot;
        markerTimer = 0;
    }

    /**
     * The holy shield, the 80-MP skill: the marker over the unit in slot shows the shield while
     * the next hits on it do only 1 damage.
     */
    public static void activateSkill(int slot) {
        invulnerable = true;
        showMarker(slot);
    }

    /**
     * Boss kind 21's special move: three bolts (kind 13) fall from above the view, spread over
     * its width, in the slots after the boss.
     */
    public static void spawnGroup(int slot) {
        for (int k = 0; k < 3; ++k) {
            GameLevel.actorSlots[slot + k + 1].startAnim(13, 1, false);
            GameLevel.actorSlots[slot + k + 1].posX = (GameLevel.scrollX + (k + 1) * viewWidth / 4) << 8;
            GameLevel.actorSlots[slot + k + 1].posY = (GameLevel.scrollY - 100 * k) << 8;
        }
    }

    /**
     * Starts the 101-tick animation that updateFlash draws over actor slot 12. The offset is only
     * stored in animFrame.
     */
    public static void showFlash(int offset) {
        flashActive = true;
        animFrame = offset;
        comboCount = 0;
    }

    /**
     * Cycles three 38x42 frames cut from shieldImage, changing frame every 4 ticks: counts 0 to 3
     * give frame 0, 4 to 7 frame 1, 8 to 11 frame 2, and then it repeats. Each frame also moves 20
     * px further left. Actor positions are fixed-point with 8 fraction bits, so they are shifted
     * right by 8 before the scroll is subtracted.
     */
    public static void updateFlash() {
        if (flashActive == true) {
            comboCount++;
            drawImageClipped(shieldImage,
                    (GameLevel.actorSlots[12].posX >> 8) - GameLevel.scrollX - ((comboCount / 4) % 3) * 20,
                    (GameLevel.actorSlots[12].posY >> 8) - GameLevel.scrollY - 50,
                    38, 42, ((comboCount / 4) % 3) * 38, 0);
            if (comboCount > 100) {
                comboCount = 0;
                flashActive = false;
            }
        }
    }

    /**
     * Same three-frame animation as updateFlash, but it follows the actor in slot markerSlot and
     * is controlled by markerShown and markerTimer.
     */
    public static void updateMarker() {
        if (markerShown) {
            markerTimer++;
            drawImageClipped(shieldImage,
                    (GameLevel.actorSlots[markerSlot].posX >> 8) - GameLevel.scrollX - ((markerTimer / 4) % 3) * 20,
                    (GameLevel.actorSlots[markerSlot].posY >> 8) - GameLevel.scrollY - 50,
                    38, 42, ((markerTimer / 4) % 3) * 38, 0);
            if (markerTimer > 100) {
                markerTimer = 0;
                markerShown = false;
                invulnerable = false;
            }
        }
    }
    public Image secondCgImage;

    /**
     * Loads only the images that are still null, so repeated calls reuse them. Any load failure is
     * ignored and leaves that image null, and updateStory would then fail when it draws that
     * image.
     */
    public void loadCgImages() {
        try {
            if (cgImage1 == null)
                cgImage1 = Image.createImage("/CG/1-1.png");
            if (secondCgImage == null)
                secondCgImage = Image.createImage("/CG/1-2.png");
            if (cgImage3 == null)
                cgImage3 = Image.createImage("/CG/1-3.png");

        } catch (Exception e) {

        }
    }


    /**
     * Plays one story page per frame. Each page scrolls a tall image behind a 144 px window from y
     * 34 to 178, covers the bands above and below with black, and draws that page's text from
     * storyPageTexts. Pages 0 and 2 use storyScrollY as a scroll offset that grows upward after the
     * fade-in returns true. Page 1 counts the offset down toward 0. A page advances only when its
     * scroll has ended, the text pager is idle, and the fade-out transition has finished.
     */
    public void updateStory() {
        switch (pageIndex) {
            case 0:
                drawImageClipped(cgImage1, 0, 34 - storyScrollY, screenWidth, screenHeight, 0, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, 34);
                // Bottom mask starting at 34 + 144; its height covers the rest of the screen.
                graphics.fillRect(0, 178, screenWidth, screenHeight - 144 + 34);
                // Counter 0 means the page has not started scrolling, so the fade-in runs until
                // Transition.step returns true and moves the counter to 1.
                if (storyScrollY == 0) {
                    if (Transition.step(graphics, false, 0)) {
                        storyScrollY = 1;
                    }
                }
                // Stops when the visible 144 px window, with a 5 px margin, has reached the image
                // bottom. For an image 300 px tall that is at counter 151.
                if (storyScrollY >= cgImage1.getHeight() - 5 - 144) {
                    if (TextPager.isScrollIdle() == true) {
                        if (Transition.step(graphics, true, 2)) {
                            pageIndex++;
                            TextPager.resetScrollingText();
                        }
                    }
                } else if (storyScrollY != 0) {
                    storyScrollY++;
                }
                break;
            case 1:
                drawImageClipped(secondCgImage, 0, 34 - storyScrollY, screenWidth, screenHeight, 0, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, 34);
                graphics.fillRect(0, 178, screenWidth, screenHeight - 144 + 34);
                // On this page, 143 is the value at which the fade-in runs. Once it finishes, the
                // counter moves to 142 and then decreases by one each frame until it reaches 0.
                if (storyScrollY == 143) {
                    if (Transition.step(graphics, false, 0)) {
                        storyScrollY = 142;
                    }
                }
                if (storyScrollY == 0) {
                    if (TextPager.isScrollIdle() == true) {
                        if (Transition.step(graphics, true, 2)) {
                            storyScrollY = 0;
                            pageIndex++;
                            TextPager.resetScrollingText();
                        }
                    }
                } else if (storyScrollY != 143) {
                    storyScrollY--;
                }
                break;
            case 2:
                drawImageClipped(cgImage3, 0, 34 - storyScrollY, screenWidth, screenHeight, 0, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, 34);
                graphics.fillRect(0, 178, screenWidth, screenHeight - 144 + 34);
                if (storyScrollY == 0) {
                    if (Transition.step(graphics, false, 0)) {
                        storyScrollY = 1;
                    }
                }

                // The threshold subtracts 190 rather than 144, so this page stops scrolling 46 px
                // earlier than page 0 would for an image of the same height.
                if (storyScrollY >= cgImage3.getHeight() - 5 - 190) {
                    if (TextPager.isScrollIdle() == true) {
                        if (Transition.step(graphics, true, 2)) {
                            // The last page does not increment pageIndex. It hands off by setting
                            // screenState to 2 and resetting levelIndex and playerStart.
                            storyScrollY = 0;
                            screenState = 2;
                            levelIndex = 17;
                            playerStart[0] = 0;
                            playerStart[1] = 144;
                            playerStart[2] = 527;
                            TextPager.resetScrollingText();
                        }
                    }
                } else if (storyScrollY != 0) {
                    storyScrollY++;
                }
                break;
            default:
                break;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // Text box 20 px in from each side and 130 px up from the bottom, in white; pageIndex must
        // stay within storyPageTexts.
        TextPager.drawScrollingText(graphics, storyPageTexts[pageIndex], 20, screenHeight - 130, screenWidth - 40, 120, 0xFFFFFF, 1, 1);
    }

    /**
     * Sets cutsceneFlag, stores the step in storyStep, and prepares the actors that follow slot.
     * Steps 0 and 1 call changeState on the six slots slot+1 to slot+6. Step 2 places slot+1 40 px left
     * of actor 0, shifting by 8 because positions are fixed-point, and records that actor's index
     * in followSlot. Other steps change only the two flags.
     */
    public static void setStoryStep(int step, int slot) {
        cutsceneFlag = true;
        storyStep = step;
        switch (storyStep) {
            case 0:
            case 1:
                GameLevel.actorSlots[slot + 1].changeState(1, 1);
                GameLevel.actorSlots[slot + 2].changeState(3, 1);
                GameLevel.actorSlots[slot + 3].changeState(1, 1);
                GameLevel.actorSlots[slot + 4].changeState(3, 1);
                GameLevel.actorSlots[slot + 5].changeState(4, 1);
                GameLevel.actorSlots[slot + 6].changeState(5, 1);
                break;
            case 2:
                GameLevel.actorSlots[slot + 1].posX = GameLevel.actorSlots[0].posX - (40 << 8);
                GameLevel.actorSlots[slot + 1].posY = GameLevel.actorSlots[0].posY;
                followSlot = GameLevel.actorSlots[slot + 1].index;
                break;
        }
    }

    /**
     * Shows a four-line warning that starting a new game clears earlier records, including stages
     * and levels, and then asks whether to start, with a yes/no footer. Runs once per frame until
     * one branch fires.
     */
    public void confirmNewGame() {
        clearScreen(0);
        graphics.setColor(0xffffff);
        graphics.setFont(font);
        graphics.drawString("开始新的游戏将会清空", screenWidth >> 1, 2, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("以前的游戏记录，包括", screenWidth >> 1, 2 + 20, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("关卡和等级。是否开始", screenWidth >> 1, 22 + 20, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("新的游戏？", screenWidth >> 1, 42 + 20, Graphics.TOP | Graphics.HCENTER);
        drawFooter("是", "否");
        if (isKeyPressed(keyLeftSoftMask)) {
            try {
                // A missing store and any other store error are both ignored, so the reset below
                // runs either way.
                RecordStore.deleteRecordStore("wudangkkkk999");
            } catch (RecordStoreNotFoundException exception) {

            } catch (RecordStoreException exception) {

            }
            resetSession();
            playerStart[0] = 0;
            playerStart[1] = 144;
            playerStart[2] = 527;
            screenState = 103;
            levelIndex = 17;
            storyStep = 0;
            heroStats[9 * avatarIndex + 7] = 0;
            // expTable is read at the old level before the level is forced to 50 on the next line.
            heroStats[9 * avatarIndex + 8] = expTable[heroStats[avatarIndex * 9]];
            heroStats[9 * avatarIndex] = 50;
            // With level 50: HP max 120 + 18*49 = 1002, MP max 100 + 15*49 = 835, attack 30 +
            // 16*49 + 50 = 864, defense 5 + 9*49 + 50 = 496. Unlike addExperience, no bonus values
            // are added.
            heroStats[9 * avatarIndex + 2] = 120 + 18 * (heroStats[9 * avatarIndex] - 1);
            heroStats[9 * avatarIndex + 4] = 100 + 15 * (heroStats[9 * avatarIndex] - 1);
            heroStats[9 * avatarIndex + 1] = heroStats[9 * avatarIndex + 2];
            heroStats[9 * avatarIndex + 3] = heroStats[9 * avatarIndex + 4];
            heroStats[9 * avatarIndex + 5] = (30 + 16 * (heroStats[9 * avatarIndex] - 1)) + heroStats[9 * avatarIndex];
            heroStats[9 * avatarIndex + 6] = (5 + 9 * (heroStats[9 * avatarIndex] - 1)) + heroStats[9 * avatarIndex];
            // skillGrid[0] must hold at least tutorialSkillGrid.length entries.
            for (int i = 0; i < tutorialSkillGrid.length; i++) {
                skillGrid[0][i] = tutorialSkillGrid[i];
            }
            bonusStats[0 + 6] = 1;
            bonusStats[0 + 7] = 1;
            bonusStats[0 + 8] = 1;
            bonusStats[0 + 9] = 1;

            loadCgImages();
            TextPager.resetScrollingText();

            loadStageSelectImages();
        } else if ((newlyPressed & keyRightSoftMask) != 0) {
            returnToTitle();
        }
    }





    /**
     * Splash state machine, stepped once per paint, that uses logoTicks as a frame counter. On a
     * 128-wide screen it shows the game logo for frames 1 to 20, logo2 on white for 21 to 40, and
     * logo4 on white for 41 to 70, then frees the images and sets screenState to 3. Otherwise the order
     * is a 20-frame logo fade, the sound question, the animation in animationTable, and a 20-frame
     * hold on the final frame before handing off.
     */
    public void drawLogoScreen(Graphics g) {
        if (smallScreen) {
            logoTicks++;
            g.setClip(0, 0, logoScreenWidth, logoScreenHeight);
            // Prints the counter to standard output on every frame of the 128-wide path.
            System.out.println("sound_index= " + logoTicks);
            if (logoTicks > 70) {
                gameLogoImage = null;
                effectImages[4] = null;
                effectImages[2] = null;
                screenState = 3;
                sequenceFrame = 0;
            } else if (logoTicks > 40) {
                g.setColor(0xffffff);
                g.fillRect(0, 0, logoScreenWidth, logoScreenHeight);
                g.drawImage(effectImages[4], logoScreenWidth / 2, logoScreenHeight / 2 - 10, 3);
            } else if (logoTicks > 20) {
                g.setColor(0xffffff);
                g.fillRect(0, 0, logoScreenWidth, logoScreenHeight);
                g.drawImage(effectImages[2], logoScreenWidth / 2, logoScreenHeight / 2 - 10, 3);
            } else if (logoTicks > 0) {
                g.setColor(000000);
                g.fillRect(0, 0, logoScreenWidth, logoScreenHeight);
                g.drawImage(gameLogoImage, logoScreenWidth / 2, logoScreenHeight / 2 - 20, 3);
            }
            return;
        }
        g.setClip(0, 0, logoScreenWidth, logoScreenHeight);
        // The inner test repeats the outer one, so the counter advances on every frame while
        // showingLogo holds and is reset to 0 after 21 frames.
        if (showingLogo) {
            g.setColor(000000);
            g.fillRect(0, 0, logoScreenWidth, logoScreenHeight);
            g.drawImage(gameLogoImage, logoScreenWidth / 2, logoScreenHeight / 2 - 20, 3);
            if (showingLogo) {
                logoTicks++;
                if (logoTicks > 20) {
                    showingLogo = false;
                    logoTicks = 0;
                }
            }
            return;
        }
        if (askingSound) {
            g.setColor(000000);
            g.fillRect(0, 0, logoScreenWidth, logoScreenHeight);
            g.drawImage(gameLogoImage, logoScreenWidth / 2, logoScreenHeight / 2 - 20, 3);
            logoTicks++;
            g.setColor(0xff0000);
            g.drawImage(soundAskImage, 0, logoScreenHeight, Graphics.BOTTOM | Graphics.LEFT);
            // Either answer sets sequencePlaying, which starts the animation on the next frame, and
            // only the first answer starts the "sound1" track.
            if (isKeyPressed(keyLeftSoftMask)) {
                soundOn = true;
                hasMusic = true;
                sequencePlaying = true;
                askingSound = false;
                playMusic("sound1", false, 1);
            } else if (isKeyPressed(keyRightSoftMask)) {
                soundOn = false;
                hasMusic = false;
                sequencePlaying = true;
                askingSound = false;
            }
            return;
        }
        if (sequencePlaying) {
            // sequenceFrame is incremented before drawing, so row 0 of animationTable is never drawn;
            // playback ends once row length - 1 is reached.
            sequenceFrame++;
            if (sequenceFrame >= animationTable.length - 1) {
                sequencePlaying = false;
                logoTicks = 0;
            }
            drawSequence(g);
            return;
        }
        g.setColor(000000);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        drawSequence(g);
        logoTicks++;
        // When music is on, the images are released and screenState set to 3 only after the player has
        // left the started state, so the last frame stays on screen until the intro track ends.
        // bgmPlayer must be non-null here when hasMusic is set.
        if (logoTicks > 20) {
            if (this.hasMusic) {
                // wait until the intro track has stopped: prefetched, or closed where the player
                // closes at its end (MicroEmulator)
                int len = bgmPlayer.getState();
                if (len == 300 || len == 0) {
                    screenState = 3;
                    gameLogoImage = null;
                    soundAskImage = null;
                    logoBackImage = null;
                    effectImages = null;

                    logo51Image = null;
                    logo52Image = null;
                    sequenceFrame = 0;
                }
            } else {
                screenState = 3;
                gameLogoImage = null;
                soundAskImage = null;
                logoBackImage = null;
                effectImages = null;
                logo51Image = null;
                logo52Image = null;
                sequenceFrame = 0;
            }
        }
    }

    /**
     * Clears to black, draws logoBackImage centred (anchor 3 is HCENTER | VCENTER), and then draws up
     * to three images from the row animationTable[sequenceFrame]. Frames 3 and 4 are drawn at the x of
     * column 0 and column 2, not at their own column's x.
     */
    public void drawSequence(Graphics g) {
        g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.drawImage(logoBackImage, logoScreenWidth / 2, logoScreenHeight / 2, 3);
        for (int col = 0; col < 3; col++) {
            if (animationTable[sequenceFrame][col * 2] != -1) {
                int drawX = columnX[col];
                if (animationTable[sequenceFrame][col * 2] == 3) {
                    drawX = columnX[0];
                } else if (animationTable[sequenceFrame][col * 2] == 4) {
                    drawX = columnX[2];
                }
                // frame 5 picks its image from the row offset
                if (animationTable[sequenceFrame][col * 2] == 5) {
                    // The offsets move columns 1 and 2 one pixel left when the image is
                    // top-anchored.
                    int[] offsets = { 0, -1, -1 };
                    // Frame 5 selects its image by matching the row's y value against the three
                    // bulletYs entries, and always uses a fixed y instead of that value. If none
                    // matches, nothing is drawn.
                    if (animationTable[sequenceFrame][col * 2 + 1] == bulletYs[0]) {
                        g.drawImage(logo51Image,
                                drawX + offsets[col],
                                logoBaseY + 55,
                                Graphics.TOP | Graphics.HCENTER);
                    } else if (animationTable[sequenceFrame][col * 2 + 1] == bulletYs[1]) {
                        g.drawImage(effectImages[animationTable[sequenceFrame][col * 2]],
                                drawX,
                                logoBaseY + 28 + 55, 3);
                    } else if (animationTable[sequenceFrame][col * 2 + 1] == bulletYs[2]) {
                        g.drawImage(logo52Image,
                                drawX + offsets[col],
                                logoBaseY + 55,
                                Graphics.TOP | Graphics.HCENTER);
                    }
                } else {
                    // All other frames draw effectImages[frame] centred at the row's y plus
                    // logoBaseY + 83, so the frame index must be 0 to 5.
                    g.drawImage(effectImages[animationTable[sequenceFrame][col * 2]],
                            drawX,
                            animationTable[sequenceFrame][col * 2 + 1] + logoBaseY + 28 + 55, 3);
                }
            }
        }
    }

    /**
     * Records the canvas size and loads the splash images. A 128-wide screen loads only three
     * images and switches drawLogoScreen to its short path. Other widths pick the d_ assets for width 240
     * and z_ otherwise, then compute the three column x positions and the vertical base. columnX
     * must already hold at least three entries. Example for 240x320: spacing 70 gives x values 48,
     * 120 and 190, and logoBaseY is 80.
     */
    public void loadLogos() {
        logoScreenWidth = getWidth();
        logoScreenHeight = getHeight();
        if (logoScreenWidth == 128) {
            smallScreen = true;
            try {
                effectImages = new Image[6];
                gameLogoImage = Image.createImage("/logo/gameLogo.png");
                effectImages[2] = Image.createImage("/logo/logo2.png");
                effectImages[4] = Image.createImage("/logo/logo4.png");
            } catch (Exception exception) {
            }
            // Returns before columnX and logoBaseY are set, because the 128-wide path never calls
            // drawSequence.
            return;
        }
        try {
            gameLogoImage = Image.createImage("/logo/gameLogo.png");
            if (logoScreenWidth == 240) {
                logoBackImage = Image.createImage("/logo/d_bg.png");
                soundAskImage = Image.createImage("/logo/d_soundAsk.png");
            } else {
                logoBackImage = Image.createImage("/logo/z_bg.png");
                soundAskImage = Image.createImage("/logo/z_soundAsk.png");
            }
            effectImages = new Image[6];
            for (int i = 0; i < 6; i++) {
                effectImages[i] = Image.createImage("/logo/logo" + i + ".png");
            }
            logo51Image = Image.createImage("/logo/logo51.png");
            logo52Image = Image.createImage("/logo/logo52.png");
        } catch (Exception exception) {
            System.out.println("there is a error when init");
        }
        int spacing = (logoScreenWidth == 240) ? 70 : 53;

        columnX[0] = logoScreenWidth / 2 - (spacing + 2);
        columnX[1] = logoScreenWidth / 2;
        columnX[2] = logoScreenWidth / 2 + spacing;
        logoBaseY = logoScreenHeight / 2 - 80;
    }

    /**
     * Looks up "/<trackName>.mid" on the classpath and realizes a player using the MIME type
     * chosen by audioIndex. If the resource is missing, bgmPlayer is left unchanged, which is null
     * when the call comes through playTrack. A loop count of -1 repeats the track without end.
     */
    public void createPlayer(String trackName, boolean shouldLoop, int audioIndex) {
        try {
            InputStream stream = this.getClass().getResourceAsStream("/" + trackName + ".mid");
            if (stream != null) {
                bgmPlayer = Manager.createPlayer(stream, mimeTypes[audioIndex]);
                bgmPlayer.realize();
                if (shouldLoop) {
                    bgmPlayer.setLoopCount(-1);
                }
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing when trackName is already playing. Otherwise it releases the current player,
     * builds a new one and starts it, and records the name only after start succeeds, so a failed
     * start can be retried with the same name. A failure sets isConnected.
     */
    public void playTrack(String trackName, boolean shouldLoop, int audioIndex) {
        if (currentTrack.equals(trackName)) {
            return;
        }
        stopMusic();
        createPlayer(trackName, shouldLoop, audioIndex);
        try {
            if (bgmPlayer != null) {
                // The extra realize is harmless on an already realized player; prefetch before
                // start reduces the delay before the first note.
                bgmPlayer.realize();
                bgmPlayer.prefetch();
                bgmPlayer.start();
                currentTrack = trackName;
            }
        } catch (Exception e) {
            isConnected = true;
            e.printStackTrace();
        }
    }

    public void playMusic(String trackName, boolean shouldLoop, int audioIndex) {
        playTrack(trackName, shouldLoop, audioIndex);
    }

    /**
     * True only while a player exists and is in the started state, so it turns false once a
     * non-looping track ends.
     */
    public static boolean isMusicReady() {
        return bgmPlayer != null && bgmPlayer.getState() == Player.STARTED;
    }

    /**
     * Stop, deallocate and close release the device's audio resources in order. Nulling the field
     * and emptying currentTrack let the next playTrack build a fresh player even for the same
     * name. Errors are swallowed, and bgmPlayer is then left as it was.
     */
    public static void stopMusic() {
        try {
            if (bgmPlayer != null) {
                bgmPlayer.stop();
                bgmPlayer.deallocate();
                bgmPlayer.close();
                bgmPlayer = null;
                currentTrack = "";
                System.gc();
            }
        } catch (Exception e) {
        }

    }    
}
