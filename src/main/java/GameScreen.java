/*
 * Runs one level of play. It loads a board from a text resource into the shared tile array. Each
 * call of updateFrame then scrolls the camera after the cursor, draws cells, pieces, soldiers,
 * move targets, HUD and cursor in that order, and reads keys to select soldiers, pick tools or
 * open the menu. Cells are 24 pixels square and indexed x + y * width in PlayerState.tiles, with
 * getTile and setTile as the bounds-checked access. Soldier state 120 marks a soldier off the
 * board; once every soldier has it, endLevel moves on to the next level, shows the end screen, or
 * offers the exit menu.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level being played: loads the board, draws it once a frame, moves the
 * camera with the cursor, selects soldiers and ends the level.
 */
public final class GameScreen {

    /** Level file code of a soldier's starting cell. */
    private static final int SOLDIER_START = 41;
    /**
     * Pixels kept at the bottom of the screen for the HUD; both the camera limit and the bottom
     * scroll band subtract it.
     */
    private static final int HUD_HEIGHT = 40;
    /**
     * Width in pixels of the band along each screen edge where the cursor scrolls the board.
     */
    private static final int EDGE = 16;
    /**
     * Pixels the camera moves per frame while the cursor stays in an edge band.
     */
    private static final int SCROLL = 6;

    /**
     * hudImages[1] is the cancel icon that updateFrame draws while showCancelIcon is set.
     */
    static Image[] hudImages = new Image[7];
    /**
     * Static and replaced on every loadBoard, so it always belongs to the board most recently
     * loaded.
     */
    static SoldierSprites soldiers;
    /**
     * Set by select; while it is set, right soft cancels the selection instead of opening the
     * in-game menu.
     */
    static boolean showCancelIcon;

    private LittleSoldiersMidlet midlet;
    private MoveHighlighter highlighter;
    private MenuScreens menus;
    SpriteBoard backdrop;
    InputHandler input;
    /**
     * Screen position of the board's top-left pixel; clampCamera keeps each value between the
     * board's overhang, which is negative, and 0.
     */
    int cameraX;
    int cameraY;
    /**
     * Index into soldiers.soldiers, or -1 when no soldier is selected.
     */
    int selectedSoldier = -1;
    /**
     * 10 with no selection, 50 for movement targets, 70 + tool slot for a tool; in mode 40
     * updateFrame ignores the selection and tool keys.
     */
    int mode;
    /**
     * Number of soldiers the level file placed; slots at and above this index start in state 120.
     */
    int liveCount;
    int goalProgress;
    /**
     * Read by showMenu once the restart menu returns: 1 retry, 3 help, 4 settings, 5 main menu,
     * any other value continues.
     */
    int state;

    Image[] tiles;
    Image[] smallExplosions;
    Image[] chainExplosions;
    Image[] bigBooms;
    Image[] brownExplosions;
    MusicPlayer ammoSfx;
    MusicPlayer explosionSfx;
    MusicPlayer breakSfx;
    MusicPlayer gunSfx;
    MusicPlayer jumpSfx;
    MusicPlayer climbSfx;
    MusicPlayer buildSfx;

    public GameScreen(LittleSoldiersMidlet midlet) throws IOException {
        this.midlet = midlet;
        this.tiles = loadImages("/tiles/", 41);
        this.smallExplosions = loadImages("/fx/small", 8);
        this.chainExplosions = loadImages("/fx/chain", 5);
        this.bigBooms = loadImages("/fx/boom", 2);
        this.brownExplosions = loadImages("/fx/brown", 5);
        this.ammoSfx = new MusicPlayer(midlet.canvas, "/sfx/ammo.wav");
        this.explosionSfx = new MusicPlayer(midlet.canvas, "/sfx/explosion.wav");
        this.breakSfx = new MusicPlayer(midlet.canvas, "/sfx/break.wav");
        this.gunSfx = new MusicPlayer(midlet.canvas, "/sfx/gun.wav");
        this.jumpSfx = new MusicPlayer(midlet.canvas, "/sfx/jump.wav");
        this.climbSfx = new MusicPlayer(midlet.canvas, "/sfx/climb.wav");
        this.buildSfx = new MusicPlayer(midlet.canvas, "/sfx/build.wav");
        this.input = new InputHandler(midlet);
        this.menus = new MenuScreens(midlet);
        // Runs last because loadBoard uses input through input.reset, and it starts the music on
        // the canvas.
        this.loadLevel();
    }

    /**
     * Loads prefix0.png through prefix(count-1).png, so each array index equals the number in the
     * resource name.
     */
    private static Image[] loadImages(String prefix, int count) throws IOException {
        Image[] images = new Image[count];
        for (int i = 0; i < count; i++) {
            images[i] = Image.createImage(prefix + i + ".png");
        }
        return images;
    }

