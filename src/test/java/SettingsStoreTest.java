/*
 * Checks the defaults stored on the first start, writes new values into the "LSoldier" store, and
 * builds a new GameCanvas. The new canvas must read those values into unlockedLevels, language and
 * soundVolume, and the store must still hold them afterwards.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The "LSoldier" record store carries unlocked levels, language and sound volume to the next start. */
public class SettingsStoreTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Game.start();
    }

    private static void assertStored(String unlocked, String lang, String sfx) throws Exception {
        PersistentStore store = new PersistentStore("LSoldier");
        assertEquals(unlocked, store.getValue("unlocked"));
        assertEquals(lang, store.getValue("lang"));
        assertEquals(sfx, store.getValue("sfx"));
    }

    @Test
    public void savedSettingsAreReadByTheNextStart() throws Exception {
        assertStored("1", "0", "50"); // the first start stored the defaults

        PersistentStore store = new PersistentStore("LSoldier");
        store.putValue("unlocked", "7");
        store.putValue("lang", "1");
        store.putValue("sfx", "75");
        store.save();

        LittleSoldiersMidlet midlet = Game.midlet;
        PlayerState running = midlet.gameData;
        // The new canvas fills a fresh PlayerState; the finally block restores the running one
        // even when an assertion fails, so the live game keeps its own state.
        midlet.gameData = new PlayerState();
        try {
            new GameCanvas(midlet);
            assertEquals(7, midlet.gameData.unlockedLevels);
            assertEquals(1, midlet.gameData.language);
            assertEquals(75, midlet.gameData.soundVolume);
        } finally {
            midlet.gameData = running;
        }
        assertStored("7", "1", "75");
    }
}
