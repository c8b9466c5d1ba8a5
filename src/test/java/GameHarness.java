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
        if (cMIDlet.game != null) {
            return cMIDlet.game;
        }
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

    /** Starts the game and answers the sound question: left soft for yes, right soft for no. */
    static Game startAndAnswerSound(boolean yes) {
        final Game game = start();
        waitFor("the sound question", 20000, new Condition() {
            public boolean holds() {
                return game.askingSound && !game.showingLogo;
            }
        });
        press(yes ? -6 : -7);
        return game;
    }

    /** Starts the game with music off and waits for the title menu. */
    static Game startAtTitle() {
        Game game = startAndAnswerSound(false);
        waitForScreen(5, 30000);
        return game;
    }

    /** Loads a level through the game's own level loader (screen 2), the player starting at x, y, and waits for play. */
    static void loadLevel(int level, int x, int y) {
        Game.levelIndex = level;
        Game.playerStart[0] = 0;
        Game.playerStart[1] = x;
        Game.playerStart[2] = y;
        Game.screenState = 2;
        waitForScreen(7, 20000);
    }

    /** Turns the pages of open dialogue scenes until none is open. */
    static void closeScenes() {
        for (int i = 0; i < 40 && Game.sceneOpen; i++) {
            press(-5);
        }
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

    /** Holds the key until a frame has seen it go down, then lets it go and waits for the next frame. */
    static void press(int keyCode) {
        cMIDlet.game.keyPressed(keyCode);
        settle(true);
        cMIDlet.game.keyReleased(keyCode);
        settle(false);
        sleep(100);
    }

    private static void settle(boolean down) {
        long end = System.currentTimeMillis() + 2000;
        while ((Game.keysHeld != 0) != down && System.currentTimeMillis() < end) {
            sleep(5);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
