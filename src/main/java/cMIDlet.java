/*
 * Connects the platform lifecycle to Game: init creates the Game and records this instance,
 * STARTAPP, pauseApp and destroyApp forward to it, and openStoreAndExit asks the platform to open
 * a web address unless an exit was requested, then shuts down.
 */
import com.GameCore;

import javax.microedition.lcdui.Displayable;

public class cMIDlet extends GameCore {
    static cMIDlet instance;
    static Game game;
    public static Displayable display;
    public static boolean fullScreen;
    public static boolean exitRequested;

    public void STARTAPP() {
        game.startGame();
    }

    public void pauseApp() {
        game.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
        Game.shutdownGame();
        notifyDestroyed();
    }

    public void openStoreAndExit() {
        if(!exitRequested) {
            try {
                instance.platformRequest("http://store.example/gamecms/go/jpgd");
            } catch(Exception e) {
            }
        }

        destroyApp(true);
        instance = null;
    }

    public void init() {
        instance = this;
        game = new Game();
    }
}
