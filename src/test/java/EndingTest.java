/*
 * Plays the last stage to its end. The class setup goes from the title through continue and stage
 * select into stage 4, which is level 24. The tests then run in name order, and each one starts
 * where the one before stopped: a beats the boss, b watches the credits that the win opens, and c
 * skips them back to the title. The game field and the static Game state carry over between tests,
 * so b and c only work after a has reached screen 13.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level 24 through the unlocked stage 4, its boss beaten by the hero's attacks, then the credits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndingTest {
    static Game game;

    @BeforeClass
    public static void reachLevel24() {
        game = GameHarness.startAtTitle();
        // A save has to exist, because continue with no save starts a new game at level 17 instead
        // of opening stage select.
        Game.saveData();
        // From here on everything written to System.err is copied, so assertNoErrors can see any
        // exception a frame printed.
        InGameMenuTest.watchErrors();
        TitleMenuTest.selectAndConfirm(game, 1);
        GameHarness.waitForScreen(102, 5000);
        // Key 48, the 0 key, unlocks the locked stages, and four presses right then move from
        // stage 0 to stage 4.
        GameHarness.press(48);
        for (int i = 0; i < 4; i++) {
            GameHarness.press(-4);
        }
        GameHarness.press(-5);
        GameHarness.waitForScreen(100, 5000);
        assertEquals(24, Game.levelIndex);
        GameHarness.press(-5);
        // Confirming the hero loads the level, and that can take a long time, hence the 30 s wait
        // for play.
        GameHarness.waitForScreen(7, 30000);
    }

    @Test
    public void a_theHeroWalksUpToTheLastBossAndItsDeathByHisAttacksEndsTheLevelSavesAndRollsTheCredits() {
        assertEquals(24, Game.levelIndex);
        final Unit hero = GameLevel.actorSlots[0];
        final Unit boss = GameLevel.actorSlots[13];
        // Slot 13 holds this level's boss, kind 23, and derived[1] is its hp, which the test cuts
        // to 100.
        assertEquals(23, boss.kind);
        assertEquals(2000, boss.derived[1]);
        // A new game's hero dies at the boss's first blow, and at 2000 hp the fight outlasts the test.
        Game.invincibleCheat = true;
        boss.derived[1] = 100;
        // Right is held for 250 ms and let go for 600 ms, as a player walks up in steps.
        GameHarness.waitFor("the hero walks up to the boss", 40000, new GameHarness.Condition() {
            public boolean holds() {
                // The condition holds once walkToward returns false, meaning the hero is within
                // 150 of the boss; each true return has already spent one 850 ms step.
                return !walkToward(boss, 150, 250, 600);
            }
        });
        GameHarness.waitFor("the boss dies under the hero's attacks", 60000, new GameHarness.Condition() {
            public boolean holds() {
                // Inside 50 the hero turns toward the boss and attacks with confirm; outside 50 he
                // takes 300 ms steps with only 40 ms between them to close in again.
                if (!walkToward(boss, 50, 300, 40)) {
                    hero.setFacing(boss.posX < hero.posX);
                    GameHarness.press(-5);
                }
                return Game.bossFlag;
            }
        });
        assertTrue(boss.derived[1] <= 0);
        GameHarness.waitForScreen(13, 10000);
        // Stage 4's progress is 5 by the time the credits show.
        assertEquals(5, Game.stageProgress[4]);
        // Clearing the value in memory before loadData proves the 5 comes back from the record
        // store.
        Game.stageProgress[4] = 0;
        assertTrue(game.loadData());
        assertEquals(5, Game.stageProgress[4]);
        InGameMenuTest.assertNoErrors();
    }

    /** Holds left or right for hold ms, then lets go for release ms, while the hero is farther than distance from the unit. */
    static boolean walkToward(Unit unit, int distance, long hold, long release) {
        Unit hero = GameLevel.actorSlots[0];
        // Positions are kept shifted left by 8, so the distance is shifted the same way; 150
        // becomes 38400.
        if (Math.abs(unit.posX - hero.posX) < distance << 8) {
            return false;
        }
        // -3 is left and -4 is right, so the key is chosen to move the hero toward the unit.
        int key = unit.posX < hero.posX ? -3 : -4;
        game.keyPressed(key);
        GameHarness.sleep(hold);
        game.keyReleased(key);
        GameHarness.sleep(release);
        return true;
    }

    @Test
    public void b_theCreditsScrollAndDownSpeedsThem() {
        GameHarness.waitFor("the text scrolls", 10000, new GameHarness.Condition() {
            public boolean holds() {
                return game.creditsScroll > 0;
            }
        });
        // Speed 1 is the normal scroll, and holding down (-2) raises it to 8.
        assertEquals(1, game.creditsScrollSpeed);
        game.keyPressed(-2);
        GameHarness.waitFor("the scroll speeds up", 5000, new GameHarness.Condition() {
            public boolean holds() {
                return game.creditsScrollSpeed == 8;
            }
        });
        final int from = game.creditsScroll;
        GameHarness.waitFor("eight pixels a frame", 5000, new GameHarness.Condition() {
            public boolean holds() {
                // 24 is three frames at 8 pixels a frame; at speed 1 it would take 24 frames.
                return game.creditsScroll >= from + 24;
            }
        });
        game.keyReleased(-2);
        GameHarness.sleep(200);
        // Letting go of down brings the speed back to 1, and the credits stay on screen 13.
        assertEquals(1, game.creditsScrollSpeed);
        assertEquals(13, Game.screenState);
        InGameMenuTest.assertNoErrors();
    }

    @Test
    public void c_rightSoftSkipsTheCreditsToTheTitle() {
        GameHarness.press(-7);
        // Right soft sets creditsPhase to 1 at once; the title, screen 5, follows, with
        // creditsScroll reset to 0.
        assertEquals(1, game.creditsPhase);
        GameHarness.waitForScreen(5, 10000);
        assertEquals(0, game.creditsScroll);
        InGameMenuTest.assertNoErrors();
    }
}
