import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {
    @Test
    public void hidingPausesAndStopsTheMusicAndRightSoftResumesWithItAfterPauseAppAndStartApp() throws Exception {
        GameHarness.startAndAnswerSound(true);
        GameHarness.waitForScreen(5, 30000);
        int threads = Thread.activeCount();
        cMIDlet.instance.pauseApp();
        GameHarness.waitForScreen(101, 5000);
        assertEquals("", Game.currentTrack);
        cMIDlet.instance.STARTAPP();
        GameHarness.waitForScreen(101, 5000);
        GameHarness.press(-7);
        GameHarness.waitForScreen(5, 5000);
        assertEquals("soundopen", Game.currentTrack);
        assertEquals(threads, Thread.activeCount());
    }
}
