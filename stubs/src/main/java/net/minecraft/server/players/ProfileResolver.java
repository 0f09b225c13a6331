// Stand-in for Minecraft's ProfileResolver (Minecraft is not served here). The real one asks the
// game's profile service; this one answers from the profiles the host registered (the players the
// server knows), so no look-up service is rebuilt.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProfileResolver {
    private final List<GameProfile> known = new CopyOnWriteArrayList<>();

    public void register(GameProfile profile) {
        known.add(profile);
    }

    public Optional<GameProfile> fetchByName(String name) {
        return known.stream().filter(profile -> name.equalsIgnoreCase(profile.name())).findFirst();
    }

    public Optional<GameProfile> fetchById(UUID id) {
        return known.stream().filter(profile -> id.equals(profile.id())).findFirst();
    }
}
