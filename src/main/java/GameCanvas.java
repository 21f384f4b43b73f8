/*
 * Runs the menu side of the game on one thread started by startThread. run plays the splash
 * animation and loads the menu images, then loops dispatchScreen and drawMenu, drawing each frame
 * into backBuffer, which paint copies to the screen. Choosing an entry in dispatchScreen hands
 * control to a blocking submenu loop or to runLevel, which frees the menu images, runs the level
 * frame by frame, and rebuilds the menu through reloadAssets when updateFrame returns 0. Every
 * loop polls the shared KeyState in input, which keyPressed and keyReleased fill from the event
 * thread, and calls midlet.waitWhilePaused while hideNotify's pause flags are set.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStoreException;

/**
 * GameCanvas – main menu and screen dispatcher.
 *
 * Flow:
 *   showSplash()  →  run loop  →  (dispatchScreen) →  runLevel() / showOptions() / etc.
 *
 * When a level ends control returns here and
 * resources are reloaded from scratch so the main menu looks fresh.
 */
public final class GameCanvas extends Canvas implements Runnable {

    // ===== menu images =====
    Image menuBack;
    Image mainDialog;
    /**
     * radioImages[0] is the on image and radioImages[1] the off image; showOptions picks the index
     * from the sound flag and showLevelSelect from the lock test.
     */
    Image[] radioImages;
    Image arrowRight;
    Image aboutImage;
    Image manImage;
    Image towerImage;
    Image arrowImage;
    /**
     * Seven preview tiles, one per menu entry, so tileImages[menuIndex] covers every index from 0
     * to 6.
     */
    Image[] tileImages;

    // ===== singletons =====
    public LittleSoldiersMidlet midlet;
    /**
     * Built anew for each level in runLevel; its updateFrame result decides when the level loop
     * ends.
     */
    public GameScreen levelRunner;
    LevelIntroScreen introScreen;

    // ===== menu state =====
    private int frameCount;
    /**
     * Top edge of mainDialog; run starts it at the screen height and drawMenu raises it one pixel
     * per frame until the dialog's bottom meets the screen bottom.
     */
    private int dialogY;
    /**
     * Reset to screen height plus 8 on each menu move and lowered one pixel per frame in drawMenu
     * down to screen height minus 19; while it is above that, drawMenu holds frameCount at -1 so
     * the side arrows pause.
     */
    private int panelY;

    /** Highlighted menu item: 0=Play, 1=Level select, 2=Options, 3=Help, 4=About, 5=More, 6=Quit */
    private int menuIndex;

    private String[] menuLabels;
    /**
     * Shared between the menu thread, which polls it, and the event thread, which writes it in
     * keyPressed and keyReleased; each submenu and runLevel replace it with a new KeyState.
     */
    public KeyState input;
    private Font menuFont;
    MusicPlayer sound;

    /**
     * Off-screen image sized to the canvas in run; every loop draws into its Graphics and paint
     * only copies it to the screen.
     */
    Image backBuffer;
    LoadingScreen loadingScreen;
    /**
     * Set only for the duration of the copy in paint, so a paint call that arrives during another
     * copy skips drawing instead of nesting.
     */
    boolean painting = false;

    /** True while the canvas is paused (alt-tab / system interrupt). */
    public static boolean paused;

    // ===== title animation =====
    TitleAnimation titleAnimation;
    /**
     * Created in showSplash and drawn by drawMenu, so the splash must run before the first menu
     * frame.
     */
    ParallaxBackground background;

    int titleY = 320;          // Y position of the fighter sprite
    int titleState;            // 0 = drop-in phase, 1 = bobbing phase
    /**
     * When true the bobbing sprite moves down 3 pixels per frame, when false up 3; drawMenu flips
     * it at each end of the range.
     */
    boolean titleDirection;

    // ===== menu text (Vietnamese) =====
    static final String[] optionLabels = {
        "Tùy chọn", "Âm thanh: bật", "Âm thanh: tắt", "Trở về"
    };
    /**
     * showHelp draws these one per line in array order, the first at baseline 40.
     */
    static final String[] helpLines = {
        "Trợ giúp",
        "Di chuyển con trỏ:",
        "Di chuy\u1ec3n: b\u00e2\u0301m c\u00e1c ph\u00edm m\u0169i t\u00ean ho\u1eb7c 2/4/6/8",
        "X\u00e1c nh\u1eadn: b\u00e2\u0301m 5 ho\u1eb7c n\u00fat gi\u1eefa",
        "Chọn Ninja: phím mềm trái",
        "M\u01a1\u0309 tr\u00ecnh \u0111\u01a1n: ph\u00edm m\u1ec1m ph\u1ea3i",
        "M\u01a1\u0309 tr\u00ecnh \u0111\u01a1n: ph\u00edm m\u1ec1m ph\u1ea3i"
    };

    /**
     * Created once for the class and used by drawMenu, showHelp, showLevelSelect and showAbout.
     */
    static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // ===== exit dialog =====
    ExitScreen exitScreen;
    /**
     * Answer from the first loop of showQuitConfirm; only a true value leads into the exit screen
     * loop.
     */
    boolean exitConfirmed = false;

    // =========================================================
    // Constructor
    // =========================================================

