/*
 * Turns player-head item profiles into face snapshots and caches one asynchronous profile lookup
 * per profile key in a map shared by every caller. prepare starts or checks lookups for a list of
 * crafting inputs and reports one combined state. snapshotFor only reads finished, unexpired
 * entries and never starts work, so prepare or diagnose must run first for dynamic heads. When a
 * lookup finishes, its entry records the completion time and the server thread re-evaluates any
 * open crafting menu whose grid holds a matching head. Successful results are kept for five
 * minutes and failures for thirty seconds, after which the next prepare starts a fresh lookup.
 */
package io.github.norletra.facefireworks.data;

import com.mojang.authlib.GameProfile;

import io.github.norletra.facefireworks.FaceFireworks;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AbstractCraftingMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;

public final class PlayerHeadProfileResolver {
    /**
     * NOT_APPLICABLE means no usable dynamic head was seen; the other three follow the lookup's
     * future: not done, done with a snapshot, or done empty.
     */
    public enum ResolutionState {
        NOT_APPLICABLE,
        PENDING,
        READY,
        FAILED
    }

    /**
     * Texture-property counts use -1 when no count is known, and text fields use an empty string
     * when there is no value.
     */
    public record DebugInfo(
            String profileType,
            String requestedName,
            String requestedUuid,
            int requestedTextureProperties,
            int resolvedTextureProperties,
            ResolutionState state,
            String detail,
            String resolvedName,
            String resolvedUuid,
            String textureHash
    ) {
    }

    /**
     * A soft limit: at this size, starting a lookup tries to evict one completed entry, but
     * pending entries are never evicted, so the map can grow past it.
     */
    private static final int MAX_CACHE_ENTRIES = 128;
    /**
     * Both lifetimes are measured from the moment the lookup completes, not from when it started.
     */
    private static final long READY_TTL_NANOS = TimeUnit.MINUTES.toNanos(5);
    private static final long FAILURE_RETRY_NANOS = TimeUnit.SECONDS.toNanos(30);
    private static final Map<PlayerHeadProfileKey, CacheEntry> CACHE = new ConcurrentHashMap<>();

    private PlayerHeadProfileResolver() {
    }

    /**
     * PENDING wins outright and returns at once, so heads later in the list are not started until
     * a later call. Otherwise READY beats FAILED. For example, [failed head, ready head] gives
     * FAILED and then READY, so the result is READY; a list with no dynamic heads stays
     * NOT_APPLICABLE.
     */
    public static ResolutionState prepare(List<ItemStack> inputs, ServerLevel level) {
        ResolutionState aggregate = ResolutionState.NOT_APPLICABLE;
        for (ItemStack stack : inputs) {
            if (!stack.is(Items.PLAYER_HEAD)) {
                continue;
            }
            ResolvableProfile profile = stack.get(DataComponents.PROFILE);
            // A null component also fails this instanceof test, so heads without a profile and
            // static heads are both skipped here.
            if (!(profile instanceof ResolvableProfile.Dynamic)) {
                continue;
            }
            PlayerHeadProfileKey key = PlayerHeadProfileKey.fromDynamic(profile).orElse(null);
            if (key == null) {
                continue;
            }
            ResolutionState state = stateFor(key, profile, level.getServer(), true);
            if (state == ResolutionState.PENDING) {
                return ResolutionState.PENDING;
            }
            if (state == ResolutionState.READY) {
                aggregate = ResolutionState.READY;
            } else if (state == ResolutionState.FAILED && aggregate == ResolutionState.NOT_APPLICABLE) {
                aggregate = ResolutionState.FAILED;
            }
        }
        return aggregate;
    }

    /**
     * Static profiles are read straight from the item. Dynamic ones come only from the cache and
     * give empty while the lookup is pending, after it has expired, or before any lookup has
     * started.
     */
    public static Optional<FaceSnapshotRef> snapshotFor(ItemStack stack) {
        if (!stack.is(Items.PLAYER_HEAD)) {
            return Optional.empty();
        }
        ResolvableProfile profile = stack.get(DataComponents.PROFILE);
        if (profile == null) {
            return Optional.empty();
        }
        if (!(profile instanceof ResolvableProfile.Dynamic)) {
            return PlayerHeadTextureExtractor.extractStatic(profile);
        }
        PlayerHeadProfileKey key = PlayerHeadProfileKey.fromDynamic(profile).orElse(null);
        if (key == null) {
            return Optional.empty();
        }
        CacheEntry entry = CACHE.get(key);
        if (entry == null || !entry.future().isDone() || entry.isExpired()) {
            return Optional.empty();
        }
        return entry.result();
    }


