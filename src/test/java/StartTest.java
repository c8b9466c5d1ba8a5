/*
 * Starts the game with yes to the sound question and follows it through the loader to the title
 * menu, checking the music track and one right move.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void yesToSoundPlaysTheIntroThenReachesTheTitleMenuWithItsMusicAndRightMoves() {
        final Game game = GameHarness.startAndAnswerSound(true);
        assertTrue(Game.soundOn);
        // Screen 5 is accepted as well as 3, so a loader that ends before the first poll does not
        // fail the wait.
        GameHarness.waitFor("the start-up loader runs", 30000, new GameHarness.Condition() {
            public boolean holds() {
                return Game.screenState == 3 || Game.screenState == 5;
            }
        });
        GameHarness.waitForScreen(5, 30000);
        assertEquals("soundopen", Game.currentTrack);
        assertEquals(0, game.titleMenuIndex);
        GameHarness.press(-4);
        assertEquals(1, game.titleMenuIndex);
        assertEquals(5, Game.screenState);
    }
}
