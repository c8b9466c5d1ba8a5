/**
 * Answers a confirmed choice of the in-game system menu before the menu acts on it: the key that
 * confirmed it is let go, so the screen the menu opens does not take it as a press of its own.
 */
public class GameManager {
    public static final GameManager instance = new GameManager();

    public void onSelect() {
        Game.keysPressed = 0;
    }
}
