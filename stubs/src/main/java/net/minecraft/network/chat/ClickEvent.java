// Stand-in for Minecraft's chat ClickEvent (Minecraft is not served here).
package net.minecraft.network.chat;

import java.net.URI;

public sealed interface ClickEvent permits ClickEvent.OpenUrl {
    record OpenUrl(URI uri) implements ClickEvent {
    }
}
