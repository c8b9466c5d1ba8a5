/*
 * Tests the in-game menu, screen 14, which left soft opens over level 0. The class setup goes from
 * the title through continue, stage select and hero select into play once. The tests then run in
 * name order, and each opens the menu from play and returns to play before the next one starts,
 * except h, which ends at the title. The helpers reachPlay, watchErrors, assertNoErrors, openMenu
 * and pickSystemRow are also called from other test classes, which rely on the same key and screen
 * numbers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Screen 14 over level 0: its tabs, the hero panel and the system menu; each test starts and ends in play unless named. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameMenuTest {
    static Game game;

    @BeforeClass
    public static void startInPlay() {
        game = reachPlay();
    }

    /** Title with a save, continue, stage 0, hero 0, then play; System.err is watched from here on. */
    static Game reachPlay() {
        Game game = GameHarness.startAtTitle();
        // Continue needs a save to reach stage select; without one it would start a new game.
        Game.saveData();
        watchErrors();
        // Right moves the title cursor to continue, and confirm then passes stage select (102),
        // hero select (100) and loading, each with its first choice.
        GameHarness.press(-4);
        GameHarness.press(-5);
        GameHarness.waitForScreen(102, 5000);
        GameHarness.press(-5);
        GameHarness.waitForScreen(100, 5000);
        GameHarness.press(-5);
        GameHarness.waitForScreen(7, 30000);
        return game;
    }

    /**
     * Holds what was written to System.err since watchErrors or the last assertNoErrors.
     */
    static ByteArrayOutputStream errors;

    static void watchErrors() {
        errors = new ByteArrayOutputStream();
        final PrintStream err = System.err;
        // Each byte goes both to the buffer and to the previous System.err, so the output still
        // shows; every call to watchErrors starts a new, empty buffer.
        System.setErr(new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                errors.write(b);
                err.write(b);
            }
        }, true));
    }

    /** Fails when a frame since the last call threw (renderFrame prints what it catches). */
    static void assertNoErrors() {
        String text = errors.toString();
        errors.reset();
        // Only text containing Exception fails the test; the buffer is emptied first, so each
        // check sees only what came after the previous one.
        assertFalse(text, text.contains("Exception"));
    }

    static void openMenu() {
        GameHarness.press(-6);
        GameHarness.waitForScreen(14, 5000);
    }

    /** From the tab row: system tab, enter, then down to row. */
    static void pickSystemRow(Game game, int row) {
        // The tabs run from 0 to 2, with 2 the system tab; each right press moves one tab, and no
        // press is made if the cursor is already there.
        while (game.tabIndex < 2) {
            GameHarness.press(-4);
        }
        GameHarness.press(-5);
        // Confirm on the system tab enters its rows, and inSubMenu shows that the rows now have
        // the focus.
        assertTrue(game.inSubMenu);
        for (int i = 0; i < row; i++) {
            GameHarness.press(-2);
        }
        // Each down press moves one row, from row 0 on entry, so row presses land on row.
        assertEquals(row, game.optionIndex);
    }

    @Test
    public void a_leftSoftOpensTheMenuWhoseTabsClampAndRightSoftGoesBackToPlayWithItsMusic() {
        openMenu();
        assertNotNull(Game.magicBackImage);
        assertNotNull(Game.textMenuImage);
        assertEquals(0, game.tabIndex);
        // Left at tab 0 stays at 0, and three rights from 0 stop at 2, so the tabs clamp at both
        // ends.
        GameHarness.press(-3);
        assertEquals(0, game.tabIndex);
        GameHarness.press(-4);
        GameHarness.press(-4);
        GameHarness.press(-4);
        assertEquals(2, game.tabIndex);
        GameHarness.press(-3);
        assertEquals(1, game.tabIndex);
        // Sound is turned on only so that going back to play starts its music, which is checked by
        // name; it is turned off again so later tests run silent.
        Game.soundOn = true;
        GameHarness.press(-7);
        GameHarness.waitForScreen(7, 5000);
        assertEquals("soundin", Game.currentTrack);
        Game.soundOn = false;
        game.stopMusic();
        assertNoErrors();
    }

    @Test
    public void b_heroPanelShowsPortraitAndStatsAndKeepsTheTabRow() {
        openMenu();
        while (game.tabIndex > 0) {
            GameHarness.press(-3);
        }
        GameHarness.press(-5);
        GameHarness.sleep(300);
        // Confirm on the hero tab shows its panel without entering a sub menu, so inSubMenu stays
        // false.
        assertFalse(game.inSubMenu);
        assertNotNull(Game.peopleImages[Game.avatarIndex]);
        assertNoErrors();
        GameHarness.press(-7);
        GameHarness.waitForScreen(7, 5000);
    }

    @Test
    public void c_systemMenuRowsClampAndTheFirstGoesBackToPlay() {
        openMenu();
        pickSystemRow(game, 0);
        // Up at row 0 stays at 0, and eight downs stop at 6, so the system menu has rows 0 to 6.
        GameHarness.press(-1);
        assertEquals(0, game.optionIndex);
        for (int i = 0; i < 8; i++) {
            GameHarness.press(-2);
        }
        assertEquals(6, game.optionIndex);
        // Right soft leaves the rows for the tab row and resets optionIndex to 0.
        GameHarness.press(-7);
        assertFalse(game.inSubMenu);
        assertEquals(0, game.optionIndex);
        pickSystemRow(game, 0);
        GameHarness.press(-5);
        GameHarness.waitForScreen(7, 5000);
        assertNoErrors();
    }

    @Test
    public void d_helpAboutAndSoundOpenScreen11AndComeBackToTheMenu() {
        openMenu();
        // Rows 3, 4 and 5 each open screen 11. infoScreen equals the row for rows 3 and 4, and row
        // 5 gives 2.
        for (int row = 3; row <= 5; row++) {
            pickSystemRow(game, row);
            GameHarness.press(-5);
            GameHarness.waitForScreen(11, 5000);
            assertEquals(row == 5 ? 2 : row, Game.infoScreen);
            // Right soft on screen 11 returns to the menu, not to play.
            GameHarness.press(-7);
            GameHarness.waitForScreen(14, 5000);
        }
        GameHarness.press(-7);
        GameHarness.waitForScreen(7, 5000);
        assertNoErrors();
    }

    @Test
    public void e_exitAsksAndItsNoComesBackToTheMenu() {
        openMenu();
        // Row 6 is exit. Its question is screen -7, and here its no returns to the menu.
        pickSystemRow(game, 6);
        GameHarness.press(-5);
        GameHarness.waitForScreen(-7, 5000);
        GameHarness.press(-7);
        GameHarness.waitForScreen(14, 5000);
        GameHarness.press(-7);
        GameHarness.waitForScreen(7, 5000);
    }

    @Test
    public void f_pastLevel16StageSelectShowsTheNoticeFor40FramesInstead() {
        openMenu();
        pickSystemRow(game, 1);
        // The stage select row is refused above level 16. The level is set to 17 only for this
        // test and set back to 0 afterwards, so later tests see level 0.
        Game.levelIndex = 17;
        // the confirm lets the key go at once (onSelect), so wait on the notice, not on the key
        game.keyPressed(-5);
        GameHarness.waitFor("the notice", 5000, new GameHarness.Condition() {
            public boolean holds() {
                // noticeTimer is nonzero while the notice shows and returns to 0 when it closes.
                return game.noticeTimer >= 1;
            }
        });
        game.keyReleased(-5);
        GameHarness.waitFor("the notice closes", 10000, new GameHarness.Condition() {
            public boolean holds() {
                return game.noticeTimer == 0;
            }
        });
        // After the notice the menu is left as it was: screen 14, row 1, with the rows still
        // focused.
        assertEquals(14, Game.screenState);
        assertEquals(1, game.optionIndex);
        assertTrue(game.inSubMenu);
        Game.levelIndex = 0;
        // The first right soft leaves the rows, and the second leaves the menu.
        GameHarness.press(-7);
        GameHarness.press(-7);
        GameHarness.waitForScreen(7, 5000);
        assertNoErrors();
    }

    @Test
    public void g_stageSelectFromTheMenuAtLevel0() {
        openMenu();
        pickSystemRow(game, 1);
        // At level 0, row 1 goes to stage select, then hero select, then loads play again.
        GameHarness.press(-5);
        GameHarness.waitForScreen(102, 5000);
        GameHarness.press(-5);
        GameHarness.waitForScreen(100, 5000);
        GameHarness.press(-5);
        GameHarness.waitForScreen(7, 30000);
        assertNoErrors();
    }

    @Test
    public void h_returnToTitleAsksAndNoComesBackAndYesGoesToTheTitle() {
        openMenu();
        pickSystemRow(game, 2);
        GameHarness.press(-5);
        // Screen 500 asks whether to return to the title; right soft answers no and left soft
        // answers yes.
        GameHarness.waitForScreen(500, 5000);
        GameHarness.press(-7);
        GameHarness.waitForScreen(14, 5000);
        pickSystemRow(game, 2);
        GameHarness.press(-5);
        GameHarness.waitForScreen(500, 5000);
        GameHarness.press(-6);
        GameHarness.waitForScreen(5, 5000);
        // Going to the title leaves backImage null.
        assertNull(Game.backImage);
        assertNoErrors();
    }
}
