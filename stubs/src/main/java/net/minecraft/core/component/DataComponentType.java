// Stand-in for Minecraft's DataComponentType (Minecraft is not served here): the key of one kind
// of item data.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
    @Override
    public String toString() {
        return name;
    }
}
