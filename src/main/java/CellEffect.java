/*
 * Runs a short pop-up animation over one board cell. start stores the cell and icon, resets the
 * timer and plays a sound effect. paint is then called once per frame and grows a framed icon for
 * 24 frames before the effect goes idle again.
 */
import javax.microedition.lcdui.Graphics;

public final class CellEffect {
    byte cellX;
    byte cellY;
    /**
     * -1 means idle. Values 0 to 24 count the frames since start.
     */
    int timer = -1;
    byte imageIndex;

    public final void start(int n, int n2, int n3, GameScreen gameScreen) {
        this.cellX = (byte)n;
        this.cellY = (byte)n2;
        this.timer = 0;
        this.imageIndex = (byte)n3;
        gameScreen.ammoSfx.playEffect();
    }

    public final void paint(LittleSoldiersMidlet littleSoldiersMidlet, GameScreen gameScreen, InputHandler inputHandler, Graphics graphics, int n) {
        if (this.timer < 0) {
            return;
        }
        ++this.timer;
        if (this.timer > 24) {
            this.timer = -1;
            return;
        }
        // The clip is a timer-sized square centred on the cell's middle and raised by timer
        // pixels, so the icon is uncovered outward as it rises. At timer 10 the square starts 7 px
        // into the 24 px cell and is 10 px wide.
        graphics.setClip(gameScreen.cameraX + this.cellX * 24 + 12 - this.timer / 2, gameScreen.cameraY + this.cellY * 24 - this.timer + 12 - this.timer / 2, this.timer, this.timer);
        graphics.drawImage(inputHandler.unitIcons[this.imageIndex], gameScreen.cameraX + this.cellX * 24 + 4 + 1, gameScreen.cameraY + this.cellY * 24 - this.timer + 4, 20);
        // Restores the full-screen clip so that later drawing is not cut to the square.
        graphics.setClip(0, 0, LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight);
        // The frame colour switches every 3 steps of n.
        graphics.setColor(n % 6 < 3 ? 15313408 : 15329536);
        graphics.drawRect(gameScreen.cameraX + this.cellX * 24 + 12 - this.timer / 2, gameScreen.cameraY + this.cellY * 24 - this.timer + 12 - this.timer / 2, this.timer, this.timer);
        graphics.drawRect(gameScreen.cameraX + this.cellX * 24 + 12 - this.timer / 2 + 2, gameScreen.cameraY + this.cellY * 24 - this.timer + 12 - this.timer / 2 + 2, this.timer - 4, this.timer - 4);
    }
}
