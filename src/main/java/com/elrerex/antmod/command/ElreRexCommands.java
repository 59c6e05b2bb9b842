/*
 * Registers the operator commands and carries them out. Status and set-intel both find a colony
 * through pickBrain, which prefers the executing ant's own colony and otherwise takes the colony
 * whose queen was last recorded nearest the source in the same dimension. Status then prints the
 * brain's counters against the shared caps, followed by a per-category dump of its entity and
 * structure intel. Create-colony works in the overworld, scanning square rings out from spawn.
 * Each column must pass the biome check, the ground check and the registry's admission, and the
 * first queen dispatch that succeeds ends the search.
 */
package com.elrerex.antmod.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.brain.ColonyMilestone;
import com.elrerex.antmod.brain.ColonyRegistry;
import com.elrerex.antmod.brain.ColonyUpgrade;
import com.elrerex.antmod.brain.FrassOrder;
import com.elrerex.antmod.brain.IntelligenceSnapshot;
import com.elrerex.antmod.brain.ThreatCategory;
import com.elrerex.antmod.chunk.ColonyChunkNetwork;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;
import com.elrerex.antmod.entity.QueenEntity;
import com.elrerex.antmod.world.ColonyBiomes;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * Operator commands: {@code /elrerex status}, {@code /elrerex set_intel} and
 * {@code /createcolony}. The status report reads out what the hive brain has learned and
 * what it is currently doing.
 */