    public GameCanvas(LittleSoldiersMidlet midlet) {
        // Full-screen mode is set before any size is read, so getWidth and getHeight in run cover
        // the whole display.
        this.setFullScreenMode(true);
        this.midlet = midlet;

        try {
            // The key unlocked marks whether settings were ever saved; if it is absent, the launch
            // is treated as the first one and defaults are used.
            PersistentStore store = new PersistentStore("LSoldier");

            if (store.getValue("unlocked") == null) {
                // First launch: set defaults
                midlet.gameData.language = 0;         // language: first entry
                midlet.gameData.soundVolume = 50;     // sound: 50 %
                midlet.gameData.unlockedLevels = 1;   // unlocked levels: only level 1
            } else {
                // Stored values are the decimal strings written by the putValue calls below;
                // language is parsed as a byte and the other two as ints.
                midlet.gameData.language       = Byte.parseByte(store.getValue("lang"));
                midlet.gameData.unlockedLevels = Integer.parseInt(store.getValue("unlocked"));
                midlet.gameData.soundVolume    = Integer.parseInt(store.getValue("sfx"));
            }

            // persist the current values
            store.putValue("unlocked", "" + midlet.gameData.unlockedLevels);
            store.putValue("lang",    "" + midlet.gameData.language);
            store.putValue("sfx",     "" + midlet.gameData.soundVolume);
            store.save();
        } catch (RecordStoreException e) {
            // On a record store failure the settings keep whatever values were set before the
            // exception, and the canvas is still built.
            e.printStackTrace();
        }
    }

    // =========================================================
    //  Canvas overrides
    // =========================================================

    public final void paint(Graphics g) {
        // While paused the back buffer is not shown; a black screen with a centred message stays
        // up until keyPressed clears the flag.
        if (paused) {
            g.setColor(0);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setColor(0xffffff);
            g.drawString("Nhấn phím bất kỳ để trở về trò chơi", this.getWidth() / 2, this.getHeight() / 2,
                    Graphics.HCENTER | Graphics.BASELINE);
        } else if (!painting && backBuffer != null) {
            painting = true;
            g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
            painting = false;
        }
    }

    protected final void showNotify() {
    }