    final void loadLevel() throws IOException {
        this.loadBoard(this.getClass().getResourceAsStream("/levels/" + this.midlet.gameData.level + ".txt"));
    }

    /** Reads a level file: one line per row, one character ('0' + code) per cell. */
    final void loadBoard(InputStream in) throws IOException {
        PlayerState data = this.midlet.gameData;
        LevelConfig.applyLevel(this.midlet);
        data.tiles = new byte[data.width * data.height];
        // Sprites, pieces and highlighter are rebuilt on every load, so no state from the previous
        // level carries over.
        soldiers = new SoldierSprites(this.midlet, this);
        this.backdrop = new SpriteBoard(this.midlet, this);
        this.highlighter = new MoveHighlighter(this.midlet, this);
        this.liveCount = 0;
        int cell = 0;
        int code;
        // Stops at the end of the stream or once width * height cells are filled; a short file
        // leaves the remaining cells at 0.
        while (cell < data.tiles.length && (code = in.read()) != -1) {
            code -= '0';
            // Characters below '0', such as line breaks, are skipped without using a cell, so rows
            // follow from the width alone.
            if (code < 0) {
                continue;
            }
            // 'Y' is '0' + 41. The soldier gets tile (cell % width, cell / width), so cell 15 on a
            // 14-wide board gives (1, 1). The cell itself is stored as 0.
            if (code == SOLDIER_START) {
                soldiers.soldiers[this.liveCount].tileX = cell % data.width;
                soldiers.soldiers[this.liveCount].tileY = cell / data.width;
                soldiers.soldiers[this.liveCount].facing = 1;
                ++this.liveCount;
                code = 0;
            } else if (code >= 19 && code < 22) {
                ++this.backdrop.chainBlockCount;
            } else if ((code >= 24 && code < 27) || (code >= 30 && code <= 32)) {
                ++this.backdrop.wallCount;
            } else if (code == 22 || code == 23) {
                ++this.backdrop.bonusCount;
            } else if (code == 27 || code == 28) {
                ++this.backdrop.mineCount;
            } else if (code == 29) {
                ++this.backdrop.rockCount;
            } else if (code == 40) {
                ++this.backdrop.crateCount;
            }
            data.tiles[cell++] = (byte) code;
        }
        in.close();
        this.backdrop.loadPieces();
        // Slots the file left unfilled get state 120, so the end check in updateFrame treats them
        // as already off the board.
        for (int i = this.liveCount; i < soldiers.soldiers.length; i++) {
            soldiers.soldiers[i].state = 120;
        }
        this.goalProgress = 0;
        this.selectedSoldier = -1;
        this.mode = 10;
        showCancelIcon = false;
        this.input.reset();
        // Centres the cell of soldier 0. With screenWidth 240 and tileX 3, this gives 120 - 72 =
        // 48, which clampCamera then cuts to 0.
        this.cameraX = LittleSoldiersMidlet.screenWidth / 2 - soldiers.soldiers[0].tileX * 24;
        this.cameraY = LittleSoldiersMidlet.screenHeight / 2 - soldiers.soldiers[0].tileY * 24;
        this.clampCamera();
        this.playMusic();
    }

    private void playMusic() {
        int level = this.midlet.gameData.level;
        // Levels 1 to 10 pass 1, levels 11 to 20 pass 2, later levels pass 3; each call puts a new
        // player in canvas.sound.
        this.midlet.canvas.sound = new MusicPlayer(this.midlet.canvas, level <= 10 ? 1 : (level <= 20 ? 2 : 3), 0);
        this.midlet.canvas.sound.onTrigger(0);
    }

    private void clampCamera() {
        // On a 30-wide board and a 240-pixel screen, minX = 240 - 720 = -480, so cameraX stays in
        // [-480, 0]. A board narrower than the screen gives a positive minX, and the outer min
        // then pins cameraX at 0.
        int minX = LittleSoldiersMidlet.screenWidth - this.midlet.gameData.width * 24;
        int minY = LittleSoldiersMidlet.screenHeight - HUD_HEIGHT - this.midlet.gameData.height * 24;
        this.cameraX = Math.min(0, Math.max(minX, this.cameraX));
        this.cameraY = Math.min(0, Math.max(minY, this.cameraY));
    }

