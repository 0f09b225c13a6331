// Stand-in for Minecraft's CommandSourceStack (Minecraft is not served here): who runs a command,
// where, with which permissions. Replies go to the player's chat, or to standard output for the
// server console.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final ServerPlayer player;
    private final PermissionSet permissions;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, ServerPlayer player, PermissionSet permissions) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.player = player;
        this.permissions = permissions;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /**
     * The broadcastToOps flag is ignored in this stub, unlike Minecraft, which with true also
     * shows the message to other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        reply(message.get());
    }

    public void sendFailure(Component message) {
        reply(message);
    }

    private void reply(Component message) {
        if (player == null) {
            System.out.println("[console] " + message.getString());
        } else {
            player.sendSystemMessage(message);
        }
    }
}
