/*
 * Loads tutorial level 17 and plays the chain. In each level it moves the slot 0 unit onto a
 * matching unit, or sets levelExiting if there is none, then waits for the level to end. The
 * levels must come in the order of chain. After the last level, the game must reach screen 102
 * with heroStats[0] back at 1 and saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The tutorial levels 17 to 23 and their chain, ending in stage select with the stats restored and saved. */
public class TutorialTest {
    @Test
    public void eachTutorialLevelEndsIntoTheNextAndTheLastIntoStageSelectWithASave() {
        GameHarness.startAtTitle();
        Game.loadStageSelectImages();
        Game.invincibleCheat = true;
        // heroStats[0] is raised so the final checks can show it restored to 1.
        Game.heroStats[0] = 50;
        GameHarness.loadLevel(17, 144, 527);
        int[] chain = {17, 18, 21, 20, 19, 22, 23};
        for (int step = 0; step < chain.length; step++) {
            GameHarness.waitForScreen(7, 20000);
            assertEquals(chain[step], Game.levelIndex);
            GameHarness.closeScenes();
            Unit door = null;
            // Keeps the last matching slot from 12 on, since the loop has no break.
            for (int i = 12; i < GameLevel.slotCount; i++) {
                Unit u = GameLevel.actorSlots[i];
                if (u != null && u.kind == 1 && u.state == 0) {
                    door = u;
                }
            }
            if (door != null) {
                GameLevel.actorSlots[0].flags[3] = true;
                GameLevel.actorSlots[0].posX = door.posX;
                GameLevel.actorSlots[0].posY = door.posY;
            } else {
                Game.levelExiting = true;
            }
            // Any scene is closed on each poll before checking whether the screen has left 7.
            GameHarness.waitFor("level " + chain[step] + " ends", 20000, new GameHarness.Condition() {
                public boolean holds() {
                    GameHarness.closeScenes();
                    return Game.screenState != 7;
                }
            });
        }
        GameHarness.waitForScreen(102, 20000);
        // heroStats[0] goes from 50 to 1 over the chain. Setting it to 7 and reloading gives 1
        // again, so the 1 was saved.
        assertEquals(1, Game.heroStats[0]);
        Game.heroStats[0] = 7;
        assertTrue(cMIDlet.game.loadData());
        assertEquals(1, Game.heroStats[0]);
    }
}
