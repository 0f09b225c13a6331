/*
 * Defines the moderator-only /facefireworks test command tree used for debugging. The head, skin
 * and outer subcommands build fixed test textures and schedule them 3 blocks above the source or a
 * named player through the shared FaceRenderScheduler. The headprofile, stardata, rocketdata and
 * skinstatus subcommands report what the held item carries, and cachedhead renders a cached skin
 * taken from it. Each subcommand has a no-argument form aimed at the command source and a form
 * taking a player argument. Handlers return 1 or 0 as their Brigadier result.
 */
package io.github.norletra.facefireworks.command;

import com.mojang.brigadier.CommandDispatcher;

import io.github.norletra.facefireworks.data.FaceDataCodec;
import io.github.norletra.facefireworks.data.FaceSnapshotRef;
import io.github.norletra.facefireworks.data.PlayerHeadProfileResolver;
import io.github.norletra.facefireworks.data.RocketFaceRef;
import io.github.norletra.facefireworks.firework.FaceExplosionManager;
import io.github.norletra.facefireworks.firework.FaceRuntime;
import io.github.norletra.facefireworks.geometry.FixedTestHead;
import io.github.norletra.facefireworks.geometry.HeadTexture;
import io.github.norletra.facefireworks.render.FaceRenderScheduler;
import io.github.norletra.facefireworks.skin.DecodedHead;
import io.github.norletra.facefireworks.skin.FixedTestSkin;
import io.github.norletra.facefireworks.skin.SkinFetchStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.phys.Vec3;

public final class FaceFireworksCommands {
	private FaceFireworksCommands() {
	}

