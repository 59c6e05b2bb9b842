package com.elrerex.antmod.event;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.brain.ColonyRegistry;
import com.elrerex.antmod.chunk.QueenChunkAnchor;
import com.elrerex.antmod.combat.ArmorTorn;
import com.elrerex.antmod.combat.SwarmHold;
import com.elrerex.antmod.entity.AbstractBroodEntity;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;
import com.elrerex.antmod.entity.NurseEntity;
import com.elrerex.antmod.entity.QueenEntity;
import com.elrerex.antmod.entity.SoldierEntity;
import com.elrerex.antmod.registry.ModEffects;
import com.elrerex.antmod.world.NuptialFlightDirector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side colony event handlers: world ticks, deaths, damage, healing,
 * mob spawns and entity joins.
 */
public final class ColonyServerEvents {

    private ColonyServerEvents() {
    }

    /** Overworld end-of-tick: drives nuptial flights and the settled-queen audit. */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;
        if (!level.m_46472_().equals(Level.f_46428_)) return;
        long gameTime = level.m_46467_();
        // Remember the first tick seen so the audit waits before running.
        if (bootGameTime < 0L) {
            bootGameTime = gameTime;
        }

        NuptialFlightDirector.tick(level);

        auditSettledQueens(level, gameTime);
    }

    /** Game time of the first overworld tick seen, or -1 before that. */
    private static long bootGameTime = -1L;

    /** The next world opened in this session counts its own first tick and its own flights. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        bootGameTime = -1L;
        NuptialFlightDirector.reset();
    }

    /** Ticks torn armor and swarm holds on the overworld game time. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        long serverTick = event.getServer().m_129783_().m_46467_();
        ArmorTorn.tick(serverTick);
        SwarmHold.tick(serverTick);
    }

    /**
     * Every 200 ticks, retires settled colonies of this dimension whose loaded
     * nest has no live queen, releasing their chunk network and anchor.
     */
    private static void auditSettledQueens(ServerLevel level, long gameTime) {
        // Waits at least 200 ticks after the first tick, then runs on multiples of 200. For
        // example, a first tick at 1050 gives a first audit at 1400, because 1200 is only 150
        // ticks later.
        if (gameTime - bootGameTime < 200L || gameTime % 200L != 0L) return;
        ColonyRegistry registry = ColonyRegistry.get(level);
        // Iterates over a copy because retireColony changes the registry during the loop.
        for (ColonyIntelligenceBrain brain : new ArrayList<>(registry.colonies())) {
            if (!brain.settled() || !brain.dimension().equals(level.m_46472_())) continue;
            BlockPos nest = brain.nestPos();
            // Only nests whose position passes m_46749_ are judged, so an unloaded nest is never
            // retired for lacking a queen.
            if (nest != null && level.m_46749_(nest) && brain.liveQueen() == null) {
                // Chunks and the anchor are released while the brain is still registered, then the
                // colony is retired.
                brain.releaseChunkNetwork(level);
                QueenChunkAnchor.releaseUuid(level, brain.colonyId(), nest);
                registry.retireColony(brain.colonyId());
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;

        LivingEntity victim = event.getEntity();
        Player killer = playerKiller(event.getSource());
        // A player gains 5 reputation for killing an Enemy whose m_21188_ is a colony ant.
        if (killer != null && victim instanceof Enemy
                && victim.m_21188_() instanceof AbstractColonyAntEntity helped) {
            ColonyIntelligenceBrain helpedHive = helped.getHiveBrain();
            if (helpedHive != null) {
                helpedHive.addReputation(killer.m_20148_(), 5);
            }
        }
        // Killing an ant or a brood marks the player hostile to its colony.
        if (killer != null && !killer.m_7500_() && !killer.m_5833_()
                && (victim instanceof AbstractColonyAntEntity || victim instanceof AbstractBroodEntity)) {
            ColonyIntelligenceBrain victimBrain = victim instanceof AbstractColonyAntEntity adult
                    ? adult.getHiveBrain() : ((AbstractBroodEntity) victim).getHiveBrain();
            if (victimBrain != null) {
                victimBrain.markHostile(killer.m_20148_(), level.m_46467_());
            }
        }

        if (victim instanceof AbstractColonyAntEntity dying) {
            if (victim instanceof QueenEntity queen) {
                QueenChunkAnchor.release(level, queen);
                // A queen's death only releases her anchor. It is never counted as a colony loss.
                return;
            }
            ColonyIntelligenceBrain brain = dying.getHiveBrain();
            if (brain != null) {
                brain.registerLoss(level, victim instanceof SoldierEntity);
                brain.rememberFallen(dying.antIq());
            }
        } else if (event.getSource().m_7639_() instanceof AbstractColonyAntEntity reaper) {
            ColonyIntelligenceBrain brain = reaper.getHiveBrain();
            if (brain != null) {
                brain.registerHarvest(level, victim, level.m_46467_());
                UUID siegeId = brain.siegeEntityId();
                if (siegeId != null && siegeId.equals(victim.m_20148_())) {
                    brain.clearSiegeEntity(siegeId);
                }
            }
        }
    }

    /** The player answerable for a killing blow — direct or through a tamed animal. */
    @Nullable
    private static Player playerKiller(DamageSource source) {
        if (source.m_7639_() instanceof Player direct) {
            return direct;
        }
        if (source.m_7639_() instanceof TamableAnimal pet
                && pet.m_269323_() instanceof Player owner) {
            return owner;
        }
        return null;
    }

    /** Attacks by a stunned attacker are cancelled. */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (event.getSource().m_7639_() instanceof LivingEntity striker
                && striker.m_21023_(ModEffects.STUN.get())) {
            event.setCanceled(true);
        }
    }

    /**
     * A player hurting a queen has their reputation reset; non-player attackers
     * of colony ants are noted as threats; the nearest nurse takes blows aimed
     * at the queen.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        LivingEntity victim = event.getEntity();
        Entity attacker = event.getSource().m_7639_();
        ColonyIntelligenceBrain brain = null;
        if (victim instanceof AbstractColonyAntEntity ant) {
            brain = ant.getHiveBrain();
            if (victim instanceof QueenEntity
                    && attacker instanceof Player offender
                    && brain != null) {
                // The reset happens even when a nurse then takes the blow.
                brain.resetReputation(offender.m_20148_(), level.m_46467_());
            }
        }
        // Ants and players are never noted as threats, and only ants that have a brain note
        // anything.
        if (brain != null && attacker instanceof LivingEntity threat
                && !(threat instanceof AbstractColonyAntEntity)
                && !(threat instanceof Player)) {
            brain.noteThreat(level, threat);
        }
        // The nearest nurse of the queen's colony takes the blow in her place.
        if (victim instanceof QueenEntity queen && brain != null) {
            NurseEntity nurse = nearestNurse(level, brain, queen);
            if (nurse != null) {
                // The queen's hurt is cancelled and the full amount is dealt to the nurse with the
                // same source.
                event.setCanceled(true);
                nurse.m_6469_(event.getSource(), event.getAmount());
            }
        }
    }

    /** Breaking a colony structure block resets the breaker's reputation with that colony. */
    @SubscribeEvent
    public static void onNestBlockBroken(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ColonyIntelligenceBrain brain = ColonyRegistry.get(level).nearestSettled(
                level.m_46472_(), Vec3.m_82512_(event.getPos()), 40.0D);
        Player breaker = event.getPlayer();
        if (brain != null && breaker != null
                && brain.isColonyStructureBlock(level, event.getPos())) {
            brain.resetReputation(breaker.m_20148_(), level.m_46467_());
        }
    }

    /** The closest living nurse of the same colony within 8 blocks of the queen. */
    @Nullable
    private static NurseEntity nearestNurse(ServerLevel level, ColonyIntelligenceBrain brain,
                                            QueenEntity queen) {
        // The watch area is a box inflated by 8, so corners reach farther than 8 blocks. Brains
        // are compared by identity.
        AABB watch = queen.m_20191_().m_82400_(ColonyConstants.NURSE_INTERCEPT_RANGE);
        NurseEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (NurseEntity nurse : level.m_45976_(NurseEntity.class, watch)) {
            if (!nurse.m_6084_() || nurse.getHiveBrain() != brain) continue;
            double dist = nurse.m_20280_(queen);
            if (dist < bestDist) {
                bestDist = dist;
                best = nurse;
            }
        }
        return best;
    }

    /** Chemical burns cancel small heals unless the entity also has Regeneration. */
    @SubscribeEvent
    public static void onLivingHeal(LivingHealEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        // Heals above 1 always pass. Only heals of 1 or less are zeroed.
        if (event.getAmount() > 1.0F) return;
        LivingEntity entity = event.getEntity();
        if (!entity.m_21023_(ModEffects.CHEMICAL_BURN.get())) return;
        if (entity.m_21023_(MobEffects.f_19605_)) return;
        event.setAmount(0.0F);
    }

    // Mobs already armed against colonies. Goals are not saved with a mob, so the mark lives with
    // the mob instance, not in its saved data; a mob loaded again is armed again.
    private static final Set<Monster> ARMED = Collections.newSetFromMap(new WeakHashMap<>());

    /** Gives a vanilla monster a goal to hunt living colony ants, once per mob. */
    private static void armAgainstColony(Monster mob) {
        // Only entity types in the "minecraft" namespace are armed.
        if (!BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_()).m_135827_().equals("minecraft")) return;
        // The mark is set before the goal is added. A mob that already carries it never gets a
        // second goal.
        if (!ARMED.add(mob)) return;
        mob.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(mob,
                AbstractColonyAntEntity.class, 10, true, false, ant -> ant.m_6084_()));
    }

    /** Cancels hostile spawns near a settled colony, within a vertical band around its nest. */
    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof Enemy)) return;
        ColonyIntelligenceBrain colony = ColonyRegistry.get(level).settledColonyWithin(
                level.m_46472_(), event.getX(), event.getZ(), ColonyConstants.NEST_SPAWN_SUPPRESSION_RADIUS);
        if (colony != null && colony.nestPos() != null) {
            int nestY = colony.nestPos().m_123342_();
            // The band runs from 32 below the nest to 48 above. For example, a nest at y=20
            // cancels spawns from y=−12 to y=68 within 48 blocks horizontally.
            if (event.getY() < nestY - ColonyConstants.NEST_SPAWN_SUPPRESSION_BELOW
                    || event.getY() > nestY + ColonyConstants.NEST_SPAWN_SUPPRESSION_ABOVE) return;
            // The spawn is flagged as cancelled and the event is also cancelled.
            event.setSpawnCancelled(true);
            event.setCanceled(true);
        }
    }

    /**
     * Arms joining monsters against colonies, and decides whether a joining
     * queen may stay.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;

        // Vanilla monsters other than creepers and endermen hunt colony ants.
        if (event.getEntity() instanceof Monster mob && !(mob instanceof Creeper)
                && !(mob instanceof EnderMan)) {
            armAgainstColony(mob);
        }

        if (!(event.getEntity() instanceof QueenEntity queen)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        // A queen that is neither an heir nor bound to the ruling colony is
        // discarded; otherwise rival queens are settled by seniority.
        ColonyRegistry registry = ColonyRegistry.get(level);
        ColonyIntelligenceBrain own = registry.brain(queen.m_20148_());
        UUID bond = queen.colonyId();
        ColonyIntelligenceBrain bonded = bond == null ? null : registry.brain(bond);
        // MONOGYNE_RADIUS, 2.9999999E7, is just under the world's coordinate limit, so any settled
        // colony in the dimension counts.
        ColonyIntelligenceBrain ruler = registry.settledColonyWithin(level.m_46472_(),
                queen.m_20185_(), queen.m_20189_(), ColonyConstants.MONOGYNE_RADIUS);
        boolean heir = queen.isSuccessionHeir();
        boolean ownBuilt = ruler != null && ((own != null && ruler.colonyId().equals(own.colonyId()))
                || (bonded != null && ruler.colonyId().equals(bonded.colonyId())));
        // When a ruler exists, a queen that is neither an heir nor its own is discarded before any
        // seniority check.
        if (ruler != null && !heir && !ownBuilt) {
            queen.m_146870_();
            return;
        }
        if (!heir && !ownBuilt) {
            AABB vast = new AABB(
                    queen.m_20185_() - ColonyConstants.MONOGYNE_RADIUS, queen.m_20186_() - 128.0D,
                    queen.m_20189_() - ColonyConstants.MONOGYNE_RADIUS,
                    queen.m_20185_() + ColonyConstants.MONOGYNE_RADIUS, queen.m_20186_() + 192.0D,
                    queen.m_20189_() + ColonyConstants.MONOGYNE_RADIUS);
            // Rivals met before a senior one are already discarded when this queen loses and
            // returns.
            for (QueenEntity senior : level.m_6443_(QueenEntity.class, vast,
                    other -> other != queen && other.m_6084_())) {
                if (isSenior(queen, senior)) {
                    senior.m_146870_();
                } else {
                    queen.m_146870_();
                    return;
                }
            }
        }
        // Only queens that are not yet settled get a chunk anchor.
        if (queen.stage() != QueenEntity.QueenStage.SETTLED) {
            QueenChunkAnchor.hold(level, queen);
        }
    }

    /** The earlier-born queen is senior (an unknown birth counts as youngest); ties go to the lower UUID. */
    private static boolean isSenior(QueenEntity candidate, QueenEntity rival) {
        // A birth tick of 0 counts as unknown and sorts last. When both keys are equal, the lower
        // UUID wins.
        long candidateKey = candidate.birthTick() == 0L ? Long.MAX_VALUE : candidate.birthTick();
        long rivalKey = rival.birthTick() == 0L ? Long.MAX_VALUE : rival.birthTick();
        if (candidateKey != rivalKey) {
            return candidateKey < rivalKey;
        }
        return candidate.m_20148_().compareTo(rival.m_20148_()) < 0;
    }
}
