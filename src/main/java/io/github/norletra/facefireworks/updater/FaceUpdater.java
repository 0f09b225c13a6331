/*
 * Runs a background update check for the mod and tells online players about a newer stable
 * release. start loads the config, reads the mod and game versions, and schedules check on one
 * daemon thread, at once and then with a six-hour delay between runs. check asks Modrinth first
 * and the portfolio manifest second through resolveCandidate, drops a version already recorded as
 * notified, and stores the rest in pendingCandidate. Notification is posted to the server thread,
 * either right after a check or when a player joins, and stop clears the shared state so start can
 * run again.
 */
package io.github.norletra.facefireworks.updater;

import io.github.norletra.facefireworks.FaceFireworks;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class FaceUpdater {
    /**
     * Passed as the project ID to the primary source in resolveCandidate, and written to the
     * startup log.
     */
    static final String MODRINTH_PROJECT_ID = "YOUR_MODRINTH_PROJECT_ID";

    /**
     * Delay between the end of one check and the start of the next, since scheduleWithFixedDelay
     * measures from completion.
     */
    private static final long CHECK_INTERVAL_HOURS = 6L;

    /**
     * Guards start so a second call returns at once; it is reset after a config failure and in
     * stop.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Newest unannounced release waiting for an online player; written on the updater thread and
     * read on the server thread, so it is volatile.
     */
    private volatile UpdateCandidate pendingCandidate;
    /**
     * server, currentVersion and stateStore are copied here by start so that onPlayerJoin and
     * notifyPendingIfPlayersPresent can reach them; stop sets them back to null.
     */
    private volatile MinecraftServer server;
    private volatile String currentVersion;
    private volatile UpdaterStateStore stateStore;

    /**
     * Single-thread scheduler created in start and shut down in stop.
     */
    private ScheduledExecutorService executor;

    public void start(MinecraftServer server) {
        // compareAndSet makes the check and the set one step, so two concurrent calls cannot both
        // schedule checks.
        if (!started.compareAndSet(false, true)) {
            return;
        }
        final UpdaterConfig config;
        try {
            config = UpdaterConfig.load();
        } catch (IOException exception) {
            FaceFireworks.LOGGER.warn("Face Fireworks updater disabled: {}", exception.getMessage());
            // Reset so that a later start can try again after the config failure.
            started.set(false);
            return;
        }
        // modVersion throws IllegalStateException when the loader has no metadata for the id.
        final String currentVersion = modVersion(FaceFireworks.MOD_ID);
        final String minecraftVersion = modVersion("minecraft");
        // The state file sits next to updater.properties in the same config folder.
        final UpdaterStateStore stateStore =
                new UpdaterStateStore(config.configFile().resolveSibling("updater-state.properties"));

        final ModrinthUpdateSource modrinthSource = new ModrinthUpdateSource(currentVersion);
        final PortfolioUpdateSource portfolioSource = new PortfolioUpdateSource(currentVersion);
        this.server = server;
        this.currentVersion = currentVersion;
        this.stateStore = stateStore;
        executor = Executors.newSingleThreadScheduledExecutor(
                new UpdaterThreadFactory()
        );
        // An initial delay of 0 runs the first check at once; the lambda captures the locals, so
        // check does not read the fields that stop clears.
        executor.scheduleWithFixedDelay(
                () -> check(
                        server,
                        currentVersion,
                        minecraftVersion,
                        modrinthSource,
                        portfolioSource,
                        stateStore
                ),
                0L,
                CHECK_INTERVAL_HOURS,
                TimeUnit.HOURS
        );
        FaceFireworks.LOGGER.info(
                "Face Fireworks updater enabled (primary=Modrinth project {}, fallback={}; current={}, minecraft={})",
                MODRINTH_PROJECT_ID,
                PortfolioUpdateSource.MANIFEST_URI,
                currentVersion,
                minecraftVersion
        );
    }

    public void onPlayerJoin(ServerPlayer player) {
        MinecraftServer currentServer = server;
        // Nothing to do until a check has left a candidate; the send itself is posted to the
        // server thread.
        if (currentServer == null || pendingCandidate == null) {
            return;
        }
        currentServer.execute(() -> notifyPendingIfPlayersPresent(currentServer));
    }

    public void stop() {
        ScheduledExecutorService current = executor;
        if (current != null) {
            // shutdownNow interrupts a check in progress; an interrupted HTTP send surfaces as
            // InterruptedException, which resolveCandidate turns into an empty result.
            current.shutdownNow();
        }
        executor = null;
        pendingCandidate = null;
        server = null;
        currentVersion = null;
        stateStore = null;
        started.set(false);
    }

    private void check(
            MinecraftServer server,
            String currentVersion,
            String minecraftVersion,
            ModrinthUpdateSource modrinthSource,
            PortfolioUpdateSource portfolioSource,
            UpdaterStateStore stateStore
    ) {
        Optional<UpdateCandidate> available = resolveCandidate(
                currentVersion,
                minecraftVersion,
                modrinthSource::findLatestRelease,
                portfolioSource::findLatestRelease
        );
        if (available.isEmpty()) {
            return;
        }
        UpdateCandidate candidate = available.get();
        // A candidate equal to the stored version was already announced, so it is dropped; with
        // 1.2.0 stored, finding 1.2.0 again leaves pendingCandidate unchanged.
        try {
            String lastNotified = stateStore.loadLastNotifiedVersion();
            if (candidate.version().equals(lastNotified)) {
                return;
            }
        } catch (IOException exception) {
            FaceFireworks.LOGGER.warn(
                    "Face Fireworks updater state could not be read: {}",
                    exception.getMessage()
            );
            // An unreadable state file skips this run without queuing anything; the next scheduled
            // check tries again.
            return;
        }
        pendingCandidate = candidate;
        // The player count and the chat sends go through server.execute so they run on the server
        // thread, not the updater thread.
        server.execute(() -> notifyPendingIfPlayersPresent(server));
    }

    private void notifyPendingIfPlayersPresent(MinecraftServer server) {
        // Fields are read once into locals because stop may null them at any time; a null here
        // means the updater stopped or nothing is pending.
        UpdateCandidate candidate = pendingCandidate;
        String currentVersion = this.currentVersion;
        UpdaterStateStore stateStore = this.stateStore;
        if (candidate == null || currentVersion == null || stateStore == null) {
            return;
        }
        // With nobody online the candidate stays pending until onPlayerJoin posts this method
        // again.
        if (!canNotify(server.getPlayerList().getPlayerCount())) {
            return;
        }
        UpdateNotifier.notifyAvailable(server, currentVersion, candidate);
        try {
            // The version is saved only after the messages go out; if saving fails the candidate
            // stays pending, so a later join can announce it again.
            stateStore.saveLastNotifiedVersion(candidate.version());
        } catch (IOException exception) {
            FaceFireworks.LOGGER.warn(
                    "Face Fireworks updater state could not be saved after notification: {}",
                    exception.getMessage()
            );
            return;
        }
        // A newer check may have replaced pendingCandidate while this ran, so it is cleared only
        // if it still holds the version just announced.
        UpdateCandidate currentPending = pendingCandidate;
        if (currentPending != null && currentPending.version().equals(candidate.version())) {
            pendingCandidate = null;
        }
    }

    /**
     * True for one or more players; 0 keeps the update pending.
     */
    static boolean canNotify(int onlinePlayerCount) {
        return onlinePlayerCount > 0;
    }

    /**
     * Tries the primary source and falls back only when it throws an IOException or
     * RuntimeException; an empty Optional from the primary is returned as is, without asking the
     * fallback. An interrupt on either path restores the thread's flag and gives an empty result,
     * and a fallback failure is logged and also gives empty.
     */
    static Optional<UpdateCandidate> resolveCandidate(
            String currentVersion,
            String minecraftVersion,
            PrimaryUpdateSource primarySource,
            FallbackUpdateSource fallbackSource
    ) {
        try {
            return primarySource.findLatestRelease(
                    MODRINTH_PROJECT_ID,
                    currentVersion,
                    minecraftVersion
            );
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            return Optional.empty();
        } catch (IOException | RuntimeException primaryFailure) {
            FaceFireworks.LOGGER.warn(
                    "Face Fireworks Modrinth update check failed; trying portfolio fallback: {}",
                    primaryFailure.getMessage()
            );
            try {
                return fallbackSource.findLatestRelease(currentVersion, minecraftVersion);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                return Optional.empty();
            } catch (IOException | RuntimeException fallbackFailure) {
                FaceFireworks.LOGGER.warn(
                        "Face Fireworks portfolio fallback update check failed: {}",
                        fallbackFailure.getMessage()
                );
                return Optional.empty();
            }
        }
    }

    /**
     * Looks up the loader's metadata for the id and returns its friendly version string, used here
     * for both the mod and the game version.
     */
    private static String modVersion(String modId) {
        return FabricLoader.getInstance()
                .getModContainer(modId)
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElseThrow(() -> new IllegalStateException("Missing mod metadata for " + modId));
    }

    /**
     * Functional shapes of the two sources, so resolveCandidate accepts any matching lambda or
     * method reference.
     */
    @FunctionalInterface
    interface PrimaryUpdateSource {
        Optional<UpdateCandidate> findLatestRelease(
                String projectId,
                String currentVersion,
                String minecraftVersion
        ) throws IOException, InterruptedException;
    }

    @FunctionalInterface
    interface FallbackUpdateSource {
        Optional<UpdateCandidate> findLatestRelease(
                String currentVersion,
                String minecraftVersion
        ) throws IOException, InterruptedException;
    }

    /**
     * Names the thread and marks it daemon, so the JVM can exit without waiting for it.
     */
    private static final class UpdaterThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "face-fireworks-updater");
            thread.setDaemon(true);
            return thread;
        }
    }
}
