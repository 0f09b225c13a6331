// Stand-in for Minecraft's ResolvableProfile (Minecraft is not served here): a player head's
// profile, either static (resolved, with its properties) or dynamic (a name or id only, resolved
// through the server's profile resolver).
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.players.ProfileResolver;
import net.minecraft.util.Util;

public abstract sealed class ResolvableProfile permits ResolvableProfile.Static, ResolvableProfile.Dynamic {
    public abstract GameProfile partialProfile();

    public Optional<String> name() {
        return Optional.ofNullable(partialProfile().name());
    }

    public abstract CompletableFuture<GameProfile> resolveProfile(ProfileResolver resolver);

    public static final class Static extends ResolvableProfile {
        private final GameProfile profile;

        public Static(GameProfile profile) {
            this.profile = profile;
        }

        @Override
        public GameProfile partialProfile() {
            return profile;
        }

        @Override
        public CompletableFuture<GameProfile> resolveProfile(ProfileResolver resolver) {
            return CompletableFuture.completedFuture(profile);
        }
    }

    /** Holds a name or an id. A lookup that finds nobody completes with the partial profile. */
    public static final class Dynamic extends ResolvableProfile {
        private static final Executor LOOKUP = CompletableFuture.delayedExecutor(100L, TimeUnit.MILLISECONDS);

        private final Optional<String> name;
        private final GameProfile partial;

        private Dynamic(Optional<String> name, UUID id) {
            this.name = name;
            this.partial = new GameProfile(id, name.orElse(""));
        }

        public static Dynamic ofName(String name) {
            return new Dynamic(Optional.of(name), Util.NIL_UUID);
        }

        public static Dynamic ofId(UUID id) {
            return new Dynamic(Optional.empty(), id);
        }

        @Override
        public Optional<String> name() {
            return name;
        }

        @Override
        public GameProfile partialProfile() {
            return partial;
        }

        @Override
        public CompletableFuture<GameProfile> resolveProfile(ProfileResolver resolver) {
            // Off the server thread, after the round trip that a look-up takes.
            return CompletableFuture.supplyAsync(() -> (name.isPresent()
                    ? resolver.fetchByName(name.get())
                    : resolver.fetchById(partial.id())).orElse(partial), LOOKUP);
        }
    }
}
