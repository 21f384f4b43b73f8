import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Quit, "Có", then "Không" on the exit screen: the game ends without opening the site. */
public class QuitTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Game.startToMenu(Game.RIGHT_SOFT);
    }

    /** Chooses Quit and "Có" in the confirm dialog, and waits for the exit screen. */
    static void quitToExitScreen() throws Exception {
        // UP from entry 0 wraps to the last entry, 6, which is Quit.
        Game.press(Game.UP);
        assertEquals(6, Game.menuIndex());
        Game.press(Game.FIRE);
        Game.waitFor("the quit dialog", () -> Game.pixel(5, 5) == 0);
        Game.press(Game.LEFT_SOFT);
        // Both pixels are checked, because a black (5,5) alone also matches the quit dialog.
        Game.waitFor("the exit screen", () -> Game.pixel(120, 160) == 0x2E3A24 && Game.pixel(5, 5) == 0);
    }

    @Test
    public void rightSoftOnTheExitScreenEndsTheGame() throws Exception {
        List<String> urls = Game.urlRequests();
        quitToExitScreen();
        Game.press(Game.RIGHT_SOFT);
        Game.waitForEnd();
        // Waits a little longer, so that a late request for the site would still be recorded
        // before the check.
        Thread.sleep(300);
        assertTrue(urls.toString(), urls.isEmpty());
    }
}
