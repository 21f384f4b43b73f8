/**
 * Plain data holder with a byte type, cell coordinates and state, plus an int frame and pixel
 * offsets.
 */
public final class Piece {

    byte type;
    byte cellX;
    byte cellY;
    byte state;
    int frame;
    int offsetX;
    int offsetY;
}
