// Stand-in for Minecraft's chat Style (Minecraft is not served here).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Only three fields; Minecraft's Style also has bold, italic, font and more.
 */
public record Style(ClickEvent clickEvent, ChatFormatting color, Boolean underlined) {
    public static final Style EMPTY = new Style(null, null, null);

    public Style withClickEvent(ClickEvent event) {
        return new Style(event, color, underlined);
    }

    public Style withColor(ChatFormatting newColor) {
        return new Style(clickEvent, newColor, underlined);
    }

    public Style withUnderlined(Boolean newUnderlined) {
        return new Style(clickEvent, color, newUnderlined);
    }
}
