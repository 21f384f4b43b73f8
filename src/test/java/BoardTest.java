/*
 * Tests the rules of a level on small boards written as level-file characters. Each test loads a
 * board through Level.board, taps cells, steps frames, and checks tile codes, soldier states and
 * inventory counts. Level.enter runs once for the class, so every test shares one running
 * GameScreen and resets it by loading a new board. A character's code is its value minus '0', as
 * in loadBoard: 'Y' is a soldier start (41), '<' is 12, 'H' is 24, 'X' is 40, 'K' is 27, 'M' is
 * 29, 'F' is 22 and 'C' is 19.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** A level's rules, on small boards, stepped frame by frame as GameCanvas.runLevel steps them. */
public class BoardTest {

    /**
     * Fourteen cells of code 12, the same code getTile returns off the board.
     */
    static final String GROUND = "<<<<<<<<<<<<<<";

    @BeforeClass
    public static void enterLevel() throws Exception {
        Level.enter();
    }

    /**
     * Taps the soldier's own cell and checks that it became the selection.
     */
    private static void select(int soldier) throws Exception {
        Level.tap(Level.soldier(soldier).tileX, Level.soldier(soldier).tileY);
        assertEquals(soldier, Level.screen.selectedSoldier);
    }

    @Test
    public void selectingAndCancelling() throws Exception {
        Level.board(new String[] {"Y0000000Y", GROUND});
        Level.pointAt(8, 9);
        // After one frame the hover check in updateFrame should set destinationMarker to 9.
        Level.step(1);
        assertEquals("Chọn shows under the cursor", 9, Level.data.destinationMarker);
        // Left soft cycles from no selection to soldier 0, then to soldier 1.
        Level.press(Game.LEFT_SOFT);
        assertEquals(0, Level.screen.selectedSoldier);
        assertTrue(GameScreen.showCancelIcon);
        Level.press(Game.LEFT_SOFT);
        assertEquals(1, Level.screen.selectedSoldier);
        // The cancel icon is showing, so right soft clears the selection instead of opening the
        // menu.
        Level.press(Game.RIGHT_SOFT);
        assertEquals(-1, Level.screen.selectedSoldier);
        assertFalse(GameScreen.showCancelIcon);
        select(1);
        assertTrue(GameScreen.showCancelIcon);
    }

    @Test
    public void walkingPicksUpToolItems() throws Exception {
        Level.board(new String[] {"YR0", GROUND});
        select(0);
        Level.tap(2, 9);
        assertEquals(1, Level.soldier(0).state);
        Level.step(30);
        assertEquals(2, Level.soldier(0).tileX);
        assertEquals(0, Level.soldier(0).state);
        assertEquals(1, Level.data.inventory[1]);
        // The picked-up cell should now hold code 37 instead of 34 ('R').
        assertEquals(37, Level.tile(1, 9));
        assertTrue("the rising icon", Level.screen.input.pickupEffect.timer >= 0);
    }

    @Test
    public void climbingOntoABlock() throws Exception {
        Level.board(new String[] {"0Y<", GROUND});
        select(0);
        Level.tap(2, 8);
        Level.step(40);
        assertEquals(2, Level.soldier(0).tileX);
        assertEquals(8, Level.soldier(0).tileY);
    }

    @Test
    public void jumpingOverAHole() throws Exception {
        Level.board(new String[] {"Y00", "<0<<<<<<<<<<<<"});
        select(0);
        Level.tap(1, 8);
        assertEquals(5, Level.soldier(0).state);
        Level.step(30);
        assertEquals(2, Level.soldier(0).tileX);
        assertEquals(9, Level.soldier(0).tileY);
        assertEquals(0, Level.soldier(0).state);
        // A single-row board checks that a jump also starts from the bottom row.
        Level.board(new String[] {"Y00"});
        select(0);
        Level.tap(1, 9);
        assertEquals("a jump to the right from the bottom row", 5, Level.soldier(0).state);
        Level.step(30);
        assertEquals(2, Level.soldier(0).tileX);
    }

    @Test
    public void pushingAWall() throws Exception {
        Level.board(new String[] {"YH", GROUND});
        select(0);
        Level.tap(1, 9);
        Level.step(20);
        assertEquals(1, Level.soldier(0).tileX);
        assertEquals(2, Level.screen.backdrop.walls[0].cellX);
        // The pushed wall's code 24 moves with it, and the cell it left becomes 0.
        assertEquals(24, Level.tile(2, 9));
        assertEquals(0, Level.tile(1, 9));
    }

    @Test
    public void fallingThreeRowsIsSurvivedFourKills() throws Exception {
        Level.board(new String[] {"00000000Y", "Y0000000<", "<", "", "", GROUND});
        select(1);
        Level.tap(1, 6);
        Level.step(60);
        assertEquals(9, Level.soldier(1).tileY);
        // Per the test name, states from 98 upward mean a dead soldier; a three-row fall must stay
        // below that, and the four-row fall later must reach it.
        assertTrue(Level.soldier(1).state < 98);
        select(0);
        Level.tap(7, 5);
        Level.step(60);
        assertTrue(Level.soldier(0).state >= 98);
    }

    @Test
    public void standingOnAPitKills() throws Exception {
        // 'W' is code 39, the cell the soldier steps onto.
        Level.board(new String[] {"Y000000000000Y", "<W<<<<<<<<<<<<"});
        select(0);
        Level.tap(1, 9);
        Level.step(20);
        assertTrue(Level.soldier(0).state >= 98);
    }

