/*
 * Loads the HUD images once and draws the bottom bar of the game screen. The bar has a back-button
 * image centred at the bottom and four unit slots. Each slot shows an icon and a count from
 * gameData.inventory, and the slot at selectedIndex gets a pulsing highlight. A tutorial hand can
 * appear over slot 0, and corner pieces are cut from GameScreen.hudImages[6]. reset() recentres
 * the pointer held in midlet.gameData and replaces pickupEffect, so gameData must exist before
 * construction. drawStatus writes one of the labels under the pointer.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InputHandler {

    /**
     * Indexed by destinationMarker - 1 in drawStatus, so marker values 1 to 9 pick these nine
     * entries and 0 shows none.
     */
    private static final String[] labels = { "\u0110i", "Leo l\u00ean", "Nh\u1ea3y", "\u0110\u1ea9y",
            "L\u00f4i c\u00f4ng!", "Kh\u00ed c\u00f4ng!", "H\u1ecfa c\u00f4ng!",
            "Ta\u0323o \u0111i\u0323a hi\u0300nh!", "Cho\u0323n" };
    LittleSoldiersMidlet midlet;
    Image[] unitIcons;
    Image backButton;
    Image handImage;
    Image[] markers;
    Image[] itemIcons;
    /**
     * Slot 0 to 3 that paint highlights; any other value highlights no slot.
     */
    public int selectedIndex;
    CellEffect pickupEffect;

    public InputHandler(LittleSoldiersMidlet midlet) throws IOException {
        System.out.println("Starting: new HudDisplay()");
        this.midlet = midlet;
        this.unitIcons = new Image[4];

        int i;
        for (i = 0; i < 4; ++i) {
            this.unitIcons[i] = Image.createImage("/gen/a" + i + ".png");
        }

        this.itemIcons = new Image[8];

        for (i = 0; i < 8; ++i) {
            this.itemIcons[i] = Image
                    .createImage("/gen/i" + i + ".png");
        }

        this.backButton = Image.createImage("/gen/mback.png");
        Image.createImage("/gen/restart.png");
        this.handImage = Image.createImage("/gen/hand.png");
        Image.createImage("/gen/marker.png");
        this.markers = new Image[2];
        this.markers[0] = Image.createImage("/gen/r.png");
        this.markers[1] = Image.createImage("/gen/g.png");
        // Runs last and dereferences midlet.gameData, so the pointer starts centred and
        // pickupEffect is never null when paint runs.
        this.reset();
        System.out.println("Ending: new HudDisplay()");
    }

    public final void reset() {
        this.midlet.gameData.pointerX = LittleSoldiersMidlet.screenWidth / 2;
        this.midlet.gameData.pointerY = LittleSoldiersMidlet.screenHeight / 2;
        this.midlet.gameData.pointerSpeedX = 0;
        this.midlet.gameData.pointerSpeedY = 0;
        this.pickupEffect = new CellEffect();
    }

    public final void paint(Graphics g, int frame) {
        this.pickupEffect.paint(this.midlet, this.midlet.canvas.levelRunner, this, g,
                frame);
        int x = 0;
        int baseY = LittleSoldiersMidlet.screenHeight - 2;
        // Anchor 33 is HCENTER|BOTTOM, so the button sits centred on a baseline 2 pixels above the
        // screen bottom.
        g.drawImage(this.backButton, LittleSoldiersMidlet.screenWidth >> 1,
                baseY, 33);
        g.setFont(Font.getFont(64, 0, 8));
        // With a 240-pixel screen and a 176-pixel button, x is (240-176)/2+2 = 34, then 36, so
        // slot i starts at 36 + 43*i.
        x = (LittleSoldiersMidlet.screenWidth - this.backButton.getWidth())
                / 2 + 2;
        x += 2;

        // one slot per unit type, 43 pixels apart
        for (int i = 0; i < 4; ++i) {
            if (i == this.selectedIndex) {
                MoveHighlighter.drawPulseTile(
                        g,
                        x + i * 43 + 4,
                        baseY - this.backButton.getHeight() - 18,
                        i);
            }

            if (this.midlet.gameData.inventory[i] > 0) {
                g.drawImage(this.unitIcons[i], x + i * 43, baseY - 3,
                        36);
            }

            if (this.midlet.gameData.inventory[i] == 0) {
                // Red for an empty slot, green otherwise.
                g.setColor(15597568);
            } else {
                g.setColor(62720);
            }

            // The count shifts one pixel further left per slot: slot 2 at x 36 gives 36 + 86 - 2 +
            // 22 = 142.
            g.drawString("" + this.midlet.gameData.inventory[i], x
                    + i * 43 - i + 18 + 4, baseY - 1, 36);
            // Only slot 0 with stock asks for the hand; drawHand applies the level and movement
            // checks.
            if (this.midlet.gameData.inventory[i] > 0 && i == 0) {
                this.drawHand(g, x + i * 43 + 10, baseY - 20 - 15, i);
            }
        }

        // Any exception while drawing the corner pieces is swallowed, leaving the corners undrawn
        // but the slots already painted.
        try {
            MoveHighlighter.drawClipped(g, 0, baseY - 20,
                    GameScreen.hudImages[6], 24, 0, 24, 21);
            // The right corner takes source column 0 and the left corner column 24, each 24 by 21
            // pixels.
            MoveHighlighter.drawClipped(g,
                    LittleSoldiersMidlet.screenWidth - 24, baseY - 20,
                    GameScreen.hudImages[6], 0, 0, 24, 21);
        } catch (Exception e) {
        }
    }

    /**
     * Draws only on levels 1 and 2, since level - 1 indexes levelSlots, and only while canMove is
     * set and hints are off. The first soldier's tileX must also equal levelSlots[level-1][1][1].
     */
    public final void drawHand(Graphics g, int x, int y, int slot) {
        if (this.midlet.gameData.level <= 2) {
            if (MoveHighlighter.canMove
                    && !MoveHighlighter.showHints
                    && slot == 0
                    && MoveHighlighter.levelSlots[this.midlet.gameData.level - 1][1][1] == GameScreen.soldiers.soldiers[0].tileX) {
                MoveHighlighter.drawAnimatedTile(g, 0, x, y);
            }

        }
    }

    /**
     * Draws nothing while destinationMarker is 0, and draws the label only when input is 0, placed
     * 23 pixels below the pointer.
     */
    public final void drawStatus(Graphics g) {
        if (this.midlet.gameData.destinationMarker != 0) {
            g.setColor(16777215);
            if (this.midlet.gameData.input == 0) {
                this.midlet.drawText(g,
                        labels[this.midlet.gameData.destinationMarker - 1],
                        this.midlet.gameData.pointerX, this.midlet.gameData.pointerY + 23, 20, 6710833,
                        16777215);
            }

        }
    }
}
