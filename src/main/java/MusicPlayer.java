/*
 * Wraps two kinds of sound: one MIDI music player shared statically by all instances, and a
 * per-instance effect player built from a resource name. playTrack loads and prefetches a looping
 * track, play starts it and stop closes it, so playTrack must come before play. Every method
 * returns at once while the static soundEnabled is false, which is its starting value. Failures
 * are swallowed or only logged.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import galleNo.SoundPlayer;

final class MusicPlayer {
    private GameCanvas owner;
    private SoundPlayer nokiaSound;
    /**
     * Shared by all instances. Loading a new track closes the old one, so at most one music player
     * is open at a time.
     */
    static Player player;
    static boolean soundEnabled;
    String label;

    final void playTrack(int n) {
        try {
            if (!soundEnabled) {
                return;
            }
            String string = "";
            // Codes 0 to 4 each pick a resource. Any other code leaves the path empty, so no track
            // is chosen.
            switch (n) {
                case 0: {
                    string = "/sfx/intro.mid";
                    break;
                }
                case 1: {
                    string = "/sfx/lv1-10.mid";
                    break;
                }
                case 2: {
                    string = "/sfx/lv11-20.mid";
                    break;
                }
                case 3: {
                    string = "/sfx/lv21-32.mid";
                    break;
                }
                case 4: {
                    string = "/sfx/stage_clear.mid";
                    break;
                }
            }
            if (player != null) {
                player.close();
                player = null;
            }
            InputStream inputStream = this.getClass().getResourceAsStream(string);
            player = Manager.createPlayer(inputStream, "audio/midi");
            player.realize();
            // A loop count of -1 repeats the track indefinitely. The track is prefetched but not
            // started, so play must follow.
            player.setLoopCount(-1);
            player.prefetch();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    final void play() {
        try {
            if (!soundEnabled) {
                return;
            }
            if (player != null) {
                player.start();
            }
            return;
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
            return;
        }
    }

    public MusicPlayer(GameCanvas gameCanvas, int n, int n2) {
        this.nokiaSound = null;
        this.label = "x";
        // Loads the given track straight away. This constructor creates no effect player and does
        // not set owner.
        this.playTrack(n);
    }

    public MusicPlayer(GameCanvas gameCanvas, String string) {
        this.nokiaSound = null;
        this.label = "x";
        this.owner = gameCanvas;
        this.initNokiaSound(string);
    }

    final void stop() {
        try {
            if (!soundEnabled) {
                return;
            }
            if (player != null) {
                player.stop();
                player.close();
                player = null;
            }
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    final void playEffect() {
        try {
            if (!soundEnabled) {
                return;
            }
            // Starts the effect only when getState does not return 2, so a call made in that state
            // does nothing.
            if (this.nokiaSound.getState() != 2) {
                this.nokiaSound.play(1);
            }
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * The code argument is ignored, and the call goes straight to play.
     */
    final void onTrigger(int n) {
        this.play();
    }

    private void initNokiaSound(String string) {
        try {
            int n = 0;
            this.nokiaSound = new SoundPlayer(string, n);
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    static {
        player = null;
        soundEnabled = false;
    }
}
