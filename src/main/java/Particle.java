/**
 * Plain holder of a flag, size and position, with no behaviour.
 */
public final class Particle {

    int flag;
    int height;
    int width;
    int x;
    int y;
}
