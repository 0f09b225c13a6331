// Stand-in for Minecraft's NBT Tag (Minecraft is not served here).
package net.minecraft.nbt;

public sealed interface Tag permits CompoundTag, ListTag, IntTag, StringTag {
    /** A deep copy. */
    Tag copy();
}
