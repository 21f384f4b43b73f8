/*
 * Draws a loading screen on its own thread until stopped. Each pass paints the screen black,
 * centres hudImages[5] 20 pixels above the middle and writes bold text with a cycling dot suffix.
 * It then asks the canvas to repaint and sleeps 100 ms. start() spawns the thread, and stop(),
 * called from any thread, ends the loop after the current pass.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen implements Runnable {

    private LittleSoldiersMidlet midlet;
    /**
     * Volatile so a stop() from another thread is seen by the run loop.
     */
    private volatile boolean running;
    private Graphics graphics;

    public LoadingScreen(LittleSoldiersMidlet midlet, Graphics graphics) {
        this.midlet = midlet;
        this.running = true;
        this.graphics = graphics;
    }

    public final void run() {
        int frame = 0;
        int left = 0;
        int top = 0;
        // Incremented before use, so the first pass shows dots[5 % 4] = "." and later passes cycle
        // "..", "...", " ".
        int dotStep = 4;
        int centerX = 0;
        String[] dots = new String[]{" ", ".", "..", "..."};

        while (this.running) {
            ++dotStep;
            this.graphics.setColor(15658547);
            this.graphics.fillRect(0, 0, LittleSoldiersMidlet.screenWidth,
                    LittleSoldiersMidlet.screenHeight);
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, LittleSoldiersMidlet.screenWidth,
                    LittleSoldiersMidlet.screenHeight);
            this.graphics.drawImage(
                    GameScreen.hudImages[5],
                    LittleSoldiersMidlet.screenWidth >> 1,
                    (LittleSoldiersMidlet.screenHeight >> 1) - 20, 3);
            this.graphics.setColor(16777215);
            this.graphics.setFont(Font.getFont(0, 1, 8));
            centerX = LittleSoldiersMidlet.screenWidth / 2;
            this.graphics.drawString("\u0110ang t\u1ea3i" + dots[dotStep % 4], centerX - 20,
                    LittleSoldiersMidlet.screenHeight - 20, 68);
            this.midlet.canvas.repaint();

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                // An interrupt ends the loop after this pass instead of sleeping again.
                this.stop();
            }
        }

        // After loading, the thread blocks while the midlet is paused before exiting.
        if (this.midlet.paused) {
            this.midlet.waitWhilePaused();
        }

    }

    public final void start() {
        Thread thread = new Thread(this);
        thread.start();
    }

    public final void stop() {
        this.running = false;
    }
}
