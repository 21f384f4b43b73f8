/**
 * Copies the board size and starting inventory for the current level from a fixed table into
 * gameData. Level L reads row L - 1, and level 0 is also read as row 0.
 */
public final class LevelConfig {
    /**
     * Holds one row per level, 32 in all: width and height in cells, then the four inventory
     * counts. Level 8 reads row 7, which gives a 30 by 12 board with inventory[1] = 1.
     */
    private static final byte[][] levelData = new byte[][]{{14, 11, 0, 0, 0, 0}, {14, 11, 0, 0, 0, 0}, {15, 11, 0, 0, 0, 0}, {14, 11, 0, 0, 0, 0}, {14, 11, 0, 0, 0, 0}, {14, 11, 0, 0, 0, 0}, {14, 11, 0, 0, 0, 0}, {30, 12, 0, 1, 0, 0}, {35, 15, 0, 1, 0, 0}, {20, 25, 0, 0, 0, 2}, {20, 15, 1, 1, 1, 1}, {20, 15, 0, 3, 0, 0}, {37, 18, 0, 0, 0, 0}, {30, 15, 0, 0, 0, 0}, {20, 15, 0, 0, 0, 0}, {14, 28, 0, 0, 0, 1}, {30, 28, 0, 0, 0, 0}, {30, 15, 0, 0, 0, 0}, {30, 15, 0, 2, 0, 0}, {20, 25, 0, 0, 0, 0}, {20, 15, 0, 0, 0, 0}, {25, 18, 0, 0, 0, 0}, {28, 21, 0, 2, 0, 0}, {27, 21, 0, 0, 0, 0}, {30, 15, 0, 0, 0, 0}, {20, 16, 0, 0, 0, 3}, {20, 35, 0, 0, 0, 0}, {24, 19, 0, 0, 0, 0}, {30, 15, 0, 0, 0, 0}, {20, 16, 0, 0, 0, 0}, {50, 20, 0, 0, 0, 0}, {30, 30, 1, 4, 0, 0}};

    public static final void applyLevel(LittleSoldiersMidlet littleSoldiersMidlet) {
        int n = littleSoldiersMidlet.gameData.level;
        if (n > 0) {
            --n;
        }
        // Requires a level of at most 32, because a higher level has no row and throws
        // ArrayIndexOutOfBoundsException.
        littleSoldiersMidlet.gameData.width = levelData[n][0];
        littleSoldiersMidlet.gameData.height = levelData[n][1];
        littleSoldiersMidlet.gameData.inventory[0] = levelData[n][2];
        littleSoldiersMidlet.gameData.inventory[1] = levelData[n][3];
        littleSoldiersMidlet.gameData.inventory[2] = levelData[n][4];
        littleSoldiersMidlet.gameData.inventory[3] = levelData[n][5];
    }
}
