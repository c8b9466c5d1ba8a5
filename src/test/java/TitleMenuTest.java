/*
 * Checks the title menu reached after no to sound: wrapping and ignored keys, the music setting,
 * the help page and the more-games prompt. No method order is fixed, so each test starts and ends
 * on screen 5. selectAndConfirm reaches its item from wherever titleMenuIndex was left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The title menu after "no" to the sound question: its items, settings and help; each test ends there. */
public class TitleMenuTest {
    static Game game;

    @BeforeClass
    public static void startAtTitle() {
        game = GameHarness.startAtTitle();
    }

    @Test
    public void noToSoundLeavesTheMusicOffAndTheMenuWrapsAndIgnoresOtherKeys() {
        assertFalse(Game.soundOn);
        assertEquals("", Game.currentTrack);
        // Left (-3) from item 0 wraps to 6. The '*' key (42) changes neither the item nor the
        // screen, and right from 6 wraps to 0.
        GameHarness.press(-3);
        assertEquals(6, game.titleMenuIndex);
        GameHarness.press(42);
        assertEquals(6, game.titleMenuIndex);
        assertEquals(5, Game.screenState);
        GameHarness.press(-4);
        assertEquals(0, game.titleMenuIndex);
    }

    @Test
    public void settingsTurnTheMusicOnAndOffAndGoBackToTheTitle() {
        selectAndConfirm(game, 3);
        GameHarness.waitForScreen(11, 5000);
        // Each fire press flips soundOn and starts or stops the soundopen track.
        GameHarness.press(-5);
        assertTrue(Game.soundOn);
        assertEquals("soundopen", Game.currentTrack);
        GameHarness.press(-5);
        assertFalse(Game.soundOn);
        assertEquals("", Game.currentTrack);
        GameHarness.press(-7);
        GameHarness.waitForScreen(5, 5000);
    }

    @Test
    public void helpFitsOnOnePageSoAForwardTurnStopsAtItsLastLine() {
        selectAndConfirm(game, 4);
        GameHarness.waitForScreen(11, 5000);
        // Two forward turns still leave the page index at 0 and set textEnded.
        GameHarness.press(-5);
        GameHarness.press(-5);
        assertEquals(0, Game.textPageIndex);
        assertTrue(Game.textEnded);
        GameHarness.press(-7);
        GameHarness.waitForScreen(5, 5000);
    }

    @Test
    public void moreGamesNoGoesBackToTheTitle() {
        selectAndConfirm(game, 2);
        // More games opens screen -5, and its right soft returns to the title.
        GameHarness.waitForScreen(-5, 5000);
        GameHarness.press(-7);
        GameHarness.waitForScreen(5, 5000);
    }

    /** Moves right to the item at position index (with a save: new, continue, more, settings, help, about, exit). */
    static void selectAndConfirm(Game game, int index) {
        // Seven presses cover the seven wrapping items from any start; for example, item 5 to item
        // 2 takes four presses (6, 0, 1, 2). The assert fails if the item is never reached.
        for (int i = 0; i < 7 && game.titleMenuIndex != index; i++) {
            GameHarness.press(-4);
        }
        assertEquals(index, game.titleMenuIndex);
        GameHarness.press(-5);
    }
}