    /** Keeps the cursor on the screen and scrolls the board when the cursor nears an edge. */
    private void moveCamera() {
        PlayerState data = this.midlet.gameData;
        data.pointerX = Math.min(LittleSoldiersMidlet.screenWidth - 1, Math.max(0, data.pointerX));
        data.pointerY = Math.min(LittleSoldiersMidlet.screenHeight - 1, Math.max(0, data.pointerY));
        // A cursor in the left band shifts the board right by SCROLL to show more of its left
        // side; the right band does the reverse.
        if (data.pointerX < EDGE) {
            this.cameraX += SCROLL;
        } else if (data.pointerX > LittleSoldiersMidlet.screenWidth - EDGE) {
            this.cameraX -= SCROLL;
        }
        if (data.pointerY < EDGE) {
            this.cameraY += SCROLL;
        } else if (data.pointerY > LittleSoldiersMidlet.screenHeight - HUD_HEIGHT - EDGE) {
            this.cameraY -= SCROLL;
        }
        // Undoes any scroll past the board's border, so a cursor held at an edge stops there.
        this.clampCamera();
    }

    final byte getTile(int x, int y) {
        // Off-board cells read as 12, the same code as '<' ground, so callers can check neighbours
        // at the border without their own bounds tests.
        if (x < 0 || y < 0 || x >= this.midlet.gameData.width || y >= this.midlet.gameData.height) {
            return 12;
        }
        return this.midlet.gameData.tiles[x + y * this.midlet.gameData.width];
    }

    final void setTile(int x, int y, int code) {
        // Writes outside the board are dropped.
        if (x < 0 || y < 0 || x >= this.midlet.gameData.width || y >= this.midlet.gameData.height) {
            return;
        }
        this.midlet.gameData.tiles[x + y * this.midlet.gameData.width] = (byte) code;
    }