    @Test
    public void reachingTheExit() throws Exception {
        Level.board(new String[] {"Y0V0000000000Y", GROUND});
        select(0);
        Level.tap(2, 9);
        Level.step(40);
        // A soldier at the exit goes to state 120 and counts toward goalProgress.
        assertEquals(120, Level.soldier(0).state);
        assertEquals(1, Level.screen.goalProgress);
    }

    @Test
    public void toolKeysNeedACount() throws Exception {
        Level.board(new String[] {"Y@", GROUND});
        select(0);
        Level.press('1');
        // '@' is code 16; the first '1' press has no dig count, so the mode stays at 50 from
        // select.
        assertEquals("no dig left", 50, Level.screen.mode);
        Level.data.inventory[0] = 1;
        Level.press('1');
        assertEquals(70, Level.screen.mode);
        Level.tap(1, 9);
        assertEquals(4, Level.soldier(0).state);
        Level.step(60);
        assertTrue("the breakable block is gone", Level.tile(1, 9) < 12);
        assertEquals(0, Level.data.inventory[0]);
        // Once the dig ends, the mode returns to movement targets.
        assertEquals(50, Level.screen.mode);
    }

    @Test
    public void aRifleShotAtAChainBlockCostsARifleShot() throws Exception {
        Level.board(new String[] {"Y00", GROUND});
        // Set after loading, so loadBoard never counts this chain block.
        Level.screen.setTile(2, 9, 19);
        Level.data.inventory[0] = 1;
        Level.data.inventory[1] = 1;
        select(0);
        Level.press('3');
        Level.tap(2, 9);
        Level.step(60);
        assertTrue(Level.tile(2, 9) < 12);
        // Shooting the block uses a rifle shot, not a dig.
        assertEquals("dig count", 1, Level.data.inventory[0]);
        assertEquals("rifle count", 0, Level.data.inventory[1]);
    }

    @Test
    public void theBazookaClearsACross() throws Exception {
        Level.board(new String[] {"Y000<<", GROUND});
        Level.data.inventory[2] = 1;
        select(0);
        Level.press('7');
        Level.tap(4, 9);
        assertEquals(11, Level.soldier(0).state);
        Level.step(80);
        assertTrue(Level.tile(4, 9) < 12 && Level.tile(5, 9) < 12 && Level.tile(4, 10) < 12);
        // Cell (3, 10) is diagonal to the target, outside the cross, so it keeps code 12.
        assertEquals("outside the cross", 12, Level.tile(3, 10));
        assertEquals(0, Level.data.inventory[2]);
        assertEquals(0, Level.soldier(0).state);
    }

    @Test
    public void buildingMakesGround() throws Exception {
        Level.board(new String[] {"Y0", GROUND});
        Level.data.inventory[3] = 1;
        select(0);
        Level.press('9');
        Level.tap(1, 9);
        Level.step(30);
        assertTrue(Level.tile(1, 9) >= 12 && Level.tile(1, 9) <= 15);
        assertEquals(0, Level.data.inventory[3]);
    }

    @Test
    public void cratesAndWallsFall() throws Exception {
        Level.board(new String[] {"0XH", "000", "000", "Y00000000", GROUND});
        Level.step(50);
        // The crate falls to row 9, and the wall's code 24 lands at (2, 9).
        assertEquals(9, Level.screen.backdrop.crates[0].cellY);
        assertEquals(24, Level.tile(2, 9));
    }

    @Test
    public void aMineBlowsUpWhereItLands() throws Exception {
        Level.board(new String[] {"0K", "00", "00000Y", GROUND});
        Level.step(80);
        assertTrue(Level.tile(1, 10) < 12);
        // The blast is local: (3, 10) keeps code 12.
        assertEquals(12, Level.tile(3, 10));
    }

    @Test
    public void aFallingCrateSetsOffTheBigBomb() throws Exception {
        Level.board(new String[] {"0X", "00", "<M<", "<<<00Y", GROUND});
        Level.step(80);
        assertTrue(Level.tile(0, 8) < 12 && Level.tile(0, 9) < 12 && Level.tile(2, 9) < 12);
        assertEquals(12, Level.tile(0, 10));
    }

    @Test
    public void aBlastBlockClearsAPlus() throws Exception {
        Level.board(new String[] {"0X", "00", "<F<", "<<<00Y", GROUND});
        Level.step(80);
        assertTrue(Level.tile(0, 8) < 12 && Level.tile(2, 8) < 12 && Level.tile(1, 9) < 12);
        assertEquals(12, Level.tile(0, 9));
    }

    @Test
    public void chainBlocksSetEachOtherOff() throws Exception {
        Level.board(new String[] {"0X", "00", "<CC", "<<<00Y", GROUND});
        Level.step(60);
        // Only the left block is hit, yet both chain blocks end up cleared.
        assertTrue(Level.tile(1, 8) < 12 && Level.tile(2, 8) < 12);
    }

    @Test
    public void cellsOffTheBoardAreSolidAndUnchanged() throws Exception {
        Level.board(new String[] {"Y", GROUND});
        // Off-board reads return 12, and an off-board write leaves them unchanged.
        assertEquals(12, Level.screen.getTile(-1, 0));
        assertEquals(12, Level.screen.getTile(14, 10));
        Level.screen.setTile(-1, 11, 0);
        assertEquals(12, Level.screen.getTile(-1, 11));
    }
}
