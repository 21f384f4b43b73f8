/*
 * Sends the EXIT command straight to the MIDlet from the main menu and waits for the host to stop
 * running it.
 */
import javax.microedition.lcdui.Command;

import org.junit.Test;

/** The exit command ends the game. */
public class ExitCommandTest {

    @Test
    public void theExitCommandEndsTheGame() throws Exception {
        Game.startToMenu(Game.RIGHT_SOFT);
        Game.midlet.commandAction(new Command("Tho\u00e1t", Command.EXIT, 1), Game.midlet.canvas);
        Game.waitForEnd();
    }
}
