import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsPastTheLogosAndLoaderToTheTitleMenuWhereRightMoves() {
        Game game = GameHarness.start();
        GameHarness.waitFor("the start-up loader runs", 30000, new GameHarness.Condition() {
            public boolean holds() {
                return Game.screenState == 3 || Game.screenState == 5;
            }
        });
        GameHarness.waitForScreen(5, 30000);
        int before = game.currentLevel;
        GameHarness.press(-4);
        assertNotEquals(before, game.currentLevel);
        assertEquals(5, Game.screenState);
    }
}
