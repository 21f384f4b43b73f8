/*
 * Turns the board around the selected soldier into tappable slots for its actions, and applies the
 * chosen action when fire is pressed over one. Each target method scans midlet.gameData.tiles
 * (row-major, index x + y * width, 24 pixel cells offset by the session camera) together with
 * crates, wall pieces and other soldiers, and draws an icon and tests the pointer for each
 * qualifying cell. Most slots go through drawTileButton, which blinks the hovered icon, records a
 * destination marker and, on fire, writes facing, action state and target into the selected
 * soldier and sets the screen mode; the climb and jump methods repeat that logic inline. Tutorial
 * hints for levels 1 and 2 live in static state that selectHintStep advances as slots are drawn
 * and drawLevelMarker reads. The tile animators share static frame offsets driven by frameCounter.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galleNo.TransformGraphics;
import galleNo.TransformGraphicsFactory;

/**
 * Draws the slots that the currently selected soldier can act on and handles
 * taps on them.
 * @see GameScreen
 */
public final class MoveHighlighter {

    /**
     * Source of the shared game state read and written here: gameData supplies level, tiles,
     * width, height, pointer position and destinationMarker, and canvas.input reports fire
     * presses.
     */
    LittleSoldiersMidlet midlet;
    /**
     * Screen whose camera offsets, selectedSoldier index, mode, backdrop pieces and input icons
     * every target method reads; each confirmation made in this class sets its mode to 40.
     */
    GameScreen session;

    /**
     * Index of the current tutorial hint step in levelSlots.
     */
    int selectedIndex = 0;

    /**
     * Cleared once a slot with action 4 has been tapped.
     */
    static boolean canMove = true;

    /**
     * This field is used to show on-screen hints.
     */
    static boolean showHints = true;

    /**
     * Tutorial hint steps for the first two levels, indexed by level - 1.
     * [][0] is the marker type, [][1] is the column, [][2] is a row offset.
     */
    static int[][][] levelSlots = new int[][][]{
        {
            //level 1
            {0, 0, 0},{1, 2, 0},{2, 3, -1},{3, 4, -1}
        }, 
        {
            //level 2
            {1, 1, 0}, {1, 4, 0}
        },
    };

    /**
     * Collects exceptions raised while drawing clipped images.
     */
    static String errorLog = "=";

    /**
     * Source x offset of the current pulse tile frame.
     */
    static int pulseFrameX = 0;
    /**
     * Shared animation counter read by drawAnimatedTile and drawPulseTile; both take new frame
     * offsets only when it is even, so an odd value repeats the previous frame.
     */
    static int frameCounter = 0;
    /**
     * Source x offset of the current animated tile frame.
     */
    static int arrowFrameX = 0;
    /**
     * Cleared by selectHintStep(-1); while set, the first hint step is shown.
     */
    static boolean hasDPad = true;

    /**
     * Stores the two references only; the board and the selected soldier are looked up through
     * them afresh on every draw call.
     */
    public MoveHighlighter(LittleSoldiersMidlet parent, GameScreen session) {
        midlet = parent;
        this.session = session;
    }

    /**
     * Draws a w by h region of a sprite sheet at the given position. After the
     * image is drawn, the clip is reset to the full screen.
     */
    static final void drawClipped(Graphics graphics, int dstX, int dstY, Image im,
            int srcX, int srcY, int w, int h)
            throws Exception {
        try {
            // The clip confines output to the w by h box at the destination, so only one cell of
            // the sheet appears.
            graphics.setClip(dstX, dstY, w, h);
            // Shifting the whole sheet by the source offset puts (srcX, srcY) at the destination;
            // srcX 28 and dstX 100 draw the sheet from x 72, showing sheet columns 28 to 41 at
            // screen x 100 to 113. MIDP treats anchor 0 as top-left.
            graphics.drawImage(im, dstX - srcX, dstY - srcY, 0);
            // Restoring a 240 by 320 clip from the origin keeps later drawing from being confined
            // to the small box; if drawImage throws, this step is skipped and the small clip stays
            // set.
            graphics.setClip(0, 0, 240, 320);
        } catch (Exception e) {
            // Each failure appends the exception's text to the log, which keeps growing after its
            // initial "=" prefix; the exception is not passed on.
            errorLog = new StringBuffer().append(errorLog).append(e).toString();
        }
    }

    /**
     * Draws a 14x14 animating tile from the hudImages array.
     */
    static final void drawAnimatedTile(Graphics g, int i, int xPos, int yPos) {
        try {
            // Offsets change only on even counter values, so each frame is held across the
            // following odd count.
            if (frameCounter % 2 == 0) {
                // Three frames 14 pixels apart: counts 0, 2, 4 and 6 give offsets 0, 28, 14 and 0,
                // so the frames cycle in that order.
                arrowFrameX = (frameCounter % 3) * 14;
            }
            // hudImages[i] is read as a horizontal strip of 14 by 14 frames; exceptions from a
            // missing image or a bad index are swallowed.
            drawClipped(g, xPos, yPos, GameScreen.hudImages[i], arrowFrameX, 0, 14, 14);
        } catch (Exception e){}
    }

    /*
     * Draws a 14x14 pulsing tile from the third hud image, with two frames
     * per variant.
     */
    static final void drawPulseTile(Graphics g, int xPos, int yPos, int variant) {
        try {
            if (frameCounter % 2 == 0) {
                // Each variant owns two adjacent frames: variant 1 gives 28 at count 0, 42 at
                // count 2 and 28 again at count 4, while variant 0 alternates 0 and 14.
                pulseFrameX = ((frameCounter / 2) % 2 + (variant * 2)) * 14;
            }
            // Only hudImages[2] is used here, whatever the variant.
            drawClipped(g, xPos, yPos, GameScreen.hudImages[2], pulseFrameX, 0, 14, 14);
        } catch (Exception e){}
    }

    /**
     * Draws the marker of the current tutorial hint step. Only shown for levels
     * numbered 2 or less.
     * @see #drawAnimatedTile(Graphics g, int i, int xPos, int yPos)
     */
    final void drawLevelMarker(Graphics g, int soldierColumn, int soldierRow) {
        try {
            // Hints exist only for the two rows of levelSlots, so later levels return before any
            // lookup; any exception in the lookups below ends in the catch and draws nothing.
            if (midlet.gameData.level > 2) {
                return;
            }
            int tempDisplayRow;
            int tempDirection;
            // Step 0 is drawn only while hasDPad is set; once selectHintStep(-1) has cleared it,
            // index 0 draws nothing, though any later index still draws.
            if (selectedIndex < 1 && !hasDPad) {
                return;
            }
            // tempDisplayRow receives the step's column, entry [1], and tempDirection its marker
            // type, entry [0].
            tempDisplayRow = levelSlots[midlet.gameData.level - 1][selectedIndex][1];
            tempDirection = levelSlots[midlet.gameData.level - 1][selectedIndex][0];
            // A step whose type is not 0 disappears once soldiers[0] stands at or past its column;
            // with level 1 step {1, 2, 0}, soldier 0 at column 1 shows it and at column 2 hides
            // it. This reads soldier 0, not the selected soldier.
            if (tempDisplayRow <= GameScreen.soldiers.soldiers[0].tileX && tempDirection != 0) {
                return;
            }
            // Column and row become screen pixels through 24 pixel cells offset by the camera; the
            // row is the step's offset plus the soldierRow argument.
            int drawX = session.cameraX + (tempDisplayRow * 24);
            // Example: level 1 step {2, 3, -1} with soldierRow 5 and the camera at (0, 0) gives
            // drawX 72 and drawY 96.
            int drawY = session.cameraY + ((levelSlots[midlet.gameData.level - 1][selectedIndex][2] + soldierRow) * 24);
            // Every type uses hudImages[0] nudged 4 pixels right; type 0 sits 20 pixels above the
            // row, types 1 to 3 sit 15 above, and any other type draws nothing.
            switch (tempDirection) {
                case 0:
                    drawAnimatedTile(g, 0, (drawX + 4), (drawY - 20));
                    break;
                case 1:
                    drawAnimatedTile(g, 0, (drawX + 4), (drawY - 15));
                    break;
                case 2:
                case 3:
                    drawAnimatedTile(g, 0, (drawX + 4), (drawY - 15));
            }
        } catch (Exception e){}
    }

