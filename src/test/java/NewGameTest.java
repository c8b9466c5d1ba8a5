import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import ui.paging.TextPager;
import ui.paging.UiConstants;

/** New game with a save: the overwrite question, then the story into the first tutorial level. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {
    static Game game;

    @BeforeClass
    public static void startAtTitleWithASave() {
        game = GameHarness.startAtTitle();
        Game.saveData();
    }

    @Test
    public void noKeepsTheSaveAndYesDeletesItAndTellsTheStoryIntoLevel17() {
        GameHarness.press(-5);
        GameHarness.waitForScreen(104, 5000);
        GameHarness.press(-7);
        GameHarness.waitForScreen(5, 5000);
        assertTrue(saveExists());

        GameHarness.press(-5);
        GameHarness.waitForScreen(104, 5000);
        GameHarness.press(-6);
        GameHarness.waitForScreen(103, 5000);
        assertFalse(saveExists());
        assertEquals(17, Game.levelIndex);
        assertEquals(50, Game.heroStats[0]);

        for (int page = 0; page < 3; page++) {
            final int next = page + 1;
            GameHarness.waitFor("story page " + page + " ends", 30000, new GameHarness.Condition() {
                public boolean holds() {
                    GameHarness.press(-5);
                    return game.pageIndex == next || Game.screenState != 103;
                }
            });
        }
        GameHarness.waitForScreen(7, 30000);
        assertEquals(527 << 8, GameLevel.actorSlots[0].posY);
        assertEquals(144 << 8, Game.spawnX);
        assertFalse(GameLevel.actorSlots[0].flags[3]);
    }

    @Test
    public void sceneOpenedWhileAnotherIsOpenIsRefused() {
        Game.startScene(36);
        Game.startScene(38);
        assertEquals(36, Game.sceneId);
        for (int i = 0; i < 20 && Game.sceneOpen; i++) {
            GameHarness.press(-5);
        }
        assertFalse(Game.sceneOpen);
        Game.startScene(38);
        assertEquals(38, Game.sceneId);
    }

    @Test
    public void scenePageOfStyle21ShowsWithNoSpeakerAndCloses() {
        String text = Game.dialogueLines[38];
        Game.dialogueLines[38] = "\u0011" + text.substring(1);
        Game.startScene(38);
        GameHarness.closeScenes();
        Game.dialogueLines[38] = text;
        assertFalse(Game.sceneOpen);
    }

    @Test
    public void wrappingKeepsTheTextBeforeAStyleCharacterAndAPageBreak() {
        assertArrayEquals(new String[] {"ab", TextPager.NEXT_PAGE, "cd"},
            TextPager.wrapText("a\u0001b\fcd", UiConstants.FONT_MAIN, 240));
        assertEquals(1, TextPager.getStyleCode());
    }

    static boolean saveExists() {
        String[] stores = RecordStore.listRecordStores();
        return stores != null && java.util.Arrays.asList(stores).contains("wudangkkkk999");
    }
}
