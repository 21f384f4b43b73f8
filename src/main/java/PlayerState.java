public final class PlayerState {
    public byte direction;
    public int health;
    public int coins = 0;
    public byte level = 0;
    public byte attackPower;
    public byte defense;
    public byte[] inventory;
    public byte weaponType;
    public byte[] buffer;
    public int timer = 0;
    public int kills = 0;
    public int stars = 0;
    public int deaths = 0;

    public PlayerState() {
        this.health = 100;
        this.direction = 0;
        this.level = 1;
        this.attackPower = 0;
        this.defense = 0;
        this.weaponType = 0;
        this.inventory = new byte[4];
        for (int i = 0; i < this.inventory.length; i++) {
            this.inventory[i] = 0;
        }
    }
}