    /**
     * Moves to the hint step whose column matches the given one, if that
     * column lies to the right of the first soldier. -1 ends the first step.
     */
    final void selectHintStep(int column) {
        // Outside levels 1 and 2 the step index is left untouched.
        if (midlet.gameData.level > 2) {
            return;
        }
        // -1 is a separate signal: it clears hasDPad and moves straight to step 1 without looking
        // at columns.
        if (column == -1) {
            hasDPad = false;
            selectedIndex = 1;
            return;
        }
        // Only the first step with a matching column is considered; if that column is not right of
        // soldiers[0], the loop breaks and later steps with the same column are not tried.
        for (int j = 0; j < levelSlots[midlet.gameData.level - 1].length; j++) {
            if (column != levelSlots[midlet.gameData.level - 1][j][1]) {
                continue;
            }
            // Example for level 2, with steps at columns 1 and 4 and soldier 0 at column 2: column
            // 4 selects index 1, while column 1 matches but breaks with no change.
            if (column > GameScreen.soldiers.soldiers[0].tileX) {
                selectedIndex = j;
                return;
            }
            break;
        }
    }

    /**
     * Draws one selectable slot and handles a tap on it. The slot blinks while
     * the pointer is over it; a tap starts the given action on the selected
     * soldier.
     * @param g - the graphics context
     * @param startX - the board column of the slot.
     * @param startY - the row offset from the selected soldier.
     * @param direction - the facing set on tap; 0 draws the icon mirrored.
     * @param currentMode - the GameScreen mode after the button is tapped.
     * @param toButton - the soldier action set on tap.
     * @param fromButton - the destination marker shown while the pointer is
     * over the slot.
     * @param iconId - the index of the slot icon.
     * @param animId - the animation counter used for blinking.
     */
    final void drawTileButton(Graphics g, int startX, int startY, byte direction,
            int currentMode, byte toButton, byte fromButton, int iconId,
            int animId) {
        // A new TransformGraphics wrapper is made on each call; it draws the slot icon with the
        // transform chosen from direction.
        TransformGraphics gfx = TransformGraphicsFactory.create(g);
        // Pointer hit test on the slot's cell with strict bounds, so a pointer exactly on a cell
        // edge hits neither neighbour. The row is the selected soldier's tileY plus startY; for
        // camera (0, 0), startX 3, tileY 4 and startY 1 the box is x 72 to 96 and y 120 to 144,
        // exclusive.
        if (midlet.gameData.pointerX > session.cameraX + startX * 24 &&
                midlet.gameData.pointerX < session.cameraX + startX * 24 + 24 &&
                midlet.gameData.pointerY > session.cameraY +
                ((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + startY) * 24) &&
                midlet.gameData.pointerY < session.cameraY +
                (((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + startY) * 24) +
                24)) {
            // Blinking: the icon is drawn while animId % 10 is 0 to 4 and skipped for 5 to 9.
            // Anchor 20 is Graphics.TOP | Graphics.LEFT; direction 0 passes 8192 as the transform
            // and any other value passes 0.
            if ((animId % 10) < 5) {
                gfx.drawImage(session.input.itemIcons[iconId],
                        (startX * 24) + session.cameraX,
                        (((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + startY) * 24) + session.cameraY),
                        20, 0 == direction ? 8192 : 0);
            }
            // Fire is acted on only while the pointer is on this slot, so one pointer position
            // serves both hover and tap.
            if (midlet.canvas.input.isFirePressed()) {
                // timer, offsetX and frame are zeroed before the new state is written, so no
                // progress from the previous action carries into the new one.
                GameScreen.soldiers.soldiers[session.selectedSoldier].timer = 0;
                GameScreen.soldiers.soldiers[session.selectedSoldier].offsetX = 0;
                GameScreen.soldiers.soldiers[session.selectedSoldier].frame = 0;
                // direction becomes the soldier's facing, the same value that chose the icon's
                // transform.
                GameScreen.soldiers.soldiers[session.selectedSoldier].facing = direction;
                session.mode = currentMode;
                GameScreen.soldiers.soldiers[session.selectedSoldier].state = toButton;
                GameScreen.soldiers.soldiers[session.selectedSoldier].targetX = startX;
                // targetY is stored as an absolute row, the soldier's row plus startY, while
                // targetX is already an absolute column.
                GameScreen.soldiers.soldiers[session.selectedSoldier].targetY = GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + startY;
                // Actions 12 to 19, the line-of-fire slots of drawRifleTargets, and action 4, the
                // neighbour slots of drawDigTargets, hide the cancel icon and mark the target cell
                // on the backdrop; actions 9 to 11 from drawBazookaTargets do not reach markHit.
                if ((toButton >= 12 && toButton <= 19) || (toButton == 4)) {
                    GameScreen.showCancelIcon = false;
                    // Only action 4 clears canMove; the line-of-fire actions leave it as it is.
                    if (toButton == 4){
                        canMove = false;
                    }
                    // markHit receives the absolute target cell: column startX and row tileY +
                    // startY.
                    session.backdrop.markHit(startX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + startY);
                } else if (toButton == 6 || toButton == 7) {
                    //the soldier is placed on the target tile right away
                    GameScreen.soldiers.soldiers[session.selectedSoldier].tileX = GameScreen.soldiers.soldiers[session.selectedSoldier].targetX;
                    // Only actions 6 and 7 change tileX and tileY here; drawWalkTargets passes
                    // startY 0 for them, so the row stays the same and only the column moves.
                    GameScreen.soldiers.soldiers[session.selectedSoldier].tileY = GameScreen.soldiers.soldiers[session.selectedSoldier].targetY;
                }
                // Actions 7 to 20 also hide the cancel icon. This covers 9 to 11 and 20 but not 1
                // or 6, and for 12 to 19 it repeats the earlier clear.
                if (toButton > 6 && toButton <= 20) {
                    GameScreen.showCancelIcon = false;
                }
            }
            //destination marker
            midlet.gameData.destinationMarker = fromButton;
        } else {
            // Away from the pointer the icon is drawn on every call without blinking, and no
            // destination marker is written.
            gfx.drawImage(session.input.itemIcons[iconId],
                    (startX * 24) + session.cameraX,
                    (((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + startY) * 24) + session.cameraY),
                    20, 0 == direction ? 8192 : 0);
        }
        // Every slot drawn, hovered or not, reports its column to the hint stepper, so tutorial
        // hints advance as targets appear rather than when they are tapped.
        this.selectHintStep(startX);
    }

