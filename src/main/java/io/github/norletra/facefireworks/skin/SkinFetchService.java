/*
 * Downloads skin PNGs on two daemon worker threads and caches the decoded head per texture hash,
 * so callers can poll without blocking. prefetch reserves a cache slot holding an incomplete
 * future and queues load. load fetches, size-limits, decodes and extracts the head, then completes
 * the future with a head or a failure detail. Every cache access holds cacheLock, while network
 * work runs outside it. close stops the workers and empties the cache.
 */
package io.github.norletra.facefireworks.skin;

import io.github.norletra.facefireworks.FaceFireworks;

import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class SkinFetchService implements AutoCloseable {
    static final int MAX_RESPONSE_BYTES = 1024 * 1024;
    static final int MAX_CACHE_ENTRIES = 128;
    static final int MAX_QUEUE_ENTRIES = 32;
    private static final int WORKER_COUNT = 2;
    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(3);
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(5);

    private final Object cacheLock = new Object();
    /**
     * Access-ordered map: each get moves an entry to the end, so iteration starts at the least
     * recently used hash.
     */
    private final LinkedHashMap<String, CompletableFuture<FetchOutcome>> cache =
            new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Once both threads are busy and all 32 queue slots are full, AbortPolicy makes execute throw.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            WORKER_COUNT,
            WORKER_COUNT,
            0L,
            TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(MAX_QUEUE_ENTRIES),
            workerFactory(),
            new ThreadPoolExecutor.AbortPolicy()
    );
    /**
     * Redirects are not followed, so a 3xx reply ends as an http_ failure.
     */
    private final HttpClient httpClient = HttpClient.newBuilder()
            .connectTimeout(CONNECT_TIMEOUT)
            .followRedirects(HttpClient.Redirect.NEVER)
            .build();

    public void prefetch(SkinTextureRef textureRef) {
        CompletableFuture<FetchOutcome> future;
        synchronized (cacheLock) {
            CompletableFuture<FetchOutcome> existing = cache.get(textureRef.hash());
            // An unfinished or successful entry is left alone. A finished failure is removed so
            // the hash can be retried.
            if (existing != null) {
                if (!existing.isDone()) {
                    return;
                }
                FetchOutcome outcome = existing.getNow(FetchOutcome.failed("unknown"));
                if (outcome.head().isPresent()) {
                    return;
                }
                cache.remove(textureRef.hash());
            }

            // When the cache is full and every entry is still loading, nothing is evicted and the
            // request is dropped, so status stays MISSING.
            if (!makeRoomForEntry()) {
                return;
            }
            future = new CompletableFuture<>();
            cache.put(textureRef.hash(), future);
        }

        // The task is submitted after the lock is released; the placeholder is already visible as
        // LOADING.
        try {
            executor.execute(() -> load(textureRef, future));
        } catch (RejectedExecutionException exception) {
            // The rejected hash stays cached as a failure, so the next prefetch removes it and
            // tries again.
            future.complete(FetchOutcome.failed("queue_rejected"));
        }
    }

    public Optional<DecodedHead> getReady(SkinTextureRef textureRef) {
        synchronized (cacheLock) {
            CompletableFuture<FetchOutcome> future = cache.get(textureRef.hash());
            if (future == null || !future.isDone()) {
                return Optional.empty();
            }
            return future.getNow(FetchOutcome.failed("unknown")).head();
        }
    }

    public SkinFetchStatus status(SkinTextureRef textureRef) {
        synchronized (cacheLock) {
            CompletableFuture<FetchOutcome> future = cache.get(textureRef.hash());
            if (future == null) {
                return new SkinFetchStatus(SkinFetchStatus.State.MISSING, "not_requested");
            }
            if (!future.isDone()) {
                return new SkinFetchStatus(SkinFetchStatus.State.LOADING, "in_progress");
            }
            FetchOutcome outcome = future.getNow(FetchOutcome.failed("unknown"));
            return outcome.head().isPresent()
                    ? new SkinFetchStatus(SkinFetchStatus.State.READY, "decoded")
                    : new SkinFetchStatus(SkinFetchStatus.State.FAILED, outcome.detail());
        }
    }

    public int cachedEntryCount() {
        synchronized (cacheLock) {
            return cache.size();
        }
    }

    private boolean makeRoomForEntry() {
        // Runs only at 128 entries and evicts at most one: the least recently used finished entry.
        // Loads still in flight are skipped.
        if (cache.size() < MAX_CACHE_ENTRIES) {
            return true;
        }

        Iterator<Map.Entry<String, CompletableFuture<FetchOutcome>>> iterator = cache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CompletableFuture<FetchOutcome>> entry = iterator.next();
            if (entry.getValue().isDone()) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    private void load(SkinTextureRef textureRef, CompletableFuture<FetchOutcome> future) {
        try {
            // Success and each caught exception type complete the future, which moves status from
            // LOADING to READY or FAILED.
            future.complete(fetchAndDecode(textureRef));
        } catch (InterruptedException exception) {
            // Re-sets the interrupt status, which was cleared when InterruptedException was
            // thrown.
            Thread.currentThread().interrupt();
            future.complete(FetchOutcome.failed("interrupted"));
        } catch (IOException | RuntimeException exception) {
            // Only the simple class name, such as IOException, becomes the status detail; the full
            // text goes to the debug log.
            String detail = exception.getClass().getSimpleName();
            FaceFireworks.LOGGER.debug(
                    "Skin fetch failed for texture {}: {}",
                    textureRef.hash(),
                    exception.toString()
            );
            future.complete(FetchOutcome.failed(detail));
        }
    }

    private FetchOutcome fetchAndDecode(SkinTextureRef textureRef) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(textureRef.downloadUri())
                .timeout(REQUEST_TIMEOUT)
                .GET()
                .build();

        HttpResponse<InputStream> response = httpClient.send(request, HttpResponse.BodyHandlers.ofInputStream());
        try (InputStream body = response.body()) {
            if (response.statusCode() != 200) {
                return FetchOutcome.failed("http_" + response.statusCode());
            }

            // A missing or understated header passes this check, but the bounded read below still
            // runs, and its empty result counts as too large.
            long contentLength = response.headers()
                    .firstValueAsLong("Content-Length")
                    .orElse(-1L);
            if (contentLength > MAX_RESPONSE_BYTES) {
                return FetchOutcome.failed("content_length_exceeded");
            }

            Optional<byte[]> bytes = BoundedInput.read(body, MAX_RESPONSE_BYTES);
            if (bytes.isEmpty()) {
                return FetchOutcome.failed("response_too_large");
            }

            DecodedSkinImage image = SkinPngDecoder.decode(bytes.orElseThrow());
            return FetchOutcome.ready(SkinHeadExtractor.extract(image));
        }
    }

    @Override
    public void close() {
        // Interrupts running loads and discards queued tasks, then clears the cache, so status
        // reports MISSING until the next prefetch.
        executor.shutdownNow();
        synchronized (cacheLock) {
            cache.clear();
        }
    }

    private static ThreadFactory workerFactory() {
        AtomicInteger sequence = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(
                    runnable,
                    "face-fireworks-skin-" + sequence.incrementAndGet()
            );
            thread.setDaemon(true);
            return thread;
        };
    }

    /**
     * The detail is decoded on success, or a short reason such as http_404 or queue_rejected.
     */
    private record FetchOutcome(Optional<DecodedHead> head, String detail) {
        private static FetchOutcome ready(DecodedHead head) {
            return new FetchOutcome(Optional.of(head), "decoded");
        }

        private static FetchOutcome failed(String detail) {
            return new FetchOutcome(Optional.empty(), detail);
        }
    }
}
