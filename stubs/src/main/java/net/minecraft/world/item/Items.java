// Stand-in for Minecraft's Items (Minecraft is not served here): the items that firework crafting
// uses, with the dyes' firework colours.
package net.minecraft.world.item;

public final class Items {
    public static final Item PLAYER_HEAD = new Item("player_head");
    public static final Item FIREWORK_STAR = new Item("firework_star");
    public static final Item FIREWORK_ROCKET = new Item("firework_rocket");
    public static final Item GUNPOWDER = new Item("gunpowder");
    public static final Item PAPER = new Item("paper");
    public static final Item RED_DYE = new Item("red_dye", 0xB3312C);
    public static final Item BLUE_DYE = new Item("blue_dye", 0x253192);
    public static final Item YELLOW_DYE = new Item("yellow_dye", 0xDECF2A);
    public static final Item WHITE_DYE = new Item("white_dye", 0xF0F0F0);

    private Items() {
    }
}
