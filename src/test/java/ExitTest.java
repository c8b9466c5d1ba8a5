/*
 * Exits from the title: the exit row asks first (screen -7), left soft answers yes and opens
 * screen -6, and right soft there ends the loop. The music started just before must be stopped by
 * then, with bgmPlayer left null.
 */
import org.junit.Test;

public class ExitTest {
    @Test
    public void exitAsksThenOffersMoreGamesWhoseNoEndsTheGameAndStopsTheMusic() {
        Game game = GameHarness.startAtTitle();
        TitleMenuTest.selectAndConfirm(game, 6);
        GameHarness.waitForScreen(-7, 5000);
        GameHarness.press(-6);
        GameHarness.waitForScreen(-6, 5000);
        Game.soundOn = true;
        game.playMusic("soundopen", true, 1);
        GameHarness.press(-7);
        GameHarness.waitFor("the loop ends and destroyApp stops the music", 5000, new GameHarness.Condition() {
            public boolean holds() {
                return Game.screenState != -6 && Game.bgmPlayer == null;
            }
        });
    }

}