    /**
     * Unlike snapshotFor, this starts a lookup when one is missing, and the returned future
     * completes only once that lookup finishes, so the trace holds its final outcome.
     */
    public static CompletableFuture<DebugInfo> diagnose(ItemStack stack, ServerLevel level) {
        if (!stack.is(Items.PLAYER_HEAD)) {
            return CompletableFuture.completedFuture(new DebugInfo("NOT_PLAYER_HEAD", "", "", -1, -1, ResolutionState.FAILED, "NOT_PLAYER_HEAD", "", "", ""));
        }
        ResolvableProfile profile = stack.get(DataComponents.PROFILE);
        if (profile == null) {
            return CompletableFuture.completedFuture(new DebugInfo("NONE", "", "", -1, -1, ResolutionState.FAILED, "PROFILE_COMPONENT_MISSING", "", "", ""));
        }
        GameProfile partial = profile.partialProfile();
        String requestedName = safeName(partial);
        String requestedUuid = safeUuid(partial);
        // Counts the properties stored under "textures"; the extractor accepts only a count of
        // exactly one.
        int requestedTextures = partial.properties().get("textures").size();
        if (!(profile instanceof ResolvableProfile.Dynamic)) {
            Optional<FaceSnapshotRef> snapshot = PlayerHeadTextureExtractor.extractStatic(profile);
            return CompletableFuture.completedFuture(new DebugInfo(
                    "STATIC",
                    requestedName,
                    requestedUuid,
                    requestedTextures,
                    requestedTextures,
                    snapshot.isPresent() ? ResolutionState.READY : ResolutionState.FAILED,
                    snapshot.isPresent() ? "STATIC_SNAPSHOT_READY" : "STATIC_TEXTURE_MISSING_OR_INVALID",
                    snapshot.flatMap(FaceSnapshotRef::sourceProfileName).orElse(requestedName),
                    snapshot.flatMap(FaceSnapshotRef::sourceProfileUuid).map(UUID::toString).orElse(requestedUuid),
                    snapshot.map(value -> value.textureRef().hash()).orElse("")));
        }
        PlayerHeadProfileKey key = PlayerHeadProfileKey.fromDynamic(profile).orElse(null);
        if (key == null) {
            return CompletableFuture.completedFuture(new DebugInfo("DYNAMIC_INVALID", requestedName, requestedUuid, requestedTextures, -1, ResolutionState.FAILED, "DYNAMIC_KEY_INVALID", "", "", ""));
        }
        // The returned state is ignored; the call is made for its side effects of dropping an
        // expired entry and starting a lookup if needed.
        stateFor(key, profile, level.getServer(), true);
        CacheEntry entry = CACHE.get(key);
        // The entry can still be absent if another caller removed it between the two map reads,
        // for example through expiry or trimming.
        if (entry == null) {
            return CompletableFuture.completedFuture(new DebugInfo("DYNAMIC", requestedName, requestedUuid, requestedTextures, -1, ResolutionState.FAILED, "CACHE_ENTRY_MISSING_AFTER_START", "", "", ""));
        }
        // The trace is read inside the callback, after completion, so detail and the resolved
        // fields show the final outcome rather than "PENDING".
        return entry.future().handle((snapshot, error) -> {
            Optional<FaceSnapshotRef> resolvedSnapshot = error == null && snapshot != null ? snapshot : Optional.empty();
            ResolutionTrace trace = entry.trace();
            return new DebugInfo(
                    "DYNAMIC",
                    requestedName,
                    requestedUuid,
                    requestedTextures,
                    trace.resolvedTextureProperties(),
                    resolvedSnapshot.isPresent() ? ResolutionState.READY : ResolutionState.FAILED,
                    error == null ? trace.detail() : "FUTURE_FAILED:" + error.getClass().getSimpleName(),
                    trace.resolvedName(),
                    trace.resolvedUuid(),
                    resolvedSnapshot.map(value -> value.textureRef().hash()).orElse(""));
        });
    }

    /**
     * Pending entries are dropped too; their completion callbacks still run, marking the removed
     * entries and refreshing menus.
     */
    public static void clear() {
        CACHE.clear();
    }

