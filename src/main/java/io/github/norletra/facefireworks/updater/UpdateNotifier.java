/*
 * Announces an available update in the server log and to each online player. notifyAvailable
 * builds a summary such as "1.1.0 -> 1.2.0", logs it with the release page, and sends each player
 * two system messages: the summary and an aqua, underlined link that opens the release page when
 * clicked.
 */
package io.github.norletra.facefireworks.updater;

import io.github.norletra.facefireworks.FaceFireworks;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class UpdateNotifier {
    private UpdateNotifier() {
    }

    public static void notifyAvailable(
            MinecraftServer server,
            String currentVersion,
            UpdateCandidate candidate
    ) {
        String summary = "Face Fireworks update available: "
                + currentVersion
                + " -> "
                + candidate.version();
        FaceFireworks.LOGGER.warn("{} ({})", summary, candidate.releasePage());

        Component summaryComponent = Component.literal("[Face Fireworks] " + summary);
        MutableComponent releaseComponent = Component.literal("[Face Fireworks] Update page: ")
                .append(Component.literal(candidate.releasePage().toString())
                        .withStyle(style -> style
                                .withClickEvent(new ClickEvent.OpenUrl(candidate.releasePage()))
                                .withColor(ChatFormatting.AQUA)
                                .withUnderlined(true)));

        // FaceUpdater posts this to the server thread; with no players only the log line is
        // written.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.sendSystemMessage(summaryComponent);
            player.sendSystemMessage(releaseComponent);
        }
    }
}
