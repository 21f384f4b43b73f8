/*
 * Draws each frame on a cleared black screen, either the phase 0 prompt or the logo and banner
 * scene. Callers call draw once per frame, reset to leave the prompt and start the drop, begin to
 * request the intro track, and release when done.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The title sequence before the main menu: first the question whether to
 * play sound (phase 0), then the logo drops in above the banner.
 */
public final class TitleAnimation {

    private static final int LAST_PHASE = 40;
    private int width;
    private int height;
    private Image banner;
    private Image logo;
    private boolean withSound;
    public int phase;
    public boolean finished;

    public TitleAnimation(int width, int height) throws IOException {
        this.width = width;
        this.height = height;
        this.banner = Image.createImage("/main/maratron.png");
        this.logo = Image.createImage("/main/logo.png");
    }

    public final void draw(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(0xffffff);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (this.phase == 0) {
            g.drawString("B\u1eadt \u00e2m thanh?", this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString("C\u00f3", 2, this.height - 22, Graphics.LEFT | Graphics.TOP);
            g.drawString("Kh\u00f4ng", this.width, this.height - 22, Graphics.RIGHT | Graphics.TOP);
            return;
        }
        // If sound is still off, withSound stays set, so the track can start on a later frame.
        if (this.withSound && MusicPlayer.soundEnabled) {
            // the intro track, once sound has been switched on
            new MusicPlayer(null, 0, 0).play();
            // Cleared so one begin call starts the track only once.
            this.withSound = false;
        }
        // Multiplying before dividing keeps integer precision: with height 160 and logo height 30,
        // phase 20 gives 25 and phase 40 gives 50, so the logo ends just above centre.
        int logoY = (this.height / 2 - this.logo.getHeight()) * this.phase / LAST_PHASE;
        g.drawImage(this.logo, this.width / 2, logoY, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(this.banner, this.width / 2, this.height / 2 + 10, Graphics.HCENTER | Graphics.TOP);
        // Phase stops at 40; further draws repeat the final frame.
        if (this.phase < LAST_PHASE) {
            ++this.phase;
        } else {
            this.finished = true;
        }
    }

    public final void reset() {
        // Starting at 1 rather than 0 skips the prompt.
        this.phase = 1;
        this.finished = false;
    }

    public final void begin() {
        this.withSound = true;
    }

    public final void release() {
        this.banner = null;
        this.logo = null;
    }
}
