// The start: one short example that does the host's part, as a Minecraft server with Fabric would.
// Arguments: <folder of update answers> <player name>=<skin PNG> [...]. Standard input: commands of
// the first player, one a line.
package io.github.norletra.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.phys.Vec3;

public final class Example {
    private static int tick;

    private Example() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: Example <update answers folder> <player name>=<skin PNG> [...]");
            System.exit(2);
        }
        // 1. The outside servers: the update answers and the skins, each under its texture hash.
        Path served = Files.createTempDirectory("face-fireworks-served");
        copyFolder(Path.of(args[0]), served);
        Files.createDirectories(served.resolve("texture"));
        Map<String, String> skins = new LinkedHashMap<>();
        for (int index = 1; index < args.length; index++) {
            String[] pair = args[index].split("=", 2);
            byte[] png = Files.readAllBytes(Path.of(pair[1]));
            skins.put(pair[0], StandInHost.sha256(png));
            Files.write(served.resolve("texture").resolve(StandInHost.sha256(png)), png);
        }
        try (LoopbackServer outside = new LoopbackServer(served)) {
            outside.pointSettingsHere();
            Path gameDir = Files.createTempDirectory("face-fireworks-game");
            StandInLoader.setGameDir(gameDir);
            System.out.println("game directory: " + gameDir);

            // 2. The mod starts as Fabric starts it; the agent has woven its mixins.
            StandInLoader.instance().runMainEntrypoints();
            ServerTickEvents.END_SERVER_TICK.register(Example::report);

            // 3. The server and its players; the first is an operator.
            MinecraftServer server = new MinecraftServer();
            server.start();
            List<ServerPlayer> players = new ArrayList<>();
            server.submit(() -> {
                for (Map.Entry<String, String> skin : skins.entrySet()) {
                    ServerPlayer player = new ServerPlayer(server, StandInHost.profileWithSkin(skin.getKey(), skin.getValue()),
                            new Vec3(0.5D, 64.0D, 0.5D), players.isEmpty() ? 4 : 0);
                    players.add(player);
                    server.getPlayerList().placeNewPlayer(player);
                }
                return null;
            }).join();
            ServerPlayer first = players.getFirst();

            // 4. A face star from the last player's head, a rocket from it, and its launch.
            ItemStack rocket = server.submit(() -> {
                ItemStack head = StandInHost.head(new ResolvableProfile.Static(players.getLast().getGameProfile()));
                ItemStack star = StandInHost.openCrafting(first, new ItemStack(Items.GUNPOWDER), new ItemStack(Items.RED_DYE), head)
                        .getResultSlots().getItem(0);
                describe("star", star);
                ItemStack crafted = StandInHost.openCrafting(first, new ItemStack(Items.PAPER), new ItemStack(Items.GUNPOWDER), star)
                        .getResultSlots().getItem(0);
                describe("rocket", crafted);
                first.getInventory().setItem(0, crafted);
                return crafted;
            }).join();
            server.waitTicks(60);
            System.out.println("launching the rocket at " + first.position());
            server.submit(() -> {
                first.level().addFreshEntity(new FireworkRocketEntity(first.level(), first.position(), rocket));
                return null;
            }).join();
            server.waitTicks(60);

            // 5. The first player's commands, a second of ticks each.
            BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = input.readLine()) != null; ) {
                if (line.isBlank()) {
                    continue;
                }
                String command = line.strip();
                System.out.println("> " + command);
                server.submit(() -> server.getCommands().performPrefixedCommand(first.createCommandSourceStack(), command)).join();
                server.waitTicks(20);
            }
            server.stop();
        }
    }

    private static void describe(String label, ItemStack stack) {
        ItemLore lore = stack.getOrDefault(DataComponents.LORE, ItemLore.EMPTY);
        System.out.println("crafted " + label + ": " + stack);
        System.out.println("  lore: " + lore.lines().stream().map(Component::getString).collect(Collectors.toList()));
    }

    /** After the mod's own tick handlers: what each player received during this tick. */
    private static void report(MinecraftServer server) {
        tick++;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            String name = player.getGameProfile().name();
            ServerPlayer.Received received = player.received();
            synchronized (received.chat()) {
                received.chat().forEach(message -> System.out.println("[chat to " + name + "] " + message.getString()));
                received.chat().clear();
            }
            Map<String, Integer> particles = new TreeMap<>();
            synchronized (received.particles()) {
                for (ServerPlayer.ReceivedParticles sent : received.particles()) {
                    String kind = sent.particle() instanceof DustParticleOptions ? "dust" : "firework";
                    particles.merge(kind, sent.count(), Integer::sum);
                }
                received.particles().clear();
            }
            List<String> sounds = new ArrayList<>();
            synchronized (received.packets()) {
                received.packets().forEach(packet -> sounds.add(packet instanceof ClientboundSoundPacket sound
                        ? sound.sound().value().location() : packet.toString()));
                received.packets().clear();
            }
            List<Byte> events = new ArrayList<>();
            synchronized (received.entityEvents()) {
                received.entityEvents().forEach(event -> events.add(event.eventId()));
                received.entityEvents().clear();
            }
            if (!particles.isEmpty() || !sounds.isEmpty() || !events.isEmpty()) {
                System.out.println("[tick " + tick + "] " + name + ": particles " + particles + ", sounds " + sounds + ", entity events " + events);
            }
        }
    }

    private static void copyFolder(Path from, Path to) throws IOException {
        try (var files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
    }
}
