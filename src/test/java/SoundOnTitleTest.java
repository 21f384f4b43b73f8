/*
 * Starts with left soft at the sound question, and its tests run in name order. The first expects
 * sound on, then two downs select entry 2, and the screen that opens must show sound on. The
 * second toggles sound off with fire and on with left soft, and right soft returns to the menu
 * with sound still on.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Answers "Có" to the sound question of the title, then plays with the Options screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundOnTitleTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Game.startToMenu(Game.LEFT_SOFT);
    }

    @Test
    public void a_yesToTheSoundQuestionTurnsSoundOnAndOptionsShowIt() throws Exception {
        assertTrue(MusicPlayer.soundEnabled);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitFor("the options screen", () -> Game.pixel(5, 5) == 0 && Game.optionsShowSound(true));
        assertFalse(Game.optionsShowSound(false));
    }

    @Test
    public void b_fireAndLeftSoftToggleSoundAndRightSoftGoesBack() throws Exception {
        // Works on the options screen the previous test left open, so it relies on name order.
        Game.press(Game.FIRE);
        Game.waitFor("sound shown off", () -> Game.optionsShowSound(false));
        assertFalse(MusicPlayer.soundEnabled);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("sound shown on", () -> Game.optionsShowSound(true));
        assertTrue(MusicPlayer.soundEnabled);
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("the main menu", () -> Game.pixel(5, 5) == 0x2E3A24);
        assertTrue(MusicPlayer.soundEnabled);
    }
}
