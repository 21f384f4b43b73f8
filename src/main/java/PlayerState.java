/**
 * Holds the mutable game state shared across screens: settings, progress, the current level's size
 * and inventory, and pointer input. A new instance starts at level 1, with nothing unlocked,
 * volume 100 and an empty four-slot inventory.
 */
public final class PlayerState {
    public byte language;
    public int soundVolume;
    public int unlockedLevels = 0;
    public byte level = 0;
    public byte width;
    public byte height;
    public byte[] inventory;
    public byte destinationMarker;
    public byte[] tiles;
    public int pointerX = 0;
    public int pointerY = 0;
    public int pointerSpeedX = 0;
    public int pointerSpeedY = 0;
    public int input = 0;

    public PlayerState() {
        this.soundVolume = 100;
        this.language = 0;
        this.level = 1;
        this.width = 0;
        this.height = 0;
        this.destinationMarker = 0;
        this.inventory = new byte[4];
        for (int i = 0; i < this.inventory.length; i++) {
            this.inventory[i] = 0;
        }
    }
}
