/*
 * A full-screen Nokia canvas that also implements Runnable, so it can serve as a thread's body,
 * and holds the whole game's state as fields: screen and view sizes, menu and cursor positions,
 * stage, hero and player progress, key codes, images, sound settings and fixed data tables. Static
 * fields are shared by every Game instance and keep their values as long as the class stays
 * loaded, so score, level and experience outlive any one canvas. Instance fields start fresh with
 * each new Game. Several tables run in parallel, with five stage entries and three hero entries
 * that one index picks from together.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class Game extends FullCanvas implements Runnable {
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /**
     * Holds only 0 and 1 flags, read by index. As an instance field it gets its own new array per
     * Game, so changing an entry at run time never alters another instance's table.
     */
    public int[] walkable = {0, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0,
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
    int animFrame;
    /**
     * A jagged table whose first group has two entries and whose second has five, so any walk over
     * a group must use that group's own length.
     */
    public static byte[][] tileGroups = {{15, 16}, {6, 7, 9, 11, 12}};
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
    public static int heroIndex;
    // 暂停菜单项
    static String[] pauseMenuItems = {"\u8fd4\u56de\u6e38\u620f", "\u8fd4\u56de\u4e3b\u83dc\u5355", "\u6e38\u620f\u58f0\u97f3",
            "\u6e38\u620f\u5e2e\u52a9", "\u9000\u51fa\u6e38\u620f"};
    static boolean paused;
    public Image menuImage;
    public Image backgroundImage;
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
    public static boolean isLoading;
    public int dialogIndex;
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
    public Image panelImage;
    public Image iconImage;
    public String[] helpTexts;
    public int helpPage;
    public int[] columnX;
    public int[] rowY;
    public static int gameState;
    static int gameState2;
    static int difficulty = 2;
    static int lastKey;
    boolean repaintNeeded;
    static Image hudImage;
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
    String[] menuItems;
    int cursorRow;
    int menuIndex2;
    int cursorCol;
    int menuTop;
    boolean confirmed;
    public String[] mainMenuItems;
    public String[] buttonLabels;
    public int cursorPos;
    public int itemCount;
    public static int avatarIndex = 0;
    public int subSelection;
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
    public int[][] levelSpawns;
    public int fadeAlpha;
    public boolean isShooting;
    public int popupTimer;
    public String[][] dialogTable;
    public boolean isTransition;
    public int pageIndex;
    public int enemyCount;
    /**
     * Starts all zero and, being static, keeps whatever is stored in it across Game instances
     * while the class is loaded.
     */
    public static int[] bonusStats = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public boolean wantExit;
    public static boolean effectActive;
    public static int comboCount;
    public static int coinCount;
    public static boolean musicOn = true;
    public static boolean vibrationOn = true;
    public static int saveSlot;
    public static int lastSaveTime;
    /**
     * Has the same zero start and shared lifetime as bonusStats, but it is a separate array.
     */
    public static int[] buffSlots = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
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
    public static int fadeLevel;
    public static int bossCount;
    public int moveSpeed;
    public int attackPower;
    public int weather;
    public Image cgImage1;
    public Image cgImage2;
    public Image cgImage3;
    public String[] storyTexts;
    public static int menuLevel = 0;
    public static boolean inputLocked;
    public boolean showButtons;
    public boolean isChargingMp;
    public boolean viewClear;
    public boolean dialogOpen;
    public int creditYOffset;
    public int dustDelay;
    Image buttonImage;
    Image boxImage;
    Image glowImage;
    Image[] frameImages;
    public int dataOffset;
    public int selectedItem;
    int[] enemyXs;
    int[] enemyYs;
    int[] bulletXs;
    int[] bulletYs;
    int bulletCount;
    public static int frameInterval = 40;
    int[][] effectData;
    long lastFrameTime;
    public static int pauseIndex = 0;
    Image buttonImage4;
    Image buttonImage5;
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
}
