/*
 * Plays level 1 on the live loop by tapping cells in turn, waiting after each tap for soldier 0 to
 * stand on the expected tile in state 0. It scrolls the board by moving the pointer to the right
 * edge, then taps the exit. It then checks the win screen, goalProgress 1 and the congratulation
 * colours. After fire it checks level 2's intro, the stored unlocked level and level 2's board.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Level 1 played to its exit with keys, the win screen, then level 2's intro and board. */
public class WinTest {

    static void waitForSoldier(final int x, final int y) throws Exception {
        Game.waitFor("soldier 0 standing at " + x + "," + y, new Game.Condition() {
            public boolean holds() {
                Soldier s = Level.soldier(0);
                return s.tileX == x && s.tileY == y && s.state == 0;
            }
        });
    }

    @Test
    public void levelOneIsWonAtItsExitAndLevelTwoFollows() throws Exception {
        Level.play();
        Game.press(Game.LEFT_SOFT);
        Level.tapLive(2, 8);
        waitForSoldier(2, 8);
        Level.tapLive(3, 7);
        waitForSoldier(3, 7);
        Level.tapLive(4, 6);
        // The tap at (4,6) leaves the soldier at (5,7), not on the tapped cell.
        waitForSoldier(5, 7);
        Level.data.pointerX = 239;
        Game.waitFor("the board to scroll", new Game.Condition() {
            public boolean holds() {
                return Level.screen.cameraX == -96;
            }
        });
        // pointAt adds cameraX, so board cell 10 at camera -96 lands at x 10*24+12-96 = 156 on
        // screen.
        Level.tapLive(10, 7);
        Game.waitFor("the win screen", new Game.Condition() {
            public boolean holds() {
                return Game.pixel(5, 5) == 0x000002;
            }
        });
        assertEquals(1, Level.screen.goalProgress);
        Game.waitFor("the congratulation under the logo", new Game.Condition() {
            public boolean holds() {
                // Scans the 76x16 block at (121,181) row by row, using i%76 across and i/76 down,
                // for either congratulation colour.
                for (int i = 0; i < 76 * 16; i++) {
                    int c = Game.pixel(121 + i % 76, 181 + i / 76);
                    if (c == 0xFFA300 || c == 0xFFFF1A) {
                        return true;
                    }
                }
                return false;
            }
        });
        Game.press(Game.FIRE);
        Game.waitFor("level 2's intro", new Game.Condition() {
            public boolean holds() {
                return Game.pixel(10, 160) == 0x4A6A8A;
            }
        });
        assertEquals(2, Level.data.level);
        assertEquals("2", new PersistentStore("LSoldier").getValue("unlocked"));
        Game.press(Game.FIRE);
        Game.waitFor("level 2's board", new Game.Condition() {
            public boolean holds() {
                return Level.screen.goalProgress == 0 && Level.soldier(0).tileY == 5 && Game.pixel(10, 160) != 0x4A6A8A;
            }
        });
    }
}