    protected final void hideNotify() {
        // The midlet flag, which the loops wait on through waitWhilePaused, and the static canvas
        // flag, which paint and keyPressed read, are raised together.
        midlet.paused = true;
        paused = true;
        // The shared player is stopped only when sound is on and a player exists; keyPressed
        // restarts it under the same test.
        if (MusicPlayer.soundEnabled && MusicPlayer.player != null) {
            try {
                MusicPlayer.player.stop();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    // =========================================================
    //  Resource loading
    // =========================================================

    private void loadImages() throws IOException {
        // Loading screen drawn onto the back buffer
        Graphics g = backBuffer.getGraphics();
        // The loading screen gets the back buffer's Graphics, so it draws into the same image that
        // paint copies.
        loadingScreen = new LoadingScreen(midlet, g);

        // Puts the game at level 1 with no level running and the cursor on the first entry, the
        // same state reloadAssets sets after a level.
        midlet.gameData.level = 1;
        midlet.inLevel = 0;
        menuIndex = 0;

        input = new KeyState();
        menuLabels = new String[7];

        // Load in-game HUD icons
        for (int i = 0; i < GameScreen.hudImages.length; i++) {
            // HUD icons are named by index, so slot i comes from /i.png; for example, slot 5 comes
            // from /5.png, which showHelp draws.
            GameScreen.hudImages[i] = Image.createImage("/" + i + ".png");
        }

        // Load menu background images
        menuBack      = Image.createImage("/main/menuback.png");
        manImage      = Image.createImage("/main/man.png");
        towerImage    = Image.createImage("/main/tw.png");
        arrowImage    = Image.createImage("/main/arrow.png");

        tileImages = new Image[7];
        for (int i = 0; i < tileImages.length; i++) {
            // File names are one-based: tileImages[0] comes from t1.png and tileImages[6] from
            // t7.png.
            tileImages[i] = Image.createImage("/main/t" + (i + 1) + ".png");
        }

        mainDialog  = Image.createImage("/main/mainDialog.png");
        radioImages = new Image[2];
        radioImages[0] = Image.createImage("/main/radio_on.png");
        radioImages[1] = Image.createImage("/main/radio_off.png");
        arrowRight  = Image.createImage("/main/arrow_right.png");

        // These are loaded but not used
        Image.createImage("/main/maratron.png");
        Image.createImage("/main/logo.png");

        // run sets this font on the back buffer, and dispatchScreen sets it again after the level
        // select and options screens, which switch fonts.
        menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        initSound();
    }

    /** Unload all menu assets to free heap before a level loads. */
    public final void releaseMenu() {
        // Nulling these lets the garbage collector reclaim the menu images before runLevel builds
        // the level; drawMenu reads them, so it needs loadImages or reloadAssets to fill them
        // again first.
        input        = null;
        menuLabels   = null;
        menuBack     = null;
        manImage     = null;
        towerImage   = null;
        tileImages   = null;
        arrowImage   = null;
        mainDialog   = null;
        radioImages  = null;
        arrowRight   = null;
        menuFont     = null;
        // The music is stopped before the reference is dropped, so the old player does not keep
        // playing under the level.
        if (sound != null) {
            sound.stop();
        }
        sound = null;
    }

    /** Start or restart background music based on saved settings. */
    private void initSound() {
        // The player is built even when the volume is 0, so showOptions has an object to call stop
        // or playTrack on.
        sound = new MusicPlayer(this, 0, 0);
        if (midlet.gameData.soundVolume > 0) {
            sound.onTrigger(0);
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ignored) {
                // An interrupt during the pause stops and drops the player, leaving sound null.
                stopSound();
            }
            // Keeps only the volume steps 25, 50, 75 and 100; any other positive value, for
            // example 60, becomes 0. The corrected value is not written to the store here.
            switch (midlet.gameData.soundVolume) {
                case 0: case 25: case 50: case 75:
                    break;
                case 100:
                    break;
                default:
                    midlet.gameData.soundVolume = 0;
            }
        }
    }

    // =========================================================
    //  Game loop control
    // =========================================================

    /** Mark the menu as showing (no level runs) and start the menu thread. */
    public final void startThread() {
        // inLevel 0 is the condition every menu and submenu loop tests, so it is set before the
        // thread starts.
        midlet.inLevel = 0;
        (new Thread(this)).start();
    }

    /** Play the splash animation. Exits when a level runs or the animation finishes. */
    private void showSplash(Graphics g) {
        frameCount = 0;

        input = new KeyState();
        input.reset(true);

        try {
            background = new ParallaxBackground();
            // Both animation objects take the canvas size and are created fresh on each call.
            titleAnimation = new TitleAnimation(this.getWidth(), this.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The splash ends when the animation reports finished, or when inLevel leaves 0.
        while (midlet.inLevel == 0) {
            titleAnimation.draw(g);

            // The soft keys act only while the animation is in phase 0. The right soft key resets
            // the animation, turns sound off and clears keyCode, but unlike the left soft key it
            // does not call begin.
            if (input.isRightSoftPressed() && titleAnimation.phase == 0) {
                // Start without sound
                titleAnimation.reset();
                if (MusicPlayer.soundEnabled) {
                    MusicPlayer.soundEnabled = false;
                }
                input.keyCode = 0;
            }

            // The left soft key resets and begins the animation with sound on; only after finished
            // is set does the splash wait one second, release the animation and return.
            if (input.isLeftSoftPressed() && titleAnimation.phase == 0) {
                // Start with sound
                titleAnimation.reset();
                titleAnimation.begin();
                MusicPlayer.soundEnabled = true;
            } else if (titleAnimation.finished) {
                try { Thread.sleep(1000L); } catch (InterruptedException e) { e.printStackTrace(); }
                titleAnimation.release();
                return;
            }

            // Each frame asks paint to copy the back buffer and then sleeps 50 ms, about 20 frames
            // per second before drawing time.
            repaint();

            try {
                Thread.sleep(50L);
            } catch (InterruptedException ignored) {
                stopSound();
            }

            if (midlet.paused) {
                midlet.waitWhilePaused();
            }
        }
    }

    /** Free the menu, show the level intro and run the level until it ends. */
    private void runLevel(Graphics g) {
        // The menu images are dropped and a collection is requested before the intro and level
        // load, so the menu set can be reclaimed before the level set is built.
        releaseMenu();
        System.gc();
        // A fresh KeyState replaces the one releaseMenu nulled; keyPressed skips writing while
        // input is null.
        input = new KeyState();
        try {
            introScreen = new LevelIntroScreen(midlet, this);
            introScreen.showLevelIntro(g);
            introScreen = null;
            loadingScreen = new LoadingScreen(midlet, g);
            // The loading screen runs only while the GameScreen is being constructed.
            loadingScreen.start();
            levelRunner = new GameScreen(midlet);
            loadingScreen.stop();
            int frame = 0;
            // inLevel 1 is set only after the level is built; each menu loop that tests inLevel ==
            // 0 stops while it holds.
            midlet.inLevel = 1;
            while (true) {
                frame++;
                // Each frame first feeds key state into gameData, then clears the back buffer to
                // black, then lets the level draw on it.
                input.applyInput(midlet.gameData);
                g.setColor(0);
                g.fillRect(0, 0, LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight);
                // A return of 0 ends the level; reloadAssets rebuilds the menu and sets inLevel
                // back to 0, and the caller, dispatchScreen or showLevelSelect, returns to the
                // main loop in run.
                if (levelRunner.updateFrame(g, frame) == 0) {
                    // Level over: rebuild the main menu
                    reloadAssets();
                    return;
                }
                repaint();
                // About 25 frames per second: a 40 ms sleep after each frame plus the time the
                // frame took.
                try { Thread.sleep(40L); } catch (InterruptedException ignored) { stopSound(); }
                if (midlet.paused) midlet.waitWhilePaused();
            }
        } catch (IOException e) {
            // If an image fails to load, the menu fields stay as releaseMenu left them, so the
            // next drawMenu in run throws a NullPointerException that ends the menu thread.
            System.out.println(e);
        }
    }

    // =========================================================
    //  Run loop
    // =========================================================

    public final void run() {
        // The screen size is kept in static fields of the midlet class, which the menu and
        // submenus use for layout.
        LittleSoldiersMidlet.screenWidth  = this.getWidth();
        LittleSoldiersMidlet.screenHeight = this.getHeight();
        backBuffer = Image.createImage(this.getWidth(), this.getHeight());
        Graphics g = backBuffer.getGraphics();

        input = new KeyState();

        // The splash runs before loadImages, so it relies only on the animation objects and not on
        // the menu images.
        showSplash(g);

        try {
            loadImages();
        } catch (IOException e) {
            System.out.println(e);
        }

        g.setFont(menuFont);
        // Both slide positions start at the screen bottom, so the dialog enters from below on the
        // first menu frames.
        dialogY = panelY = LittleSoldiersMidlet.screenHeight;

        try {
            while (true) {
                // Each frame lasts at least 10 ms: if input handling and drawing took 3 ms, the
                // thread sleeps 7.
                long frameStart = System.currentTimeMillis();
                frameCount++;

                // Input is handled before drawing; a chosen entry blocks here until its screen
                // returns, and then the same frame draws the menu.
                dispatchScreen(g);
                drawMenu(g);

                long frameEnd = System.currentTimeMillis();
                int elapsedMs = (int)(frameEnd - frameStart);
                if (elapsedMs < 10) {
                    try { Thread.sleep(10 - elapsedMs); } catch (InterruptedException ignored) { stopSound(); }
                }

                if (midlet.paused) {
                    midlet.waitWhilePaused();
                }
            }
        } catch (NullPointerException e) {
            // Menu assets were released – end this thread
        }
    }

    // =========================================================
    //  Menu navigation
    // =========================================================

    /**
     * Read keyboard input and dispatch to the selected menu screen.
     * Blocks while navigating through any submenu.
     */
    private void dispatchScreen(Graphics g) {
        // Left and up move to the previous entry and wrap from 0 to 6; right and down move to the
        // next and wrap from 6 to 0.
        if (input.isLeftPressed() || input.isUpPressed()) {
            if (menuIndex > 0) menuIndex--;
            else menuIndex = 6;
            // Resetting panelY restarts its slide from screen height plus 8 to minus 19, which
            // holds the arrow animation still for 27 frames.
            panelY = LittleSoldiersMidlet.screenHeight + 8;
            return;
        }

        if (input.isRightPressed() || input.isDownPressed()) {
            if (menuIndex < 6) menuIndex++;
            else menuIndex = 0;
            panelY = LittleSoldiersMidlet.screenHeight + 8;
            return;
        }

        // Fire opens the entry at menuIndex; index 5 leads straight to destroyApp, and index 6
        // gets there only after confirmation.
        if (input.isFirePressed()) {
            if (menuIndex == 0) {
                runLevel(g);
                return;
            }
            if (menuIndex == 1) {
                showLevelSelect(g);
                // Those two screens change the font on the shared Graphics, so the menu font is
                // set back afterwards.
                g.setFont(menuFont);
                return;
            }
            if (menuIndex == 2) {
                showOptions(g);
                g.setFont(menuFont);
                return;
            }
            if (menuIndex == 3) {
                showHelp(g);
                return;
            }
            if (menuIndex == 4) {
                showAbout(g);
                return;
            }
            if (menuIndex == 6) {
                showQuitConfirm(g);
                return;
            }
            if (menuIndex == 5) {
                showExit(g);
            }
        }
    }

    /** Draw the main menu with the fighter sprite, tiles, and a scrolling dialog. */
    private void drawMenu(Graphics g) {
        // The labels are rewritten every frame, which also fills the new empty array that
        // reloadAssets allocates.
        menuLabels[0] = "Bắt đầu";
        menuLabels[1] = "Đang tải...";
        menuLabels[2] = "Tùy chọn";
        menuLabels[3] = "Trợ giúp";
        menuLabels[4] = "Thông tin";
        menuLabels[5] = "Trò chơi khác";
        menuLabels[6] = "Thoát";

        menuBack.getWidth();
        menuBack.getHeight();

        // Menu background colour changes with selection
        if (menuIndex == 0) g.setColor(0xCC00);       // green for "Play"
        else if (menuIndex == 6) g.setColor(0xCC0000); // red for "Quit"
        else g.setColor(0x6D6D55);                     // other items

        g.drawImage(menuBack, 0, 0, Graphics.LEFT | Graphics.TOP);

        // Logo / fighter sprite animation
        if (titleState == 0) {
            // In the drop-in phase titleY falls 12 pixels a frame until it is above a third of the
            // screen height; with a 320-pixel screen it goes 320, 308, and so on to 104, and 104 <
            // 106 switches to bobbing.
            titleY -= 12;
            if (titleY < LittleSoldiersMidlet.screenHeight / 3) titleState = 1;
        } else {
            // Bobbing animation
            g.drawImage(towerImage, LittleSoldiersMidlet.screenWidth / 2 - towerImage.getWidth() / 2, 10, 0);
            // Bobbing moves 3 pixels a frame between a third of the height minus 20 and plus 20;
            // with height 320, titleY goes from 104 down to 86, then up to 128, and back. The
            // tower image is drawn only in this phase.
            if (titleDirection) {
                titleY += 3;
                if (titleY >= LittleSoldiersMidlet.screenHeight / 3 + 20) titleDirection = false;
            } else {
                titleY -= 3;
                if (titleY <= LittleSoldiersMidlet.screenHeight / 3 - 20) titleDirection = true;
            }
        }

        // Parallax background scroll
        background.draw(g);

        // Fighter sprite
        g.drawImage(manImage, LittleSoldiersMidlet.screenWidth / 2 - manImage.getWidth() / 2, titleY, 0);

        // Dialog slide-up animation
        g.setFont(smallFont);
        g.drawImage(mainDialog, LittleSoldiersMidlet.screenWidth / 2 - mainDialog.getWidth() / 2, dialogY,
                Graphics.LEFT | Graphics.TOP);

        // panelY stops at screen height minus 19, that is 4 + 10 + 5; setting frameCount to -1
        // here and below keeps the arrow cycle at its start while anything slides.
        if (panelY > LittleSoldiersMidlet.screenHeight - 4 - 10 - 5) {
            panelY--;
            frameCount = -1;
        }
        // The dialog rises one pixel per frame until its bottom meets the screen's; the else
        // branch pins it exactly there and draws the arrows and tile only once it has arrived.
        if (dialogY > LittleSoldiersMidlet.screenHeight - mainDialog.getHeight()) {
            dialogY--;
            frameCount = -1;
        } else {
            dialogY = LittleSoldiersMidlet.screenHeight - mainDialog.getHeight();

            // Scrolling arrows on both sides of the dialog
            int leftX  = LittleSoldiersMidlet.screenWidth / 2 - mainDialog.getWidth() / 2 - arrowImage.getWidth() / 2;
            int arrowY = dialogY + mainDialog.getHeight() / 2 - arrowImage.getHeight() / 2;
            int rightX = LittleSoldiersMidlet.screenWidth / 2 + mainDialog.getWidth() / 2;
            int rightArrowY = arrowY;

            int offX1 = 0, offX2 = 0;

            // In each 32-frame cycle the arrows move apart for 16 frames and back for 16: at
            // frameCount 5, offX1 is -5 and offX2 is 5; at frameCount 20, offX1 is -11 and offX2
            // is 11. The unary minus binds before %.
            if (frameCount % 32 < 16) {
                offX1 = -frameCount % 32;
                offX2 = frameCount % 32;
            } else {
                offX1 =  frameCount % 32 - 31;
                offX2 = 31 - frameCount % 32;
            }

            System.out.println("offX1=" + offX1 + ":offX2=" + offX2);

            // Each clip is half the arrow's width, so only half of the image shows: the left half
            // at the left side, while on the right the image is drawn half a width further left so
            // its right half falls inside the clip.
            g.setClip(leftX + offX1, arrowY, arrowImage.getWidth() / 2, arrowImage.getHeight());
            g.drawImage(arrowImage, leftX + offX1, arrowY, 0);

            g.setClip(rightX + offX2, rightArrowY, arrowImage.getWidth() / 2, arrowImage.getHeight());
            g.drawImage(arrowImage, rightX - arrowImage.getWidth() / 2 + offX2, rightArrowY, 0);

            // The clip goes back to the whole screen, or the tile below and every later frame
            // would draw only inside the right arrow's strip.
            g.setClip(0, 0, LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight);

            // Selected item preview tile
            g.drawImage(tileImages[menuIndex],
                    LittleSoldiersMidlet.screenWidth / 2,
                    LittleSoldiersMidlet.screenHeight - mainDialog.getHeight() / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
        }

        // One repaint per menu frame, after everything has been drawn into the back buffer.
        repaint();
    }

    // =========================================================
    //  Drawing helpers
    // =========================================================

    private void drawBackground(Graphics g) {
        // The grid lines use whatever colour the caller set; showLevelSelect sets colour 0 just
        // before, so the background is crossed by lines every 2 pixels both ways.
        g.drawImage(menuBack, 0, 0, Graphics.LEFT | Graphics.TOP);

        for (int x = 0; x < LittleSoldiersMidlet.screenWidth; x += 2) {
            g.drawLine(x, 0, x, LittleSoldiersMidlet.screenHeight);
        }
        for (int y = 0; y < LittleSoldiersMidlet.screenHeight; y += 2) {
            g.drawLine(0, y, LittleSoldiersMidlet.screenWidth, y);
        }
    }

    /**
     * Fills the rectangle, draws horizontal lines on every second row from one below the top, then
     * a border and a second border one pixel outside it, each in colour 0.
     */
    private void drawPanel(Graphics g, int x, int y, int w, int h) {
        g.setColor(0);
        g.fillRect(x, y, w, h);
        g.setColor(0);
        for (int row = y + 1; row < y + h; row += 2) {
            g.drawLine(x, row, x + w, row);
        }
        g.setColor(0);
        g.drawRect(x, y, w, h);
        g.setColor(0);
        g.drawRect(x - 1, y - 1, w + 2, h + 2);
    }

    // =========================================================
    //  Sub-menus: Options / Help / Level select / About / Quit
    // =========================================================

    public final void showOptions(Graphics g) {
        // Each submenu works on a new KeyState and calls reset(true) on it when it starts and
        // again when it leaves.
        input = new KeyState();
        input.reset(true);

        // The title sits 40 pixels above the centre, and the sound line one font height plus 2
        // below it.
        int topY  = LittleSoldiersMidlet.screenHeight / 2 - 40;
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        int lineH = font.getHeight() + 2;

        while (midlet.inLevel == 0) {
            int centerX = LittleSoldiersMidlet.screenWidth / 2;
            g.setColor(0);
            g.fillRect(0, 0, LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight);
            g.setColor(0xffffff);
            g.drawString(optionLabels[0], centerX, topY, Graphics.HCENTER | Graphics.BASELINE);

            // The text and both radio images follow MusicPlayer.soundEnabled; the images sit 40
            // pixels left and right of centre, with their bottoms on the text baseline.
            if (MusicPlayer.soundEnabled) {
                g.drawString(optionLabels[1], centerX, topY + lineH, Graphics.HCENTER | Graphics.BASELINE);
                g.drawImage(radioImages[0], centerX - 40, topY + lineH, Graphics.RIGHT | Graphics.BOTTOM);
                g.drawImage(radioImages[0], centerX + 40, topY + lineH, Graphics.LEFT | Graphics.BOTTOM);
            } else {
                g.drawString(optionLabels[2], centerX, topY + lineH, Graphics.HCENTER | Graphics.BASELINE);
                g.drawImage(radioImages[1], centerX - 40, topY + lineH, Graphics.RIGHT | Graphics.BOTTOM);
                g.drawImage(radioImages[1], centerX + 40, topY + lineH, Graphics.LEFT | Graphics.BOTTOM);
            }

            g.drawString(optionLabels[3], LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight,
                    Graphics.RIGHT | Graphics.BOTTOM);

            repaint();

            // Fire or the left soft key toggles sound, stopping the player when it is on, or
            // enabling it and starting track 0 when it is off. Only the static flag changes;
            // gameData.soundVolume and the store are untouched.
            if (input.isFirePressed() || input.isLeftSoftPressed()) {
                if (MusicPlayer.soundEnabled) {
                    sound.stop();
                    MusicPlayer.soundEnabled = false;
                } else {
                    MusicPlayer.soundEnabled = true;
                    sound.playTrack(0);
                    sound.onTrigger(0);
                }
                input.keyCode = 0;
            }

            if (input.isRightSoftPressed()) break; // back to main menu

            // A 10 ms sleep per frame; the loop also ends if inLevel leaves 0.
            try { Thread.sleep(10L); } catch (InterruptedException ignored) {}
            if (midlet.paused) midlet.waitWhilePaused();
        }

        input.reset(true);
    }

    public final void showHelp(Graphics g) {
        input = new KeyState();
        input.reset(true);

        g.setFont(smallFont);
        // Line i has its baseline at 40 + i * (font height + 2); with a 14-pixel font the seven
        // lines sit from 40 to 136 and the HUD icon's top at 152.
        int fontH = smallFont.getHeight();
        int lineH = fontH + 2;

        while (midlet.inLevel == 0) {
            int centerX = LittleSoldiersMidlet.screenWidth / 2;
            g.setColor(0);
            g.fillRect(0, 0, LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight);
            g.setColor(0xffffff);

            for (int i = 0; i < helpLines.length; i++) {
                g.drawString(helpLines[i], centerX, 40 + lineH * i, Graphics.HCENTER | Graphics.BASELINE);
            }

            // Reads GameScreen.hudImages[5], which loadImages fills before the menu can open help.
            g.drawImage(GameScreen.hudImages[5], centerX, 40 + lineH * helpLines.length,
                    Graphics.HCENTER | Graphics.TOP);

            g.drawString(optionLabels[3], LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight,
                    Graphics.RIGHT | Graphics.BOTTOM);

            repaint();

            // Fire or the right soft key leaves help.
            if (input.isFirePressed() || input.isRightSoftPressed()) break;

            try { Thread.sleep(10L); } catch (InterruptedException ignored) {}
            if (midlet.paused) midlet.waitWhilePaused();
        }

        input.reset(true);
    }

    /**
     * Level selection screen.
     * The displayed level cycles 0..31; only unlocked levels can be started.
     * Returns 1 when ready to start or back; value unused by the caller.
     */
    private int showLevelSelect(Graphics g) {
        // Zero-based position among 32 levels; the label shows it plus one, and gameData.level
        // gets it plus one.
        byte selectedLevel = 0;
        // The panel is 95 pixels tall, starts 47 above the vertical centre, and has 10-pixel side
        // margins.
        int panelTopY = LittleSoldiersMidlet.screenHeight / 2 - 47;
        int panelW    = LittleSoldiersMidlet.screenWidth  - 20;
        int panelH    = 95;

        int gifFrame = 0;

        input = new KeyState();
        input.reset(true);

        // menuCursor: 0 = number selector, 1 = "back" button
        int menuCursor = 0;

        // Rows are picked by midlet.gameData.language, and only row 0 is filled: start hint,
        // locked hint and back label.
        String[][] labels = new String[6][3];
        labels[0][0] = "Nhấn nút giữa để bắt đầu trò chơi";
        labels[0][1] = "Vượt qua trở ngại";
        labels[0][2] = "- Quay lại -";

        galleNo.TransformGraphics arrowFx = galleNo.TransformGraphicsFactory.create(g);

        while (midlet.inLevel == 0) {
            long frameStart = System.currentTimeMillis();
            g.setColor(0);
            g.setFont(smallFont);

            drawBackground(g);
            drawPanel(g, 10, panelTopY, panelW, panelH);

            gifFrame++;

            // --- populate locked/unlocked radio image ---
            midlet.gameData.unlockedLevels = 31;   // every level is unlocked on this screen
            // The second assignment wins; since selectedLevel is at most 31, selectedLevel < 32
            // holds for every level, and gameData keeps 32 after this screen.
            midlet.gameData.unlockedLevels = 32;
            int radioIdx = 1;          // 1 = locked image
            if (selectedLevel < midlet.gameData.unlockedLevels) radioIdx = 0; // 0 = unlocked image

            // The chosen radio image goes in the four corners of the panel, inset by half its
            // width and height; anchor 20 is TOP | LEFT.
            g.drawImage(radioImages[radioIdx], 10 + radioImages[0].getWidth() / 2,
                    panelTopY + radioImages[0].getHeight() / 2, 20);
            g.drawImage(radioImages[radioIdx],
                    10 + panelW - radioImages[0].getWidth() - radioImages[0].getWidth() / 2,
                    panelTopY + radioImages[0].getHeight() / 2, 20);
            g.drawImage(radioImages[radioIdx],
                    10 + radioImages[0].getWidth() / 2,
                    panelTopY + panelH - radioImages[0].getHeight() - radioImages[0].getHeight() / 2, 20);
            g.drawImage(radioImages[radioIdx],
                    10 + panelW - radioImages[0].getWidth() - radioImages[0].getWidth() / 2,
                    panelTopY + panelH - radioImages[0].getHeight() - radioImages[0].getHeight() / 2, 20);

            // --- level name ---
            int textY = panelTopY + 24 - 4;
            // levelNames is indexed by selectedLevel, so it needs an entry for each of the 32
            // positions.
            midlet.drawText(g, LevelIntroScreen.levelNames[selectedLevel],
                    LittleSoldiersMidlet.screenWidth / 2, textY, Graphics.HCENTER | Graphics.TOP,
                    11141120, 0xffffff);

            // --- level number label ---
            g.setColor(0xffffff);
            g.drawString("Ma\u0300n " + (selectedLevel + 1) + "  ",
                    LittleSoldiersMidlet.screenWidth / 2, textY - 20, Graphics.HCENTER | Graphics.TOP);

            // --- cursor / hint text ---
            if (menuCursor == 0) {
                // Blinking hint
                if (gifFrame % 10 < 5) {
                    // At about 100 ms per frame, the hint shows for 5 frames out of every 10.
                    if (selectedLevel < midlet.gameData.unlockedLevels) {
                        g.setColor(11141120);
                        g.drawString(labels[midlet.gameData.language][0],
                                LittleSoldiersMidlet.screenWidth / 2, textY + 20, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        g.setColor(11141120);
                        g.drawString(labels[midlet.gameData.language][1],
                                LittleSoldiersMidlet.screenWidth / 2, textY + 20, Graphics.HCENTER | Graphics.TOP);
                    }
                }
                // Left/right scrolling arrows (the left one mirrored)
                if (gifFrame % 6 < 3) {
                    // The arrows show for 3 frames out of every 6 and only while the cursor is on
                    // the level number.
                    arrowFx.drawImage(arrowRight, LittleSoldiersMidlet.screenWidth / 2 - 50, panelTopY + 26,
                            Graphics.LEFT | Graphics.TOP, 8192);
                    arrowFx.drawImage(arrowRight, LittleSoldiersMidlet.screenWidth / 2 + 50 - 3, panelTopY + 26,
                            Graphics.LEFT | Graphics.TOP, 0);
                }
            }

            // --- "back" button ---
            if (menuCursor == 1 && gifFrame % 8 < 4) {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.setColor(11141120);
            } else {
                g.setColor(0x333333);
            }
            g.drawString(labels[midlet.gameData.language][2],
                    LittleSoldiersMidlet.screenWidth / 2, textY + 40, Graphics.HCENTER | Graphics.TOP);

            repaint();

            // Up or down toggles the cursor between the number and the back label; left and right
            // change the level only while the cursor is on the number, wrapping from 0 to 31 and
            // from 31 to 0.
            if (input.isUpPressed() || input.isDownPressed()) {
                menuCursor = (menuCursor == 0) ? 1 : 0;
            }

            if (menuCursor == 0 && input.isLeftPressed()) {
                if (selectedLevel > 0) selectedLevel--;
                else selectedLevel = 31;
            }

            if (menuCursor == 0 && input.isRightPressed()) {
                if (selectedLevel < 31) selectedLevel++;
                else selectedLevel = 0;
            }

            // Fire on an unlocked level stores it one-based in gameData.level and runs it, and
            // fire on back returns; any other fire resets the key state and stays on this screen.
            if (input.isFirePressed()) {
                if (menuCursor == 0 && selectedLevel < midlet.gameData.unlockedLevels) {
                    midlet.gameData.level = (byte)(selectedLevel + 1);
                    runLevel(g);
                    return 1;
                }
                if (menuCursor == 1) return 1; // back
                input.reset(true);
            }

            // Frames last at least 100 ms: a frame that took 30 ms sleeps 70.
            long frameEnd = System.currentTimeMillis();
            int elapsed = (int)(frameEnd - frameStart);
            if (elapsed < 100) {
                try { Thread.sleep(100 - elapsed); } catch (InterruptedException ignored) { stopSound(); }
            }

            if (midlet.paused) midlet.waitWhilePaused();
        }

        // Reached only if inLevel leaves 0 while this screen is open.
        return 1;
    }

    final void showExit(Graphics g) {
        // The ExitScreen is made once and kept for reuse by showQuitConfirm.
        if (exitScreen == null) {
            exitScreen = new ExitScreen(midlet);
        }
        // After openWebsite returns, the midlet is destroyed and notified, which ends the
        // application.
        exitScreen.openWebsite(g);
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    final void showQuitConfirm(Graphics g) {
        // This screen reuses the current input instead of creating a new KeyState. The left soft
        // key, under the label drawn on the left, confirms; the right soft key cancels.
        while (midlet.inLevel == 0) {
            g.setColor(0);
            // The clear covers a fixed 240 by 320 area, not the measured screen size.
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffffff);
            g.drawString("Bạn thật sự muốn ", this.getWidth() / 2, this.getHeight() / 2,
                    Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString("thoát khỏi trò chơi không?", this.getWidth() / 2, this.getHeight() / 2 + 20,
                    Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString("Có", 2, this.getHeight() - 22, Graphics.LEFT | Graphics.TOP);
            g.drawString("Không", this.getWidth(), this.getHeight() - 22, Graphics.RIGHT | Graphics.TOP);
            this.repaint();

            if (input.isLeftSoftPressed()) {
                exitConfirmed = true;
                break;
            }
            if (input.isRightSoftPressed()) {
                exitConfirmed = false;
                break;
            }
            try { Thread.sleep(20L); } catch (InterruptedException ignored) {}
            if (midlet.paused) midlet.waitWhilePaused();
        }

        // After confirmation the exit screen loops until a soft key is pressed: right ends the
        // application at once, while left first passes exitScreen.websiteUrl to platformRequest
        // and then ends it.
        if (exitConfirmed) {
            if (exitScreen == null) exitScreen = new ExitScreen(midlet);
            while (midlet.inLevel == 0) {
                exitScreen.drawExitScreen(g);
                this.repaint();
                if (input.isRightSoftPressed()) {
                    midlet.destroyApp(true);
                    midlet.notifyDestroyed();
                }
                if (input.isLeftSoftPressed()) {
                    if (exitScreen == null) exitScreen = new ExitScreen(midlet);
                    try { midlet.platformRequest(exitScreen.websiteUrl); }
                    catch (Exception e) { e.printStackTrace(); }
                    midlet.destroyApp(true);
                    midlet.notifyDestroyed();
                }
                try { Thread.sleep(20L); } catch (InterruptedException ignored) {}
                if (midlet.paused) midlet.waitWhilePaused();
            }
        }

        // Reached on cancel, or if inLevel leaves 0; the main menu loop in run then carries on.
        input.reset(true);
    }

    private void showAbout(Graphics g) {
        input = new KeyState();
        input.reset(true);

        // The about image is loaded only when this screen opens and nulled when it closes, so it
        // takes no heap while the menu runs.
        if (aboutImage == null) {
            try { aboutImage = Image.createImage("/main/about.png"); }
            catch (IOException e) { e.printStackTrace(); }
        }

        while (midlet.inLevel == 0) {
            int centerX = LittleSoldiersMidlet.screenWidth / 2;
            g.setColor(0);
            g.fillRect(0, 0, LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight);

            g.setFont(smallFont);

            g.setColor(0xffffff);
            g.drawString("Thông tin", centerX, 20, Graphics.HCENTER | Graphics.BASELINE);
            g.drawImage(aboutImage, LittleSoldiersMidlet.screenWidth / 2, LittleSoldiersMidlet.screenHeight / 2,
                    Graphics.HCENTER | Graphics.VCENTER);

            g.drawString(optionLabels[3], LittleSoldiersMidlet.screenWidth, LittleSoldiersMidlet.screenHeight,
                    Graphics.RIGHT | Graphics.BOTTOM);
            repaint();

            if (input.isFirePressed() || input.isRightSoftPressed()) break;

            try { Thread.sleep(10L); } catch (InterruptedException ignored) {}
            if (midlet.paused) midlet.waitWhilePaused();
        }

        aboutImage = null;
        input.reset(true);
    }

    // =========================================================
    //  Lifecycle helpers
    // =========================================================

    public final void stopSound() {
        // Stopping and nulling turns later calls here into no-ops until initSound or resetSound
        // builds a new player.
        if (sound != null) {
            sound.stop();
            sound = null;
        }
    }

    // =========================================================
    //  Key events
    // =========================================================

    public final void keyPressed(int keyCode) {
        // While paused, any key only resumes: both pause flags are cleared, the player restarts
        // under the same test hideNotify used, and the key is not passed to input.
        if (paused) {
            // Any key resumes the game
            paused = false;
            midlet.paused = false;
            if (MusicPlayer.soundEnabled && MusicPlayer.player != null) {
                try { MusicPlayer.player.start(); }
                catch (MediaException e) { e.printStackTrace(); }
            }
            return;
        }

        // input is null between releaseMenu and the next new KeyState, so key events in that
        // window are dropped.
        if (input != null) {
            input.keyCode = keyCode;
            // Arrow game codes and digit keys map to one value each: -3 left, -1 up, -4 right, -2
            // down, -5 fire. For example, '4' (code 52) sets leftKey to -3, just as the left arrow
            // does.
            if (keyCode == -3 || keyCode == '4') input.leftKey = -3;
            if (keyCode == -1 || keyCode == '2') input.upKey = -1;
            if (keyCode == -4 || keyCode == '6') input.rightKey = -4;
            if (keyCode == -2 || keyCode == '8') input.downKey = -2;
            if (keyCode == -5 || keyCode == '5') input.fireKey = -5;
        }
    }

    public final void keyReleased(int keyCode) {
        if (input != null) {
            // Any release clears keyCode even if another key is still held, but only the matching
            // direction or fire field is cleared.
            input.keyCode = 0;
            if (keyCode == -3 || keyCode == '4') input.leftKey = 0;
            if (keyCode == -1 || keyCode == '2') input.upKey = 0;
            if (keyCode == -4 || keyCode == '6') input.rightKey = 0;
            if (keyCode == -2 || keyCode == '8') input.downKey = 0;
            if (keyCode == -5 || keyCode == '5') input.fireKey = 0;
        }
    }

    /**
     * Rebuilds the menu the same way loadImages does once a level ends; an IOException from any
     * image reaches the catch in runLevel.
     */
    private void reloadAssets() throws IOException {
        Graphics g = backBuffer.getGraphics();
        loadingScreen = new LoadingScreen(midlet, g);

        // Setting inLevel back to 0 is what lets the main menu and submenu loops run again.
        midlet.gameData.level = 1;   // start from level 1 again
        midlet.inLevel = 0;
        menuIndex      = 0;

        input      = new KeyState();
        menuLabels = new String[7];

        for (int i = 0; i < GameScreen.hudImages.length; i++) {
            GameScreen.hudImages[i] = Image.createImage("/" + i + ".png");
        }

        menuBack     = Image.createImage("/main/menuback.png");
        manImage     = Image.createImage("/main/man.png");
        towerImage   = Image.createImage("/main/tw.png");
        arrowImage   = Image.createImage("/main/arrow.png");

        tileImages = new Image[7];
        for (int i = 0; i < tileImages.length; i++) {
            tileImages[i] = Image.createImage("/main/t" + (i + 1) + ".png");
        }

        mainDialog  = Image.createImage("/main/mainDialog.png");
        radioImages = new Image[2];
        radioImages[0] = Image.createImage("/main/radio_on.png");
        radioImages[1] = Image.createImage("/main/radio_off.png");
        arrowRight  = Image.createImage("/main/arrow_right.png");

        Image.createImage("/main/maratron.png"); // loaded but not used
        Image.createImage("/main/logo.png");

        menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

        resetSound();
    }

    /**
     * Same steps as initSound: a new player, track 0 when the volume is positive, and any volume
     * outside 25, 50, 75 and 100 set to 0.
     */
    private void resetSound() {
        sound = new MusicPlayer(this, 0, 0);
        if (midlet.gameData.soundVolume > 0) {
            sound.onTrigger(0);
            try { Thread.sleep(50L); } catch (InterruptedException ignored) { stopSound(); }
            switch (midlet.gameData.soundVolume) {
                case 0: case 25: case 50: case 75: break;
                case 100: break;
                default: midlet.gameData.soundVolume = 0;
            }
        }
    }
}
