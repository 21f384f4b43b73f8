/*
 * Draws four blocking screens: a win screen, a restart menu, an exit menu and a scrolling end
 * screen. Each one loads its image first and returns early if that fails, picks its strings by
 * gameData.language, then loops. Each pass paints into the given Graphics, repaints the canvas,
 * sleeps 30 to 50 ms and waits while the midlet is paused. All of them read keys from the canvas's
 * shared KeyState after calling reset(true), so the menus' press polls ignore a key code that
 * already matches. The two menus return the highlighted option, and the other two screens end on
 * any key.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreens {

	LittleSoldiersMidlet midlet;
	/**
	 * Pool of 24 particles; a flag of 0 marks a free slot that drawParticles may reuse.
	 */
	Particle[] particles;
	/**
	 * Music for the screen now showing; each screen creates it before its loop, and stops and
	 * nulls it after.
	 */
	MusicPlayer transition;
	/**
	 * Set true by the constructor and never cleared here; the win, restart and exit loops run only
	 * while it stays true.
	 */
	boolean running;

	public MenuScreens(LittleSoldiersMidlet midlet) {
		this.midlet = midlet;
		running = true;
	}

	final void initParticles() {
		particles = new Particle[24];
		for (int i = 0; i < 24; i++)
			particles[i] = new Particle();
	}

	/**
	 * Ages the pool and picks each live particle's colour for frame i. The outer loop runs once,
	 * so at most one particle spawns per call, into the first free slot, when i % 10 plus
	 * nextRandom(15) exceeds 10; later frames of each ten-frame cycle pass that test more easily.
	 */
	final void drawParticles(Graphics g, int i) {
		for (int j = 0; j < 1; j++)
			if (i % 10 + LittleSoldiersMidlet.nextRandom(15) > 10)
				for (int k = 0; k < 24; k++)
					if (particles[k].flag == 0) {
						// height counts frames alive and width is the lifetime; y picks one of the
						// colour cases below, and a y with no case keeps the previous colour.
						particles[k].flag = 1;
						particles[k].height = 0;
						particles[k].width = 5 + LittleSoldiersMidlet.nextRandom(19);
						// result is discarded
						LittleSoldiersMidlet.nextRandom(LittleSoldiersMidlet.screenWidth - 10);
						particles[k].x = -15 + LittleSoldiersMidlet.nextRandom(LittleSoldiersMidlet.screenHeight - 10);
						particles[k].y = LittleSoldiersMidlet.nextRandom(6) + 0;
						break;
					}

		for (int l = 0; l < 24; l++)
			if (particles[l].flag != 0) {
				// A particle past its lifetime is freed but still coloured and aged this frame, so
				// a width of 5 is freed once height reaches 6.
				if (particles[l].height > particles[l].width)
					particles[l].flag = 0;
				switch (particles[l].y) {
				case 0:
					// Each case dims by 3 per frame of age; for example, height 20 turns case 0's
					// green from 255 to 195.
					g.setColor(0, 255 - particles[l].height * 3, 0);
					break;

				case 1:
					g.setColor(255 - particles[l].height * 3, 255 - particles[l].height * 3, 0);
					break;

				case 2:
					g.setColor(100 - particles[l].height * 3, 100 - particles[l].height * 3,
							255 - particles[l].height * 3);
					break;

				case 3:
					g.setColor(255 - particles[l].height * 3, 111 - particles[l].height * 3,
							111 - particles[l].height * 3);
					break;

				case 4:
					g.setColor(255 - particles[l].height * 3, 255 - particles[l].height * 3,
							255 - particles[l].height * 3);
					break;

				case 5:
					g.setColor(255 - particles[l].height * 3, 0, 255 - particles[l].height * 3);
					break;
				}
				particles[l].height++;
				// In the second half of its life, x advances on every even height; a width of 10
				// steps x at heights 6, 8 and 10, and at 12 on the freeing frame.
				if (particles[l].height % 2 == 0 && particles[l].height > particles[l].width / 2)
					particles[l].x++;
			}

	}

	/**
	 * Draws a near-black background, the particles, and a 154×77 white box centred on screen. The
	 * box's three outlines swap colours every 5 frames, and it holds a portrait, the logo and the
	 * language's cheer.
	 */
	final void showWinScreen(Graphics g) {
		String s = new String();
		g.setFont(Font.getFont(0, 1, 0));
		initParticles();
		midlet.canvas.input.reset(true);
		Image image, image1;
		try {
			image = Image.createImage("/main/portrait_3.png");
			image1 = Image.createImage("/main/logo.png");
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
			return;
		}
		switch (midlet.gameData.language) {
		case 0:
			s = "HOAN H\u00d4!!!";
			break;

		case 1: // '\001'
			s = "BRAVO!!!";
			break;

		case 2: // '\002'
			s = "BRAVO!!!";
			break;

		case 3: // '\003'
			s = "BIEN HECHO!";
			break;

		case 4: // '\004'
			s = "MOLTO BENE!";
			break;

		case 5: // '\005'
			s = "BRA GJORT!!";
			break;
		}
		int i = 0;
		transition = new MusicPlayer(midlet.canvas, 4, 0);

		transition.onTrigger(0);
		while (running) {
			g.setColor(0, 0, 2);
			g.fillRect(0, 0, LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight);
			i++;
			drawParticles(g, i);
			g.setColor(0xffffff);
			g.fillRect(0 + LittleSoldiersMidlet.screenWidth / 2 - 77, LittleSoldiersMidlet.screenHeight / 2 - 38, 154,
					77);
			g.setColor(i % 10 < 5 ? 0x363a1a : 0xffff1a);
			g.drawRect(0 + LittleSoldiersMidlet.screenWidth / 2 - 77, (LittleSoldiersMidlet.screenHeight / 2 - 38) - 1,
					154, 77);
			g.drawRect(0 + LittleSoldiersMidlet.screenWidth / 2 - 2 - 77, (LittleSoldiersMidlet.screenHeight / 2 - 38)
					- 3, 158, 81);
			g.setColor(i % 10 < 5 ? 0xffff1a : 0x363a1a);
			g.drawRect(0 + LittleSoldiersMidlet.screenWidth / 2 - 1 - 77, (LittleSoldiersMidlet.screenHeight / 2 - 38)
					- 2, 156, 79);
			g.drawImage(image, 0 + LittleSoldiersMidlet.screenWidth / 2 - 77, LittleSoldiersMidlet.screenHeight / 2
					- 38, 20);
			g.drawImage(image1, 0 + LittleSoldiersMidlet.screenWidth / 2, LittleSoldiersMidlet.screenHeight / 2 - 38
					+ 10, 20);
			// Anchor 17 is HCENTER|TOP, so the cheer is centred at screenWidth/2+38, over the
			// right half of the box; drawImage's anchor 20 is TOP|LEFT.
			midlet.drawText(g, s, 0 + LittleSoldiersMidlet.screenWidth / 2 + 38, LittleSoldiersMidlet.screenHeight / 2
					+ 38 - 17, 17, i % 10 < 5 ? 0xffa300 : 0x363a1a, i % 10 < 5 ? 0xffff1a : 0xffa300);
			midlet.canvas.repaint();
			// isKeyDown reads keyCode, which reset leaves unchanged, so a key still held when the
			// screen opens ends it at once.
			if (midlet.canvas.input.isKeyDown())
				break;
			try {
				Thread.sleep(30L);
			} catch (InterruptedException _ex) {
				// An interrupt during the sleep exits the whole app rather than just this screen.
				midlet.exitApp();
			}
			if (midlet.paused)
				midlet.waitWhilePaused();
		}
		transition.stop();
		transition = null;
	}

	/**
	 * Shows five options over the level and returns the highlighted index, 0 to 4. Fire also
	 * stores index + 1 in levelRunner.state, so the third option sets state 3. If the portrait
	 * fails to load it returns 1 and leaves state untouched.
	 */
	final int showRestartMenu(Graphics g) {
		GameScreen.showCancelIcon = false;
		byte byte0 = 0;
		final int COLOR = 0xffffff;
		midlet.canvas.input.reset(true);
		String as[] = new String[6];
		Image image;
		try {
			image = Image.createImage("/main/portrait_3.png");
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
			return 1;
		}
		int i = 0;
		switch (midlet.gameData.language) {
		case 0:
			// as[0] is the title drawn above the box, and as[1] to as[5] are the options in row
			// order.
			as[0] = "";
			as[1] = "Th\u01b0\u0309 l\u1ea1i";
			as[2] = "Ti\u00ea\u0301p tu\u0323c";
			as[3] = "Tr\u1ee3 gi\u00fap";
			as[4] = "Ca\u0300i \u0111\u0103\u0323t";
			as[5] = "Tho\u00e1t";
			break;

		case 1: // '\001'
			as[0] = "NEU ANFANGEN?";
			as[1] = "JA";
			as[2] = "NEIN";
			as[3] = "HILFE";
			as[4] = "OPTIONEN";
			as[5] = "BEENDEN";
			break;

		case 2: // '\002'
			as[0] = "RECOMMENCER?";
			as[1] = "OUI";
			as[2] = "NON";
			as[3] = "AIDE";
			as[4] = "OPTIONS";
			as[5] = "SORTIE";
			break;

		case 3: // '\003'
			as[0] = "RECOMENZAR?";
			as[1] = "SI";
			as[2] = "NO";
			as[3] = "AYUDA";
			as[4] = "OPCIONES";
			as[5] = "SALIDA";
			break;

		case 4: // '\004'
			as[0] = "RIAWIAMENTO?";
			as[1] = "SI";
			as[2] = "NO";
			as[3] = "AIUTO";
			as[4] = "OPZIONI";
			as[5] = "USCITA";
			break;

		case 5: // '\005'
			as[0] = "STARTA OM?";
			as[1] = "JA";
			as[2] = "NEJ";
			as[3] = "HJ\u00c4LP";
			as[4] = "ALTERNATIV";
			as[5] = "AVSLUTA";
			break;
		}
		transition = new MusicPlayer(midlet.canvas, 0, 0);
		transition.onTrigger(0);
		while (running) {
			i++;
			g.setColor(0x000000);
			g.fillRect(0, 0, LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight);
			// Each frame redraws the level beneath the menu, then covers it with 0xee lines on
			// every second column, up to and including screenWidth.
			midlet.canvas.levelRunner.drawTiles(g, 1);
			midlet.canvas.levelRunner.backdrop.drawAll(g, 1);
			g.setColor(0xee);
			for (int j = 0; j <= LittleSoldiersMidlet.screenWidth; j += 2)
				g.drawLine(j + 0, 0, j, LittleSoldiersMidlet.screenHeight);

			g.setColor(COLOR);
			g.fillRect(0 + LittleSoldiersMidlet.screenWidth / 2 - 77, LittleSoldiersMidlet.screenHeight / 2 - 38, 154,
					113);
			g.setColor(0x363a1a);
			g.drawRect(0 + LittleSoldiersMidlet.screenWidth / 2 - 77, (LittleSoldiersMidlet.screenHeight / 2 - 38) - 1,
					154, 113);
			g.drawRect(0 + LittleSoldiersMidlet.screenWidth / 2 - 2 - 77, (LittleSoldiersMidlet.screenHeight / 2 - 38)
					- 3, 158, 117);
			g.setColor(0x666632);
			g.drawRect(0 + LittleSoldiersMidlet.screenWidth / 2 - 1 - 77, (LittleSoldiersMidlet.screenHeight / 2 - 38)
					- 2, 156, 115);

			g.drawImage(image, 0 + LittleSoldiersMidlet.screenWidth / 2 - 5 - 77 + 10, LittleSoldiersMidlet.screenHeight
					/ 2 - 38 + 36, 20);

			g.setFont(Font.getFont(0, 1, 8));
			midlet.drawText(g, as[0], 0 + LittleSoldiersMidlet.screenWidth / 2, LittleSoldiersMidlet.screenHeight / 2
					- 38 - 22, 17, i % 20 < 10 ? 0xaa : 0xffff00, COLOR);
			g.setFont(Font.getFont(0, 1, 8));
			// Rows sit 20 px apart starting at screenHeight/2-31; when a row is selected, its last
			// colour becomes green for rows 0 and 1 and red for rows 2 to 4.
			midlet.drawText(g, as[1], 0 + LittleSoldiersMidlet.screenWidth / 2 + 31, LittleSoldiersMidlet.screenHeight
					/ 2 - 31, 17, COLOR, byte0 != 0 ? 0 : 0xff00);
			midlet.drawText(g, as[2], 0 + LittleSoldiersMidlet.screenWidth / 2 + 31, LittleSoldiersMidlet.screenHeight
					/ 2 - 31 + 20, 17, COLOR, byte0 != 1 ? 0 : 0xff00);
			midlet.drawText(g, as[3], 0 + LittleSoldiersMidlet.screenWidth / 2 + 31, LittleSoldiersMidlet.screenHeight
					/ 2 - 31 + 40, 17, COLOR, byte0 != 2 ? 0x363a1a : 0xff0000);
			midlet.drawText(g, as[4], 0 + LittleSoldiersMidlet.screenWidth / 2 + 31, LittleSoldiersMidlet.screenHeight
					/ 2 - 31 + 60, 17, COLOR, byte0 != 3 ? 0x363a1a : 0xff0000);
			midlet.drawText(g, as[5], 0 + LittleSoldiersMidlet.screenWidth / 2 + 31, LittleSoldiersMidlet.screenHeight
					/ 2 - 31 + 80, 17, COLOR, byte0 != 4 ? 0x363a1a : 0xff0000);
			// The hand follows the selection at screenHeight/2-25 plus 20 per row, so row 2 sits
			// at screenHeight/2+15.
			g.drawImage(midlet.canvas.levelRunner.input.handImage, LittleSoldiersMidlet.screenWidth / 2 + 50,
					0 + LittleSoldiersMidlet.screenHeight / 2 - 25 + byte0 * 20, 20);
			// Up or left moves up and wraps from 0 to 4; down or right moves down and wraps from 4
			// to 0. Since || stops at the first true poll, the second key of a pair is not polled
			// that frame. A new up and a new down on the same frame cancel out, for example 0 to 4
			// and back to 0.
			if (midlet.canvas.input.isUpPressed() || midlet.canvas.input.isLeftPressed())
				if (byte0 == 0)
					byte0 = 4;
				else
					byte0--;
			if (midlet.canvas.input.isDownPressed() || midlet.canvas.input.isRightPressed())
				if (byte0 == 4)
					byte0 = 0;
				else
					byte0++;
			if (midlet.canvas.input.isFirePressed()) {
				midlet.canvas.levelRunner.state = byte0 + 1;
				break;
			}
			midlet.canvas.repaint();
			try {
				Thread.sleep(40L);
			} catch (InterruptedException _ex) {
				midlet.exitApp();
			}
			if (midlet.paused)
				midlet.waitWhilePaused();
		}
		transition.stop();
		transition = null;
		return byte0;
	}

	/**
	 * Two-option menu over the level with red stripes. On fire it returns the highlighted index, 0
	 * or 1, without setting levelRunner.state; it returns 1 if the portrait fails to load.
	 */
	final byte showExitMenu(Graphics g) {
		final int COLOR = 0xffffff;
		byte byte0 = 0;
		int i = 0;
		midlet.canvas.input.reset(true);
		String as[] = new String[4];
		Image image;
		try {
			image = Image.createImage("/main/portrait_1a.png");
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
			return 1;
		}
		switch (midlet.gameData.language) {
		case 0:
			as[0] = "";
			as[1] = "Th\u01b0\u0309 l\u1ea1i";
			as[2] = "Tho\u00e1t";
			as[3] = " ";
			break;

		case 1: // '\001'
			as[0] = "NEU ANFANGEN?";
			as[1] = "JA";
			as[2] = "NEIN";
			as[3] = "SPIEL ENDE";
			break;

		case 2: // '\002'
			as[0] = "RECOMMENCER?";
			as[1] = "OUI";
			as[2] = "NON";
			as[3] = "FIN DE JEUX";
			break;

		case 3: // '\003'
			as[0] = "RECOMENZAR?";
			as[1] = "SI";
			as[2] = "NO";
			as[3] = "GAME OVER";
			break;

		case 4: // '\004'
			as[0] = "RIAWIAMENTO?";
			as[1] = "SI";
			as[2] = "NO";
			as[3] = "GAME OVER!";
			break;

		case 5: // '\005'
			as[0] = "STARTA OM?";
			as[1] = "JA";
			as[2] = "NEJ";
			as[3] = "SPEL SLUT";
			break;
		}

		transition = new MusicPlayer(midlet.canvas, 0, 0);

		transition.onTrigger(0);
		while (running) {
			i++;
			g.setColor(0x000000);
			midlet.canvas.levelRunner.drawTiles(g, 1);
			midlet.canvas.levelRunner.backdrop.drawAll(g, 1);
			g.setColor(0xff0000);
			for (int j = 0; j < LittleSoldiersMidlet.screenWidth; j += 2)
				g.drawLine(j + 0, 0, j, LittleSoldiersMidlet.screenHeight);

			g.setColor(0xffffff);
			// A 130×78 white box from screenWidth/2-65, screenHeight/2-39, framed by three
			// outlines drawn 1 to 3 px further out.
			g.fillRect(0 + LittleSoldiersMidlet.screenWidth / 2 - 5 - 60, LittleSoldiersMidlet.screenHeight / 2 - 39,
					130, 78);
			g.setColor(0x363a1a);
			g.drawRect(0 + LittleSoldiersMidlet.screenWidth / 2 - 6 - 60, (LittleSoldiersMidlet.screenHeight / 2 - 39)
					- 1, 132, 79);
			g.drawRect(0 + LittleSoldiersMidlet.screenWidth / 2 - 8 - 60, (LittleSoldiersMidlet.screenHeight / 2 - 39)
					- 3, 136, 83);
			g.setColor(0x666632);
			g.drawRect(0 + LittleSoldiersMidlet.screenWidth / 2 - 7 - 60, (LittleSoldiersMidlet.screenHeight / 2 - 39)
					- 2, 134, 81);
			g.drawImage(image, 0 + LittleSoldiersMidlet.screenWidth / 2 - 5 - 60 + 10,
					LittleSoldiersMidlet.screenHeight / 2 - 39, 20);

			g.setColor(0x363a1a);
			g.setColor(0xffffff);
			g.setFont(Font.getFont(0, 1, 8));
			// as[3] flashes above the box and as[0] below it, in opposite phases of the same
			// 20-frame cycle.
			midlet.drawText(g, as[3], 0 + LittleSoldiersMidlet.screenWidth / 2, LittleSoldiersMidlet.screenHeight / 2
					- 39 - 22, 17, i % 20 < 10 ? 0x363a1a : 0xff0000, COLOR);
			midlet.drawText(g, as[0], 0 + LittleSoldiersMidlet.screenWidth / 2, LittleSoldiersMidlet.screenHeight / 2
					+ 39 + 2, 17, i % 20 < 10 ? 0xff0000 : 0x363a1a, COLOR);
			g.setFont(Font.getFont(0, 1, 8));
			// Anchor 20 is TOP|LEFT here, so rows start at screenWidth/2+20 instead of being
			// centred.
			midlet.drawText(g, as[1], 0 + LittleSoldiersMidlet.screenWidth / 2 + 20, LittleSoldiersMidlet.screenHeight
					/ 2 - 15, 20, 0, byte0 != 0 ? 0x363a1a : 0xee00);
			midlet.drawText(g, as[2], 0 + LittleSoldiersMidlet.screenWidth / 2 + 20,
					LittleSoldiersMidlet.screenHeight / 2 - 12 + 15, 20, 0, byte0 != 1 ? 0x363a1a : 0xff0000);
			// The hand sits at screenHeight/2-10 plus 18 per row, so row 1 sits at
			// screenHeight/2+8.
			g.drawImage(midlet.canvas.levelRunner.input.handImage, LittleSoldiersMidlet.screenWidth / 2 + 50,
					0 + LittleSoldiersMidlet.screenHeight / 2 - 10 + byte0 * 18, 20);
			// Any direction toggles between the two rows, at most once per frame, because the ||
			// chain stops at the first reported press.
			if (midlet.canvas.input.isUpPressed() || midlet.canvas.input.isDownPressed()
					|| midlet.canvas.input.isLeftPressed() || midlet.canvas.input.isRightPressed())
				if (byte0 == 0)
					byte0 = 1;
				else
					byte0 = 0;
			if (midlet.canvas.input.isFirePressed())
				break;
			midlet.canvas.repaint();
			try {
				Thread.sleep(30L);
			} catch (InterruptedException _ex) {
				midlet.exitApp();
			}
			if (midlet.paused)
				midlet.waitWhilePaused();
		}
		transition.stop();
		transition = null;
		return byte0;
	}

	/**
	 * Scrolls a message along the bottom of a centred end image until a key shows in keyCode; the
	 * loop is while (true), so running does not stop it.
	 */
	final void showEndScreen(Graphics g) {
		final int SPEED = 2;
		// SCALE serves as both the per-character width used to judge when the message has left the
		// screen and the baseline's height above the bottom edge.
		int SCALE = 10;
		int ty = LittleSoldiersMidlet.screenWidth;
		String s = "Chúc mừng!";
		Image image;
		try {
			image = Image.createImage("/main/endscreen.png");
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
			return;
		}
		g.setFont(Font.getFont(0, 1, 8));
		String message;
		switch (midlet.gameData.language) {
		case 0:
			message = s;
			break;
		// Only language 0 has a message; every other language scrolls the fallback text.
		default:
			message = "Error happened";
			break;
		}
		transition = new MusicPlayer(midlet.canvas, 4, 0);

		transition.onTrigger(0);
		midlet.canvas.input.reset(true);
		while (true) {
			g.setColor(0);
			g.fillRect(0, 0, LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight);
			// Anchor 3 is HCENTER|VCENTER, which centres the image on screen.
			g.drawImage(image, LittleSoldiersMidlet.screenWidth >> 1, LittleSoldiersMidlet.screenHeight >> 1, 3);
			if (midlet.canvas.input.isKeyDown())
				break;
			// scroll the message leftwards, wrapping back to the right edge
			if (ty > -message.length() * SCALE)
				ty -= SPEED;
			else
				ty = LittleSoldiersMidlet.screenWidth;
			// ty starts at screenWidth and drops 2 per frame until it reaches minus the message's
			// estimated width, then resets. For example, a 10-character message on a 240-wide
			// screen wraps after 170 frames, at ty -100.
			g.setColor(0xe9e915);
			// Anchor 68 is BASELINE|LEFT, so ty is the text's left edge.
			g.drawString(message, ty, LittleSoldiersMidlet.screenHeight - SCALE, 68);
			midlet.canvas.repaint();
			try {
				Thread.sleep(50L);
			} catch (InterruptedException _ex) {
				midlet.exitApp();
			}
			if (midlet.paused)
				midlet.waitWhilePaused();
		}
		transition.stop();
		transition = null;
	}
}
