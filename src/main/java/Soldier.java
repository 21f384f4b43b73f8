/**
 * Plain mutable fields for position, offset, timing, frame, state, target and facing.
 */
public final class Soldier {

    int tileX;
    int tileY;
    int offsetX;
    int timer;
    int frame;
    int state;
    int targetX;
    int targetY;
    byte facing;
}
