/*
 * Animates six sprites falling through a 240 by 320 area. Each sprite keeps parallel entries in
 * xs, ys and directions, seeded randomly in the constructor. Every draw call moves each sprite
 * down 5 pixels, jitters x by -4 to 4 and drifts it 2 pixels left or right by direction. A sprite
 * that passes the bottom respawns at y -20 with a new random x. The frame image is chosen from y,
 * so the animation advances as the sprite falls.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ParallaxBackground {

    Image[] leftImages;
    Image[] rightImages;
    int[] xs;
    int[] ys;
    int[] directions;
    int width;
    int height;
    Random random;

    public ParallaxBackground() throws IOException {
        this.width = 240;
        this.height = 320;
        this.random = new Random();
        this.leftImages = new Image[4];

        int i;
        for (i = 0; i < this.leftImages.length; ++i) {
            this.leftImages[i] = Image.createImage("/yinghua/0" + i + ".png");
        }

        this.rightImages = new Image[4];

        for (i = 0; i < this.rightImages.length; ++i) {
            this.rightImages[i] = Image.createImage("/yinghua/1" + i + ".png");
        }

        // The length of xs sets the sprite count; draw loops over xs.length, so ys and directions
        // must be at least as long.
        this.xs = new int[6];

        for (i = 0; i < this.xs.length; ++i) {
            // The remainder keeps the sign of nextInt, so abs is needed to land in 0 to 239.
            this.xs[i] = Math.abs(this.random.nextInt() % this.width);
        }

        this.ys = new int[6];

        // start above the visible area
        for (i = 0; i < this.ys.length; ++i) {
            // Starting y falls in -319 to 0, staggering when sprites come into view.
            this.ys[i] = 0 - Math.abs(this.random.nextInt() % this.height);
        }

        this.directions = new int[6];

        for (i = 0; i < this.directions.length; ++i) {
            this.directions[i] = Math.abs(this.random.nextInt() % 2);
        }

    }

    public final void draw(Graphics g) {
        for (int i = 0; i < this.xs.length; ++i) {
            // A remainder by 5 of a signed int gives -4 to 4.
            this.xs[i] += this.random.nextInt() % 5;
            this.ys[i] += 5;
            if (this.ys[i] > this.height) {
                this.xs[i] = Math.abs(this.random.nextInt() % this.width);
                this.ys[i] = -20;
            }

            if (this.directions[i] == 0) {
                this.xs[i] -= 2;
                g.drawImage(
                        this.leftImages[Math.abs(this.ys[i] % this.leftImages.length)],
                        this.xs[i], this.ys[i], 0);
            } else {
                this.xs[i] += 2;
                g.drawImage(
                        this.rightImages[Math.abs(this.ys[i] % this.rightImages.length)],
                        this.xs[i], this.ys[i], 0);
            }
        }

    }
}
