/*
 * Full-screen Nokia canvas that holds the game's shared state: static image slots, menu and story
 * text tables, numeric stat tables and an animation table, all filled in by the constructor.
 * Constructing it records the instance, makes it the current screen of the MIDlet's display and
 * starts a thread that runs this object. Images live in static fields, so every screen reads the
 * same slots. The load methods fill only slots that are null and the release methods set them back
 * to null. Loading after a release therefore reloads the files, and loading twice reads each file
 * only once.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public class Game extends FullCanvas implements Runnable {
    /**
     * Assigned to this by the constructor, so it refers to the most recently constructed Game.
     */
    private static Game instance;
    /**
     * The constructor replaces this with a new three-slot array each time it runs, discarding
     * whatever the previous array held.
     */
    public static Image[] roleImages;
    /**
     * Not assigned anywhere in this class; releaseImages1 calls reset on it, so it must be set
     * before that call or a NullPointerException is thrown.
     */
    public static ResourceLoader loader;
    /**
     * Fixed at three slots; releaseImages1 nulls each slot but keeps the array itself.
     */
    public static Image[] effectImages = new Image[3];
    public static int tileSize2 = 16;
    public static Image hudImage;
    public static Image backgroundImage;
    public static Image statusBarImage;
    public static Image heroImage;
    public static Image enemyImage;
    public static Image bossImage;
    public static Image bossEffectImage;
    public static Image bulletImage;
    public static Image fourthSkillImage;
    public static Image fifthSkillImage;
    public static Image thirdSkillImage;
    public static Image secondSkillImage;
    public static Image firstSkillImage;
    public static Image explosionImage;
    public static Image hpBarImage;
    public static Image mpBarImage;
    public static Image itemImage;
    public static Image dropImage;
    public static Image tileImage;
    public static Image mapImage;
    public static Image shadowImage;
    public static Image shieldImage;
    public static Image arrowShotImage;
    public static Image boomerangImage;
    public static Image bombImage;
    public static Image iceSpikeImage;
    public static Image npcImage;
    public static Image dialogImage;
    public static Image faceImage;
    public static Image levelUpImage;
    public static Image hitImage;
    public static Image deathImage;
    public static Image numberEffectImage;
    public static Image pauseImage;
    public static Image comboImage;
    public static Image backImage;
    public static Image uiPanelImage;
    /**
     * Indexed by avatarIndex in loadMagicImages, so only slots 0 to 2 exist and each is loaded on
     * its own.
     */
    public static Image[] magicImages = new Image[3];
    public static Image numImage;
    public static Image altNumImage;
    public static Image chooseImage;
    public static Image arrowImage;
    public static Image chooseGateImage;
    /**
     * Filled by loadMapImages from People0.png through People2.png, slot i from file i.
     */
    public static Image[] peopleImages = new Image[3];
    public static Image magicBackImage;
    public static Image textMenuImage;
    public static Image otherImage;
    public static Image npcLevelImage;
    public static Image npcDifficultyImage;
    public static Image diamondImage;
    public static Image npcLevelShowImage;
    public static Image insightImage;
    public static Image logoImage;
    public static Image missionImage;
    public Image bufferImage;
    /**
     * Blank finals: every constructor must assign each of these exactly once, which the
     * constructor does in its first statements.
     */
    final short barWidth;
    final short barHeight;
    final short tileSize;
    final short frameHeight;
    final short cameraX;
    final short cameraY;
    public String[] mainMenuItems;
    public int[] attackPowers;
    public int[] defensePowers;
    String[] line;
    String[] labelsB;
    int menuCursor;
    int menuTop;
    int frameTimer;
    int elapsedSeconds;
    public String[] pauseMenuItems;
    public String[] btn_mainMenu;
    /**
     * Selects both the magicImages slot and the magic_N file in loadMagicImages. A value outside 0
     * to 2 throws inside that method's try and aborts the rest of its loading.
     */
    public static int avatarIndex = 0;
    public int[] initialStats;
    public int[][] levelSpawns;
    public int cursorPos;
    public String[][] dialogTable;
    public boolean soundActive;
    public String[] btn_main;
    public boolean showSetting;
    public boolean resetGame;
    public boolean flashValue;
    Image backBuffer;
    int[] columnX;
    int[] enemyYs;
    int[] bulletXs;
    int[] bulletYs;
    int maxBullets;
    /**
     * Read while building animationTable, so the rows hold copies of its value at construction
     * time; changing it later does not alter rows already built.
     */
    public static int defaultSpeed = 40;
    int[][] animationTable;
    long startTime;
    Image noteImageA;
    Image noteImageB;

    public Game() {
        barWidth = 100;
        barHeight = 8;
        tileSize = 20;
        frameHeight = 60;
        cameraX = 110;
        cameraY = 14;
        // Nine entries; index 0 and index 6 hold the same escaped text.
        mainMenuItems = new String[]{"\u9000\u51fa\u6e38\u620f", "\u65b0\u7684\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f",
                "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e",
                "\u9000\u51fa\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", ""};
        attackPowers = new int[]{1, 2, 3, 4, 5, 6};
        defensePowers = new int[]{1, 2, 7, 3, 4, 5, 6};
        // Seven entries, while labelsB below holds ten.
        line = new String[]{"\u4e3a\u4e86\u62ef\u6551\u88ab\u593a\u8d70\u7075",
                "\u9b42\u7684\u7537\u53cb\u7231\u5fb7\u534e\uff0c", "\u4e9a\u5a1c\u5c06\u6df1\u5165\u4e16\u754c\u5404",
                "\u5730\u8fdb\u884c\u5192\u9669\uff0c\u641c\u96c6", "\u65f6\u5149\u788e\u7247\uff0c\u5e0c\u671b\u53ef",
                "\u4ee5\u9006\u8f6c\u65f6\u95f4\uff0c\u627e\u56de", "\u7231\u5fb7\u534e\u7684\u7075\u9b42\u3002"};
        labelsB = new String[]{"\u5a1c\u4e9a\u6218\u80dc\u4e86\u65f6\u95f4", "\u9b54\u738b\u6551\u56de\u4e86\u7231\u5fb7",
                "\u534e\u3002\u7531\u4e8e\u65f6\u5149\u6d1e", "\u7a74\u5df2\u7ecf\u6253\u5f00\u3002\u65f6",
                "\u95f4\u7a7f\u8d8a\u5a1c\u4e9a\u4e0e\u7231", "\u5fb7\u534e\u4ece\u6b64\u4e0b\u843d\u4e0d",
                "\u660e\u3002", "", "", "   \u5168\u5267\u7ec8\u3002  "};
        menuCursor = 0;
        menuTop = 0;
        frameTimer = 0;
        // Starts at 1, not 0.
        elapsedSeconds = 1;
        // Five entries; btn_mainMenu below holds the same strings minus index 2, so the two
        // arrays' indexes line up only for the first two items.
        pauseMenuItems = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u8fd4\u56de\u4e3b\u83dc\u5355", "\u8bbe\u7f6e", "\u5e2e\u52a9",
                "\u9000\u51fa\u6e38\u620f"};
        btn_mainMenu = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u8fd4\u56de\u4e3b\u83dc\u5355", "\u5e2e\u52a9",
                "\u9000\u51fa\u6e38\u620f"};
        // Seventy-two entries; each of the three levelSpawns rows below also holds seventy-two, so
        // one index is valid in all four arrays.
        initialStats = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 41, 2, 2, 81, 61, 2, 2, 2, 41, 1, 2, 11, 81, 2, 2, 2, 1, 41, 1, 81,
                11, 2, 2, 2, 2, 71, 91, 11, 2, 2, 2, 2, 71, 31, 21, 51, 21, 2, 2, 2, 31, 71, 2, 21, 51, 2, 2, 2, 31, 2,
                2, 2, 51, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        levelSpawns = new int[][]{{2, 2, 2, 2, 2, 2, 2, 2, 2, 43, 2, 2, 83, 63, 2, 2, 2, 43, 3, 2, 13, 83, 2, 2, 2, 3, 43, 0, 83,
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
        dialogTable = new String[][]{{"\u751f\u547d\u624b\u518c\uff08\u53ef\u589e\u52a0\u8840\u69fd\uff09",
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
        soundActive = true;
        // Three long strings, each kept on a single entry.
        btn_main = new String[]{"\u6251\u514b\u738b\u56fd\u7684\u5927\u9b54\u6cd5\u5e08\u5c0f\u4e11\u4e00\u76f4\u5bf9\u81ea\u5df1\u5730\u4f4d\u5341\u5206\u4e0d\u723d,\u81ea\u5df1\u62e5\u6709\u5f3a\u5927\u7684\u9b54\u6cd5,\u51ed\u4ec0\u4e48\u4e0d\u80fd\u505a\u56fd\u738b\uff1f\u96be\u9053\u53ea\u914d\u7ed9\u56fd\u738bK\u738b\u540eQ\u8868\u6f14\u8282\u76ee\u4e48\uff1f",
                "\u5728\u8fd9\u6837\u65e5\u6e10\u5f3a\u5927\u610f\u5ff5\u4e0b\u3002\u90aa\u6076\u7684\u9b54\u6cd5\u7b3c\u7f69\u4e86\u6251\u514b\u738b\u56fd\u7684\u5929\u7a7a...\u738b\u56fd\u541b\u4e3b\u548c\u81e3\u6c11\u7684\u5b89\u9038\u751f\u6d3b\u6d88\u5931\u4e86\u3002\u6251\u514b\u81e3\u6c11\u88ab\u9b54\u6cd5\u5e08\u7684\u9ed1\u6697\u9b54\u6cd5\u6240\u63a7\u5236\uff0c\u4e27\u5931\u4e86\u610f\u8bc6\u62e5\u62a4\u5c0f\u4e11\u505a\u4e86\u56fd\u738b.",
                "\u800c\u4ed6\u4eec\u66fe\u7ecf\u5584\u826f\u7684\u56fd\u738b\u548c\u738b\u540e\u88ab\u5927\u9b54\u6cd5\u5e08\u5c0f\u4e11\u5173\u5230\u4e86\u9634\u6697\u7684\u5730\u7262\u2026\u2026\u4e8e\u662f\u6211\u4eec\u7684J\u738b\u5b50\uff0c\u6211\u4eec\u53ef\u7231\u7684\u4e3b\u4eba\u516c\u5f00\u59cb\u4e86\u4ed6\u62ef\u6551\u7236\u6bcd\uff0c\u6062\u590d\u5730\u4f4d\u7684\u8363\u8a89\u4e4b\u6218\u3002\u76ee\u6807\uff1a\u89e3\u8131\u4e27\u5931\u610f\u8bc6\u7684\u6251\u514b\u81e3\u6c11\u4eec\uff0c\u6253\u8d25\u5185\u5fc3\u548c\u5916\u8868\u4e00\u6837\u4e11\u964b\u5374\u5b9e\u529b\u5f3a\u5927\u7684\u654c\u4eba\u5927\u9b54\u6cd5\u5e08\uff01"};
        showSetting = true;
        resetGame = true;
        flashValue = true;
        backBuffer = null;// 后缓冲区的图片缓冲
        columnX = new int[]{48, 120, 190};
        // enemyYs and bulletYs must be assigned before animationTable, whose rows read their
        // elements. Moving these lines after it would throw a NullPointerException during
        // construction.
        enemyYs = new int[]{16, 14, 5, 1, -3, -2, 2};
        bulletXs = new int[]{16, 12, 2, -8, -12};
        bulletYs = new int[]{18, 15, -2, 0};
        maxBullets = 72;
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
        noteImageA = null;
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
    static void releaseImages1() {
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
        hudImage = null;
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
        itemImage = null;
        mpBarImage = null;
        bulletImage = null;
        hpBarImage = null;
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
    static void loadMapImages() {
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
            // Same paths and fields as in loadMapImages, so an image already loaded by either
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
            // chooseImage, magicBackImage and textMenuImage are loaded only here; loadMapImages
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
     * Frees only the two shared panel images. The next loadMapImages or loadMagicImages sees them
     * null and reloads them from the same paths, while every other image stays in memory.
     */
    static void releaseImages() {
        backImage = null;
        uiPanelImage = null;
        System.gc();
    }
}
