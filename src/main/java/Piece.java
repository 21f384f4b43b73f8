public final class Piece {

    byte team;
    byte rank;
    byte facing;
    byte flags;
    int hp;
    int attack;
    int defense;
}
