// Stand-in for Minecraft's Services (Minecraft is not served here): only the profile resolver.
package net.minecraft.server;

import net.minecraft.server.players.ProfileResolver;

public record Services(ProfileResolver profileResolver) {
}
