import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Quit, "Có", then "Có" on the exit screen: the game opens its site and ends. */
public class QuitToWebsiteTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Game.startToMenu(Game.RIGHT_SOFT);
    }

    @Test
    public void leftSoftOnTheExitScreenOpensTheSiteAndEndsTheGame() throws Exception {
        List<String> urls = Game.urlRequests();
        // Each test class starts its own game, so the shared helper again begins from menu entry
        // 0.
        QuitTest.quitToExitScreen();
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("the site to be requested", () -> !urls.isEmpty());
        Game.waitForEnd();
        // Exactly one request, and it is for the exit screen's URL.
        assertEquals(singletonList(Game.midlet.canvas.exitScreen.websiteUrl), urls);
    }
}
