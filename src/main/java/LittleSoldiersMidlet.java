/*
 * Runs the MIDlet life cycle for the game: it builds the player state and the game canvas once,
 * shows the canvas, and tracks a paused flag. The flag is set by pauseApp and cleared by startApp,
 * and waitWhilePaused polls it. Exiting stops the canvas sound before notifying the platform.
 */
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class LittleSoldiersMidlet extends MIDlet implements CommandListener {

    public GameCanvas canvas;
    public PlayerState gameData;
    public static int screenWidth;
    public static int screenHeight;
    private static final Random random = new Random();
    public int inLevel = 0;
    boolean paused = false;

    public final void startApp() {
        // On the first start paused is false, so initGame runs. After pauseApp, paused is true, so
        // initGame is skipped and clearing the flag releases any waitWhilePaused loop.
        if (!paused) {
            initGame();
        }
        paused = false;

    }

    public final void pauseApp() {
        paused = true;
    }

    private void initGame() {
        paused = true;
        // Canvas and state are created only once; later calls only make the canvas current again.
        if (canvas == null) {
            this.gameData = new PlayerState();
            this.gameData.level = 1;

            this.canvas = new GameCanvas(this);
            this.canvas.startThread();
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    public static final int nextRandom(int range) {
        // The mask clears the sign bit, so the result lies in 0 to range - 1. For example,
        // nextInt() of -5 masks to 2147483643, and 2147483643 % 10 gives 3. A range of 0 throws
        // ArithmeticException.
        return (random.nextInt() & 0x7fffffff) % range;
    }

    public final void destroyApp(boolean unconditional) {
        if (this.canvas != null) {
            this.canvas.stopSound();
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.EXIT) {
            this.exitApp();
        }

    }

    public final void exitApp() {
        try {
            if (this.canvas != null) {
                this.canvas.stopSound();
            }

            this.destroyApp(true);
            this.notifyDestroyed();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    // outlineRgb is accepted but not drawn
    public final void drawText(Graphics g, String text, int x, int y, int anchor, int outlineRgb, int rgb) {
        g.setColor(rgb);
        g.drawString(text, x, y, anchor);
    }

    public final void waitWhilePaused() {
        // Blocks the calling thread, checking every 100 ms, until startApp clears paused;
        // interruptions are ignored.
        while (paused) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }
}
