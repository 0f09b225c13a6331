// Stand-in for Minecraft's StringTag (Minecraft is not served here).
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        return "\"" + value + "\"";
    }
}