    /**
     * Runs the same identity and texture checks as the lookup path, but without recording a trace.
     */
    static Optional<FaceSnapshotRef> validateResolvedProfile(PlayerHeadProfileKey key, GameProfile resolved) {
        if (!key.matches(resolved)) {
            return Optional.empty();
        }
        return PlayerHeadTextureExtractor.extractResolvedProfile(resolved);
    }

    /**
     * The expired entry is removed with remove(key, entry), so an entry that another thread has
     * already put in its place is not discarded.
     */
    private static ResolutionState stateFor(PlayerHeadProfileKey key, ResolvableProfile profile, MinecraftServer server, boolean startIfMissing) {
        CacheEntry entry = CACHE.get(key);
        if (entry != null && entry.isExpired()) {
            CACHE.remove(key, entry);
            entry = null;
        }
        if (entry == null && startIfMissing) {
            entry = startResolution(key, profile, server);
        }
        if (entry == null) {
            return ResolutionState.NOT_APPLICABLE;
        }
        if (!entry.future().isDone()) {
            return ResolutionState.PENDING;
        }
        // getNow is safe here because the future is known to be done.
        return entry.result().isPresent() ? ResolutionState.READY : ResolutionState.FAILED;
    }

    /**
     * Two threads may both build a future for the same key; putIfAbsent keeps the first one, and
     * the losing future gets no completion callback and is never cached.
     */
    private static CacheEntry startResolution(PlayerHeadProfileKey key, ResolvableProfile profile, MinecraftServer server) {
        trimCompletedEntry();
        ResolutionTrace trace = new ResolutionTrace();
        CompletableFuture<Optional<FaceSnapshotRef>> future;
        try {
            // handle turns every outcome into an Optional, so the cached future completes
            // normally, and it completes empty on any failure.
            future = profile.resolveProfile(server.services().profileResolver())
                    .handle((resolved, error) -> {
                        if (error != null) {
                            trace.fail("RESOLVER_ERROR:" + error.getClass().getSimpleName());
                            FaceFireworks.LOGGER.debug("Dynamic player head profile resolution failed for {}: {}", key, error.toString());
                            return Optional.empty();
                        }
                        if (resolved == null) {
                            trace.fail("RESOLVER_RETURNED_NULL");
                            return Optional.empty();
                        }
                        // The profile is captured before the identity check, so diagnostics show
                        // what the resolver returned even when it is rejected.
                        trace.capture(resolved);
                        if (!key.matches(resolved)) {
                            trace.fail("IDENTITY_MISMATCH");
                            FaceFireworks.LOGGER.debug("Dynamic player head profile identity mismatch for {}", key);
                            return Optional.empty();
                        }
                        Optional<FaceSnapshotRef> snapshot = PlayerHeadTextureExtractor.extractResolvedProfile(resolved);
                        if (snapshot.isEmpty()) {
                            // A count of zero means the profile had no texture property. Any other
                            // count means the extractor rejected it, because there were several
                            // properties or the value did not parse.
                            trace.fail(trace.resolvedTextureProperties() == 0
                                    ? "RESOLVED_WITHOUT_TEXTURE_PROPERTY"
                                    : "RESOLVED_TEXTURE_REJECTED");
                            FaceFireworks.LOGGER.debug("Dynamic player head resolved but texture extraction failed for {}", key);
                            return Optional.empty();
                        }
                        trace.ready();
                        return snapshot;
                    });
        } catch (RuntimeException exception) {
            trace.fail("RESOLUTION_START_ERROR:" + exception.getClass().getSimpleName());
            FaceFireworks.LOGGER.debug("Dynamic player head profile resolution could not start for {}: {}", key, exception.toString());
            future = CompletableFuture.completedFuture(Optional.empty());
        }
        CacheEntry created = new CacheEntry(future, trace);
        CacheEntry existing = CACHE.putIfAbsent(key, created);
        if (existing != null) {
            return existing;
        }
        // If the future is already done, whenComplete runs at once on this thread. markCompleted
        // starts the time-to-live; until it runs, isExpired reports false.
        future.whenComplete((result, error) -> {
            created.markCompleted();
            try {
                // Menu work is queued onto the server thread because the completion may run on a
                // resolver thread.
                server.execute(() -> refreshCraftingMenus(server, key));
            } catch (RuntimeException exception) {
                FaceFireworks.LOGGER.debug("Could not refresh crafting menus after dynamic profile resolution: {}", exception.toString());
            }
        });
        return created;
    }

