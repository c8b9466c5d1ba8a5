/*
 * Runs in name order from stage select, reached by continuing with a save, and each test goes on
 * from where the last stopped. a and b choose a stage and a hero, c and d play level 0 until it is
 * lost, and e and f check tile types, level-ups and skill cost directly on the static state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Continue with a save: stage select, hero select, loading, play, and losing. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    static Game game;

    @BeforeClass
    public static void startAtStageSelect() {
        game = GameHarness.startAtTitle();
        Game.saveData();
        TitleMenuTest.selectAndConfirm(game, 1);
        GameHarness.waitForScreen(102, 5000);
    }

    @Test
    public void a_lockedStageRefusesUntilZeroUnlocksItAndHeroSelectGoesBack() {
        for (int i = 0; i < 4; i++) {
            GameHarness.press(-4);
        }
        assertEquals(4, Game.stageIndex);
        // Stage 4 is locked, so confirm leaves the screen at 102 until the 0 key (48) unlocks it;
        // its level is 24.
        GameHarness.press(-5);
        assertEquals(102, Game.screenState);
        GameHarness.press(48);
        GameHarness.press(-5);
        GameHarness.waitForScreen(100, 5000);
        assertEquals(24, Game.levelIndex);
        GameHarness.press(-7);
        GameHarness.waitForScreen(102, 5000);
    }

    @Test
    public void b_stageZeroAndHeroTwoLoadTheLevelIntoPlay() {
        // Four lefts bring the cursor from stage 4 back to stage 0.
        for (int i = 0; i < 4; i++) {
            GameHarness.press(-3);
        }
        GameHarness.press(-5);
        GameHarness.waitForScreen(100, 5000);
        assertEquals(0, Game.levelIndex);
        // One right from hero 0 lands on hero 2, and one left goes back to 0.
        GameHarness.press(-4);
        assertEquals(2, Game.avatarIndex);
        GameHarness.press(-3);
        assertEquals(0, Game.avatarIndex);
        GameHarness.press(-5);
        GameHarness.waitForScreen(7, 30000);
        // The hero starts at x 23, shifted left by 8 like every position.
        assertEquals(23 << 8, GameLevel.actorSlots[0].posX);
    }

    @Test
    public void c_theHeroWalksTheMapScrollsHeJumpsAndAttacks() {
        Unit hero = GameLevel.actorSlots[0];
        int x = hero.posX;
        cMIDlet.game.keyPressed(-4);
        GameHarness.sleep(1500);
        cMIDlet.game.keyReleased(-4);
        // 1.5 s of right must cover more than 60 pixels and scroll the map.
        assertTrue(hero.posX > x + (60 << 8));
        assertTrue(GameLevel.scrollX > 0);
        GameHarness.sleep(300);
        final Unit jumper = hero;
        final int ground = hero.posY;
        // Up (-1) jumps, and after 1.5 s the hero is back at the same y.
        GameHarness.press(-1);
        GameHarness.waitFor("the jump", 1000, new GameHarness.Condition() {
            public boolean holds() {
                return jumper.posY < ground;
            }
        });
        GameHarness.sleep(1500);
        assertEquals(ground, hero.posY);
        cMIDlet.game.keyPressed(-5);
        GameHarness.waitFor("the attack", 1000, new GameHarness.Condition() {
            public boolean holds() {
                // The hero's kind becomes 2 while confirm is held, which is his attack.
                return jumper.kind == 2;
            }
        });
        cMIDlet.game.keyReleased(-5);
    }

    @Test
    public void d_fallingOffTheMapCostsHpAndRespawnsThenTheLastFallLosesAndRetryGoesToStageSelect() {
        Unit hero = GameLevel.actorSlots[0];
        int hp = Game.heroStats[1];
        // Putting the hero 100 pixels below the map's bottom (levelHeights times 16) is a fall. It
        // costs a tenth of heroStats[2], so 100 would cost 10, and puts him back within 8 pixels
        // of spawnY.
        hero.posY = (Game.levelHeights[0] * 16 + 100) << 8;
        GameHarness.sleep(300);
        assertEquals(hp - Game.heroStats[2] / 10, Game.heroStats[1]);
        assertEquals(Game.spawnY, hero.posY, 8 << 8);
        // With 1 hp the next fall loses and opens screen 9, whose right soft goes to stage select.
        Game.heroStats[1] = 1;
        hero.posY = (Game.levelHeights[0] * 16 + 100) << 8;
        GameHarness.waitForScreen(9, 5000);
        GameHarness.press(-7);
        GameHarness.waitForScreen(102, 5000);
    }

    @Test
    public void e_tileCollisionTypesFromTheMapAttributes() {
        // tileData[0] holds two bytes per cell, row by row, so tile (2, 3) starts at (3 * width +
        // 2) * 2.
        int cell = (3 * Game.levelWidths[0] + 2) * 2;
        byte saved = Game.tileData[0][cell];
        // Each pair maps an attribute byte to a collision type; for example, 8 gives 4. The
        // original byte is put back afterwards.
        int[][] attributeToType = {{0, 0}, {2, 3}, {4, 1}, {6, 3}, {8, 4}, {10, 5}, {12, 6}};
        for (int[] pair : attributeToType) {
            Game.tileData[0][cell] = (byte) pair[0];
            assertEquals(pair[1], Game.getTileType(2, 3));
        }
        Game.tileData[0][cell] = saved;
        // Outside the map, a column of -1 reads as type 1 and a row of -1 as type 3.
        assertEquals(1, Game.getTileType(-1, 3));
        assertEquals(3, Game.getTileType(2, -1));
    }

    @Test
    public void f_experienceLevelsUpWithLeftoverCarriedAndASkillNeedsItsMp() {
        int level = Game.heroStats[0];
        // heroStats[8] minus heroStats[7] is the experience still needed. Giving one more than
        // that raises one level, leaves 1 over, and refills hp to heroStats[2].
        int needed = Game.heroStats[8] - Game.heroStats[7];
        Game.addExperience(needed + 1);
        assertEquals(level + 1, Game.heroStats[0]);
        assertEquals(1, Game.heroStats[7]);
        assertEquals(Game.heroStats[2], Game.heroStats[1]);

        Unit hero = GameLevel.actorSlots[0];
        // Skill 0 costs 30 mp from heroStats[3]: at 29 nothing is spent and nothing happens; at 30
        // all of it is spent and the hero goes to state 9.
        Game.heroStats[3] = 29;
        hero.castSkill(0);
        assertEquals(29, Game.heroStats[3]);
        Game.heroStats[3] = 30;
        hero.castSkill(0);
        assertEquals(0, Game.heroStats[3]);
        assertEquals(9, hero.state);
    }
}
