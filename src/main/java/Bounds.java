public final class Bounds {

    int flag;
    int height;
    int width;
    int x;
    int y;
}