public final class ElreRexCommands {
    /**
     * The class holds only static members, so it is never instantiated.
     */
    private ElreRexCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        // The tree requires the level-2 check on the source before any subcommand runs, and
        // set_intel accepts only an amount from 1 to Integer.MAX_VALUE, so zero and negative
        // values are rejected by the parser before runSetIntel is reached.
        event.getDispatcher().register(Commands.m_82127_("elrerex")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("status")
                        .executes(ElreRexCommands::runStatus))
                .then(Commands.m_82127_("set_intel")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, Integer.MAX_VALUE))
                                .executes(ElreRexCommands::runSetIntel))));
        // `/createcolony` — founds a colony near the overworld spawn.
        event.getDispatcher().register(Commands.m_82127_("createcolony")
                .requires(source -> source.m_6761_(2))
                .executes(ElreRexCommands::runCreateColony));
    }

    /**
     * Returns 1 after printing the full report, or 0 with an error when no colony can be resolved
     * for the source.
     */
    private static int runStatus(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.m_81372_();
        // The source's own level is used, so a colony in another dimension is invisible unless the
        // source is one of its ants.
        ColonyIntelligenceBrain brain = pickBrain(source, level);
        if (brain == null) {
            source.m_81352_(Component.m_237115_("commands.elrerex.status.no_colony"));
            return 0;
        }

        line(source, ChatFormatting.GOLD, "=== Spine-Waisted Colony Status ===");
        line(source, ChatFormatting.GRAY, "Dimension: " + brain.dimension().m_135782_());

        // A live queen gives current position, stage and health; otherwise only the coordinates
        // the brain last stored are printed, which are also what pickBrain measures against.
        QueenEntity queen = brain.liveQueen();
        if (queen != null) {
            line(source, ChatFormatting.GRAY, String.format(Locale.ROOT,
                    "Queen: (%.1f, %.1f, %.1f)  stage=%s  hp=%.0f/%.0f",
                    queen.m_20185_(), queen.m_20186_(), queen.m_20189_(), queen.stage().name(),
                    queen.m_21223_(), queen.m_21233_()));
        } else {
            line(source, ChatFormatting.GRAY, String.format(Locale.ROOT,
                    "Queen: not loaded  last=(%.1f, %.1f, %.1f)",
                    brain.lastQueenX(), brain.lastQueenY(), brain.lastQueenZ()));
        }

        // A null nest position means the queen has not founded her chamber yet, and the report
        // says so instead of printing coordinates.
        BlockPos nest = brain.nestPos();
        line(source, ChatFormatting.GRAY, "Nest chamber: "
                + (nest != null ? nest.m_123344_() : "not founded yet"));

        // The ladder cap and the caste maximums in this report are only printed here, and nothing
        // in this class enforces them.
        line(source, ChatFormatting.GRAY, String.format(Locale.ROOT,
                "Colony IQ: %d  (ladder cap %,d; %d species classified, %d structures mapped)",
                brain.iq(), ColonyConstants.IQ_LADDER_CAP,
                brain.entityIntel().size(), brain.structureIntel().size()));

        // The rung count compares the unlocked list's size with the number of ColonyUpgrade
        // constants, so adding a constant raises the denominator automatically.
        List<ColonyUpgrade> unlocked = brain.upgrades();
        ColonyUpgrade highest = brain.highestUpgrade();
        line(source, ChatFormatting.GRAY, String.format(Locale.ROOT,
                "Ascent: %d/%d rungs unlocked%s",
                unlocked.size(), ColonyUpgrade.values().length,
                highest != null ? " (highest: " + highest.title() + ")" : ""));
        // A null next milestone means every rung is passed, and the green completion line replaces
        // the threshold line.
        ColonyMilestone next = brain.nextMilestone();
        if (next != null) {
            line(source, ChatFormatting.GRAY, String.format(Locale.ROOT,
                    "  Next rung at %,d IQ: %s - %s", next.threshold(), next.title(), next.summary()));
        } else {
            line(source, ChatFormatting.DARK_GREEN,
                    "  The ascent is complete: the final rung stands. IQ may still rise;"
                    + " no further rung waits.");
        }

        line(source, ChatFormatting.GRAY, String.format(Locale.ROOT,
                "Census: workers %d/%d, soldiers %d/%d, eggs %d/%d, larvae %d/%d, biomass %d",
                brain.workersSeen(), ColonyConstants.WORKER_CAP,
                brain.soldiersSeen(), ColonyConstants.SOLDIER_CAP,
                brain.eggsSeen(), ColonyConstants.BROOD_CAP,
                brain.larvaeSeen(), ColonyConstants.LARVA_CAP, brain.biomass()));

        // Recent deaths are counted at the current game time, and the same time is passed to
        // soldierTarget, so both figures on this line describe the same moment.
        int recentDeaths = brain.recentWorkerDeaths(level.m_46467_());
        // The casualty term is deaths multiplied by SOLDIER_PER_CASUALTY_DEMAND; for example, 3
        // recent deaths with a per-casualty demand of 2 would print +6.
        line(source, ChatFormatting.GRAY, String.format(Locale.ROOT,
                "Caste policy: soldier target %d/%d (guard share %d%%, casualty pressure +%d"
                        + " from %d recent worker deaths)",
                brain.soldierTarget(level.m_46467_()), ColonyConstants.SOLDIER_CAP,
                ColonyConstants.SOLDIER_GUARD_SHARE_PERCENT,
                recentDeaths * ColonyConstants.SOLDIER_PER_CASUALTY_DEMAND, recentDeaths));

        line(source, ChatFormatting.GRAY, String.format(Locale.ROOT,
                "Ledger: worker losses %d, soldier losses %d, harvests %d",
                brain.totalWorkerLosses(), brain.totalSoldierLosses(), brain.totalHarvests()));
        line(source, ChatFormatting.GRAY, String.format(Locale.ROOT,
                "Excavation commissions: %d open / %d allowed",
                brain.openQuarries(), ColonyConstants.MAX_QUARRY_ORDERS));
        line(source, ChatFormatting.GRAY, "Nest works: " + brain.nestWorkSummary());
        line(source, ChatFormatting.GRAY, String.format(Locale.ROOT,
                "Support castes: nurses %d/%d, scouts %d/%d, sponge-bearers %d/%d, plasterers %d/%d"
                        + "  (next mature larva: %s)",
                brain.nurseSeen(), ColonyConstants.NURSE_CAP,
                brain.scoutsSeen(), ColonyConstants.SCOUT_CAP,
                brain.spongeSeen(), ColonyConstants.SPONGE_BEARER_CAP,
                brain.plasterSeen(), ColonyConstants.FRASS_PLASTERER_CAP,
                brain.nextOffspringDutyName(level.m_46467_())));
        // Only the constants are printed for these castes, with no live counts beside them.
        line(source, ChatFormatting.GRAY, String.format(Locale.ROOT,
                "Advanced caps: gardener %d, brewer %d, healer %d, warden %d, tank %d, turret %d,"
                        + " spitter %d, crusher %d",
                ColonyConstants.GARDENER_CAP, ColonyConstants.BREWER_CAP,
                ColonyConstants.HEALER_CAP, ColonyConstants.WARDEN_CAP,
                ColonyConstants.TANK_CAP, ColonyConstants.TURRET_CAP,
                ColonyConstants.SPITTER_CAP, ColonyConstants.CRUSHER_CAP));
        line(source, ChatFormatting.GRAY, String.format(Locale.ROOT,
                "Post-100k castes: trainers %d/%d, winged %d/%d, suicide %d/%d, bombers %d/%d,"
                        + " destroyers %d/%d",
                brain.trainersSeen(), ColonyConstants.TRAINER_CAP,
                brain.wingedGuardsSeen(), ColonyConstants.WINGED_GUARD_CAP,
                brain.suicideBombersSeen(), ColonyConstants.SUICIDE_BOMBER_CAP,
                brain.bombersSeen(), ColonyConstants.BOMBER_CAP,
                brain.destroyersSeen(), ColonyConstants.DESTROYER_CAP));
        // The no-argument heldChunks is the total, and the three zone counts follow it, so a gap
        // between the total and their sum shows up here.
        line(source, ChatFormatting.GRAY, String.format(Locale.ROOT,
                "ActiveColonyChunks: %d held (forage %d, storage %d, middens %d; %d storage rooms banked)",
                brain.heldChunks(), brain.heldChunks(ColonyChunkNetwork.Zone.FORAGE),
                brain.heldChunks(ColonyChunkNetwork.Zone.STORAGE),
                brain.heldChunks(ColonyChunkNetwork.Zone.MIDDEN), brain.storageRoomCount()));

        // The construction order and the bridge order are independent, and each line appears only
        // when its order is non-null.
        FrassOrder order = brain.frassOrder();
        if (order != null) {
            line(source, ChatFormatting.YELLOW, String.format(Locale.ROOT,
                    "Frass construction: %s at %s (%d x %d cells)", order.shape().name(),
                    order.origin().m_123344_(), order.length(), order.height()));
        }
        FrassOrder bridge = brain.bridgeOrder();
        if (bridge != null) {
            line(source, ChatFormatting.YELLOW, String.format(Locale.ROOT,
                    "Water crossing: %s at %s (%d cells, one block above the surface)",
                    bridge.shape().name(), bridge.origin().m_123344_(), bridge.length()));
        }
        // An entity id takes precedence over a block position, and a siege with neither still
        // prints a bare heading.
        if (brain.siegeActive()) {
            UUID siegeId = brain.siegeEntityId();
            if (siegeId != null) {
                line(source, ChatFormatting.RED, "ACTIVE SIEGE: aberration host " + siegeId);
            } else if (brain.siegeBlockPos() != null) {
                line(source, ChatFormatting.RED,
                        "ACTIVE SIEGE: corruption structure " + brain.siegeBlockPos().m_123344_());
            } else {
                line(source, ChatFormatting.RED, "ACTIVE SIEGE");
            }
        }

        // What the colony fears, and what it eats.
        dumpEntitySection(source, "High-Threat Aberrations", ChatFormatting.RED, brain,
                ThreatCategory.HIGH_THREAT_ABERRATION, true);
        dumpEntitySection(source, "Biomass Harvest Targets", ChatFormatting.GREEN, brain,
                ThreatCategory.BIOMASS_HARVEST_TARGET, false);
        // Reaching this point returns 1 regardless of how many sections were empty.
        return 1;
    }

    /** {@code /elrerex set_intel <amount>} — sets the colony's IQ. */
    private static int runSetIntel(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.m_81372_();
        ColonyIntelligenceBrain brain = pickBrain(source, level);
        if (brain == null) {
            source.m_81352_(Component.m_237115_("commands.elrerex.status.no_colony"));
            return 0;
        }
        // The parser has already bounded the amount, so it is at least 1 here.
        int amount = IntegerArgumentType.getInteger(context, "amount");
        // The confirmation and the command result both read brain.iq() after the set rather than
        // echoing the amount, so they show whatever value the brain actually holds.
        brain.setIq(amount);
        source.m_288197_(() -> Component.m_237110_("commands.elrerex.setintel.success",
                brain.iq(), ColonyConstants.IQ_LADDER_CAP), true);
        return brain.iq();
    }

    /**
     * {@code /createcolony} — searches outward from the overworld spawn for a column that
     * passes the biome and ground checks and that the registry still admits a queen at, then
     * dispatches a queen's arrival there with her nest 27 blocks below the surface.
     */
    private static int runCreateColony(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // The level comes from the server rather than from the source, so the command searches the
        // overworld even when run from another dimension.
        ServerLevel level = source.m_81377_().m_129783_();
        ColonyRegistry registry = ColonyRegistry.get(level);
        // Spawn is the centre of the search, with offsets applied only on x and z; height comes
        // from the heightmap.
        BlockPos centre = level.m_220360_();
        // Records whether any column passed the biome and ground checks, which chooses between the
        // claimed and no-site failure messages.
        boolean foundable = false;
        // Square ring shells from spawn outward.
        int radius = 128;
        // Ring r covers columns whose larger axis offset is exactly r, so ring 0 is spawn alone
        // and ring r holds 8r columns. Out to 128 that is 257 by 257 = 66,049 columns, tested
        // roughly nearest-first.
        for (int ring = 0; ring <= radius; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Each ring loops over its full square and skips the interior. The loops
                    // therefore run about 2.86 million times in total, but only the shell columns
                    // reach the checks.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                        continue;
                    }
                    // The heightmap ignores leaves, so the surface under a tree is the cell above
                    // the ground block rather than above the canopy.
                    BlockPos surface = level.m_5452_(
                            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, centre.m_7918_(dx, 0, dz));
                    // The biome check runs first; the ground check, with its 28-cell probe, runs
                    // only for columns in a colony biome.
                    if (!isFoundingBiome(level, surface) || !isFoundingGround(level, surface)) {
                        continue;
                    }
                    // This is set before the registry check, so a site refused only by the
                    // registry yields the claimed message rather than no-site.
                    foundable = true;
                    // Admission is tested at the block's centre, which is why 0.5 is added to x
                    // and z.
                    if (!registry.admitsQueenAt(level.m_46472_(), surface.m_123341_() + 0.5,
                            surface.m_123343_() + 0.5)) {
                        continue;
                    }
                    // The nest feet sit 27 below the surface. With a surface at y=70 the nest is
                    // at y=43, inside the cells y=69 to y=42 that the ground check probed.
                    int nestFeetY = surface.m_123342_() - 27;
                    // A null dispatch result does not stop the search; the scan moves on to the
                    // next column in the ring.
                    if (QueenEntity.dispatchArrival(level, surface, nestFeetY, level.m_213780_()) != null) {
                        source.m_288197_(() -> Component.m_237110_(
                                "commands.elrerex.createcolony.success", surface.m_123344_()), true);
                        return 1;
                    }
                }
            }
        }
        // The result is 0 when no queen was dispatched, whichever of the two messages is shown.
        source.m_81352_(Component.m_237115_(foundable
                ? "commands.elrerex.createcolony.claimed"
                : "commands.elrerex.createcolony.no_site"));
        return 0;
    }

    /**
     * A column is founding ground when it sits at least two blocks above the world's
     * minimum build height, the stand cell is dry and open (air, grass or replaceable), the
     * block beneath is dry and carries one of three ground tags, the head cell is air or a
     * dry breakable block, and the 28 cells below the stand are dry and breakable.
     */
    private static boolean isFoundingGround(ServerLevel level, BlockPos surface) {
        int y = surface.m_123342_();
        // With a minimum build height of -64, any surface below y=-62 is rejected here before any
        // block is read.
        if (y < level.m_141937_() + 2) {
            return false;
        }
        if (!level.m_6425_(surface).m_76178_()) {
            return false;
        }
        BlockState stand = level.m_8055_(surface);
        // The stand cell passes if it is air, one specific block, or replaceable; anything else
        // occupies the space the queen arrives in.
        if (!stand.m_60795_() && !stand.m_60713_(Blocks.f_50125_)
                && !stand.m_247087_()) {
            return false;
        }
        BlockPos floor = surface.m_7495_();
        BlockState floorState = level.m_8055_(floor);
        if (!floorState.m_60819_().m_76178_()) {
            return false;
        }
        // The floor is accepted if it matches any one of the three tags.
        if (!(floorState.m_204336_(BlockTags.f_144274_)
                || floorState.m_204336_(BlockTags.f_13061_)
                || floorState.m_204336_(BlockTags.f_13029_))) {
            return false;
        }
        // The head cell must be air, or a dry block that can be broken.
        BlockPos ceiling = surface.m_7494_();
        BlockState headState = level.m_8055_(ceiling);
        // Air passes immediately. Any other head block fails if it holds fluid or if its destroy
        // speed is negative, which the code treats as unbreakable.
        if (!headState.m_60795_() && (!headState.m_60819_().m_76178_()
                || headState.m_60800_(level, ceiling) < 0.0F)) {
            return false;
        }
        // The column the queen digs into must be free of fluids and unbreakable blocks.
        for (int depth = 1; depth <= 28; depth++) {
            // Depths 1 to 28 cover from the floor block down to one below the nest feet, so the
            // floor is tested a second time here with the column rules.
            BlockPos probe = surface.m_6625_(depth);
            BlockState column = level.m_8055_(probe);
            if (!column.m_60819_().m_76178_()) {
                return false;
            }
            // Air is allowed anywhere in the column, so caves under the site pass as long as they
            // hold no fluid.
            if (!column.m_60795_() && column.m_60800_(level, probe) < 0.0F) {
                return false;
            }
        }
        return true;
    }

    /**
     * This delegates to ColonyBiomes so that the biome rule is kept in one place shared with other
     * callers.
     */
    private static boolean isFoundingBiome(ServerLevel level, BlockPos pos) {
        return ColonyBiomes.isColonyBiome(level, pos);
    }

    /**
     * Entity intel is filtered to the given category. When includeStructures is set, every
     * structure snapshot is appended whatever its category, and the placeholder appears only when
     * neither loop printed anything.
     */
    private static void dumpEntitySection(CommandSourceStack source, String title, ChatFormatting color,
                                          ColonyIntelligenceBrain brain, ThreatCategory category,
                                          boolean includeStructures) {
        line(source, color, "-- " + title + " --");
        boolean any = false;
        for (Map.Entry<ResourceLocation, IntelligenceSnapshot> entry : brain.entityIntel().entrySet()) {
            IntelligenceSnapshot snapshot = entry.getValue();
            // Snapshots whose category differs are skipped without affecting the empty-section
            // placeholder.
            if (snapshot.category() != category) {
                continue;
            }
            any = true;
            line(source, ChatFormatting.GRAY, "  - " + describe(entry.getKey(), snapshot));
        }
        // The structure loop does not check the category, so each catalogued structure is shown in
        // whichever section passes true.
        if (includeStructures) {
            for (Map.Entry<ResourceLocation, IntelligenceSnapshot> entry : brain.structureIntel().entrySet()) {
                any = true;
                line(source, ChatFormatting.GRAY, "  - " + describe(entry.getKey(), entry.getValue())
                        + " [structure]");
            }
        }
        if (!any) {
            line(source, ChatFormatting.DARK_GRAY, "  (none catalogued yet)");
        }
    }

    /**
     * Builds one line of the form "id hp=.. dmg=.. nbt=.. sightings=.. lastSeen=..". Extra fields
     * are appended only when they apply to the snapshot.
     */
    private static String describe(ResourceLocation speciesId, IntelligenceSnapshot snapshot) {
        StringBuilder sb = new StringBuilder();
        sb.append(speciesId).append(' ');
        sb.append(String.format(Locale.ROOT, "hp=%.0f dmg=%.0f nbt=%d sightings=%d lastSeen=%d",
                snapshot.observedMaxHealth(), snapshot.observedAttackDamage(),
                snapshot.nbtKeyCount(), snapshot.sightings(), snapshot.lastSeen()));
        // Harvest counts are shown only for harvest targets, so a threat entry never prints
        // harvests=.
        if (snapshot.category() == ThreatCategory.BIOMASS_HARVEST_TARGET) {
            sb.append(String.format(Locale.ROOT, " harvests=%d", snapshot.harvests()));
        }
        if (!snapshot.markers().isEmpty()) {
            sb.append(" markers=").append(snapshot.markers());
        }
        // A position is appended only when the snapshot is flagged as a structure and actually
        // carries one, so a structure without a stored position prints no "at".
        if (snapshot.structureKind() && snapshot.structurePos() != null) {
            sb.append(" at ").append(snapshot.structurePos().m_123344_());
        }
        return sb.toString();
    }

    /**
     * Each status line is built lazily inside the supplier. It passes false for the flag, whereas
     * the set-intel and create-colony confirmations pass true.
     */
    private static void line(CommandSourceStack source, ChatFormatting color, String text) {
        source.m_288197_(() -> Component.m_237113_(text).m_130940_(color), false);
    }

    /**
     * The brain of the colony the source entity belongs to, or else the colony in the same
     * dimension whose queen was last seen nearest to the source.
     */
    private static ColonyIntelligenceBrain pickBrain(CommandSourceStack source, ServerLevel level) {
        // Only a source entity that is a colony ant and has a non-null brain short-circuits the
        // search; any other source falls through to the distance search.
        if (source.m_81373_() instanceof AbstractColonyAntEntity member) {
            ColonyIntelligenceBrain brain = member.getHiveBrain();
            if (brain != null) {
                return brain;
            }
        }
        // The source position is used even for console or command-block sources, so the chosen
        // colony depends on where the command runs.
        Vec3 pos = source.m_81371_();
        // The registry is looked up from the level's server, while runCreateColony looks it up
        // from the level itself.
        ColonyRegistry registry = ColonyRegistry.get(level.m_7654_());
        ColonyIntelligenceBrain best = null;
        double bestDist = Double.MAX_VALUE;
        // Iterate over a copy of the registry's colonies.
        for (ColonyIntelligenceBrain candidate : List.copyOf(registry.colonies())) {
            // Colonies in other dimensions are skipped, so null is returned when the source's
            // dimension has none.
            if (!candidate.dimension().equals(level.m_46472_())) {
                continue;
            }
            // Distance is measured to the last recorded queen coordinates, not to the nest, and
            // only the ordering of the values matters.
            double dist = pos.m_82531_(candidate.lastQueenX(), candidate.lastQueenY(), candidate.lastQueenZ());
            // The comparison is strict, so when two colonies are equally near, the first one in
            // the copied list wins.
            if (dist < bestDist) {
                bestDist = dist;
                best = candidate;
            }
        }
        // This is null only when the source's dimension has no registered colony and no ant brain
        // was found.
        return best;
    }
}
