/*
 * Loads level 0 straight through GameHarness.loadLevel and waits until an enemy hurts the hero. It
 * then makes him invincible and attacks until he gains experience or a level, and checks that he
 * still has hp.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** In play an enemy comes to the player, hits him, and dies under his attacks, leaving experience. */
public class FightTest {
    @Test
    public void anEnemyAttacksAndDiesLeavingExperience() {
        GameHarness.startAtTitle();
        Game.loadStageSelectImages();
        GameHarness.loadLevel(0, 23, 559);
        final int hp = Game.heroStats[1];
        final int exp = Game.heroStats[7];
        final Unit hero = GameLevel.actorSlots[0];
        hero.posX = 300 << 8;
        GameHarness.waitFor("an enemy hits the hero", 20000, new GameHarness.Condition() {
            public boolean holds() {
                return Game.heroStats[1] < hp;
            }
        });
        Game.invincibleCheat = true;
        GameHarness.waitFor("the enemy dies and leaves experience", 30000, new GameHarness.Condition() {
            public boolean holds() {
                // Enemies sit in the slots from 12 up; before each attack the hero turns toward
                // any unit of kind 3 or 4 that has flags[3] set.
                for (int i = 12; i < GameLevel.slotCount; i++) {
                    Unit u = GameLevel.actorSlots[i];
                    if (u != null && u.flags[3] && (u.kind == 3 || u.kind == 4)) {
                        hero.setFacing(u.posX < hero.posX);
                    }
                }
                GameHarness.press(-5);
                // A level-up carries over only the leftover experience, so a level above 1 also
                // counts as experience gained.
                return Game.heroStats[7] > exp || Game.heroStats[0] > 1;
            }
        });
        assertTrue(Game.heroStats[1] > 0);
    }
}
