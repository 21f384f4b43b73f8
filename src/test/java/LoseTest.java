/*
 * Swaps level 1's board for a small pit that loses the only soldier, then waits for the game-over
 * menu by its red pixel at (0,5). From there, fire must replay level 1 from its start with
 * goalProgress still 0, and down then fire must quit to the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A level with no soldier left and none at the exit: the game-over menu, retry and quit. */
public class LoseTest {

    /**
     * These are the bottom rows of a 14x11 board; Level.text pads the rows above with '0', so "Y0"
     * becomes row 9 and the '<' row becomes row 10.
     */
    static final String[] PIT = {"Y0", "<W<<<<<<<<<<<<"};

    static void loseTheOnlySoldier() throws Exception {
        Level.swap(PIT, 14, 11);
        Game.press(Game.LEFT_SOFT);
        // Cell (1,9) is the '0' just right of the 'Y'.
        Level.tapLive(1, 9);
        Game.waitFor("the game-over menu", new Game.Condition() {
            public boolean holds() {
                return Game.pixel(0, 5) == 0xFF0000;
            }
        });
    }

    @Test
    public void retryReplaysTheLevelAndQuitGoesToTheMenu() throws Exception {
        Level.play();
        loseTheOnlySoldier();
        assertEquals(0, Level.screen.goalProgress);
        Game.press(Game.FIRE);
        Game.waitFor("level 1 from its start", new Game.Condition() {
            public boolean holds() {
                return Level.soldier(0).tileY == 8 && Level.soldier(0).state == 0 && Game.pixel(0, 5) != 0xFF0000;
            }
        });
        loseTheOnlySoldier();
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitFor("the main menu", new Game.Condition() {
            public boolean holds() {
                return Game.pixel(5, 5) == 0x2E3A24;
            }
        });
    }
}
