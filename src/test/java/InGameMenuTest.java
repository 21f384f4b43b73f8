import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Right soft with no soldier selected opens the in-game menu; each entry and the way back to the board. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameMenuTest {

    /**
     * Entry is the number of DOWN presses from the top: 0 retry, 1 continue, 2 help, 3 settings, 4
     * quit, one less than the state values showMenu checks.
     */
    static void openMenuAndChoose(int entry) throws Exception {
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("the in-game menu", new Game.Condition() {
            public boolean holds() {
                return Game.pixel(0, 5) == 0x0000EE;
            }
        });
        for (int i = 0; i < entry; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
    }

    static void waitForBoard() throws Exception {
        Game.waitFor("the board", new Game.Condition() {
            public boolean holds() {
                return Game.pixel(5, 5) == 0x202838;
            }
        });
    }

    @Test
    public void a_continueGoesBackToTheBoardWithItsMusic() throws Exception {
        Level.play();
        MusicPlayer music = Game.midlet.canvas.sound;
        openMenuAndChoose(1);
        waitForBoard();
        assertEquals(2, Level.screen.state);
        // playMusic creates a new player when the menu closes, so canvas.sound is a different
        // object.
        assertNotSame(music, Game.midlet.canvas.sound);
    }

    @Test
    public void b0_anotherLanguageShowsEveryEntry() throws Exception {
        Game.midlet.gameData.language = 1;
        // State is cleared first, so the wait below can only pass once the menu sets state 2
        // again.
        Level.screen.state = 0;
        openMenuAndChoose(1);
        Game.waitFor("continue", new Game.Condition() {
            public boolean holds() {
                return Level.screen.state == 2;
            }
        });
        Game.midlet.gameData.language = 0;
        waitForBoard();
    }

    @Test
    public void b_retryStartsTheLevelAgain() throws Exception {
        // Moves a soldier away from its start, so the retry shows as the soldier being back at (0,
        // 8).
        Game.press(Game.LEFT_SOFT);
        Level.tapLive(2, 8);
        WinTest.waitForSoldier(2, 8);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(-1, Level.screen.selectedSoldier);
        openMenuAndChoose(0);
        WinTest.waitForSoldier(0, 8);
    }

    @Test
    public void c_helpAndBack() throws Exception {
        openMenuAndChoose(2);
        Game.waitFor("help", new Game.Condition() {
            public boolean holds() {
                return Game.midlet.inLevel == 0 && Game.pixel(5, 5) == 0;
            }
        });
        Game.press(Game.RIGHT_SOFT);
        waitForBoard();
    }

    @Test
    public void d_settingsToggleSound() throws Exception {
        boolean sound = MusicPlayer.soundEnabled;
        openMenuAndChoose(3);
        Game.waitFor("settings", new Game.Condition() {
            public boolean holds() {
                return Game.midlet.inLevel == 0 && Game.pixel(5, 5) == 0;
            }
        });
        Game.press(Game.FIRE);
        assertEquals(!sound, MusicPlayer.soundEnabled);
        // Waits for fireHeld to clear between the two presses, so the second press is read as a
        // new one.
        Game.waitFor("settings to read fire up after starting the music",
                () -> !(Boolean) Game.field(Game.midlet.canvas.input, "fireHeld"));
        Game.press(Game.FIRE);
        assertEquals(sound, MusicPlayer.soundEnabled);
        Game.press(Game.RIGHT_SOFT);
        waitForBoard();
    }

    @Test
    public void e_quitGoesToAWorkingMainMenu() throws Exception {
        openMenuAndChoose(4);
        Game.waitFor("the main menu", new Game.Condition() {
            public boolean holds() {
                return Game.pixel(5, 5) == 0x2E3A24;
            }
        });
        Game.press(Game.DOWN);
        // The main menu reached through quit should still move with DOWN.
        assertEquals(1, Game.menuIndex());
        assertTrue(Game.midlet.canvas.menuBack != null);
    }
}