    /**
     * Draws the occupied slots directly beside, below and above the currently
     * selected soldier.
     */
    final void drawDigTargets(Graphics g, int animId) {
        int adjY;
        int adjX = GameScreen.soldiers.soldiers[session.selectedSoldier].tileX - 1;
        // checkTile is the row-major index of the left neighbour; it is computed before the bounds
        // test but read only once adjX is known to be on the board.
        int checkTile = (adjX) + (GameScreen.soldiers.soldiers[session.selectedSoldier].tileY) * midlet.gameData.width;
        if (adjX >= 0) {
            // A neighbour qualifies when its tile value is 12 or more or a crate sits there; each
            // qualifying slot gets action 4, mode 40, marker 5 and icon 6.
            if ((midlet.gameData.tiles[checkTile] >= 12) ||
                    (session.backdrop.findPiece(session.backdrop.crates, adjX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY, session.backdrop.crateCount) != -1)){
                // The left slot uses facing 0, the value that selects the 8192 transform in
                // drawTileButton.
                this.drawTileButton(g, adjX, 0,
                        (byte) 0, 40,
                        (byte)4, (byte)5, 6, animId);
            }
        }
        // Right neighbour: same row, index one column on.
        adjX = GameScreen.soldiers.soldiers[session.selectedSoldier].tileX + 1;
        checkTile = (adjX) + (GameScreen.soldiers.soldiers[session.selectedSoldier].tileY
                * midlet.gameData.width);
        if (adjX < midlet.gameData.width) {
            if ((midlet.gameData.tiles[checkTile] >= 12) ||
                    (session.backdrop.findPiece(session.backdrop.crates, adjX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY, session.backdrop.crateCount) != -1)){
            // Facing 1 draws this icon with transform 0.
            this.drawTileButton(g, adjX,0, (byte) 1, 40,
                    (byte)4, (byte)5, 6, animId);
            // On levels 1 and 2 with showHints set, a hint arrow from hudImages[0] is drawn 10
            // pixels into the right slot and 20 pixels above its row, for this right-hand
            // neighbour only.
            if (showHints && midlet.gameData.level < 3) {
                drawAnimatedTile(g, 0, session.cameraX + (adjX * 24) + 10,
                        session.cameraY + ((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY * 24) - 20));
            }
            }
        }
        adjX = GameScreen.soldiers.soldiers[session.selectedSoldier].tileX;
        adjY = GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + 1;
        // Below: the index moves down one full row, width cells.
        checkTile = (adjX) + (adjY * midlet.gameData.width);
        // The bottom row has nothing below it, so the bound is tested on tileY rather than on the
        // index.
        if (GameScreen.soldiers.soldiers[session.selectedSoldier].tileY < midlet.gameData.height - 1) {
            if ((midlet.gameData.tiles[checkTile] >= 12) ||
                    (session.backdrop.findPiece(session.backdrop.crates, adjX, adjY, session.backdrop.crateCount) != -1)){
            // startY 1 puts the slot on the row below; both vertical slots use facing 0.
            this.drawTileButton(g, GameScreen.soldiers.soldiers[session.selectedSoldier].tileX,
                    1, (byte) 0, 40,
                    (byte)4, (byte)5, 6, animId);
            }
        }
        adjX = GameScreen.soldiers.soldiers[session.selectedSoldier].tileX;
        checkTile = (GameScreen.soldiers.soldiers[session.selectedSoldier].tileX) + ((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY - 1) * midlet.gameData.width);
        // Above: one row back, skipped on row 0 where the index would be negative.
        if (GameScreen.soldiers.soldiers[session.selectedSoldier].tileY > 0) {
            if ((midlet.gameData.tiles[checkTile] >= 12) ||
                    (session.backdrop.findPiece(session.backdrop.crates, adjX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY - 1, session.backdrop.crateCount) != -1)){
            this.drawTileButton(g, adjX, -1, (byte) 0, 40,
                    (byte)4, (byte)5, 6, animId);
            }
        }
    }