	/**
	 * The requires check sits on the root, so a source without moderator permission reaches no
	 * subcommand. The no-argument forms of headprofile, stardata, rocketdata, skinstatus and
	 * cachedhead call getPlayerOrException, so they fail from a non-player source such as the
	 * console. The head, skin and outer forms use the source's own level and position instead.
	 * Each test texture is created inside the lambda, so every execution gets a fresh one.
	 */
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher, FaceRenderScheduler scheduler) {
		dispatcher.register(Commands.literal("facefireworks")
				.requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_MODERATOR))
				.then(Commands.literal("test")
						.then(Commands.literal("head")
								.executes(context -> executeTextureAt(
										context.getSource(),
										context.getSource().getLevel(),
										context.getSource().getPosition(),
										"command source",
										FixedTestHead.create(),
										"TEST 1 head",
										scheduler
								))
								.then(Commands.argument("player", EntityArgument.player())
										.executes(context -> executeTextureForPlayer(
												context.getSource(),
												EntityArgument.getPlayer(context, "player"),
												FixedTestHead.create(),
												"TEST 1 head",
												scheduler
										))))
						.then(Commands.literal("skin")
								.executes(context -> executeTextureAt(
										context.getSource(),
										context.getSource().getLevel(),
										context.getSource().getPosition(),
										"command source",
										FixedTestSkin.createBaseHeadTexture(),
										"TEST 2 skin UV",
										scheduler
								))
								.then(Commands.argument("player", EntityArgument.player())
										.executes(context -> executeTextureForPlayer(
												context.getSource(),
												EntityArgument.getPlayer(context, "player"),
												FixedTestSkin.createBaseHeadTexture(),
												"TEST 2 skin UV",
												scheduler
										))))
						.then(Commands.literal("outer")
								.executes(context -> executeLayeredAt(
										context.getSource(),
										context.getSource().getLevel(),
										context.getSource().getPosition(),
										"command source",
										FixedTestSkin.createLayeredHead(),
										"TEST 3 outer layer",
										scheduler
								))
								.then(Commands.argument("player", EntityArgument.player())
										.executes(context -> executeLayeredForPlayer(
												context.getSource(),
												EntityArgument.getPlayer(context, "player"),
												FixedTestSkin.createLayeredHead(),
												"TEST 3 outer layer",
												scheduler
										))))
						.then(Commands.literal("headprofile")
								.executes(context -> executeHeadProfile(
										context.getSource(),
										context.getSource().getPlayerOrException()
								))
								.then(Commands.argument("player", EntityArgument.player())
										.executes(context -> executeHeadProfile(
												context.getSource(),
												EntityArgument.getPlayer(context, "player")
										))))
						.then(Commands.literal("stardata")
								.executes(context -> executeStarData(
										context.getSource(),
										context.getSource().getPlayerOrException()
								))
								.then(Commands.argument("player", EntityArgument.player())
										.executes(context -> executeStarData(
												context.getSource(),
												EntityArgument.getPlayer(context, "player")
										))))
						.then(Commands.literal("rocketdata")
								.executes(context -> executeRocketData(
										context.getSource(),
										context.getSource().getPlayerOrException()
								))
								.then(Commands.argument("player", EntityArgument.player())
										.executes(context -> executeRocketData(
												context.getSource(),
												EntityArgument.getPlayer(context, "player")
										))))
						.then(Commands.literal("skinstatus")
								.executes(context -> executeSkinStatus(
										context.getSource(),
										context.getSource().getPlayerOrException()
								))
								.then(Commands.argument("player", EntityArgument.player())
										.executes(context -> executeSkinStatus(
												context.getSource(),
												EntityArgument.getPlayer(context, "player")
										))))
						.then(Commands.literal("cachedhead")
								.executes(context -> executeCachedHead(
										context.getSource(),
										context.getSource().getPlayerOrException(),
										scheduler
								))
								.then(Commands.argument("player", EntityArgument.player())
										.executes(context -> executeCachedHead(
												context.getSource(),
												EntityArgument.getPlayer(context, "player"),
												scheduler
										))))
				)
		);
	}

	/**
	 * Resolves the main-hand item's profile asynchronously: it replies at once and returns 1
	 * before the future completes, and the results arrive as later messages.
	 */
	private static int executeHeadProfile(CommandSourceStack source, ServerPlayer player) {
		ItemStack stack = player.getMainHandItem();
		source.sendSuccess(() -> Component.literal("Face Fireworks DEBUG: resolving held player head..."), false);
		PlayerHeadProfileResolver.diagnose(stack, player.level()).whenComplete((info, error) -> {
			// whenComplete runs on whichever thread finishes the future, and server.execute queues
			// the replies onto the server thread.
			source.getServer().execute(() -> {
				// On failure only the exception's simple class name is shown, and info is not
				// read.
				if (error != null) {
					source.sendFailure(Component.literal("Face Fireworks DEBUG headprofile: future_error="
							+ error.getClass().getSimpleName()));
					return;
				}
				// The hash is cut to its first 12 characters plus "...". A 5-character hash is
				// shown whole with "..." appended, and an empty one prints none.
				String texture = info.textureHash().isEmpty()
						? "none"
						: info.textureHash().substring(0, Math.min(12, info.textureHash().length())) + "...";
				source.sendSuccess(() -> Component.literal("Face Fireworks DEBUG headprofile:"
						+ " type=" + info.profileType()
						+ " requested_name=" + empty(info.requestedName())
						+ " requested_uuid=" + empty(info.requestedUuid())
						+ " requested_textures=" + info.requestedTextureProperties()
						+ " state=" + info.state()
						+ " detail=" + info.detail()), false);
				source.sendSuccess(() -> Component.literal("Face Fireworks DEBUG resolved:"
						+ " name=" + empty(info.resolvedName())
						+ " uuid=" + empty(info.resolvedUuid())
						+ " textures=" + info.resolvedTextureProperties()
						+ " texture_hash=" + texture), false);
			});
		});
		return 1;
	}

	/**
	 * Turns both null and empty fields into none, so absent profile data prints the same way
	 * either way.
	 */
	private static String empty(String value) {
		return value == null || value.isEmpty() ? "none" : value;
	}

	/**
	 * Prints state and detail for every face snapshot on the held star or rocket, as
	 * cache=[name=state(detail),...], using unknown when a snapshot has no source profile name.
	 */
	private static int executeSkinStatus(CommandSourceStack source, ServerPlayer player) {
		List<FaceSnapshotRef> snapshots = snapshots(player.getMainHandItem());
		// An item without face data yields an empty list, and the command fails with 0.
		if (snapshots.isEmpty()) {
			source.sendFailure(Component.literal("Face Fireworks TEST 6: hold a Face Firework Star or Rocket in the main hand"));
			return 0;
		}
		StringJoiner statuses = new StringJoiner(",", "[", "]");
		for (FaceSnapshotRef snapshot : snapshots) {
			SkinFetchStatus status = FaceRuntime.skinStatus(snapshot);
			String name = snapshot.sourceProfileName().orElse("unknown");
			statuses.add(name + "=" + status.state() + "(" + status.detail() + ")");
		}
		// These counts come from FaceRuntime, not from the held item, so they describe the last
		// explosion recorded there, whatever item caused it.
		FaceExplosionManager.ExplosionResult last = FaceRuntime.lastExplosion();
		source.sendSuccess(() -> Component.literal("Face Fireworks TEST 6: cache=" + statuses
				+ " last_explosion={faces=" + last.faces()
				+ ",ready=" + last.ready()
				+ ",scheduled=" + last.scheduled() + "}"), false);
		return 1;
	}

	/**
	 * Renders the first snapshot whose decoded head FaceRuntime has ready, 3 blocks above the
	 * player, passing 0.0 as the final scheduler argument; snapshots without a ready head are
	 * skipped.
	 */
	private static int executeCachedHead(
			CommandSourceStack source,
			ServerPlayer player,
			FaceRenderScheduler scheduler
	) {
		List<FaceSnapshotRef> snapshots = snapshots(player.getMainHandItem());
		if (snapshots.isEmpty()) {
			source.sendFailure(Component.literal("Face Fireworks TEST 6: hold a Face Firework Star or Rocket in the main hand"));
			return 0;
		}
		for (FaceSnapshotRef snapshot : snapshots) {
			DecodedHead head = FaceRuntime.readyHead(snapshot).orElse(null);
			if (head == null) {
				continue;
			}
			Vec3 origin = player.position().add(0.0D, 3.0D, 0.0D);
			// Only the first ready head is tried; if the scheduler refuses it, the method returns
			// 0 without trying later snapshots.
			if (!scheduler.schedule(player.level(), origin, head, 0.0D)) {
				source.sendFailure(Component.literal("Face Fireworks TEST 6: active-head limit reached"));
				return 0;
			}
			String name = snapshot.sourceProfileName().orElse("unknown");
			source.sendSuccess(() -> Component.literal("Face Fireworks TEST 6: scheduled cached skin for " + name), false);
			return 1;
		}
		// Reached when the item has face snapshots but none of them has a ready head.
		source.sendFailure(Component.literal("Face Fireworks TEST 6: no cached skin is READY; run skinstatus"));
		return 0;
	}

	/**
	 * Star data takes precedence: when readStar finds a face, rocket data is never read. Otherwise
	 * each rocket face adds its snapshot in the order readRocket returns them, and an item with
	 * neither yields an empty list.
	 */
	private static List<FaceSnapshotRef> snapshots(ItemStack stack) {
		FaceSnapshotRef star = FaceDataCodec.readStar(stack).orElse(null);
		if (star != null) {
			return List.of(star);
		}
		List<RocketFaceRef> rocketFaces = FaceDataCodec.readRocket(stack).orElse(List.of());
		List<FaceSnapshotRef> snapshots = new ArrayList<>(rocketFaces.size());
		for (RocketFaceRef face : rocketFaces) {
			snapshots.add(face.snapshot());
		}
		// List.copyOf gives an unmodifiable list, like the List.of returned in the star branch.
		return List.copyOf(snapshots);
	}

	/**
	 * Requires the vanilla FIREWORK_EXPLOSION component before reading face data, so any other
	 * item fails with 0. A plain star succeeds and prints face=false and face_name=none.
	 */
	private static int executeStarData(CommandSourceStack source, ServerPlayer player) {
		ItemStack stack = player.getMainHandItem();
		FireworkExplosion explosion = stack.get(DataComponents.FIREWORK_EXPLOSION);
		if (explosion == null) {
			source.sendFailure(Component.literal("Face Fireworks TEST 5: hold a firework star in the main hand"));
			return 0;
		}
		FaceSnapshotRef face = FaceDataCodec.readStar(stack).orElse(null);
		String faceName = face == null ? "none" : face.sourceProfileName().orElse("unknown");
		source.sendSuccess(() -> Component.literal("Face Fireworks TEST 5 star:"
				+ " shape=" + explosion.shape().getSerializedName()
				+ " colors=" + explosion.colors().size()
				+ " fade_colors=" + explosion.fadeColors().size()
				+ " face=" + (face != null)
				+ " face_name=" + faceName), false);
		return 1;
	}

	/**
	 * Prints the vanilla rocket data beside the face data. The shapes list has one entry per
	 * explosion, and face_indexes lists each face's explosionIndex so faces can be matched to
	 * explosions.
	 */
	private static int executeRocketData(CommandSourceStack source, ServerPlayer player) {
		ItemStack stack = player.getMainHandItem();
		Fireworks fireworks = stack.get(DataComponents.FIREWORKS);
		if (fireworks == null) {
			source.sendFailure(Component.literal("Face Fireworks TEST 5: hold a firework rocket in the main hand"));
			return 0;
		}
		// A rocket without face data still succeeds, and prints faces=0 and face_indexes=[]
		// because joining an empty stream yields only the prefix and suffix.
		List<RocketFaceRef> faces = FaceDataCodec.readRocket(stack).orElse(List.of());
		String indexes = faces.stream()
				.map(face -> Integer.toString(face.explosionIndex()))
				.collect(Collectors.joining(",", "[", "]"));
		String shapes = fireworks.explosions().stream()
				.map(explosion -> explosion.shape().getSerializedName())
				.collect(Collectors.joining(",", "[", "]"));
		source.sendSuccess(() -> Component.literal("Face Fireworks TEST 5:"
				+ " flight=" + fireworks.flightDuration()
				+ " explosions=" + fireworks.explosions().size()
				+ " shapes=" + shapes
				+ " faces=" + faces.size()
				+ " face_indexes=" + indexes), false);
		return 1;
	}

	/**
	 * Targets the given player's level and position, and uses the player's name string as the
	 * label in the reply.
	 */
	private static int executeTextureForPlayer(
			CommandSourceStack source,
			ServerPlayer player,
			HeadTexture texture,
			String testLabel,
			FaceRenderScheduler scheduler
	) {
		return executeTextureAt(source, player.level(), player.position(), player.getName().getString(), texture, testLabel, scheduler);
	}

	/**
	 * Wraps the HeadTexture form of scheduler.schedule in a ScheduleAction, so the shared schedule
	 * method handles the offset, the limit check and the replies.
	 */
	private static int executeTextureAt(
			CommandSourceStack source,
			ServerLevel level,
			Vec3 basePosition,
			String targetLabel,
			HeadTexture texture,
			String testLabel,
			FaceRenderScheduler scheduler
	) {
		return schedule(source, level, basePosition, targetLabel, testLabel, scheduler,
				origin -> scheduler.schedule(level, origin, texture, 0.0D));
	}

	private static int executeLayeredForPlayer(
			CommandSourceStack source,
			ServerPlayer player,
			DecodedHead head,
			String testLabel,
			FaceRenderScheduler scheduler
	) {
		return executeLayeredAt(source, player.level(), player.position(), player.getName().getString(), head, testLabel, scheduler);
	}

	/**
	 * Same as executeTextureAt, but calls the DecodedHead form of scheduler.schedule used for
	 * layered heads.
	 */
	private static int executeLayeredAt(
			CommandSourceStack source,
			ServerLevel level,
			Vec3 basePosition,
			String targetLabel,
			DecodedHead head,
			String testLabel,
			FaceRenderScheduler scheduler
	) {
		return schedule(source, level, basePosition, targetLabel, testLabel, scheduler,
				origin -> scheduler.schedule(level, origin, head, 0.0D));
	}

	/**
	 * Shared tail of the head, skin and outer tests. It raises the base position by 3 blocks, so a
	 * target at y=64 gets an origin at y=67. A false from the action is reported as the
	 * active-head limit, and a true one reports the scheduler's active count.
	 */
	private static int schedule(
			CommandSourceStack source,
			ServerLevel level,
			Vec3 basePosition,
			String targetLabel,
			String testLabel,
			FaceRenderScheduler scheduler,
			ScheduleAction action
	) {
		Vec3 origin = basePosition.add(0.0D, 3.0D, 0.0D);
		if (!action.schedule(origin)) {
			source.sendFailure(Component.literal("Face Fireworks: active-head limit reached"));
			return 0;
		}
		source.sendSuccess(
				() -> Component.literal("Face Fireworks: scheduled " + testLabel + " above " + targetLabel + " (active=" + scheduler.activeCount() + ")"),
				false
		);
		return 1;
	}

	@FunctionalInterface
	private interface ScheduleAction {
		boolean schedule(Vec3 origin);
	}
}
