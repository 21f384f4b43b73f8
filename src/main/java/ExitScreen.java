/*
 * Shows a black exit screen with a centred logo and two white labels in the bottom corners, and
 * can open a website through the MIDlet. The logo is loaded on the first draw and kept for later
 * draws, and the screen is drawn over a fixed 240 by 320 area.
 */
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class ExitScreen {
   MIDlet midlet;
   Image exitImage;
   String websiteUrl = "http://games.example";
   int width = 240;
   int height = 320;

   public ExitScreen(MIDlet midlet) {
      this.midlet = midlet;
   }

   /**
    * The Graphics argument is not used; platformRequest asks the device to open the stored URL.
    */
   final void openWebsite(Graphics g) {
      try {
         this.midlet.platformRequest(this.websiteUrl);
      } catch (ConnectionNotFoundException e) {
         e.printStackTrace();
      }

   }

   final void drawExitScreen(Graphics g) {
      // A failed load leaves exitImage null, so the load is tried again on each draw.
      if (this.exitImage == null) {
         try {
            this.exitImage = Image.createImage("/logo/exit.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      g.setColor(0);
      g.fillRect(0, 0, this.width, this.height);
      // Anchor 3 is HCENTER | VCENTER, so the logo's centre sits at (120, 160).
      g.drawImage(this.exitImage, this.width / 2, this.height / 2, 3);
      g.setColor(16777215);
      // Anchor 20 is TOP | LEFT and anchor 24 on the next line is TOP | RIGHT, so both labels
      // start 22 pixels above the bottom edge, in opposite corners.
      g.drawString("Co\u0301", 2, this.height - 22, 20);
      g.drawString("Không", this.width, this.height - 22, 24);
   }
}