    /**
     * Draws the first occupied slot along each straight and diagonal line
     * from the currently selected soldier.
     */
    final void drawRifleTargets(Graphics g, int animId) {
        // Each of the eight scans below steps outward from the soldier and stops at the first cell
        // with a tile of 12 or more or a crate, offering only that one; a line with no such cell
        // offers nothing. Every slot uses mode 40, marker 6 and icon 1.
        int startX = GameScreen.soldiers.soldiers[session.selectedSoldier].tileX - 1;
        int checkIdx = startX + (GameScreen.soldiers.soldiers[session.selectedSoldier].tileY * this.midlet.gameData.width);
        // Leftward scan: checkIdx and startX fall together, so the index stays on the soldier's
        // row; the slot takes action 18 and facing 0.
        while (startX >= 0) {
            if ((midlet.gameData.tiles[checkIdx] >= 12) ||
                    (session.backdrop.findPiece(session.backdrop.crates, startX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY, session.backdrop.crateCount) != -1)) {
                this.drawTileButton(g, startX, 0, (byte) 0, 40,
                    (byte)18, (byte)6, 1, animId);
                break;
            }
            checkIdx--;
            startX--;
        }
        // Rightward scan, action 14 with facing 1.
        startX = GameScreen.soldiers.soldiers[session.selectedSoldier].tileX + 1;
        checkIdx = startX + (GameScreen.soldiers.soldiers[session.selectedSoldier].tileY * this.midlet.gameData.width);
        while (startX < midlet.gameData.width) {
            if ((midlet.gameData.tiles[checkIdx] >= 12) ||
                    (session.backdrop.findPiece(session.backdrop.crates, startX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY, session.backdrop.crateCount) != -1)) {
            this.drawTileButton(g, startX, 0, (byte) 1, 40,
                    (byte) 14, (byte) 6, 1, animId);
            break;
            }
            checkIdx++;
            startX++;
        }

        startX = -1;
        // Upward scan: i counts negative row offsets from -1 until the row would leave the top,
        // reading tiles through session.getTile by coordinates. Action 12 keeps the soldier's
        // current facing, as do the downward and diagonal scans.
        for (int i = startX; GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + i >= 0; i--) {
            if ((session.getTile(GameScreen.soldiers.soldiers[session.selectedSoldier].tileX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + i) >= 12) ||
                    (session.backdrop.findPiece(session.backdrop.crates, GameScreen.soldiers.soldiers[session.selectedSoldier].tileX,
                    GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + i, session.backdrop.crateCount) != -1)) {
                this.drawTileButton(g, GameScreen.soldiers.soldiers[session.selectedSoldier].tileX, i, GameScreen.soldiers.soldiers[session.selectedSoldier].facing, 40,
                        (byte)12, (byte)6, 1, animId);
                break;
            }
        }

        int startY = 1;
        // Downward scan on flat indexes: startX is reused to hold the index one row below the
        // soldier, and startY counts the matching row offset from 1.
        startX = (GameScreen.soldiers.soldiers[session.selectedSoldier].tileX) + (((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY) * this.midlet.gameData.width)) + this.midlet.gameData.width;
        // The loop ends once the index passes the last cell, width * height - 1.
        while (startX < midlet.gameData.width * midlet.gameData.height) {
            // Crate coordinates are rebuilt from the index as column index % width and row index /
            // width, and the branch for indexes below width gives the same values; width 10 and
            // index 37 give column 7, row 3.
            if ((midlet.gameData.tiles[startX] >= 12) || (session.backdrop.findPiece(session.backdrop.crates,
                    startX >= midlet.gameData.width ? (startX % midlet.gameData.width) : startX,
                    startX >= midlet.gameData.width ? startX / midlet.gameData.width : 0,
                    session.backdrop.crateCount) != -1)) {
                            // Action 16, with startY as the row offset reached.
                            this.drawTileButton(g, GameScreen.soldiers.soldiers[session.selectedSoldier].tileX, startY, GameScreen.soldiers.soldiers[session.selectedSoldier].facing, 40,
                    (byte)16, (byte)6, 1, animId);
                break;
            }
            // Move one row down: the index grows by width and the offset by one.
            startX += midlet.gameData.width;
            startY++;
        }

        // Up-left diagonal: the same negative offset is added to column and row and doubles as
        // startY, so a soldier at (5, 4) tests (4, 3), (3, 2), (2, 1) and (1, 0); action 19.
        int diagonalOffset = -1;
        while ((GameScreen.soldiers.soldiers[session.selectedSoldier].tileX + diagonalOffset >= 0) && (GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + diagonalOffset >= 0)) {
            if ((session.getTile(GameScreen.soldiers.soldiers[session.selectedSoldier].tileX + diagonalOffset,
                    GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + diagonalOffset) >= 12) || (session.backdrop.findPiece(session.backdrop.crates, GameScreen.soldiers.soldiers[session.selectedSoldier].tileX + diagonalOffset, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + diagonalOffset, session.backdrop.crateCount) != -1)) {
                this.drawTileButton(g, GameScreen.soldiers.soldiers[session.selectedSoldier].tileX + diagonalOffset,
                        diagonalOffset, GameScreen.soldiers.soldiers[session.selectedSoldier].facing, 40,
                        (byte)19, (byte)6, 1, animId);
                break;
            }
            diagonalOffset--;
        }

        // Up-right diagonal: column plus d, row minus d, with -d passed as the row offset; action
        // 13.
        diagonalOffset = 1;
        while (GameScreen.soldiers.soldiers[session.selectedSoldier].tileX + diagonalOffset < midlet.gameData.width && GameScreen.soldiers.soldiers[session.selectedSoldier].tileY - diagonalOffset >= 0) {
            if ((session.getTile(GameScreen.soldiers.soldiers[session.selectedSoldier].tileX + diagonalOffset, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY - diagonalOffset) >= 12) || (session.backdrop.findPiece(session.backdrop.crates, GameScreen.soldiers.soldiers[session.selectedSoldier].tileX + diagonalOffset, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY - diagonalOffset, session.backdrop.crateCount) != -1)) {
                this.drawTileButton(g, GameScreen.soldiers.soldiers[session.selectedSoldier].tileX + diagonalOffset,
                        -diagonalOffset, GameScreen.soldiers.soldiers[session.selectedSoldier].facing, 40,
                        (byte)13, (byte)6, 1, animId);
                break;
            }
            diagonalOffset++;
        }

        // Down-left diagonal: column minus d, row plus d, bounded by column 0 and the board
        // height; action 17.
        diagonalOffset = 1;
        while (GameScreen.soldiers.soldiers[session.selectedSoldier].tileX - diagonalOffset >= 0 && GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + diagonalOffset < midlet.gameData.height) {
            if ((session.getTile(GameScreen.soldiers.soldiers[session.selectedSoldier].tileX - diagonalOffset, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + diagonalOffset) >= 12) || (session.backdrop.findPiece(session.backdrop.crates, GameScreen.soldiers.soldiers[session.selectedSoldier].tileX - diagonalOffset, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + diagonalOffset, session.backdrop.crateCount) != -1)) {
                this.drawTileButton(g, GameScreen.soldiers.soldiers[session.selectedSoldier].tileX - diagonalOffset,
                        diagonalOffset, GameScreen.soldiers.soldiers[session.selectedSoldier].facing, 40,
                        (byte)17, (byte)6, 1, animId);
                break;
            }
            diagonalOffset++;
        }

        // Down-right diagonal, action 15. The return here ends the method, which has the same
        // effect as a break because this is the last scan.
        diagonalOffset = 1;
        while (GameScreen.soldiers.soldiers[session.selectedSoldier].tileX + diagonalOffset < midlet.gameData.width && GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + diagonalOffset < midlet.gameData.height) {
            if ((session.getTile(GameScreen.soldiers.soldiers[session.selectedSoldier].tileX + diagonalOffset, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + diagonalOffset) >= 12) || (session.backdrop.findPiece(session.backdrop.crates, GameScreen.soldiers.soldiers[session.selectedSoldier].tileX + diagonalOffset, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + diagonalOffset, session.backdrop.crateCount) != -1)) {
                this.drawTileButton(g, GameScreen.soldiers.soldiers[session.selectedSoldier].tileX + diagonalOffset,
                        diagonalOffset, GameScreen.soldiers.soldiers[session.selectedSoldier].facing, 40,
                        (byte) 15, (byte) 6, 1, animId);
                return;
            }
            diagonalOffset++;
        }
    }

    /**
     * Draws the first occupied slot to the left, to the right and above the
     * currently selected soldier.
     */
    final void drawBazookaTargets(Graphics g, int animId) {
        // Three straight scans only, left, right and up, each offering the first cell with a tile
        // of 12 or more or a crate; slots use mode 40, marker 7 and icon 7, with actions 10, 11
        // and 9. No downward or diagonal scan is made.
        try {
            // Left: index and column decrease together along the soldier's row, facing 0.
            int startX = GameScreen.soldiers.soldiers[session.selectedSoldier].tileX - 1;
            int checkIdx = startX + (GameScreen.soldiers.soldiers[session.selectedSoldier].tileY * this.midlet.gameData.width);
            while (startX >= 0) {
                if ((midlet.gameData.tiles[checkIdx] >= 12) ||
                (session.backdrop.findPiece(session.backdrop.crates, startX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY, session.backdrop.crateCount) != -1)) {
                    this.drawTileButton(g, startX,
                            0, (byte) 0, 40, (byte) 10,
                            (byte) 7, 7, animId);
                    break;
                }
                checkIdx--;
                startX--;
            }

            // Right: same row, facing 1.
            startX = GameScreen.soldiers.soldiers[session.selectedSoldier].tileX + 1;
            checkIdx = startX + (GameScreen.soldiers.soldiers[session.selectedSoldier].tileY * this.midlet.gameData.width);

            while (startX < midlet.gameData.width) {
                if ((midlet.gameData.tiles[checkIdx] >= 12) ||
                        (session.backdrop.findPiece(session.backdrop.crates, startX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY, session.backdrop.crateCount) != -1)) {
                    this.drawTileButton(g, startX, 0, (byte) 1, 40, (byte)11, (byte)7, 7, animId);
                    break;
                }
                checkIdx++;
                startX++;
            }

            startX = -1;
            // Up: i runs over negative row offsets until the row would fall above row 0; the slot
            // keeps the soldier's current facing.
            for (int i = startX; GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + i >= 0; i--) {
                if ((session.getTile(GameScreen.soldiers.soldiers[session.selectedSoldier].tileX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + i) >= 12) ||
                        (session.backdrop.findPiece(session.backdrop.crates, GameScreen.soldiers.soldiers[session.selectedSoldier].tileX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + i, session.backdrop.crateCount) != -1)) {
                    this.drawTileButton(g, GameScreen.soldiers.soldiers[session.selectedSoldier].tileX, i, GameScreen.soldiers.soldiers[session.selectedSoldier].facing, 40, (byte)9, (byte)7, 7, animId);
                    break;
                }
            }
        } catch (IndexOutOfBoundsException aioobe) {
            // An index error in any scan is printed, and the scans after it in this call are
            // skipped.
            aioobe.printStackTrace();
        }
    }

