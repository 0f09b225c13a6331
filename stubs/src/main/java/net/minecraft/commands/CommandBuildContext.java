// Stand-in for Minecraft's CommandBuildContext (Minecraft is not served here); the mod never reads it.
package net.minecraft.commands;

public interface CommandBuildContext {
}
