/*
 * Loads each of the 32 level files through GameScreen.loadLevel while Level.enter holds the game's
 * loop. For each level it checks the live soldier count and that at least one exit tile is
 * present. It then reads the raw file from the classpath and checks that every row length matches
 * the loaded width and that the row count matches the height. Across all files, each tile code
 * from 12 to 40 must appear somewhere.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;

/** Every level file loads through GameScreen: LevelConfig's size, one to four soldiers, an exit. */
public class LevelFilesTest {

    @Test
    public void everyLevelLoadsWithSoldiersAndAnExit() throws Exception {
        Level.enter();
        // Indexed by character minus '0', so the 42 slots cover codes 0 to 41, the characters '0'
        // through 'Y'.
        boolean[] seen = new boolean[42];
        for (int n = 1; n <= 32; n++) {
            Level.data.level = (byte) n;
            Level.screen.loadLevel();
            int exits = 0;
            for (int i = 0; i < Level.data.tiles.length; i++) {
                // A tile value of 38 is what this test counts as an exit.
                exits += Level.data.tiles[i] == 38 ? 1 : 0;
            }
            assertTrue("level " + n + " soldiers", Level.screen.liveCount >= 1 && Level.screen.liveCount <= 4);
            assertTrue("level " + n + " exit", exits >= 1);
            InputStream in = getClass().getResourceAsStream("/levels/" + n + ".txt");
            int rows = 0;
            int column = 0;
            for (int c = in.read(); c != -1; c = in.read()) {
                // A row is counted only when its '\n' is read, so each row, the last included,
                // must end with a newline.
                if (c == '\n') {
                    assertEquals("level " + n + " row " + rows, Level.data.width, column);
                    rows++;
                    column = 0;
                } else {
                    seen[c - '0'] = true;
                    column++;
                }
            }
            assertEquals("level " + n + " rows", Level.data.height, rows);
        }
        for (int code = 12; code <= 40; code++) {
            assertTrue("code " + code + " appears", seen[code]);
        }
    }
}
