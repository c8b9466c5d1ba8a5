import org.microemu.app.Headless;

/**
 * Starts cMIDlet in MicroEmulator's Headless runner inside the test's JVM and presses keys
 * through the canvas's own keyPressed and keyReleased. The game's state is static, so each test
 * class runs in a JVM of its own (surefire reuseForks false).
 */
public class GameHarness {
    public interface Condition {
        boolean holds();
    }

    static Game start() {
        System.setProperty("java.awt.headless", "true");
        Thread host = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "cMIDlet"});
            }
        });
        host.setDaemon(true);
        host.start();
        waitFor("the game starts", 20000, new Condition() {
            public boolean holds() {
                return cMIDlet.game != null;
            }
        });
        return cMIDlet.game;
    }

    static void waitFor(String what, long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what + " (screen " + Game.screenState + ")");
            }
            sleep(10);
        }
    }

    static void waitForScreen(final int screen, long millis) {
        waitFor("screen " + screen, millis, new Condition() {
            public boolean holds() {
                return Game.screenState == screen;
            }
        });
        // the frame that enters a screen may be slow (it loads images and music)
        sleep(500);
    }

    /** Holds the key for a few frames, so the game sees it go down once, then lets it go. */
    static void press(int keyCode) {
        cMIDlet.game.keyPressed(keyCode);
        sleep(150);
        cMIDlet.game.keyReleased(keyCode);
        sleep(150);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
