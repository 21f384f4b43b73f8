/*
 * Shows the intro before a level. It first records the current level as unlocked and stores the
 * settings, then loops, drawing an animated banner with the portrait, the level number, the level
 * name and a scrolling hint until a key is pressed. The constructor loads the portrait once.
 * showLevelIntro blocks its thread, because it sleeps 20 ms per frame and waits while the midlet
 * is paused. Frame state lives in local variables, except frameCounter, which keeps counting
 * across calls, and running, which ends the loop when cleared.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public final class LevelIntroScreen {
    /**
     * Indexed by level - 1, so level 1 shows the first entry. A level above the array length
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] levelNames = new String[]{"T\u00e2\u0323p s\u01b0\u0323", "Ninja thu\u1eadt", "Xu\u1ea5t chi\u00eau", "T\u1ea3n b\u1ed9", "\u0110\u01b0\u1eddng ph\u00eda tr\u01b0\u1edbc", "\u0110\u1ed3ng \u0111\u1ed9i", "\u0110\u00e1 n\u1ee9t", "\u0110\u1ea1i cu\u00f4\u0323c l\u00e0m tr\u1ecdng", "B\u01b0\u1edbc tr\u00ean b\u0103ng m\u1ecfng", "T\u1eeb tr\u00ean cao", "Kh\u00e1t v\u1ecdng bay cao", "L\u00ean tr\u1eddi xu\u1ed1ng \u0111\u1ea5t", "\u0110\u01b0\u1eddng v\u00f2ng", "C\u1ea3m th\u1ea5y b\u1ea5t an", "\u0110\u00f4\u0323ng \u0111\u00e2\u0301t", "C\u1ea7n l\u01b0u t\u00e2m", "Qu\u00e2n ti\u1ebfp vi\u1ec7n", "Tho\u00e1t kh\u1ecfi \u0103n ph\u00f2ng b\u00ed m\u1eadt", "Chinh ph\u1ee5c kh\u00f3 kh\u0103n", "T\u00edch ti\u1ec3u th\u00e0nh \u0111\u1ea1i", "Th\u01b0 gi\u00e3n", "Con \u0111\u01b0\u1eddng kh\u00e1c", "T\u1eeb tr\u00ean tr\u1eddi r\u01a1i xu\u1ed1ng", "H\u00e0nh tr\u00ecnh kh\u00f3 kh\u0103n", "\u0110\u1ed3ng t\u00e2m hi\u1ec7p l\u1ef1c", "\u0110\u1ea1i khai s\u00e1t gi\u1edbi", "Khi h\u00e0nh \u0111\u1ed9ng kh\u00f4ng \u0111\u01b0\u1ee3c n\u00f3ng n\u1ea3y", "C\u00e1c c\u1ea1nh c\u1ee7a c\u00e1i ch\u1ebft", "H\u1ecdc c\u00e1ch s\u1ed1ng", "Song h\u00e0nh", "T\u00e0i tr\u00ed", "Tr\u1eadn chi\u1ebfn sau c\u00f9ng", "Ph\u1ea3n c\u00f4ng", "Ti\u1ebfn b\u01b0\u1edbc", "\u0110\u00e1nh c\u1eafp", "Gi\u1ea3i c\u1ee9u sau c\u00f9ng"};
    /**
     * Holds the hint line that scrolls under the level name, also indexed by level - 1.
     */
    private static final String[] hints = new String[]{"Nhi\u1ec7m v\u1ee5 c\u1ee7a b\u1ea1n l\u00e0 x\u00e2m nh\u1eadp, tr\u01b0\u01a1\u0301c h\u00ea\u0301t c\u1ea7n tha\u0300nh tha\u0323o c\u00e1c k\u1ef9 n\u0103ng di chuy\u1ec3n, leo tr\u00e8o v\u00e0 nh\u1ea3y.", "N\u1eafm v\u1eefng ngh\u1ec7 thu\u1eadt chi\u1ebfn \u0111\u1ea5u c\u1ee7a ninja", "Lo\u1ea1i b\u1ecf c\u00e1c ch\u01b0\u1edbng ng\u1ea1i b\u1eb1ng ph\u1ea3n \u1ee9ng d\u00e2y chuy\u1ec1n", "L\u1ef1a ch\u1ecdn ch\u00ednh x\u00e1c m\u1ee5c ti\u00eau", "Tr\u00ean \u0111\u1eddi n\u00e0y l\u00e0m g\u00ec c\u00f3 \u0111\u01b0\u1eddng, ng\u01b0\u1eddi ta \u0111i m\u00e3i m\u1edbi th\u00e0nh \u0111\u01b0\u1eddng \u0111\u00f3 th\u00f4i", "\u0110\u00f4i khi, \u0111\u1ec3 ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5 \u0111\u00f2i h\u1ecfi m\u1ed9t s\u1ed1 hy sinh", "D\u00f9ng ph\u00e9p thu\u00e2\u0323t m\u1edf ra con \u0111\u01b0\u1eddng", "L\u00ean k\u1ebf ho\u1ea1ch tr\u01b0\u1edbc, sau \u0111\u00f3 h\u00e0nh \u0111\u1ed9ng", "C\u00f3 l\u00fac, \u0111\u01b0\u1eddng kh\u00f4ng c\u00f3 \u1edf d\u01b0\u1edbi ch\u00e2n m\u00e0 \u1edf tr\u00ean tr\u1eddi", "B\u1ea1n kh\u00f4ng \u0111\u01a1n \u0111\u1ed9c trong cu\u1ed9c phi\u00eau l\u01b0u ", "L\u1ed1i v\u00e0o kh\u00f4ng ph\u1ea3i l\u00e0 l\u1ed1i c\u1eeda ch\u00ednh", "Xem x\u00e9t tr\u01b0\u1edbc khi nh\u1ea3y!", "Ch\u1ecbu \u0111\u1ef1ng s\u1ebd gi\u00fap ta v\u01b0\u1ee3t qua kh\u00f3 kh\u0103n", "Ti\u1ebfp t\u1ee5c \u0111i, \u0111\u1eebng nh\u1ea3y v\u1ed9i", "L\u1eb7ng l\u1ebd v\u00e0o, kh\u00f4ng \u1ed3n \u00e0o huy\u00ean n\u00e1o", "L\u01b0u t\u00e2m \u0111\u1ebfn nh\u1eefng vi\u00ean \u0111\u00e1!", "L\u1ea7n n\u00e0y \u0111\u1ec3 th\u00e0nh c\u00f4ng c\u1ea7n hai ng\u01b0\u1eddi l\u1ebbn v\u00e0o, m\u1ed9t ng\u01b0\u1eddi kh\u00f4ng l\u00e0m \u0111\u01b0\u1ee3c chuy\u1ec7n g\u00ec", "C\u1ea7n ph\u00e1 v\u1ee1 t\u01b0\u1eddng", "N\u1ebfu b\u1ea1n ch\u1ecbu \u0111\u1ed9ng n\u00e3o s\u1ebd t\u00ecm ra c\u00e1ch", "\u0110\u00f4i khi ng\u1ecdn n\u00fai kh\u00f4ng ph\u1ea3i l\u00e0 m\u1ed9t tr\u1edf ng\u1ea1i, \u01111o l\u1ea1i l\u00e0 c\u01a1 h\u1ed9i", "Nh\u1ea3y xu\u1ed1ng, b\u1ea1n s\u1ebd ho\u00e0 m\u00ecnh trong b\u1ea7u tr\u1eddi xanh", "T\u00f4i kh\u00f4ng b\u1ea3o b\u1ea1n \u0111i li\u1ec1u m\u1ea1ng, kh\u00f4ng ph\u1ea3i l\u00e0 m\u1ea1ng c\u1ee7a b\u1ea1n \u0111\u00e1ng gi\u00e1, m\u00e0 l\u00e0 b\u1ea1n ch\u1ebft th\u00ec ai ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5", "Th\u00e0nh c\u00f4ng l\u1ebbn v\u00e0o, ch\u1ec9 l\u00e0 th\u00e0nh c\u00f4ng m\u1ed9t n\u1eeda, th\u00e0nh c\u00f4ng trong vi\u1ec7c tho\u00e1t ra m\u1edbi l\u00e0 quan tr\u1ecdng.", "M\u1ed9t cu\u1ed9c h\u00e0nh tr\u00ecnh v\u1edbi \u0111\u1ea7y kh\u00f3 kh\u0103n th\u1eed th\u00e1ch", "L\u00e0m vi\u1ec7c nh\u00f3m kh\u00f4ng c\u00f3 ngh\u0129a l\u00e0 m\u1ed9t ng\u01b0\u1eddi s\u1ebd kh\u00f4ng l\u00e0m g\u00ec", "Ph\u00e1 b\u1ecf m\u1ecdi tr\u1edf ng\u1ea1i ph\u00eda tr\u01b0\u1edbc", "Kh\u00f4ng n\u00ean n\u00f3ng n\u1ea3y, h\u00e0nh \u0111\u1ed9ng d\u1ea1i d\u1ed9t thi\u1ebfu suy ngh\u0129", "Chinh ph\u1ee5c nh\u1eefng kh\u00f3 kh\u0103n", "S\u1ee9c ch\u1ecbu \u0111\u1ef1ng t\u1ed1t", "L\u00e0m vi\u1ec7c nh\u00f3m! B\u1ea1n kh\u00f4ng bao gi\u1edd bi\u1ebft b\u1ea1n s\u1ebd c\u00f3 \u0111\u01b0\u1ee3c nhi\u1ec1u s\u1ee9c m\u1ea1nh t\u1eeb \u0111\u1ed3ng \u0111\u1ed9i", "N\u1ebfu b\u1ea1n kh\u00f4ng th\u00f4ng minh th\u00ec b\u1ea1n s\u1ebd kh\u00f4ng s\u1ed1ng l\u00e2u \u0111\u00e2u", "Th\u01b0\u01a1ng t\u00edch th\u1ec3 hi\u1ec7n ch\u00ed kh\u00ed nam nhi c\u1ee7a ng\u01b0\u1eddi \u0111\u00e0n \u00f4ng", "B\u1ecb \u00e1m s\u00e1t s\u1ebd kh\u00f4ng c\u00f3 ai nh\u1eb7t x\u00e1c", "\u0110\u1eebng hy v\u1ecdng may m\u1eafn t\u1eeb tr\u00ean tr\u1eddi r\u01a1i xu\u1ed1ng", "Ki\u00ean tr\u00ec t\u1edbi c\u00f9ng", "C\u00f9ng nhau tho\u00e1t kh\u1ecfi nguy hi\u1ec3m"};
    /**
     * Loaded once in the constructor. Its width sets where the text column starts, and its height
     * sets the height of the banner band.
     */
    Image portrait;
    private LittleSoldiersMidlet midlet;
    private GameCanvas canvas;
    /**
     * Counts frames across all calls to showLevelIntro. Only its parity is used, to change the
     * gradient step every second frame.
     */
    private int frameCounter;
    /**
     * The loop runs while this is true. Clearing it from another thread ends the intro at the next
     * loop check.
     */
    boolean running = true;

    public LevelIntroScreen(LittleSoldiersMidlet littleSoldiersMidlet, GameCanvas gameCanvas) throws IOException {
        this.midlet = littleSoldiersMidlet;
        this.canvas = gameCanvas;
        // Throws IOException if the resource is missing, so construction fails instead of leaving
        // portrait null.
        this.portrait = Image.createImage("/main/portrait_1a.png");
    }

    public final void showLevelIntro(Graphics graphics) throws IOException {
        // Only ever raises unlockedLevels. Replaying an earlier level skips the write to storage.
        if (this.midlet.gameData.level >= this.midlet.gameData.unlockedLevels) {
            this.midlet.gameData.unlockedLevels = this.midlet.gameData.level;
            try {
                // The constructor loads the existing entries, so keys not written here survive the
                // save. lang and sfx are refreshed with the current in-memory values.
                PersistentStore persistentStore = new PersistentStore("LSoldier");
                persistentStore.putValue("unlocked", new StringBuffer().append("").append(this.midlet.gameData.unlockedLevels).toString());
                persistentStore.putValue("lang", new StringBuffer().append("").append(this.midlet.gameData.language).toString());
                persistentStore.putValue("sfx", new StringBuffer().append("").append(this.midlet.gameData.soundVolume).toString());
                persistentStore.save();
            }
            catch (RecordStoreException recordStoreException) {
                recordStoreException.printStackTrace();
            }
        }
        Font font = Font.getFont(0, 1, 0);
        Font font2 = Font.getFont(0, 1, 16);
        int n = this.portrait.getWidth();
        int n2 = this.portrait.getHeight();
        // Gradient step: each line further out is n3 darker, so the glow spans about 255 / n3
        // lines. A step of 8 gives 32 lines (255, 247, ..., 7), and a step of 15 gives 17.
        int n3 = 8;
        // Direction flag for n3: 0 grows it and 1 shrinks it.
        int n4 = 0;
        // X position of the hint, starting at the right edge of the screen.
        int n5 = LittleSoldiersMidlet.screenWidth;
        int n6 = 0;
        // Chosen once before the loop. Level 0 would index -1 and throw.
        String string = hints[this.midlet.gameData.level - 1];
        while (this.running) {
            long l = System.currentTimeMillis();
            ++this.frameCounter;
            graphics.setColor(0);
            graphics.fillRect(0, 0, LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight);
            graphics.setColor(0xFFFFFF);
            // Draws a white band as tall as the portrait and centred vertically. The portrait is
            // later drawn over its left end.
            graphics.fillRect(0, LittleSoldiersMidlet.screenHeight / 2 - n2 / 2 - 1, LittleSoldiersMidlet.screenWidth, n2 + 1);
            int n7 = 0;
            int n8 = 0;
            // Draws paired lines above and below the band, each pair one pixel further out, fading
            // from white toward black.
            for (n7 = 255; n7 > 0; n7 -= n3) {
                graphics.setColor(n7, n7, n7);
                graphics.drawLine(0, LittleSoldiersMidlet.screenHeight / 2 - n2 / 2 - n8 - 2, LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight / 2 - n2 / 2 - n8 - 2);
                graphics.drawLine(0, LittleSoldiersMidlet.screenHeight / 2 + n2 / 2 + n8, LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight / 2 + n2 / 2 + n8);
                ++n8;
            }
            // The gradient step swings up and down between randomized bounds.
            if (this.frameCounter % 2 == 0) {
                if (n4 == 0) {
                    ++n3;
                    // The turnaround bound is drawn again from nextRandom at every check, so the
                    // peak differs from one swing to the next.
                    if (n3 > 14 + LittleSoldiersMidlet.nextRandom(8)) {
                        n4 = 1;
                    }
                } else if (n4 == 1) {
                    --n3;
                    if (n3 < 8 - LittleSoldiersMidlet.nextRandom(4)) {
                        n4 = 0;
                    }
                }
            }
            // Border lines sit two pixels apart at fixed offsets from the band edges. They are
            // drawn after the gradient, so they overwrite its innermost lines, and the next colour
            // fills the gaps at -5 and +1.
            graphics.setColor(81, 89, 40);
            graphics.drawLine(0, LittleSoldiersMidlet.screenHeight / 2 - n2 / 2 - 4, LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight / 2 - n2 / 2 - 4);
            graphics.drawLine(0, LittleSoldiersMidlet.screenHeight / 2 - n2 / 2 - 6, LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight / 2 - n2 / 2 - 6);
            graphics.drawLine(0, LittleSoldiersMidlet.screenHeight / 2 + n2 / 2, LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight / 2 + n2 / 2);
            graphics.drawLine(0, LittleSoldiersMidlet.screenHeight / 2 + n2 / 2 + 2, LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight / 2 + n2 / 2 + 2);
            graphics.setColor(203, 203, 51);
            graphics.drawLine(0, LittleSoldiersMidlet.screenHeight / 2 - n2 / 2 - 5, LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight / 2 - n2 / 2 - 5);
            graphics.drawLine(0, LittleSoldiersMidlet.screenHeight / 2 + n2 / 2 + 1, LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight / 2 + n2 / 2 + 1);
            graphics.setColor(5592338);
            graphics.setFont(Font.getFont(0, 0, 8));
            // Anchor 65 is HCENTER | BASELINE, which centres the text in the space right of the
            // portrait. With a 60 px portrait on a 240 px screen, the centre is 60 + 90 = 150.
            graphics.drawString(new StringBuffer().append("M\u00e0n ").append(this.midlet.gameData.level).append(" ").toString(), n + (LittleSoldiersMidlet.screenWidth - n) / 2, LittleSoldiersMidlet.screenHeight / 2 - n2 / 2 + 20 - 4, 65);
            graphics.setColor(203, 203, 51);
            // The name's baseline sits 24 pixels below the level label and uses the same centre x.
            this.midlet.drawText(graphics, levelNames[this.midlet.gameData.level - 1], n + (LittleSoldiersMidlet.screenWidth - n) / 2, LittleSoldiersMidlet.screenHeight / 2 - n2 / 2 + 35 + 5, 65, 5592338, graphics.getColor());
            // Scroll the hint text leftwards, wrapping back to the right edge.
            if (n5 > -string.length() * 10) {
                n5 -= 2;
            } else {
                n5 = LittleSoldiersMidlet.screenWidth;
            }
            graphics.setColor(132, 132, 21);
            // Anchor 20 is TOP | LEFT, so n5 is the left edge of the text.
            graphics.drawString(string, n5, LittleSoldiersMidlet.screenHeight / 2 - n2 / 2 + 52, 20);
            // Drawn last, so it covers the left end of the band and any hint text scrolled beneath
            // it.
            graphics.drawImage(this.portrait, 0, LittleSoldiersMidlet.screenHeight / 2 - n2 / 2, 20);
            // Everything above is drawn into the supplied Graphics, and repaint asks the canvas to
            // show the finished frame.
            this.canvas.repaint();
            // The only exit besides clearing running: any key found down at this check ends the
            // intro at once, without waiting for release.
            if (this.canvas.input.isKeyDown()) {
                return;
            }
            l = System.currentTimeMillis();
            int n9 = 0;
            try {
                // A fixed 20 ms pause on top of the drawing time, so there are at most about 50
                // frames per second.
                Thread.sleep(20L);
            }
            catch (InterruptedException interruptedException) {
                // An interrupt stops the canvas sound but does not end the loop.
                this.canvas.stopSound();
            }
            // While the midlet is paused, waitWhilePaused blocks here before the next frame.
            if (!this.midlet.paused) continue;
            this.midlet.waitWhilePaused();
        }
    }
}