    /**
     * For each player with an open crafting menu, the first grid slot holding a head with this key
     * triggers one slotsChanged call. That recomputes the crafting result now that the snapshot is
     * cached; the break keeps it to one recompute per menu.
     */
    private static void refreshCraftingMenus(MinecraftServer server, PlayerHeadProfileKey key) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            AbstractContainerMenu menu = player.containerMenu;
            if (!(menu instanceof AbstractCraftingMenu craftingMenu)) {
                continue;
            }
            for (Slot slot : craftingMenu.getInputGridSlots()) {
                if (!matchesKey(slot.getItem(), key)) {
                    continue;
                }
                menu.slotsChanged(slot.container);
                break;
            }
        }
    }

    private static boolean matchesKey(ItemStack stack, PlayerHeadProfileKey expected) {
        if (!stack.is(Items.PLAYER_HEAD)) {
            return false;
        }
        ResolvableProfile profile = stack.get(DataComponents.PROFILE);
        // The key is derived the same way as in prepare, so only heads that would have started
        // this lookup trigger a refresh.
        return profile != null && PlayerHeadProfileKey.fromDynamic(profile).map(expected::equals).orElse(false);
    }

    /**
     * Removes at most one completed entry, whichever the map iterates first. If every entry is
     * pending, nothing is removed.
     */
    private static void trimCompletedEntry() {
        if (CACHE.size() < MAX_CACHE_ENTRIES) {
            return;
        }
        for (Map.Entry<PlayerHeadProfileKey, CacheEntry> entry : CACHE.entrySet()) {
            if (entry.getValue().future().isDone() && CACHE.remove(entry.getKey(), entry.getValue())) {
                return;
            }
        }
    }

    /**
     * Written on the thread that completes the lookup and read by diagnose on other threads, hence
     * the volatile fields. The count stays -1 until a profile is captured.
     */
    private static final class ResolutionTrace {
        private volatile String detail = "PENDING";
        private volatile String resolvedName = "";
        private volatile String resolvedUuid = "";
        private volatile int resolvedTextureProperties = -1;

        private void capture(GameProfile profile) {
            this.resolvedName = safeName(profile);
            this.resolvedUuid = safeUuid(profile);
            this.resolvedTextureProperties = profile.properties().get("textures").size();
            this.detail = "RESOLVED_PROFILE_RECEIVED";
        }

        private void ready() { this.detail = "SNAPSHOT_READY"; }
        private void fail(String reason) { this.detail = reason; }
        private String detail() { return detail; }
        private String resolvedName() { return resolvedName; }
        private String resolvedUuid() { return resolvedUuid; }
        private int resolvedTextureProperties() { return resolvedTextureProperties; }
    }

    /**
     * completedAtNanos stays 0 until markCompleted runs, and that zero is what keeps an entry from
     * expiring.
     */
    private static final class CacheEntry {
        private final CompletableFuture<Optional<FaceSnapshotRef>> future;
        private final ResolutionTrace trace;
        private volatile long completedAtNanos;

        private CacheEntry(CompletableFuture<Optional<FaceSnapshotRef>> future, ResolutionTrace trace) {
            this.future = future;
            this.trace = trace;
        }

        private CompletableFuture<Optional<FaceSnapshotRef>> future() {
            return this.future;
        }

        private ResolutionTrace trace() {
            return this.trace;
        }

        private Optional<FaceSnapshotRef> result() {
            // Gives empty while the future is still pending.
            return this.future.getNow(Optional.empty());
        }

        private void markCompleted() {
            this.completedAtNanos = System.nanoTime();
        }

        private boolean isExpired() {
            // Covers the window where the future is done but its completion callback has not yet
            // stamped the time.
            if (!this.future.isDone() || this.completedAtNanos == 0L) {
                return false;
            }
            // For example, a ready result stamped six minutes ago is expired (six is at least
            // five), while a failure stamped ten seconds ago is not, because its limit is thirty
            // seconds.
            long ttl = result().isPresent() ? READY_TTL_NANOS : FAILURE_RETRY_NANOS;
            // Subtracting two nanoTime values stays correct even when the raw values overflow,
            // which comparing them directly would not.
            return System.nanoTime() - this.completedAtNanos >= ttl;
        }
    }

    private static String safeName(GameProfile profile) {
        // Null names become empty strings so that DebugInfo fields are never null.
        return profile.name() == null ? "" : profile.name();
    }

    private static String safeUuid(GameProfile profile) {
        UUID id = profile.id();
        // The nil UUID is treated the same as a missing id and reported as an empty string.
        return id == null || Util.NIL_UUID.equals(id) ? "" : id.toString();
    }
}
