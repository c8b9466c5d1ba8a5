/*
 * Loads each of levels 0 to 24 in turn through screen 2, with the start from STARTS, and closes
 * any opening scenes. It then checks that the pool holds only that level's units, that the hero
 * walks right at the same height, and that the level has units besides the player. Further tests
 * follow the lift of level 1 and check how a short script, an empty stream and a missing map load.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

/** Every level's files load through the game's own level loader (screen 2) into play. */
public class LevelDataTest {
    /** The player's start of each level 0 to 24, {x, y}, as the stage, story and exit code set it. */
    static final int[][] STARTS = {{23, 559}, {40, 559}, {40, 559}, {40, 559}, {40, 559}, {16, 559}, {40, 559},
        {40, 559}, {40, 559}, {23, 607}, {40, 559}, {40, 559}, {40, 559}, {23, 591}, {40, 559}, {40, 559},
        {40, 559}, {144, 527}, {40, 559}, {288, 415}, {40, 559}, {40, 559}, {288, 415}, {60, 559}, {40, 415}};

    @BeforeClass
    public static void startAtTitle() {
        GameHarness.startAtTitle();
        // loadLevel sets screen 2 directly and never passes stage select, so that screen's images
        // are loaded here as play would have loaded them.
        Game.loadStageSelectImages();
    }

    @Test
    public void eachLevelLoadsWithThePlayerOnGroundWhoWalks() {
        // The hero is made invincible so that no enemy ends a level while it is checked.
        Game.invincibleCheat = true;
        for (int level = 0; level < STARTS.length; level++) {
            GameHarness.loadLevel(level, STARTS[level][0], STARTS[level][1]);
            GameHarness.closeScenes();
            for (int i = 0; i < GameLevel.MAX_ACTORS; i++) {
                if (GameLevel.actorUsed[i]) {
                    // Every pooled actor marked in use must be in this level's slots, so nothing
                    // left over from an earlier level stays live.
                    assertTrue("level " + level + " pools only its own units", Arrays.asList(GameLevel.actorSlots).contains(GameLevel.actors[i]));
                }
            }
            Unit hero = GameLevel.actorSlots[0];
            hero.flags[3] = true;
            int y = hero.posY;
            int x = hero.posX;
            cMIDlet.game.keyPressed(-4);
            GameHarness.sleep(600);
            cMIDlet.game.keyReleased(-4);
            // 600 ms of right must move the hero, and his y must not change, which shows he stands
            // on ground.
            assertTrue("level " + level + " walks", hero.posX > x);
            assertEquals("level " + level + " stands on ground", y, hero.posY);
            // Slots 0 to 11 are not filled from the level; a count above 12 means at least one
            // level unit was placed.
            assertTrue("level " + level + " has more than the player", GameLevel.slotCount > 12);
        }
    }

    @Test
    public void theLiftOfLevel1RisesAndComesBack() {
        GameHarness.loadLevel(1, 40, 559);
        Unit lift = null;
        for (int i = 12; i < GameLevel.slotCount; i++) {
            // Kind 30 is the lift, and the last one found is the one used.
            if (GameLevel.actorSlots[i] != null && GameLevel.actorSlots[i].kind == 30) {
                lift = GameLevel.actorSlots[i];
            }
        }
        final Unit moving = lift;
        GameHarness.waitFor("the lift rises", 10000, new GameHarness.Condition() {
            public boolean holds() {
                // The lift rises above y 500 and later comes back below 550, both in shifted
                // units.
                return moving.posY < (500 << 8);
            }
        });
        GameHarness.waitFor("the lift comes back down", 10000, new GameHarness.Condition() {
            public boolean holds() {
                return moving.posY > (550 << 8);
            }
        });
    }

    @Test
    public void aTruncatedScriptKeepsItsLengthAndZerosAndShortReadsGiveFF() throws Exception {
        Game.loadScript("/truncated.bin");
        // The file ends early, but the array keeps length 100: the bytes that were read keep their
        // values, so index 9 holds 10, and the unread rest stays 0.
        assertEquals(100, Game.scriptData.length);
        assertEquals(10, Game.scriptData[9]);
        assertEquals(0, Game.scriptData[10]);
        // Reading a short from an empty stream gives 0xFFFF, and a missing map file makes
        // loadMapData return -1.
        assertEquals(0xFFFF, Game.readUnsignedShort(new ByteArrayInputStream(new byte[0])));
        assertEquals(-1, cMIDlet.game.loadMapData("/missing.bin"));
    }
}
