/*
 * Plays level 1 and checks the stored unlocked level, the 14x11 board, soldier 0 at tile (0,8),
 * and the HUD and cursor colours. It then holds right for 400 ms on the live loop and expects the
 * cursor to move more than 25 pixels. Finally it holds '6' until the camera scrolls to -96.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Play from the main menu: the intro saves progress, then level 1's board, HUD and cursor; the cursor accelerates and scrolls the board. */
public class PlayTest {

    @Test
    public void playShowsLevelOneThenTheCursorMovesAndScrolls() throws Exception {
        Level.play();
        assertEquals("1", new PersistentStore("LSoldier").getValue("unlocked"));
        assertEquals(14, Level.data.width);
        assertEquals(11, Level.data.height);
        assertEquals(0, Level.soldier(0).tileX);
        assertEquals(8, Level.soldier(0).tileY);
        assertEquals(120, Level.soldier(1).state);
        Thread.sleep(200);
        assertEquals("the HUD", 0x505050, Game.pixel(120, 310));
        assertEquals("the cursor", 0xFF2020, Game.pixel(Level.data.pointerX, Level.data.pointerY));

        int x = Level.data.pointerX;
        Game.midlet.canvas.keyPressed(Game.RIGHT);
        Thread.sleep(400);
        Game.midlet.canvas.keyReleased(Game.RIGHT);
        Thread.sleep(200);
        // More than 25 pixels in 400 ms is the test's measure of acceleration.
        assertTrue("accelerates: " + (Level.data.pointerX - x), Level.data.pointerX - x > 25);
        Game.midlet.canvas.keyPressed('6');
        Game.waitFor("the board to scroll", new Game.Condition() {
            public boolean holds() {
                return Level.screen.cameraX == -96;
            }
        });
        Game.midlet.canvas.keyReleased('6');
        // After the scroll the pointer rests at 239, the last column of the 240-pixel-wide screen.
        assertEquals(239, Level.data.pointerX);
    }
}
