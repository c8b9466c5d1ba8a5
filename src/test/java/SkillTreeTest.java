/*
 * Walks the skill tree of the in-game menu with key presses. Each test starts from the cursor,
 * points and grid that the previous test left, so the a_ to g_ prefixes with NAME_ASCENDING fix
 * the order. Test a earns points with the '#' key. The later tests open the cell popup and check
 * popupKind, the grid and bonusStats[4] to see whether a point was spent.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Tab 1 of screen 14 for hero 0, whose skill points are bonusStats[4]; each test continues inside the tree. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SkillTreeTest {
    /**
     * The setup runs once for the class, so all tests share this game and its state.
     */
    static Game game;
    /**
     * This is an alias of Game.skillGrid[0], not a copy. Test e's row[27] = 0 writes into the
     * game's grid, so its check after loadData passes only if the load fills this same array.
     */
    static int[] row;

    @BeforeClass
    public static void startInPlay() {
        game = InGameMenuTest.reachPlay();
        row = Game.skillGrid[0];
    }

    /** Left soft on the cursor's cell, then the popup it opens. */
    static void openDialog(int expectedPopup) {
        // -6 is the left soft key. The asserts follow at once, so the popup must already be open
        // when press returns.
        GameHarness.press(-6);
        assertTrue(game.popupOpen);
        assertEquals(expectedPopup, game.popupKind);
    }

    static void waitForTheDialogToClose() {
        // Used for popups that close by themselves with no key press, as in tests c, e, f and g.
        GameHarness.waitFor("the dialog closes", 10000, new GameHarness.Condition() {
            public boolean holds() {
                return !game.popupOpen;
            }
        });
    }

    @Test
    public void a_hashInPlayLevelsUpWhichGivesPointsAndPlaysTheLevelUpEffect() {
        // One '#' press (key code 35) takes the level from 1 to 12 and the points from 0 to 4.
        // LVup is already false again when the press returns.
        assertEquals(1, Game.heroStats[0]);
        assertEquals(0, Game.bonusStats[4]);
        GameHarness.press(35);
        assertEquals(12, Game.heroStats[0]);
        assertEquals(4, Game.bonusStats[4]);
        assertFalse(Game.LVup);
        // After the press, slots 10 and 11 hold kind 15; the test name links them to the level-up
        // effect.
        assertEquals(15, GameLevel.actorSlots[10].kind);
        assertEquals(15, GameLevel.actorSlots[11].kind);
        InGameMenuTest.assertNoErrors();
    }

    @Test
    public void b_theCursorMovesOverTheRowAndNotOntoEmptyCells() {
        // Right then fire on the menu enters tab 1, and the cursor starts on cell 35.
        InGameMenuTest.openMenu();
        GameHarness.press(-4);
        GameHarness.press(-5);
        assertEquals(1, game.tabIndex);
        assertTrue(game.inSubMenu);
        assertEquals(35, game.cursorPos);
        // Right moves 35 to 36, and a second right stays on 36. Left then up goes 36 to 35 to 27,
        // and down goes 27 to 35, so up and down move 8 cells.
        GameHarness.press(-4);
        assertEquals(36, game.cursorPos);
        GameHarness.press(-4);
        assertEquals(36, game.cursorPos);
        GameHarness.press(-3);
        GameHarness.press(-1);
        assertEquals(27, game.cursorPos);
        GameHarness.press(-2);
        assertEquals(35, game.cursorPos);
        InGameMenuTest.assertNoErrors();
    }

    @Test
    public void c_aCellNotYetUnlockedRefuses() {
        // Up then right goes 35 to 27 to 28. Cell 28 holds 83, gives popup kind 2 and leaves the
        // cell and the 4 points unchanged.
        GameHarness.press(-1);
        GameHarness.press(-4);
        assertEquals(28, game.cursorPos);
        assertEquals(83, row[28]);
        openDialog(2);
        waitForTheDialogToClose();
        assertEquals(83, row[28]);
        assertEquals(4, Game.bonusStats[4]);
    }

    @Test
    public void d_rightSoftCancelsTheDialogWithoutLearning() {
        // Left goes to cell 27, which holds 0. Its popup kind 1 waits for a key, and right soft
        // (-7) closes it while the tree stays open.
        GameHarness.press(-3);
        assertEquals(0, row[27]);
        openDialog(1);
        GameHarness.press(-7);
        assertFalse(game.popupOpen);
        assertEquals(0, row[27]);
        assertEquals(4, Game.bonusStats[4]);
        assertTrue(game.inSubMenu);
    }

    @Test
    public void e_confirmLearnsSpendsThePointRaisesTheStatsAndSaves() {
        int hp = Game.heroStats[2];
        openDialog(1);
        // Fire sets the cell to 1 before the popup closes. Then the points drop from 4 to 3,
        // bonusStats[0] reads 100, and heroStats[2] rises by 100.
        GameHarness.press(-5);
        assertEquals(1, row[27]);
        waitForTheDialogToClose();
        assertEquals(3, Game.bonusStats[4]);
        assertEquals(100, Game.bonusStats[0]);
        assertEquals(hp + 100, Game.heroStats[2]);
        // Snapshots the state, undoes the three in-memory changes and reloads. heroStats[2] going
        // from hp back to hp + 100 shows the learn was saved.
        int[] stats = Game.heroStats.clone();
        int[] bonus = Game.bonusStats.clone();
        Game.heroStats[2] = hp;
        Game.bonusStats[0] = 0;
        row[27] = 0;
        assertTrue(game.loadData());
        assertArrayEquals(stats, Game.heroStats);
        assertArrayEquals(bonus, Game.bonusStats);
        assertEquals(1, row[27]);
    }

    @Test
    public void f_aLearnedCellSaysSo() {
        // Cell 27, now 1, gives popup kind 5 and spends nothing.
        openDialog(5);
        waitForTheDialogToClose();
        assertEquals(1, row[27]);
        assertEquals(3, Game.bonusStats[4]);
    }

    @Test
    public void g_withNoPointsLeftTheDialogRefusesAndRightSoftLeavesTheTreeThenTheMenu() {
        // Sets the points to 0 directly, then moves 27 to 35 to 36. With no points, cell 36 (10)
        // gives popup kind 0 and stays 10.
        Game.bonusStats[4] = 0;
        GameHarness.press(-2);
        GameHarness.press(-4);
        assertEquals(36, game.cursorPos);
        assertEquals(10, row[36]);
        openDialog(0);
        waitForTheDialogToClose();
        assertEquals(10, row[36]);
        assertEquals(0, Game.bonusStats[4]);
        // The first right soft leaves the tree but not the menu; the second returns play to screen
        // 7.
        GameHarness.press(-7);
        assertFalse(game.inSubMenu);
        GameHarness.press(-7);
        GameHarness.waitForScreen(7, 5000);
        InGameMenuTest.assertNoErrors();
    }
}
