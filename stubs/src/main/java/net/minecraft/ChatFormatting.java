// Stand-in for Minecraft's ChatFormatting (Minecraft is not served here).
package net.minecraft;

public enum ChatFormatting {
    AQUA
}
