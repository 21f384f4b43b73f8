/*
 * Two presses of up from entry 0 wrap to entry 5. Choosing it must request exactly one URL, the
 * exit screen's websiteUrl, and then end the game.
 */
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The "Trò chơi khác" entry opens the site and ends the game. */
public class MoreGamesTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Game.startToMenu(Game.RIGHT_SOFT);
    }

    @Test
    public void moreGamesOpensTheSiteAndEndsTheGame() throws Exception {
        List<String> urls = Game.urlRequests();
        Game.press(Game.UP);
        Game.press(Game.UP);
        assertEquals(5, Game.menuIndex());
        Game.press(Game.FIRE);
        // Waits for the request before the end, so the list compared below already holds it.
        Game.waitFor("the site to be requested", () -> !urls.isEmpty());
        Game.waitForEnd();
        assertEquals(singletonList(Game.midlet.canvas.exitScreen.websiteUrl), urls);
    }
}