    /**
     * Draws the free slots directly left and right of the currently selected
     * soldier, one row lower when the slot below is free as well.
     */
    final void drawBuildTargets(Graphics g, int animId) {
        int adjX;
        // The assignment inside the expression sets adjX to the left column and checkIdx to its
        // row-major index in one step.
        int checkIdx = (adjX = GameScreen.soldiers.soldiers[session.selectedSoldier].tileX - 1) + (GameScreen.soldiers.soldiers[session.selectedSoldier].tileY * midlet.gameData.width);
        if (adjX >= 0) {
            // The left cell must have a tile below 12, no crate and no soldier; otherwise no left
            // slot is drawn at all.
            if (midlet.gameData.tiles[checkIdx] < 12) {
                if (session.backdrop.findPiece(session.backdrop.crates, adjX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY, session.backdrop.crateCount) == -1) {
                    // findSoldierAt takes a flat index, not coordinates.
                    if (GameScreen.soldiers.findSoldierAt(checkIdx) == -1) {
                        // If a row exists below and the cell there is also free by the same three
                        // tests, the slot moves down one row (startY 1); any failed test there
                        // keeps it on the soldier's row. A soldier at (3, 2) with (2, 2) and (2,
                        // 3) both free gets a slot at (2, 3).
                        if ((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + 1) < midlet.gameData.height) {
                            if (midlet.gameData.tiles[checkIdx + midlet.gameData.width] < 12) {
                                if (session.backdrop.findPiece(session.backdrop.crates, adjX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + 1, session.backdrop.crateCount) == -1) {
                                    if (GameScreen.soldiers.findSoldierAt(checkIdx + midlet.gameData.width) == -1) {
                                        // Every build slot uses action 20, marker 8 and icon 0;
                                        // facing is 0 on this side.
                                        this.drawTileButton(g, adjX, 1, (byte) 0, 40,
                                                (byte)20, (byte)8, 0, animId);
                                    } else {
                                        this.drawTileButton(g, adjX, 0, (byte) 0, 40,
                                                (byte)20, (byte)8, 0, animId);
                                    }
                                } else {
                                    this.drawTileButton(g, adjX, 0, (byte) 0,
                                            40, (byte)20, (byte)8, 0, animId);
                                }
                            } else {
                                this.drawTileButton(g, adjX, 0, (byte) 0,
                                        40, (byte)20, (byte)8, 0, animId);
                            }

                        } else {
                            this.drawTileButton(g, adjX, 0, (byte) 0,
                                    40, (byte)20, (byte)8, 0, animId);
                        }
                    }
                }
            }
        }
        // The right side repeats the same tests one column to the right, with facing 1.
        adjX = GameScreen.soldiers.soldiers[session.selectedSoldier].tileX + 1;
        checkIdx = adjX + (GameScreen.soldiers.soldiers[session.selectedSoldier].tileY * midlet.gameData.width);
        if (adjX < midlet.gameData.width) {
            if (midlet.gameData.tiles[checkIdx] < 12) {
                if (session.backdrop.findPiece(session.backdrop.crates, adjX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY, session.backdrop.crateCount) == -1) {
                    if (GameScreen.soldiers.findSoldierAt(checkIdx) == -1) {
                        if ((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + 1) < midlet.gameData.height) {
                            if (midlet.gameData.tiles[checkIdx + midlet.gameData.width] < 12) {
                                if (session.backdrop.findPiece(session.backdrop.crates, adjX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + 1, session.backdrop.crateCount) == -1) {
                                    if (GameScreen.soldiers.findSoldierAt(checkIdx + midlet.gameData.width) == -1) {
                                        this.drawTileButton(g, adjX, 1, (byte) 1, 40,
                                                (byte)20, (byte)8, 0, animId);
                                    } else {
                                        this.drawTileButton(g, adjX, 0, (byte) 1, 40,
                                                (byte)20, (byte)8, 0, animId);
                                    }
                                } else {
                                    this.drawTileButton(g, adjX, 0, (byte) 1,
                                            40, (byte)20, (byte)8, 0, animId);
                                }
                            } else {
                                this.drawTileButton(g, adjX, 0, (byte) 1,
                                        40, (byte)20, (byte)8, 0, animId);
                            }
                        } else {
                            this.drawTileButton(g, adjX, 0, (byte) 1,
                                    40, (byte)20, (byte)8, 0, animId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the free slots in a straight line left and right of the currently
     * selected soldier, up to the first one without floor below, and a push
     * slot for a pushable object right beside the soldier.
     */
    final void drawWalkTargets(Graphics g, int animId) {
        // Leftward walk: each step recomputes checkIdx from startX, so the index stays on the
        // soldier's row.
        int startX = GameScreen.soldiers.soldiers[session.selectedSoldier].tileX - 1;
        int checkIdx;
        while (startX >= 0) {
            checkIdx = startX + (GameScreen.soldiers.soldiers[session.selectedSoldier].tileY * this.midlet.gameData.width);
            // A cell is walkable when its tile is below 12 or from 33 to 38 (&& binds tighter than
            // ||), no soldier stands there and findCrate finds nothing; each walkable cell gets
            // action 1, marker 1, icon 2 and facing 0.
            if ((startX >= 0) &&
                (((midlet.gameData.tiles[checkIdx] < 12)) ||
                    ((midlet.gameData.tiles[checkIdx] >= 33)) &&
                    (midlet.gameData.tiles[checkIdx] <= 38)) &&
                    (GameScreen.soldiers.findSoldierAt(checkIdx) == -1) &&
                    (session.backdrop.findCrate(startX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY) == -1)){
                            this.drawTileButton(g, startX, 0, (byte) 0, 40,
                            (byte) 1, (byte)1, 2, animId);
                // On the bottom row the support check is skipped and the run continues.
                if (GameScreen.soldiers.soldiers[session.selectedSoldier].tileY < (midlet.gameData.height - 1)) {
                    checkIdx = startX + ((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + 1) * this.midlet.gameData.width);
                    // The run ends after the first offered cell whose lower neighbour is open (a
                    // tile below 12 with no crate or soldier) or holds tile 39, and that cell is
                    // still offered. A soldier at (5, 3) with open ground under (3, 4) but not
                    // under (4, 4) is offered (4, 3) and (3, 3), and the run stops there.
                    if ((
                        (midlet.gameData.tiles[checkIdx] < 12) &&
                            (session.backdrop.findCrate(startX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + 1 ) == -1) &&
                            (GameScreen.soldiers.findSoldierAt(checkIdx) == -1)) ||
                            (midlet.gameData.tiles[checkIdx] == 39)) {
                        break;
                    }
                }
                                // Reached only while the run continues: step one more column left.
                                startX--;
            } else {
                // At the first blocked cell a push slot is possible only if that cell is right
                // beside the soldier and holds a wall piece, and the cell beyond it is on the
                // board, holds no soldier and has a tile below 12. Any other blocked cell ends the
                // scan.
                if ((startX - 1 >= 0) &&
                    (startX == (GameScreen.soldiers.soldiers[session.selectedSoldier].tileX - 1)) &&
                    (GameScreen.soldiers.findSoldierAt(checkIdx - 1) == -1) &&
                    (midlet.gameData.tiles[checkIdx - 1] < 12) &&
                    (session.backdrop.findPiece(session.backdrop.walls, startX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY,
                    session.backdrop.wallCount) != -1)) {
                    // A crate in the blocked cell also prevents the push; either way the scan
                    // ends.
                    if (session.backdrop.findCrate(startX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY) == -1) {
                        // Push slot: action 6, marker 4, icon 5, facing 0.
                        this.drawTileButton(g, startX, 0, (byte) 0,
                                40, (byte)6, (byte)4, 5, animId);
                        // State 6 can come from the tap just handled in the call above, and this
                        // block runs whenever this point is reached with the soldier in state 6:
                        // it shifts the wall piece one column left, sets the piece's state to 6
                        // and writes 0 into the pushed-from tile.
                        if (6 == GameScreen.soldiers.soldiers[session.selectedSoldier].state) {
                            int temp;
                            temp = session.backdrop.findPiece(session.backdrop.walls,
                                    startX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY, session.backdrop.wallCount);
                            if (temp != -1) {
                                // cellX moves left by one; if no wall piece is found, only the
                                // tile is cleared.
                                session.backdrop.walls[temp].cellX--;
                                session.backdrop.walls[temp].state = 6;
                            }
                            // checkIdx still holds the blocked cell's index from the top of this
                            // step, so that board cell becomes 0, a value below 12 that later
                            // scans treat as walkable.
                            midlet.gameData.tiles[(checkIdx)] = 0;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        // The rightward walk mirrors the leftward one, with facing 1 and push action 7.
        startX = GameScreen.soldiers.soldiers[session.selectedSoldier].tileX + 1;
        while (startX < midlet.gameData.width) {
            checkIdx = startX + (GameScreen.soldiers.soldiers[session.selectedSoldier].tileY * this.midlet.gameData.width);
            if ((startX < midlet.gameData.width) && (((midlet.gameData.tiles[checkIdx] < 12)) ||
                    ((midlet.gameData.tiles[checkIdx] >= 33)) && (midlet.gameData.tiles[checkIdx] <= 38)) && (GameScreen.soldiers.findSoldierAt(checkIdx) == -1) && (session.backdrop.findCrate(startX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY) == -1)) {
                            this.drawTileButton(g, startX, 0, (byte) 1, 40,
                            (byte) 1, (byte)1, 2, animId);
                if (GameScreen.soldiers.soldiers[session.selectedSoldier].tileY < midlet.gameData.height - 1) {
                    checkIdx = startX + ((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + 1) * this.midlet.gameData.width);
                    // Same support rule as the left side, split into two tests: an open cell below
                    // (tile under 12, no crate, no soldier) or tile 39 ends the run after this
                    // cell is offered.
                    if (((midlet.gameData.tiles[checkIdx] < 12) && (session.backdrop.findCrate(startX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY + 1) == -1) && (GameScreen.soldiers.findSoldierAt(checkIdx) == -1))) {
                        break;
                    } else if (midlet.gameData.tiles[checkIdx] == 39) {
                        break;
                    }
                }
                startX++;
            } else {
                // A right push needs the cell beside the soldier to hold a wall piece, and the
                // next cell to be on the board, free of soldiers and holding a tile below 12.
                if ((startX + 1 < midlet.gameData.width) && (startX == (GameScreen.soldiers.soldiers[session.selectedSoldier].tileX + 1)) && (GameScreen.soldiers.findSoldierAt(checkIdx + 1) == -1) && (midlet.gameData.tiles[checkIdx + 1] < 12) && (session.backdrop.findPiece(session.backdrop.walls, startX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY, session.backdrop.wallCount) != -1)) {
                    if ((session.backdrop.findCrate(startX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY) == -1)) {
                        this.drawTileButton(g, startX, 0, (byte) 1, 40, (byte)7, (byte)4, 5, animId);
                        // In state 7 the wall piece moves one column right and takes state 7, and
                        // the pushed-from tile is set to 0.
                        if (7 == GameScreen.soldiers.soldiers[session.selectedSoldier].state) {
                            int temp;
                            temp = session.backdrop.findPiece(session.backdrop.walls, startX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY, session.backdrop.wallCount);
                            if (temp != -1) {
                                session.backdrop.walls[temp].cellX++;
                                session.backdrop.walls[temp].state = 7;
                            }
                            // checkIdx is still the blocked cell's index, so that tile becomes 0.
                            midlet.gameData.tiles[(checkIdx)] = 0;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Draws the free slots diagonally upwards from the currently selected
     * soldier. A slot is offered only if the tile above the soldier's path is
     * free and the slot has something below it to stand on.
     */
    final void drawClimbTargets(Graphics g, int animId) {
        // A TransformGraphics wrapper draws the climb icon with transform 0 on the right side and
        // 8192 on the left.
        TransformGraphics gfx = TransformGraphicsFactory.create(g);
        // ALPHA is passed in the anchor position; 20 is Graphics.TOP | Graphics.LEFT.
        final int ALPHA = 20;
        int checkIdx;
        int idxAbove, idxBelow;
        int startX = GameScreen.soldiers.soldiers[session.selectedSoldier].tileX + 1;
        int startY;
        // Right scan along the up-right diagonal: column startX pairs with row tileY - (startX -
        // tileX), and the loop stops at the right edge or above row 0. A soldier at (2, 5) tests
        // (3, 4), (4, 3), (5, 2) and so on.
        while (startX < midlet.gameData.width &&
                ((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY - (startX - GameScreen.soldiers.soldiers[session.selectedSoldier].tileX)) >= 0)) {
            startY = 0;
            // The zero assignment is overwritten at once by the diagonal row.
            startY = GameScreen.soldiers.soldiers[session.selectedSoldier].tileY - (startX - GameScreen.soldiers.soldiers[session.selectedSoldier].tileX);
            checkIdx = startX + (startY * midlet.gameData.width);
            // The candidate must be passable: a tile below 12 or from 33 to 38, no soldier and no
            // crate. A blocked candidate ends the scan.
            if (!(((midlet.gameData.tiles[checkIdx] >= 12) &&
                    ((midlet.gameData.tiles[checkIdx] < 33) ||
                    (midlet.gameData.tiles[checkIdx] > 38))) ||
                    (GameScreen.soldiers.findSoldierAt(checkIdx) != -1) ||
                    (session.backdrop.findPiece(session.backdrop.crates, startX, startY, session.backdrop.crateCount) != -1))){
                // idxAbove is the cell left of the candidate on the same row, directly above the
                // previous cell of the path; for a soldier at (2, 5) and candidate (3, 4) it is
                // (2, 4). A solid tile outside 33 to 38, a soldier or a crate there ends the scan.
                idxAbove = checkIdx - 1;
                if ((midlet.gameData.tiles[idxAbove] >= 12) &&
                        ((midlet.gameData.tiles[idxAbove] < 33) ||
                        (midlet.gameData.tiles[idxAbove] > 38))) {
                    break;
                } else if (GameScreen.soldiers.findSoldierAt(idxAbove) != -1) {
                    break;
                } else if (session.backdrop.findPiece(session.backdrop.crates,
                        idxAbove >= midlet.gameData.width ? idxAbove % midlet.gameData.width : idxAbove,
                        idxAbove >= midlet.gameData.width ? idxAbove / midlet.gameData.width : 0, session.backdrop.crateCount) != -1) {
                    break;
                }
                // width + 1 past idxAbove is the cell directly under the candidate, (3, 5) in the
                // example; it is on the board because the candidate's row is above the soldier's.
                idxBelow = idxAbove + (midlet.gameData.width + 1);
                // If that cell is open (a tile below 12 or 39, with no soldier and no crate), the
                // candidate has no footing and the scan stops without offering it.
                if ((midlet.gameData.tiles[idxBelow] < 12) || (midlet.gameData.tiles[idxBelow] == 39)) {
                    if (GameScreen.soldiers.findSoldierAt(idxBelow) == -1) {
                        if (session.backdrop.findPiece(session.backdrop.crates,
                                idxBelow >= midlet.gameData.width ? idxBelow % midlet.gameData.width : idxBelow,
                                idxBelow >= midlet.gameData.width ?
                                idxBelow / midlet.gameData.width : 0, session.backdrop.crateCount) == -1) {
                            break;
                        }
                    }
                }
                // The hint stepper hears of each offered climb slot before the pointer is checked.
                this.selectHintStep(startX);
                // Same strict 24 pixel hit test as drawTileButton, on the candidate's own row.
                if ((midlet.gameData.pointerX >
                        (session.cameraX + (startX * 24)) &&
                        midlet.gameData.pointerX <
                        (session.cameraX + (startX * 24)
                        + 24) && midlet.gameData.pointerY
                        > (session.cameraY +
                        ((startY * 24))) &&
                        midlet.gameData.pointerY < (session.cameraY +
                        (startY * 24) + 24))) {
                    // The hovered slot blinks icon 3 by the same 5-in-10 rule.
                    if ((animId % 10) < 5) {
                        gfx.drawImage(session.input.itemIcons[3],
                                (startX * 24) + session.cameraX,
                                (session.cameraY +
                                startY * 24),
                                ALPHA, 0);
                    }
                    // A tap sets mode 40, facing 1, state 2 and the diagonal target; timer,
                    // offsetX and frame are not touched on this side.
                    if (midlet.canvas.input.isFirePressed()) {
                        session.mode = 40;
                        GameScreen.soldiers.soldiers[session.selectedSoldier].facing = 1;
                        GameScreen.soldiers.soldiers[session.selectedSoldier].state = 2;
                        GameScreen.soldiers.soldiers[session.selectedSoldier].targetX = startX;
                        GameScreen.soldiers.soldiers[session.selectedSoldier].targetY = GameScreen.soldiers.soldiers[session.selectedSoldier].tileY - (startX - GameScreen.soldiers.soldiers[session.selectedSoldier].tileX);
                    }
                    //destination marker
                    midlet.gameData.destinationMarker = 2;
                } else {
                    gfx.drawImage(session.input.itemIcons[3],
                            (startX * 24) + session.cameraX,
                            (session.cameraY +
                            startY * 24),
                            ALPHA, 0);
                }
                startX++;
            } else {
                break;
            }
        }
        startX = GameScreen.soldiers.soldiers[session.selectedSoldier].tileX - 1;
        // Left scan along the up-left diagonal; with the soldier in column 0 it does not start.
        while ((startX >= 0) && (GameScreen.soldiers.soldiers[session.selectedSoldier].tileX != 0)) {
            startY = 0;
            // The row for column startX is tileY - (tileX - startX); the scan stops once that row
            // would be above row 0.
            startY = GameScreen.soldiers.soldiers[session.selectedSoldier].tileY - (GameScreen.soldiers.soldiers[session.selectedSoldier].tileX - startX);
            if (startY < 0) {
                break;
            }
            checkIdx = startX + (startY * midlet.gameData.width);
            // Same passability test as the right scan, with the crate position rebuilt from the
            // flat index as index % width and index / width.
            if (!(((midlet.gameData.tiles[checkIdx] >= 12) &&
                    ((midlet.gameData.tiles[checkIdx] < 33) ||
                    (midlet.gameData.tiles[checkIdx] > 38))) ||
                    (GameScreen.soldiers.findSoldierAt(checkIdx) != -1) ||
                    (session.backdrop.findPiece(session.backdrop.crates,
                    checkIdx >= midlet.gameData.width ? checkIdx % midlet.gameData.width : checkIdx,checkIdx >= midlet.gameData.width ?
                checkIdx / midlet.gameData.width : 0, session.backdrop.crateCount) != -1))) {
                // The cell right of the candidate, directly above the previous path cell, must be
                // free of solid tiles, soldiers and crates.
                checkIdx = startX + (startY * midlet.gameData.width) + 1;
                if ((midlet.gameData.tiles[checkIdx] >= 12) &&
                        ((midlet.gameData.tiles[checkIdx] < 33) ||
                        (midlet.gameData.tiles[checkIdx] > 38))) {
                    break;

                } else if (GameScreen.soldiers.findSoldierAt(checkIdx) != -1) {
                    break;
                } else if (session.backdrop.findPiece(session.backdrop.crates,
                        checkIdx >= midlet.gameData.width ? checkIdx % midlet.gameData.width : checkIdx,
                        checkIdx >= midlet.gameData.width ?
                            checkIdx / midlet.gameData.width : 0,
                        session.backdrop.crateCount) != -1) {
                    break;
                }
                // checkIdx + width - 1 is the cell directly under the candidate; open ground there
                // ends the scan without offering the candidate.
                idxBelow = checkIdx + (midlet.gameData.width - 1);
                if ((midlet.gameData.tiles[idxBelow] < 12) ||
                        (midlet.gameData.tiles[idxBelow] == 39)) {
                    if (GameScreen.soldiers.findSoldierAt(idxBelow) == -1) {
                        if (session.backdrop.findPiece(session.backdrop.crates,
                                idxBelow >= midlet.gameData.width ? idxBelow % midlet.gameData.width : idxBelow,
                                idxBelow >= midlet.gameData.width ? idxBelow / midlet.gameData.width : 0,
                                session.backdrop.crateCount) == -1) {
                            break;
                        }
                    }
                }

                // The hit test recomputes the row from tileX and startX; it equals startY.
                if ((midlet.gameData.pointerX >
                        (session.cameraX + (startX * 24)) && midlet.gameData.pointerX < (session.cameraX
                        + (startX * 24) + 24) && midlet.gameData.pointerY
                        > (session.cameraY + ((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY - (GameScreen.soldiers.soldiers[session.selectedSoldier].tileX - startX)) * 24))
                        && midlet.gameData.pointerY < (session.cameraY + ((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY - (GameScreen.soldiers.soldiers[session.selectedSoldier].tileX - startX)) * 24)
                        + 24))) {
                    if ((animId % 10) < 5) {
                        gfx.drawImage(session.input.itemIcons[3], (startX * 24) + session.cameraX,
                                (session.cameraY +
                                ((startY * 24))),
                                ALPHA, 8192);
                    }
                    // A tap sets mode 40, facing 0, state 2, the diagonal target and frame 0;
                    // timer and offsetX keep their values.
                    if (midlet.canvas.input.isFirePressed()) {
                        session.mode = 40;
                        GameScreen.soldiers.soldiers[session.selectedSoldier].facing = 0;
                        GameScreen.soldiers.soldiers[session.selectedSoldier].state = 2;
                        GameScreen.soldiers.soldiers[session.selectedSoldier].targetX = startX;
                        GameScreen.soldiers.soldiers[session.selectedSoldier].targetY = (GameScreen.soldiers.soldiers[session.selectedSoldier].tileY - (GameScreen.soldiers.soldiers[session.selectedSoldier].tileX - startX));
                        GameScreen.soldiers.soldiers[session.selectedSoldier].frame = 0;
                    }
                    //destination marker
                    midlet.gameData.destinationMarker = 2;
                } else {
                    gfx.drawImage(session.input.itemIcons[3],
                            (startX * 24) + session.cameraX,
                            session.cameraY +
                            ((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY - (GameScreen.soldiers.soldiers[session.selectedSoldier].tileX - startX)) * 24),
                            ALPHA, 8192);
                }
                // Continue one column further left, which is also one row further up.
                startX--;
            } else {
                break;
            }
        }
    }

    /**
     * Draws the slots for action 5 to the left and right of the currently
     * selected soldier. Both tiles on that side must be free; the target is
     * two columns away and the icon is drawn one row up.
     */
    final void drawJumpTargets(Graphics g, int animId) {
        TransformGraphics gfx = TransformGraphicsFactory.create(g);
        // Jump slots sit over the nearer cell on the row above the soldier, while the target is
        // two columns away on the soldier's own row.
        final int ALPHA = 20;
        int startX = GameScreen.soldiers.soldiers[session.selectedSoldier].tileX - 1;
        int checkIdx = startX + (GameScreen.soldiers.soldiers[session.selectedSoldier].tileY * midlet.gameData.width);
        // Both cells to the left must be on the board, so the soldier's column must be 2 or more.
        if (startX - 1 >= 0)
        {
            // Near cell: a tile below 12. Far cell: a tile below 12 or from 33 to 38.
            if (midlet.gameData.tiles[checkIdx] < 12) {
                if (((midlet.gameData.tiles[checkIdx - 1] < 12)) ||
                        (((midlet.gameData.tiles[checkIdx - 1] >= 33)) &&
                        (midlet.gameData.tiles[checkIdx - 1] <= 38))) {
                    // tileY > 0 keeps the icon's row on the board; neither cell may hold a soldier
                    // or a crate.
                    if (GameScreen.soldiers.soldiers[session.selectedSoldier].tileY > 0 &&
                            GameScreen.soldiers.findSoldierAt(checkIdx - 1) == -1 &&
                            GameScreen.soldiers.findSoldierAt(checkIdx) == -1 &&
                            session.backdrop.findPiece(session.backdrop.crates,
                            startX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY, session.backdrop.crateCount) == -1 &&
                            session.backdrop.findPiece(session.backdrop.crates,
                            startX - 1, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY, session.backdrop.crateCount) == -1) {
                        // The hover box is the near column on row tileY - 1, where the icon is
                        // drawn.
                        if (midlet.gameData.pointerX >
                                (session.cameraX + (startX * 24)) &&
                                midlet.gameData.pointerX <
                                (session.cameraX + (startX * 24)
                                + 24) && midlet.gameData.pointerY
                                > (session.cameraY + ((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY - 1) * 24))
                                && midlet.gameData.pointerY < (session.cameraY + ((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY - 1) * 24) + 24)) {
                            // On this side icon 4 blinks with transform 8192.
                            if ((animId % 10) < 5) {
                                gfx.drawImage(session.input.itemIcons[4],
                                        (startX * 24) + session.cameraX,
                                        session.cameraY +
                                        ((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY - 1) * 24),
                                        ALPHA, 8192);
                            }
                            // A tap resets timer, offsetX and frame, sets facing 0, mode 40 and
                            // state 5, and aims two columns left on the same row; a soldier at (6,
                            // 3) gets target (4, 3).
                            if (midlet.canvas.input.isFirePressed()) {
                                GameScreen.soldiers.soldiers[session.selectedSoldier].timer = 0;
                                GameScreen.soldiers.soldiers[session.selectedSoldier].offsetX = 0;
                                GameScreen.soldiers.soldiers[session.selectedSoldier].frame = 0;
                                GameScreen.soldiers.soldiers[session.selectedSoldier].facing = 0;
                                session.mode = 40;
                                GameScreen.soldiers.soldiers[session.selectedSoldier].state = 5;
                                GameScreen.soldiers.soldiers[session.selectedSoldier].targetX = startX - 1;
                                GameScreen.soldiers.soldiers[session.selectedSoldier].targetY = GameScreen.soldiers.soldiers[session.selectedSoldier].tileY;
                            }
                            //destination marker
                            midlet.gameData.destinationMarker = 3;
                        } else {
                            gfx.drawImage(session.input.itemIcons[4],
                                    (startX * 24) + session.cameraX,
                                    session.cameraY +
                                    ((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY - 1) * 24),
                                    ALPHA, 8192);
                        }
                    }
                }
            }
        }
        startX = GameScreen.soldiers.soldiers[session.selectedSoldier].tileX + 1;
        checkIdx = startX + (GameScreen.soldiers.soldiers[session.selectedSoldier].tileY * midlet.gameData.width);
        // Right side: both cells must lie within width, so tileX + 2 must be less than width.
        if (startX + 1 < midlet.gameData.width) {
            if (midlet.gameData.tiles[checkIdx] < 12) {
                if (((midlet.gameData.tiles[checkIdx + 1] < 12)) ||
                        (((midlet.gameData.tiles[checkIdx + 1] >= 33)) &&
                        (midlet.gameData.tiles[checkIdx + 1] <= 38))) {
                    // The same top-row, soldier and crate conditions apply to the right pair.
                    if (GameScreen.soldiers.soldiers[session.selectedSoldier].tileY > 0
                            && GameScreen.soldiers.findSoldierAt(checkIdx + 1) == -1
                            && GameScreen.soldiers.findSoldierAt(checkIdx) == -1 &&
                            session.backdrop.findPiece(session.backdrop.crates,
                            startX, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY, session.backdrop.crateCount) == -1 &&
                            session.backdrop.findPiece(session.backdrop.crates,
                            startX + 1, GameScreen.soldiers.soldiers[session.selectedSoldier].tileY, session.backdrop.crateCount) == -1) {
                        if ((midlet.gameData.pointerX >
                                (session.cameraX + (startX * 24)) &&
                                midlet.gameData.pointerX <
                        (session.cameraX + (startX * 24)
                                + 24) && midlet.gameData.pointerY
                                > (session.cameraY + ((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY - 1) * 24))
                                && midlet.gameData.pointerY < (
                                session.cameraY + ((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY - 1) * 24) + 24))) {
                            if ((animId % 10) < 5) {
                                gfx.drawImage(session.input.itemIcons[4],
                                        (startX * 24) + session.cameraX,
                                        session.cameraY +
                                        ((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY - 1) * 24),
                                        ALPHA, 0);
                            }
                            // A tap faces 1 and targets tileX + 2 on the same row, with the same
                            // resets as the left side.
                            if (midlet.canvas.input.isFirePressed()) {
                                GameScreen.soldiers.soldiers[session.selectedSoldier].timer = 0;
                                GameScreen.soldiers.soldiers[session.selectedSoldier].offsetX = 0;
                                GameScreen.soldiers.soldiers[session.selectedSoldier].frame = 0;
                                GameScreen.soldiers.soldiers[session.selectedSoldier].facing = 1;
                                session.mode = 40;
                                GameScreen.soldiers.soldiers[session.selectedSoldier].state = 5;
                                GameScreen.soldiers.soldiers[session.selectedSoldier].targetX = startX + 1;
                                GameScreen.soldiers.soldiers[session.selectedSoldier].targetY = GameScreen.soldiers.soldiers[session.selectedSoldier].tileY;
                            }
                            //destination marker
                            midlet.gameData.destinationMarker = 3;
                        } else {
                            gfx.drawImage(session.input.itemIcons[4],
                                    (startX * 24) + session.cameraX,
                                    session.cameraY +
                                    ((GameScreen.soldiers.soldiers[session.selectedSoldier].tileY - 1) * 24),
                                    ALPHA, 0);
                        }
                        // Only the right-hand jump slot reports its column to the hint stepper,
                        // and only after it has been drawn.
                        this.selectHintStep(startX);
                    }
                }
            }
        }
    }
}
