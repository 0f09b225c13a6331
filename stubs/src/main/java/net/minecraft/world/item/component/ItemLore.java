// Stand-in for Minecraft's ItemLore (Minecraft is not served here).
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Keeps only the plain lines, unlike Minecraft's ItemLore, which also holds a styled copy of each
 * line.
 */
public record ItemLore(List<Component> lines) {
    public static final ItemLore EMPTY = new ItemLore(List.of());

    public ItemLore {
        lines = List.copyOf(lines);
    }

    public ItemLore withLineAdded(Component line) {
        List<Component> added = new ArrayList<>(lines);
        added.add(line);
        return new ItemLore(added);
    }
}
