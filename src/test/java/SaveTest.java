/*
 * Tests the save record in name order on a record store that starts empty in memory. a finds no
 * save and starts a new game that writes none. b writes values and reads them back. c continues
 * from that save and sees level 0 save as it loads. d sees the end of level 23 reset the hero's
 * stats and save them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The one record of "wudangkkkk999": no save, then a save read back, continue, and the saves the game makes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    static Game game;

    @BeforeClass
    public static void startAtTitle() {
        game = GameHarness.startAtTitle();
    }

    static int records() throws Exception {
        // Opening with create set to true makes the store if it is missing, so the count can be
        // read before any save.
        RecordStore store = RecordStore.openRecordStore("wudangkkkk999", true);
        int count = store.getNumRecords();
        store.closeRecordStore();
        return count;
    }

    static void continueFromTheTitle() {
        TitleMenuTest.selectAndConfirm(game, 1);
    }

    @Test
    public void a_continueWithNoSaveStartsANewGameAtLevel17WhichDoesNotSave() throws Exception {
        assertEquals(0, records());
        continueFromTheTitle();
        // With no save, continue goes to the story, screen 103, at level 17, as a new game does.
        GameHarness.waitForScreen(103, 5000);
        assertEquals(17, Game.levelIndex);
        // Nothing is pressed while the story reaches play by itself, hence the long wait.
        GameHarness.waitForScreen(7, 120000);
        assertEquals(0, records());
        // back to the title through the in-game menu's "return to the title?"
        InGameMenuTest.openMenu();
        InGameMenuTest.pickSystemRow(game, 2);
        GameHarness.press(-5);
        GameHarness.waitForScreen(500, 5000);
        GameHarness.press(-6);
        GameHarness.waitForScreen(5, 5000);
        assertEquals(0, records());
    }

    @Test
    public void b_aSaveReadBackGivesTheSameValues() throws Exception {
        // One value in each saved array is changed and saved, then overwritten in memory and
        // loaded again; the clones taken after saving hold what must come back.
        Game.levelIndex = 9;
        Game.heroStats[16] = 1234;
        Game.skillGrid[2][40] = 51;
        Game.bonusStats[21] = 3;
        Game.stageProgress[2] = 5;
        Game.saveData();
        // Saving keeps a single record.
        assertEquals(1, records());
        int[] stats = Game.heroStats.clone();
        int[] grid = Game.skillGrid[2].clone();
        int[] bonus = Game.bonusStats.clone();
        int[] flags = Game.stageProgress.clone();
        Game.levelIndex = 0;
        Game.heroStats[16] = 0;
        Game.skillGrid[2][40] = 2;
        Game.bonusStats[21] = 0;
        Game.stageProgress[2] = 0;
        assertTrue(game.loadData());
        assertEquals(9, Game.levelIndex);
        assertArrayEquals(stats, Game.heroStats);
        assertArrayEquals(grid, Game.skillGrid[2]);
        assertArrayEquals(bonus, Game.bonusStats);
        assertArrayEquals(flags, Game.stageProgress);
    }

    @Test
    public void c_continueReadsTheSaveIntoStageSelectAndLevel0SavesAsItFadesIn() throws Exception {
        Game.heroStats[16] = 0;
        continueFromTheTitle();
        GameHarness.waitForScreen(102, 5000);
        // Continue has loaded the save, so the 1234 written in b is back.
        assertEquals(1234, Game.heroStats[16]);
        // 4321 is set after continue has loaded, and it is found in the record after level 0
        // loads, which shows that level 0 saved.
        Game.heroStats[16] = 4321;
        GameHarness.press(-5);
        GameHarness.waitForScreen(100, 5000);
        GameHarness.press(-5);
        GameHarness.waitForScreen(7, 30000);
        assertEquals(0, Game.levelIndex);
        Game.heroStats[16] = 0;
        assertTrue(game.loadData());
        assertEquals(4321, Game.heroStats[16]);
        assertEquals(0, Game.levelIndex);
    }

    @Test
    public void d_theEndOfLevel23RestoresTheSettingsThenSavesAndOpensStageSelect() {
        Game.heroStats[16] = 4321;
        Game.levelIndex = 23;
        // levelExiting ends the running level; after level 23 the stats are reset to
        // defaultHeroStats, saved, and stage select opens.
        Game.levelExiting = true;
        GameHarness.waitForScreen(102, 10000);
        assertArrayEquals(Game.defaultHeroStats, Game.heroStats);
        // Changing a stat and loading again shows that the reset values are what was saved.
        Game.heroStats[16] = 4321;
        assertTrue(game.loadData());
        assertArrayEquals(Game.defaultHeroStats, Game.heroStats);
        assertEquals(23, Game.levelIndex);
    }
}
