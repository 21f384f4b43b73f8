/*
 * Walks the main menu's seven entries with the arrow keys. Down wraps from 6 to 0, up wraps from 0
 * to 6, and right steps forward as down does.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Game.startToMenu(Game.RIGHT_SOFT);
    }

    @Test
    public void arrowsCycleTheSevenEntries() throws Exception {
        for (int i = 1; i <= 7; i++) {
            Game.press(Game.DOWN);
            assertEquals(i % 7, Game.menuIndex());
        }
        Game.press(Game.UP);
        assertEquals(6, Game.menuIndex());
        Game.press(Game.RIGHT);
        assertEquals(0, Game.menuIndex());
    }
}
