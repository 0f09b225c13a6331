// Stand-in for Minecraft's EntitySelector (Minecraft is not served here): selects one online
// player by name.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public record EntitySelector(String playerName) {
    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
            if (player.getGameProfile().name().equals(playerName)) {
                return player;
            }
        }
        throw new CommandSyntaxException("No player was found");
    }
}