    /** Draws the board's cells; the pieces' codes (19-32, 40) are drawn by SpriteBoard.drawAll. */
    final void drawTiles(Graphics g, int n) {
        for (int y = 0; y < this.midlet.gameData.height; y++) {
            for (int x = 0; x < this.midlet.gameData.width; x++) {
                int screenX = this.cameraX + x * 24;
                int screenY = this.cameraY + y * 24;
                byte code = this.getTile(x, y);
                // Draws only cells that overlap the screen; codes 19 to 32 and 40 are skipped
                // here.
                if (screenX > -24 && screenX < LittleSoldiersMidlet.screenWidth && screenY > -24
                        && screenY < LittleSoldiersMidlet.screenHeight && (code < 19 || (code > 32 && code < 40))) {
                    g.drawImage(this.tiles[code], screenX, screenY, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    private int soldierUnderCursor() {
        PlayerState data = this.midlet.gameData;
        // Converts the screen cursor to board pixels. For example, pointer (130, 200) with camera
        // (-48, 0) gives (178, 200), which is cell (7, 8).
        int x = data.pointerX - this.cameraX;
        int y = data.pointerY - this.cameraY;
        if (x < 0 || y < 0 || x >= data.width * 24 || y >= data.height * 24) {
            return -1;
        }
        int s = soldiers.findSoldierAt(x / 24 + (y / 24) * data.width);
        // Only a soldier in state 0 counts; any other state returns -1.
        return s >= 0 && soldiers.soldiers[s].state == 0 ? s : -1;
    }

    private void select(int s) {
        this.selectedSoldier = s;
        // Mode 50 makes drawSlots show walk, climb and jump targets.
        this.mode = 50;
        showCancelIcon = true;
        this.highlighter.selectHintStep(-1);
    }

    private void drawSlots(Graphics g, int frame) {
        // Nothing is drawn unless the selected soldier is in state 0.
        if (this.selectedSoldier < 0 || soldiers.soldiers[this.selectedSoldier].state != 0) {
            return;
        }
        // Modes 70 to 73 come from 70 + tool slot in updateFrame; modes 10 and 40 draw nothing.
        switch (this.mode) {
            case 50:
                this.highlighter.drawWalkTargets(g, frame);
                this.highlighter.drawClimbTargets(g, frame);
                this.highlighter.drawJumpTargets(g, frame);
                break;
            case 70:
                this.highlighter.drawDigTargets(g, frame);
                break;
            case 71:
                this.highlighter.drawRifleTargets(g, frame);
                break;
            case 72:
                this.highlighter.drawBazookaTargets(g, frame);
                break;
            case 73:
                this.highlighter.drawBuildTargets(g, frame);
                break;
        }
    }

    /** One frame of play; returns 0 when play goes back to the main menu. */
    public final int updateFrame(Graphics g, int frame) throws IOException {
        PlayerState data = this.midlet.gameData;
        KeyState keys = this.midlet.canvas.input;
        ++MoveHighlighter.frameCounter;
        this.moveCamera();
        // The drawing order sets the layering: cells, then pieces and soldiers, with the HUD and
        // cursor drawn last on top.
        this.drawTiles(g, frame);
        this.backdrop.drawAll(g, frame);
        soldiers.drawSoldiers(g, frame);
        // Cleared before the targets are drawn, so only this frame decides which cursor image
        // shows.
        data.destinationMarker = 0;
        this.drawSlots(g, frame);
        this.highlighter.drawLevelMarker(g, soldiers.soldiers[0].tileX, soldiers.soldiers[0].tileY);
        int hovered = this.soldierUnderCursor();
        // 9 marks a selectable soldier under the cursor, unless this frame already set a value.
        if (hovered >= 0 && data.destinationMarker == 0) {
            data.destinationMarker = 9;
        }
        this.input.paint(g, frame);
        this.input.drawStatus(g);
        g.drawImage(this.input.markers[data.destinationMarker != 0 ? 1 : 0], data.pointerX, data.pointerY,
                Graphics.HCENTER | Graphics.VCENTER);
        if (showCancelIcon) {
            g.drawImage(hudImages[1], LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight - 24,
                    Graphics.RIGHT | Graphics.BOTTOM);
        }

        // Mode 40 ignores selection and tool keys, but the right soft key below still works.
        if (this.mode != 40) {
            if (keys.isFirePressed() && hovered >= 0) {
                this.select(hovered);
            } else if (keys.isLeftSoftPressed()) {
                // Starts one past the current selection and wraps, trying each slot once with the
                // current one last; from -1 it starts at 0. With three soldiers, soldier 1
                // selected and soldier 2 busy, it tries 2 and then picks 0.
                for (int i = 1; i <= soldiers.soldiers.length; i++) {
                    int s = (this.selectedSoldier + i) % soldiers.soldiers.length;
                    if (soldiers.soldiers[s].state == 0) {
                        this.select(s);
                        break;
                    }
                }
            }
            // The HUD highlight follows the key even when that tool has no count left; the mode
            // changes only with a positive count and a selected soldier.
            int tool = keys.keyToSlot();
            if (tool >= 0) {
                this.input.selectedIndex = tool;
                if (data.inventory[tool] > 0 && this.selectedSoldier >= 0) {
                    this.mode = 70 + tool;
                }
            }
        }
        if (keys.isRightSoftPressed()) {
            // With nothing selected, right soft opens the in-game menu; otherwise it cancels the
            // selection and goes back to mode 10.
            if (!showCancelIcon) {
                return this.showMenu(g);
            }
            soldiers.resetSoldiers();
            this.selectedSoldier = -1;
            this.mode = 10;
        }

        // Play continues while any soldier is in a state other than 120.
        for (int i = 0; i < soldiers.soldiers.length; i++) {
            if (soldiers.soldiers[i].state != 120) {
                return 1;
            }
        }
        return this.endLevel(g);
    }

    /** No soldier is left on the board: won if one reached the exit, else lost. */
    private int endLevel(Graphics g) throws IOException {
        // Any goalProgress above 0 counts as a win.
        if (this.goalProgress > 0) {
            this.menus.showWinScreen(g);
            this.midlet.canvas.input.keyCode = 0;
            // Level 32 is the last: winning it shows the end screen and returns 0 to go back to
            // the main menu.
            if (this.midlet.gameData.level >= 32) {
                this.menus.showEndScreen(g);
                return 0;
            }
            ++this.midlet.gameData.level;
            new LevelIntroScreen(this.midlet, this.midlet.canvas).showLevelIntro(g);
        } else if (this.menus.showExitMenu(g) == 1) {
            return 0;
        }
        this.loadLevel();
        return 1;
    }

    /** The in-game menu: 1 retry, 2 continue, 3 help, 4 settings, 5 main menu. */
    private int showMenu(Graphics g) throws IOException {
        // showRestartMenu leaves its choice in state, which the checks below read.
        this.menus.showRestartMenu(g);
        if (this.state == 1) {
            this.loadLevel();
            return 1;
        }
        if (this.state == 5) {
            return 0;
        }
        // inLevel is 0 while help or settings are shown and is set back to 1 before returning.
        this.midlet.inLevel = 0;
        if (this.state == 3) {
            this.midlet.canvas.showHelp(g);
        } else if (this.state == 4) {
            // the menu's images were released when the level started
            this.midlet.canvas.radioImages = new Image[] {Image.createImage("/main/radio_on.png"),
                    Image.createImage("/main/radio_off.png")};
            this.midlet.canvas.showOptions(g);
        }
        this.midlet.inLevel = 1;
        // Continue, help and settings all restart the level's music with a new player.
        this.playMusic();
        return 1;
    }
}
