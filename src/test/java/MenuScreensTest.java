/*
 * Starts at the main menu with sound refused, then runs its tests in name order, each starting
 * from the menu the previous one left. The tests check that Options shows sound off, that entries
 * 3 and 4 close with fire or right soft, and that "no" in the quit dialog returns to the menu. The
 * last test checks that hiding the canvas freezes the frame count and draws a pause message until
 * a key resumes the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Answers "Không" to the sound question, then opens and closes the menu's screens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuScreensTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Game.startToMenu(Game.RIGHT_SOFT);
    }

    private static void select(int index) throws Exception {
        // Presses down at most seven times, one full lap, so an unreachable index ends in a failed
        // assertion rather than a loop.
        for (int i = 0; i < 7 && Game.menuIndex() != index; i++) {
            Game.press(Game.DOWN);
        }
        assertEquals(index, Game.menuIndex());
    }

    private static void openAndClose(int index, int closeKey) throws Exception {
        select(index);
        Game.press(Game.FIRE);
        // A black pixel at (5,5) marks an opened screen, and 0x2E3A24 there marks the main menu.
        Game.waitFor("screen " + index, () -> Game.pixel(5, 5) == 0);
        Game.press(closeKey);
        Game.waitFor("the main menu", () -> Game.pixel(5, 5) == 0x2E3A24);
        assertEquals(index, Game.menuIndex());
    }

    @Test
    public void a_noToTheSoundQuestionLeavesSoundOffAndOptionsShowIt() throws Exception {
        assertFalse(MusicPlayer.soundEnabled);
        select(2);
        Game.press(Game.FIRE);
        Game.waitFor("the options screen", () -> Game.pixel(5, 5) == 0 && Game.optionsShowSound(false));
        assertFalse(Game.optionsShowSound(true));
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("the main menu", () -> Game.pixel(5, 5) == 0x2E3A24);
    }

    @Test
    public void b_helpAndAboutCloseWithFireOrRightSoft() throws Exception {
        for (int index = 3; index <= 4; index++) {
            openAndClose(index, Game.FIRE);
            openAndClose(index, Game.RIGHT_SOFT);
        }
    }

    @Test
    public void c_noInTheQuitDialogGoesBackToTheMenu() throws Exception {
        openAndClose(6, Game.RIGHT_SOFT);
        assertFalse(Game.midlet.canvas.exitConfirmed);
    }

    @Test
    public void d_hidingTheCanvasPausesUntilAKeyIsPressed() throws Exception {
        // frameCount is read by reflection; waiting for it to be positive makes sure the loop has
        // run before it is held.
        Game.waitFor("a settled menu", () -> (Integer) Game.field(Game.midlet.canvas, "frameCount") > 0);
        Game.midlet.canvas.hideNotify();
        Object frame = Game.field(Game.midlet.canvas, "frameCount");
        Thread.sleep(300);
        assertEquals(frame, Game.field(Game.midlet.canvas, "frameCount"));

        Image shown = Image.createImage(240, 320);
        Game.midlet.canvas.paint(shown.getGraphics());
        int[] rgb = new int[240 * 320];
        shown.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        int white = 0;
        // Counts pure white pixels in rows 140 to 169, where the pause message is drawn; more than
        // 30 pass.
        for (int y = 140; y < 170; y++) {
            for (int x = 0; x < 240; x++) {
                white += (rgb[y * 240 + x] & 0xffffff) == 0xffffff ? 1 : 0;
            }
        }
        assertEquals(0, rgb[5 * 240 + 5] & 0xffffff);
        assertTrue("message pixels: " + white, white > 30);

        int index = Game.menuIndex();
        // The first key only resumes: LEFT clears the pause without moving the selection, and only
        // the following DOWN moves it.
        Game.press(Game.LEFT);
        assertFalse(GameCanvas.paused);
        assertEquals(index, Game.menuIndex());
        Game.press(Game.DOWN);
        assertEquals((index + 1) % 7, Game.menuIndex());
    }
}
