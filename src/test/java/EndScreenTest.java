/*
 * Plays from the main menu through level select to level 32, checks its board is 30 cells wide,
 * then swaps in a two-row board with the exit ('V') next to the soldier. Winning should lead to
 * the win screen, the end screen and the main menu, each recognised by pixel colours. The menu
 * must still take keys afterwards, including opening help and returning.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Level select reaches level 32; winning it shows the end screen, then the main menu works again. */
public class EndScreenTest {

    @Test
    public void winningLevel32ShowsTheEndScreenThenTheMenu() throws Exception {
        Game.startToMenu(Game.RIGHT_SOFT);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Level.waitForBoard();
        assertEquals(32, Level.data.level);
        assertEquals(30, Level.data.width);
        // Replaces the loaded board so a single tap to the right wins the level.
        Level.swap(new String[] {"YV", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<"}, 30, 30);
        Game.press(Game.LEFT_SOFT);
        Level.tapLive(1, 28);
        Game.waitFor("the win screen", new Game.Condition() {
            public boolean holds() {
                return Game.pixel(5, 5) == 0x000002;
            }
        });
        Game.press(Game.FIRE);
        Game.waitFor("the end screen", new Game.Condition() {
            public boolean holds() {
                return Game.pixel(5, 5) == 0 && Game.pixel(120, 160) == 0x2E3A24;
            }
        });
        Game.press(Game.FIRE);
        Game.waitFor("the main menu", new Game.Condition() {
            public boolean holds() {
                return Game.pixel(5, 5) == 0x2E3A24;
            }
        });
        Game.press(Game.DOWN);
        // One DOWN press from the top entry should give menuIndex 1, which shows the menu reads
        // keys again.
        assertEquals(1, Game.menuIndex());
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitFor("help", new Game.Condition() {
            public boolean holds() {
                return Game.pixel(5, 5) == 0;
            }
        });
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("the main menu again", new Game.Condition() {
            public boolean holds() {
                return Game.pixel(5, 5) == 0x2E3A24;
            }
        });
    }
}
