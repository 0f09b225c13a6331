// Stand-in for Minecraft's RecipeHolder (Minecraft is not served here).
package net.minecraft.world.item.crafting;

public record RecipeHolder<T>(T value) {
}
