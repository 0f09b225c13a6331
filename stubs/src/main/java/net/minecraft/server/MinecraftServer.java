// Stand-in for Minecraft's dedicated server (Minecraft is not served here; the game server is not
// rebuilt). It keeps the parts the mod meets: one level, the player list, the commands, the profile
// resolver, the task queue and the tick loop at 20 ticks a second on its own server thread, with
// Fabric API's events fired where the real server fires them.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.ProfileResolver;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer {
    private static final long TICK_NANOS = 50_000_000L;

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Services services = new Services(new ProfileResolver());
    private final PlayerList playerList = new PlayerList(this);
    private final ServerLevel level = new ServerLevel(this);
    private final Commands commands = new Commands();
    private final Object tickMonitor = new Object();
    private volatile Thread serverThread;
    private volatile boolean running;
    private volatile Throwable crash;
    private long tickCount;

    public Services services() {
        return services;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return level;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, level, new Vec3(0.0D, 0.0D, 0.0D), null, PermissionSet.ALL);
    }

    /** Queues a task from any thread; the queue runs at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the task on the server thread at the next tick, for the host's own part. */
    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        CompletableFuture<V> result = new CompletableFuture<>();
        execute(() -> result.complete(task.get()));
        return result;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /**
     * Starts the server thread: commands are registered, SERVER_STARTED fires, then the server
     * ticks until stop. A throw anywhere crashes the server, as a real one would.
     */
    public void start() {
        running = true;
        serverThread = new Thread(this::run, "Server thread");
        serverThread.start();
    }

    public void stop() {
        running = false;
        try {
            serverThread.join();
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
        if (crash != null) {
            throw new IllegalStateException("The server crashed", crash);
        }
    }

    /** Blocks the calling thread until the server has run this many more ticks. */
    public void waitTicks(int ticks) {
        synchronized (tickMonitor) {
            long target = tickCount + ticks;
            while (tickCount < target) {
                if (!running || crash != null) {
                    throw new IllegalStateException("The server is not running", crash);
                }
                try {
                    tickMonitor.wait(100L);
                } catch (InterruptedException exception) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private void run() {
        try {
            CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), null, Commands.CommandSelection.DEDICATED);
            ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
            long next = System.nanoTime();
            while (running) {
                tick();
                next += TICK_NANOS;
                long wait = next - System.nanoTime();
                if (wait > 0L) {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                }
            }
            ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
        } catch (Throwable throwable) {
            crash = throwable;
            running = false;
            throwable.printStackTrace();
        }
    }

    private void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        level.tickEntities();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        synchronized (tickMonitor) {
            tickCount++;
            tickMonitor.notifyAll();
        }
    }
}
