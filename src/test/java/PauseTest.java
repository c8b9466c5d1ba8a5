/*
 * Hides the app with pauseApp on the title with music on, then resumes it through STARTAPP, which
 * startApp runs on every resume. The pause screen (101) must stop the music and stay up, right
 * soft must bring back the title with its track, and only one game loop must be running.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {
    @Test
    public void hidingPausesAndStopsTheMusicAndRightSoftResumesWithItAfterPauseAppAndStartApp() throws Exception {
        GameHarness.startAndAnswerSound(true);
        GameHarness.waitForScreen(5, 30000);
        cMIDlet.instance.pauseApp();
        GameHarness.waitForScreen(101, 5000);
        assertEquals("", Game.currentTrack);
        cMIDlet.instance.STARTAPP();
        GameHarness.waitForScreen(101, 5000);
        GameHarness.press(-7);
        GameHarness.waitForScreen(5, 5000);
        assertEquals("soundopen", Game.currentTrack);
        assertEquals(1, gameThreads());
    }

    /**
     * Counts the threads whose stack holds Game.run; a resume that started a second loop would
     * make the count 2.
     */
    static int gameThreads() {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("Game") && frame.getMethodName().equals("run")) {
                    count++;
                }
            }
        }
        return count;
    }
}
