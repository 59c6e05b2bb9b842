/*
 * Registers 21 ant entity types with ElreRexAntMod.ENTITIES, one static field each. Every field
 * passes a supplier that builds an EntityType with EntityType.Builder, using the entity class's
 * constructor reference as factory and MobCategory.MONSTER for all of them. The builder runs only
 * when that register fires, not when this class initializes. Each chain sets two floats with
 * m_20699_ and two ints with m_20702_ and m_20717_, calls m_20719_(), and finishes with m_20712_
 * given the same string as the registry id.
 */
package com.elrerex.antmod.registry;

import com.elrerex.antmod.ElreRexAntMod;
import com.elrerex.antmod.entity.AntCrusherEntity;
import com.elrerex.antmod.entity.AntDestroyerEntity;
import com.elrerex.antmod.entity.AntHealerEntity;
import com.elrerex.antmod.entity.AntLarvaEntity;
import com.elrerex.antmod.entity.AntSpitterEntity;
import com.elrerex.antmod.entity.AntTankEntity;
import com.elrerex.antmod.entity.AntTurretEntity;
import com.elrerex.antmod.entity.AntWardenEntity;
import com.elrerex.antmod.entity.BomberEntity;
import com.elrerex.antmod.entity.BrewerEntity;
import com.elrerex.antmod.entity.FrassPlastererEntity;
import com.elrerex.antmod.entity.GardenerEntity;
import com.elrerex.antmod.entity.NurseEntity;
import com.elrerex.antmod.entity.QueenEntity;
import com.elrerex.antmod.entity.ScoutEntity;
import com.elrerex.antmod.entity.SoldierEntity;
import com.elrerex.antmod.entity.SpongeBearerEntity;
import com.elrerex.antmod.entity.SuicideBomberEntity;
import com.elrerex.antmod.entity.TrainerEntity;
import com.elrerex.antmod.entity.WingedGuardEntity;
import com.elrerex.antmod.entity.WorkerEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    /**
     * The queen passes 3.6 and 4.5 to m_20699_. Only the queen, tank, bomber and destroyer pass a
     * first float above 2 there.
     */
    public static final RegistryObject<EntityType<QueenEntity>> QUEEN = ElreRexAntMod.ENTITIES.register("queen", () -> EntityType.Builder.m_20704_(QueenEntity::new, MobCategory.MONSTER).m_20699_(3.6f, 4.5f).m_20702_(10).m_20717_(3).m_20719_().m_20712_("queen"));
    /**
     * Worker, sponge bearer, nurse, gardener, brewer, healer and warden share one profile: 0.6 and
     * 1.8, then 8 and 4. Frass plasterer and crusher differ from it only in the first float, 0.8.
     */
    public static final RegistryObject<EntityType<WorkerEntity>> WORKER = ElreRexAntMod.ENTITIES.register("worker", () -> EntityType.Builder.m_20704_(WorkerEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f).m_20702_(8).m_20717_(4).m_20719_().m_20712_("worker"));
    /**
     * Scout, turret and spitter share 0.6 and 1.8 with the worker but pass 10 and 3 instead of 8
     * and 4.
     */
    public static final RegistryObject<EntityType<ScoutEntity>> SCOUT = ElreRexAntMod.ENTITIES.register("scout", () -> EntityType.Builder.m_20704_(ScoutEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f).m_20702_(10).m_20717_(3).m_20719_().m_20712_("scout"));
    /**
     * Soldier and suicide bomber are the only entries passing 8 and 3 to m_20702_ and m_20717_.
     */
    public static final RegistryObject<EntityType<SoldierEntity>> SOLDIER = ElreRexAntMod.ENTITIES.register("soldier", () -> EntityType.Builder.m_20704_(SoldierEntity::new, MobCategory.MONSTER).m_20699_(1.4f, 2.8f).m_20702_(8).m_20717_(3).m_20719_().m_20712_("soldier"));
    public static final RegistryObject<EntityType<SpongeBearerEntity>> SPONGE_BEARER = ElreRexAntMod.ENTITIES.register("sponge_bearer", () -> EntityType.Builder.m_20704_(SpongeBearerEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f).m_20702_(8).m_20717_(4).m_20719_().m_20712_("sponge_bearer"));
    public static final RegistryObject<EntityType<FrassPlastererEntity>> FRASS_PLASTERER = ElreRexAntMod.ENTITIES.register("frass_plasterer", () -> EntityType.Builder.m_20704_(FrassPlastererEntity::new, MobCategory.MONSTER).m_20699_(0.8f, 1.8f).m_20702_(8).m_20717_(4).m_20719_().m_20712_("frass_plasterer"));
    public static final RegistryObject<EntityType<NurseEntity>> NURSE = ElreRexAntMod.ENTITIES.register("nurse", () -> EntityType.Builder.m_20704_(NurseEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f).m_20702_(8).m_20717_(4).m_20719_().m_20712_("nurse"));
    /**
     * The larva passes the smallest floats, 0.4 and 0.3. It is also the only entry passing 6 to
     * m_20702_ and 10 to m_20717_; every other entry passes 3 or 4 as its second int.
     */
    public static final RegistryObject<EntityType<AntLarvaEntity>> ANT_LARVA = ElreRexAntMod.ENTITIES.register("ant_larva", () -> EntityType.Builder.m_20704_(AntLarvaEntity::new, MobCategory.MONSTER).m_20699_(0.4f, 0.3f).m_20702_(6).m_20717_(10).m_20719_().m_20712_("ant_larva"));
    public static final RegistryObject<EntityType<GardenerEntity>> GARDENER = ElreRexAntMod.ENTITIES.register("gardener", () -> EntityType.Builder.m_20704_(GardenerEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f).m_20702_(8).m_20717_(4).m_20719_().m_20712_("gardener"));
    public static final RegistryObject<EntityType<BrewerEntity>> BREWER = ElreRexAntMod.ENTITIES.register("brewer", () -> EntityType.Builder.m_20704_(BrewerEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f).m_20702_(8).m_20717_(4).m_20719_().m_20712_("brewer"));

    /**
     * Tank, trainer and winged guard pass 10 and 3, like the queen and scout.
     */
    public static final RegistryObject<EntityType<AntTankEntity>> ANT_TANK = ElreRexAntMod.ENTITIES.register("ant_tank", () -> EntityType.Builder.m_20704_(AntTankEntity::new, MobCategory.MONSTER).m_20699_(3.4f, 3.6f).m_20702_(10).m_20717_(3).m_20719_().m_20712_("ant_tank"));
    public static final RegistryObject<EntityType<AntTurretEntity>> ANT_TURRET = ElreRexAntMod.ENTITIES.register("ant_turret", () -> EntityType.Builder.m_20704_(AntTurretEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f).m_20702_(10).m_20717_(3).m_20719_().m_20712_("ant_turret"));
    public static final RegistryObject<EntityType<AntSpitterEntity>> ANT_SPITTER = ElreRexAntMod.ENTITIES.register("ant_spitter", () -> EntityType.Builder.m_20704_(AntSpitterEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f).m_20702_(10).m_20717_(3).m_20719_().m_20712_("ant_spitter"));
    public static final RegistryObject<EntityType<AntCrusherEntity>> ANT_CRUSHER = ElreRexAntMod.ENTITIES.register("ant_crusher", () -> EntityType.Builder.m_20704_(AntCrusherEntity::new, MobCategory.MONSTER).m_20699_(0.8f, 1.8f).m_20702_(8).m_20717_(4).m_20719_().m_20712_("ant_crusher"));
    public static final RegistryObject<EntityType<AntHealerEntity>> ANT_HEALER = ElreRexAntMod.ENTITIES.register("ant_healer", () -> EntityType.Builder.m_20704_(AntHealerEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f).m_20702_(8).m_20717_(4).m_20719_().m_20712_("ant_healer"));
    public static final RegistryObject<EntityType<AntWardenEntity>> ANT_WARDEN = ElreRexAntMod.ENTITIES.register("ant_warden", () -> EntityType.Builder.m_20704_(AntWardenEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f).m_20702_(8).m_20717_(4).m_20719_().m_20712_("ant_warden"));
    public static final RegistryObject<EntityType<TrainerEntity>> TRAINER = ElreRexAntMod.ENTITIES.register("trainer", () -> EntityType.Builder.m_20704_(TrainerEntity::new, MobCategory.MONSTER).m_20699_(1.3f, 2.6f).m_20702_(10).m_20717_(3).m_20719_().m_20712_("trainer"));
    public static final RegistryObject<EntityType<WingedGuardEntity>> WINGED_GUARD = ElreRexAntMod.ENTITIES.register("winged_guard", () -> EntityType.Builder.m_20704_(WingedGuardEntity::new, MobCategory.MONSTER).m_20699_(1.5f, 2.9f).m_20702_(10).m_20717_(3).m_20719_().m_20712_("winged_guard"));
    /**
     * The suicide bomber and the bomber are separate types with their own classes, ids and builder
     * values despite the similar names.
     */
    public static final RegistryObject<EntityType<SuicideBomberEntity>> SUICIDE_BOMBER = ElreRexAntMod.ENTITIES.register("suicide_bomber", () -> EntityType.Builder.m_20704_(SuicideBomberEntity::new, MobCategory.MONSTER).m_20699_(0.9f, 1.7f).m_20702_(8).m_20717_(3).m_20719_().m_20712_("suicide_bomber"));
    /**
     * Bomber and destroyer are the only entries passing 12 to m_20702_. The destroyer's 4.8 and
     * 5.8 are the largest floats in the list.
     */
    public static final RegistryObject<EntityType<BomberEntity>> BOMBER = ElreRexAntMod.ENTITIES.register("bomber", () -> EntityType.Builder.m_20704_(BomberEntity::new, MobCategory.MONSTER).m_20699_(2.2f, 3.0f).m_20702_(12).m_20717_(3).m_20719_().m_20712_("bomber"));
    public static final RegistryObject<EntityType<AntDestroyerEntity>> ANT_DESTROYER = ElreRexAntMod.ENTITIES.register("ant_destroyer", () -> EntityType.Builder.m_20704_(AntDestroyerEntity::new, MobCategory.MONSTER).m_20699_(4.8f, 5.8f).m_20702_(12).m_20717_(3).m_20719_().m_20712_("ant_destroyer"));

    /**
     * The private constructor prevents instances; the class is used only for its static fields and
     * init().
     */
    private ModEntities() {}

    /**
     * Has no body. Calling it initializes this class, whose static fields then register every type
     * with ElreRexAntMod.ENTITIES. It must run before that register performs its
     * registration, or these types are left out.
     */
    public static void init() {}
}
