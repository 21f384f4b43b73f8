import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays level 1 from the main menu; a test either plays on with keys while the game's own loop runs,
 * or holds the loop (as the host does when it hides the canvas) and steps the frames itself, the way
 * GameCanvas.runLevel does.
 */
final class Level {

    /**
     * Shared by all the helpers below; waitForBoard sets screen and data, and enter sets keys and
     * image.
     */
    static GameScreen screen;
    static KeyState keys;
    static PlayerState data;
    static Image image;
    static int frame;

    /** Plays level 1 from the main menu and waits for its board. */
    static GameScreen play() throws Exception {
        final LittleSoldiersMidlet midlet = Game.startToMenu(Game.RIGHT_SOFT);
        Game.press(Game.FIRE);
        Game.waitFor("the level intro", new Game.Condition() {
            public boolean holds() {
                return midlet.canvas.introScreen != null;
            }
        });
        Game.press(Game.FIRE);
        return waitForBoard();
    }

    /** Waits until a level is being played. */
    static GameScreen waitForBoard() throws Exception {
        final LittleSoldiersMidlet midlet = Game.midlet;
        Game.waitFor("the board", new Game.Condition() {
            public boolean holds() {
                return midlet.canvas.levelRunner != null && midlet.inLevel == 1;
            }
        });
        screen = midlet.canvas.levelRunner;
        data = midlet.gameData;
        return screen;
    }

    /** Plays level 1, then holds the game's loop so that the test steps the frames. */
    static GameScreen enter() throws Exception {
        play();
        Game.midlet.canvas.hideNotify();
        // Gives the game's loop time to stop after hideNotify, so its frames and the test's frames
        // never run together.
        Thread.sleep(300);
        keys = Game.midlet.canvas.input;
        // Off-screen target for step(), the same 240x320 area that step() clears each frame.
        image = Image.createImage(240, 320);
        return screen;
    }

    /** A board of the given size whose bottom rows are given; shorter rows are padded with empty cells. */
    static String text(String[] rows, int width, int height) {
        StringBuffer text = new StringBuffer();
        for (int y = 0; y < height; y++) {
            // The given rows fill the bottom; for height 11 and two rows, y 0 to 8 are empty, y 9
            // is rows[0] and y 10 is rows[1]. Rows longer than width are not cut.
            String row = y < height - rows.length ? "" : rows[y - (height - rows.length)];
            text.append(row);
            for (int x = row.length(); x < width; x++) {
                text.append('0');
            }
            text.append('\n');
        }
        return text.toString();
    }

    /** Replaces the running level's board, holding the game's loop meanwhile. */
    static void swap(String[] rows, int width, int height) throws Exception {
        Game.midlet.canvas.hideNotify();
        Thread.sleep(300);
        screen.loadBoard(new ByteArrayInputStream(text(rows, width, height).getBytes()));
        // Any key press ends the hold that hideNotify began, so the game's own loop runs the new
        // board.
        Game.midlet.canvas.keyPressed(0);
        Thread.sleep(100);
    }

    /** Points at a cell and presses fire, while the game's own loop runs. */
    static void tapLive(int cellX, int cellY) throws Exception {
        pointAt(cellX, cellY);
        Thread.sleep(100);
        Game.press(Game.FIRE);
    }

    /** Loads a 14x11 board (level 1's size) whose bottom rows are given. */
    static void board(String[] rows) throws Exception {
        data.level = 1;
        screen.loadBoard(new ByteArrayInputStream(text(rows, 14, 11).getBytes()));
        screen.cameraX = 0;
        screen.cameraY = 0;
        // Clears held keys before the first stepped frames of the new board.
        keys.reset(true);
        step(2);
    }

    static void step(int frames) throws Exception {
        Graphics g = image.getGraphics();
        for (int i = 0; i < frames; i++) {
            // Input is applied before each frame, so a key set by press() acts in that same frame.
            keys.applyInput(data);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            // Pre-increment, so the first stepped frame is numbered 1.
            screen.updateFrame(g, ++frame);
        }
    }

    /** Holds a key for one frame, then releases it for one frame. */
    static void press(int key) throws Exception {
        keys.keyCode = key;
        keys.fireKey = key;
        step(1);
        keys.keyCode = 0;
        keys.fireKey = 0;
        step(1);
    }

    static void pointAt(int cellX, int cellY) {
        // Cells are 24 pixels; the +12 aims at the cell's centre. Cell (2,8) with the camera at 0
        // gives (60,204); with cameraX -96, cell 10 gives x 156.
        data.pointerX = screen.cameraX + cellX * 24 + 12;
        data.pointerY = screen.cameraY + cellY * 24 + 12;
    }

    /** Points at a cell and taps fire there. */
    static void tap(int cellX, int cellY) throws Exception {
        pointAt(cellX, cellY);
        press(Game.FIRE);
    }

    static Soldier soldier(int i) {
        return GameScreen.soldiers.soldiers[i];
    }

    static int tile(int x, int y) {
        return screen.getTile(x, y);
    }

    private Level() {
    }
}
