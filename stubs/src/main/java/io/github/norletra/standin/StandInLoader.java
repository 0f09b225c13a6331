// Stand-in for Fabric Loader itself (not served here): reads fabric.mod.json files, answers mod lookups, runs main entrypoints.
package io.github.norletra.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.SemanticVersion;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;
import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * The stand-in loader. Every {@code fabric.mod.json} on the class path is one mod; "minecraft" is
 * built in with {@link #MINECRAFT_VERSION}. The host calls {@link #runMainEntrypoints()} before it
 * starts the server; the agent ({@link MixinAgent}) reads {@link #mixinConfigs()}.
 */
public final class StandInLoader implements FabricLoader {
    /** The version that {@code getModContainer("minecraft")} reports. */
    public static final String MINECRAFT_VERSION = "26.1";

    private static final StandInLoader INSTANCE = new StandInLoader();
    private static volatile Path gameDir;

    private final Map<String, Mod> mods;
    private boolean mainEntrypointsRun;

    private StandInLoader() {
        Map<String, Mod> found = new LinkedHashMap<>();
        // Only "minecraft" is built in here, with a fixed version, so getModContainer gives empty
        // for "java" and "fabricloader"; Fabric Loader provides both and reads the game's version
        // from the game jar.
        found.put("minecraft", new Mod("minecraft", version(MINECRAFT_VERSION), List.of(), List.of()));
        for (Mod mod : readModJsons()) {
            if (found.putIfAbsent(mod.id(), mod) != null) {
                throw new IllegalStateException("Two mods with id \"" + mod.id() + "\" on the class path");
            }
        }
        this.mods = Collections.unmodifiableMap(found);
    }

    public static StandInLoader instance() {
        return INSTANCE;
    }

    /** Replaces the game directory (default: the working directory); tests use a temporary one. */
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }

    public static Path getGameDir() {
        Path dir = gameDir;
        return dir != null ? dir : Path.of("").toAbsolutePath();
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    @Override
    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    /** The mixin config names from the "mixins" arrays of all fabric.mod.json files. */
    public List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (Mod mod : mods.values()) {
            configs.addAll(mod.mixinConfigs());
        }
        return configs;
    }

    /**
     * Creates each class named in "entrypoints.main" (no-arg constructor) and calls
     * {@link ModInitializer#onInitialize()} on it. Only the first call in a JVM does anything.
     */
    public synchronized void runMainEntrypoints() {
        if (mainEntrypointsRun) {
            return;
        }
        mainEntrypointsRun = true;
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        for (Mod mod : mods.values()) {
            for (String className : mod.mainEntrypoints()) {
                Object entrypoint;
                try {
                    entrypoint = Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(
                            "Cannot create main entrypoint " + className + " of mod " + mod.id(), e);
                }
                if (!(entrypoint instanceof ModInitializer initializer)) {
                    throw new IllegalStateException(
                            "Main entrypoint " + className + " of mod " + mod.id() + " is not a ModInitializer");
                }
                initializer.onInitialize();
            }
        }
    }

    private static List<Mod> readModJsons() {
        List<Mod> result = new ArrayList<>();
        try {
            Enumeration<URL> urls = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                JsonObject json;
                try (InputStream in = url.openStream()) {
                    json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                            .getAsJsonObject();
                }
                result.add(parseMod(json, url));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read fabric.mod.json", e);
        }
        return result;
    }

    private static Mod parseMod(JsonObject json, URL source) {
        if (!json.has("id") || !json.has("version")) {
            throw new IllegalStateException(source + " has no \"id\" or no \"version\"");
        }
        List<String> main = List.of();
        if (json.has("entrypoints") && json.getAsJsonObject("entrypoints").has("main")) {
            main = strings(json.getAsJsonObject("entrypoints").getAsJsonArray("main"), source);
        }
        List<String> mixins = json.has("mixins") ? strings(json.getAsJsonArray("mixins"), source) : List.of();
        return new Mod(json.get("id").getAsString(), version(json.get("version").getAsString()), main, mixins);
    }

    private static List<String> strings(JsonArray array, URL source) {
        List<String> result = new ArrayList<>();
        for (JsonElement element : array) {
            // Fabric Loader also accepts object entries in these arrays (an entrypoint with
            // "value", a mixin config with "config"); this stub throws on any entry that is not a
            // string.
            if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
                throw new IllegalStateException(source + ": only string entries are supported, got " + element);
            }
            result.add(element.getAsString());
        }
        return List.copyOf(result);
    }

    private static Version version(String text) {
        try {
            // Fabric Loader falls back to a plain string version when semantic parsing fails; this
            // stub throws instead.
            return SemanticVersion.parse(text);
        } catch (VersionParsingException e) {
            throw new IllegalStateException("Not a semantic version: " + text, e);
        }
    }

    private record Mod(String id, Version version, List<String> mainEntrypoints, List<String> mixinConfigs)
            implements ModContainer, ModMetadata {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public Version getVersion() {
            return version;
        }
    }
}
