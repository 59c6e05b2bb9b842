package com.elrerex.antmod;

/**
 * Central home for the tunable numbers that shape the colony simulation.
 */
public final class ColonyConstants {

    /**
     * Private and never called here, so the class cannot be instantiated from outside; every
     * member is a static constant.
     */
    private ColonyConstants() {
    }

    /** Range within which a colony tolerates no second queen. */
    public static final double MONOGYNE_RADIUS = 29_999_999.0D;

    // ---------------------------------------------------------------------
    // Queen
    // ---------------------------------------------------------------------
    public static final double QUEEN_MAX_HEALTH = 600.0D;
    /** Ticks between queen digging steps. */
    public static final int QUEEN_DIG_INTERVAL = 10;
    public static final int QUEEN_SHED_TICKS = 40;
    /** Upper bound on a queen flight, in ticks. */
    public static final int QUEEN_FLIGHT_TIMEOUT = 2400;
    public static final double QUEEN_FLIGHT_DESCENT = 0.045D;

    // ---------------------------------------------------------------------
    // Tunnels & the queen chamber
    // ---------------------------------------------------------------------
    /** Depth (in blocks) of the queen's cradle below the surface. */
    public static final int NEST_DEPTH = 28;
    /** Half-extent of the queen's excavated chamber on the X/Z plane, in blocks. */
    public static final int QUEEN_CHAMBER_RADIUS = 16;
    /** Height of the queen's excavated chamber, in blocks. */
    public static final int QUEEN_CHAMBER_HEIGHT = 14;
    /** Solid chamber blocks the queen removes per digging step. */
    public static final int QUEEN_DIG_BATCH = 64;

    /** Width of a tunnel cross-section. */
    public static final int TUNNEL_WIDTH = 5;
    /** Height of a tunnel cross-section. */
    public static final int TUNNEL_HEIGHT = 5;
    public static final int QUEEN_ARRIVAL_HEIGHT = 6;

    /** Hostile spawning is suppressed within this radius of a nest entrance. */
    public static final double NEST_SPAWN_SUPPRESSION_RADIUS = 48.0D;
    /** Vertical bounds of the spawn suppression zone around the entrance, in blocks. */
    public static final int NEST_SPAWN_SUPPRESSION_ABOVE = 48;
    /**
     * Together with the 48 blocks above, the suppression band spans 80 blocks vertically and
     * reaches less far down than up.
     */
    public static final int NEST_SPAWN_SUPPRESSION_BELOW = 32;

    // ---------------------------------------------------------------------
    // Ant IQ — the colony's primary progression resource
    // ---------------------------------------------------------------------
    /** Starting IQ when a fresh queen founds the colony. */
    public static final int IQ_BASE = 1;
    /** Each distinct entity type sampled. */
    public static final int IQ_PER_SPECIES = 120;
    /** Each colony harvest completed. */
    public static final int IQ_PER_HARVEST = 30;
    /** Each in-game day the colony has survived. */
    public static final int IQ_PER_DAY = 3;
    /** IQ per stored food unit per day. */
    public static final int IQ_PER_STORED_FOOD_PER_DAY = 1;
    /** Cumulative milestone-ladder IQ is compressed above this point. */
    public static final int IQ_LADDER_CAP = 1_000_000;
    /** Absolute ceiling of the stored IQ. */
    public static final int IQ_CAP = Integer.MAX_VALUE;
    /** Each full this many IQ already held adds one to the multiplier of every IQ award. */
    public static final int IQ_ESCALATION_DIVISOR = 20_000;

    // Progression ladder thresholds.
    public static final int IQ_SEARCH_GRASS = 100;
    /**
     * Rungs rise strictly from IQ_SEARCH_GRASS at 100 to IQ_SELF_SUSTAINING at 950000, all below
     * IQ_LADDER_CAP; a new rung should keep that order.
     */
    public static final int IQ_TOOL_USE = 250;
    public static final int IQ_WIDE_SEARCH = 500;
    public static final int IQ_LIVESTOCK = 1000;
    public static final int IQ_FARMING = 2000;
    public static final int IQ_TREE_FELL = 3500;
    public static final int IQ_FLYING_QUEEN = 5000;
    public static final int IQ_MINING = 7500;
    public static final int IQ_TACTICS = 10000;
    public static final int IQ_POTIONS = 25000;
    public static final int IQ_MASS_EGGS = 50000;
    public static final int IQ_FORTRESS = 75000;
    /**
     * FORTIFY_RADIUS_XZ and FORTIFY_RADIUS_Y carry no IQ_ prefix and break the rising sequence (24
     * after 75000), so leave them out when checking ladder order.
     */
    public static final int FORTIFY_RADIUS_XZ = 24;
    public static final int FORTIFY_RADIUS_Y = 12;
    public static final int IQ_ENDGAME_CASTES = 100000;
    public static final int IQ_POTENT_APOTHECARY = 150000;
    public static final int IQ_TRAINER = 200000;
    public static final int IQ_WINGED_GUARD = 250000;
    public static final int IQ_SUICIDE_BOMBER = 300000;
    public static final int IQ_COMBINED_ARMS = 350000;
    public static final int IQ_RESIN_TRIAGE = 400000;
    public static final int IQ_EMERGENCY_MUSTER = 450000;
    public static final int IQ_BOMBER = 500000;
    public static final int IQ_CHITIN_MOLT = 550000;
    public static final int IQ_BEACON_NEST = 600000;
    public static final int IQ_BROOD_MEMORY = 650000;
    public static final int IQ_HIVE_MEMORY = 700000;
    public static final int IQ_ANT_DESTROYER = 750000;
    public static final int IQ_TOTAL_WAR = 800000;
    public static final int IQ_DECAPITATION_RAIDS = 850000;
    public static final int IQ_OUTPOSTS = 900000;
    /**
     * Top rung, 50000 short of IQ_LADDER_CAP; a rung above 1000000 would sit where ladder IQ is
     * compressed.
     */
    public static final int IQ_SELF_SUSTAINING = 950000;

    /** Ticks between ascension aura pulses. */
    public static final int ASCENT_AURA_PULSE_TICKS = 100;
    /** Duration of an ascension aura effect, in ticks. */
    public static final int ASCENT_AURA_DURATION = 300;
    /**
     * Spread over an IQ_DAY_TICKS day of 24000 ticks, 100 per day is one unit every 240 ticks.
     */
    public static final int SELF_SUSTAINING_BIOMASS_PER_DAY = 100;
    public static final int OUTPOST_EXTRA_CHUNKS = 20;

    /** Ceiling of an individual ant's personal IQ. */
    public static final int ANT_IQ_MAX = 100;
    /**
     * An ant's melee damage, max health and armor rise by 50% once its personal IQ reaches
     * {@link #ANT_IQ_MAX}.
     */
    public static final double ANT_IQ_STAT_BONUS = 0.5D;
    /** IQ an ant gains per deed. */
    public static final int ANT_IQ_PER_DEED = 4;
    /** IQ an ant gains per in-game day. */
    public static final int ANT_IQ_PER_DAY = 2;
    /** Personal IQ a new queen starts with. */
    public static final int QUEEN_START_IQ = 75;

    /** Entities with more max health than this count as aberrations. */
    public static final float ABERRATION_HEALTH_THRESHOLD = 100F;
    /** Entities dealing more damage than this count as aberrations. */
    public static final float ABERRATION_DAMAGE_THRESHOLD = 10F;
    /** Number of unusual NBT markers that flags an entity as an aberration. */
    public static final int ABERRATION_NBT_MARKER_THRESHOLD = 2;
    /** Keep NBT scanning bounded even against deeply nested NBT. */
    public static final int NBT_SCAN_MAX_DEPTH = 3;
    /**
     * Depth alone does not bound how many keys a shallow but wide compound holds, so the key count
     * has its own cap.
     */
    public static final int NBT_SCAN_MAX_KEYS = 512;

    // ---------------------------------------------------------------------
    // Colony caps per caste
    // ---------------------------------------------------------------------
    /** Cap for the worker caste. */
    public static final int WORKER_CAP = 50;
    /** Cap for the soldier caste. */
    public static final int SOLDIER_CAP = 60;
    /** Cap for the scout caste. */
    public static final int SCOUT_CAP = 50;

    // ---------------------------------------------------------------------
    // Scout — the colony's eyes
    // ---------------------------------------------------------------------
    /** Scouts are fast but fragile. */
    public static final double SCOUT_MAX_HEALTH = 40.0D;
    /** Scout movement speed. */
    public static final double SCOUT_MOVEMENT_SPEED = 0.56D;
    /** Survey radius of a scout. */
    public static final double SCOUT_SCAN_RADIUS = 28.0D;
    /** How far out scouts prowl for unknown territory to chart. */
    public static final double SCOUT_PATROL_RADIUS = 40.0D;
    /** Harvesters on a forage errand won't stray beyond this from the entrance. */
    public static final double FORAGE_EXCURSION_RADIUS = 28.0D;

    // ---------------------------------------------------------------------
    // Territory and growth
    // ---------------------------------------------------------------------
    /** Blocks in every direction (horizontally) regarded as the colony's territory. */
    public static final int COLONY_DOMAIN_RADIUS = 96;
    /** Delay, in ticks, before a casualty is incubated as a replacement. */
    public static final int CASUALTY_INCUBATION_DELAY = 100;
    /** Ticks between growth incubations. */
    public static final int GROWTH_INCUBATION_INTERVAL = 1_200;
    /**
     * At BIOMASS_COST_WORKER of 1 and BIOMASS_COST_SOLDIER of 3, 8 biomass pays for 8 worker eggs,
     * or 2 soldiers and 2 workers.
     */
    public static final int INITIAL_BIOMASS = 8;

    /** Biomass cost of a worker egg. */
    public static final int BIOMASS_COST_WORKER = 1;
    /** Biomass cost of a soldier egg. */
    public static final int BIOMASS_COST_SOLDIER = 3;
    /**
     * A percentage, so keep it within 0 to 100; 25 means one in four.
     */
    public static final int SOLDIER_GUARD_SHARE_PERCENT = 25;
    /** Extra soldiers demanded per recent casualty. */
    public static final int SOLDIER_PER_CASUALTY_DEMAND = 2;
    /** How long casualties count towards soldier demand, in ticks. */
    public static final int CASUALTY_PRESSURE_WINDOW = 6_000;
    public static final int WORKER_BREEDING_FLOOR = 10;
    public static final float HARVEST_HEALTH_DIVISOR = 8F;

    /** Radius scanned for species to sample. */
    public static final double ENCOUNTER_SCAN_RADIUS = 12.0D;
    /** Encounter scanning cadence, to avoid AABB scans every tick. */
    public static final int ENCOUNTER_SCAN_INTERVAL = 80;
    /** How long an unsampled-species report lingers before decaying. */
    public static final int UNCATALOGUED_TTL = 600;
    public static final int MAX_UNCATALOGUED = 24;
    /** Range within which a creature can be sampled. */
    public static final double SAMPLE_RANGE = 16.0D;

    // ---------------------------------------------------------------------
    // Structure recognition
    // ---------------------------------------------------------------------
    public static final int STRUCTURE_SCAN_RADIUS = 12;
    public static final int STRUCTURE_SCAN_VERTICAL = 6;
    /**
     * 300 ticks is 1/80 of a 24000-tick day. Compared with ENCOUNTER_SCAN_INTERVAL at 80 and
     * ALARM_SCAN_INTERVAL at 40, this is the slowest of the periodic scans.
     */
    public static final int STRUCTURE_SCAN_INTERVAL = 300;

    // ---------------------------------------------------------------------
    // Chemical burns and siege pressure
    // ---------------------------------------------------------------------
    public static final int CHEMICAL_BURN_DURATION = 120;
    /**
     * 120 / 20 gives six intervals per burn, so one burn adds up to 6 × CHEMICAL_BURN_DAMAGE = 6.0
     * if every interval lands.
     */
    public static final int CHEMICAL_BURN_TICK_INTERVAL = 20;
    public static final float CHEMICAL_BURN_DAMAGE = 1.0F;
    public static final float SIEGE_PRESSURE_DAMAGE = 3.0F;

    // ---------------------------------------------------------------------
    // Swarming flight
    // ---------------------------------------------------------------------
    public static final int FLIGHT_CHECK_INTERVAL = 100;
    /**
     * Half a percent per check at one check per FLIGHT_CHECK_INTERVAL of 100 ticks gives 240
     * checks in a 24000-tick day, or 240 × 0.005 = 1.2 expected successes if nothing else gates
     * them.
     */
    public static final float FLIGHT_CHANCE = 0.005F;
    public static final int FLIGHT_CLEARING_WINDOW = 3000;
    public static final int FLIGHT_COOLDOWN = 6000;
    /**
     * Unlike its neighbours this is a long, so any int expression that mixes it in is promoted to
     * long arithmetic.
     */
    public static final long YEAR_DAYS = 365;
    /** First eligible day of the late-summer flight season. */
    public static final int LATE_SUMMER_START = 190;
    /** Last eligible day of the season, inclusive. */
    public static final int LATE_SUMMER_END = 235;
    /** Bounds of a flight's dispersal distance. */
    public static final int FLIGHT_DISPERSAL_MIN = 260;
    /**
     * Keep FLIGHT_DISPERSAL_MIN at or below this; the current range is 260 to 420 blocks, a spread
     * of 160.
     */
    public static final int FLIGHT_DISPERSAL_MAX = 420;
    /** Height of a queen flight above the local ground. */
    public static final int FLIGHT_ALTITUDE_MIN = 14;
    /**
     * Keep FLIGHT_ALTITUDE_MIN at or below this; flights range from 14 to 20 blocks above ground.
     */
    public static final int FLIGHT_ALTITUDE_MAX = 20;

    // ---------------------------------------------------------------------
    // Tunnel works
    // ---------------------------------------------------------------------
    public static final boolean TUNNEL_WORKS_ENABLED = true;
    public static final int MAX_QUARRY_ORDERS = 3;
    public static final int QUARRY_RADIUS = 3;

    /**
     * Stored squared; to change the reach, square the new distance, e.g. 5 blocks becomes 25.0.
     */
    public static final double BITE_REACH_SQR = 20.25D; // 4.5 blocks
    public static final int MAX_BITE_TICKS = 260;

    // ---------------------------------------------------------------------
    // Hostility
    // ---------------------------------------------------------------------
    public static final int HOSTILITY_DURATION = 24_000;
    /** Range within which ants respond to hostility against the colony. */
    public static final double HOSTILITY_RESPONSE_RANGE = 32.0D;

    // ---------------------------------------------------------------------
    // Sieges
    // ---------------------------------------------------------------------
    /** Siege multiplier applied to aberrations. */
    public static final float ABERRATION_SIEGE_MULTIPLIER = 1.5F;
    public static final int SIEGE_TIMEOUT = 2400;

    // ---------------------------------------------------------------------
    // Brood care
    // ---------------------------------------------------------------------
    public static final int SPONGE_BEARER_CAP = 20;
    public static final int FRASS_PLASTERER_CAP = 20;
    public static final int NURSE_CAP = 20;
    public static final int SPONGE_SEARCH_RADIUS = 12;
    public static final int BROOD_MOISTURE_DURATION = 3600;
    public static final int BROOD_MOISTURE_TIME_PERCENT = 75;
    public static final int BROOD_CAP = 40;
    public static final int LARVA_CAP = 30;

    // ---------------------------------------------------------------------
    // Defense and alarms
    // ---------------------------------------------------------------------
    public static final double DEFENSE_THREAT_RADIUS = 32.0D;
    public static final int THREAT_MEMORY = 1200;
    /**
     * THREAT_MEMORY and ALARM_MEMORY are both 1200 ticks, which is 30 ALARM_SCAN_INTERVAL periods
     * of 40.
     */
    public static final int ALARM_MEMORY = 1200;
    public static final int ALARM_SCAN_INTERVAL = 40;
    public static final double ALARM_NEST_SCAN_RADIUS = 20.0D;
    public static final double ALARM_NEST_SCAN_VERTICAL = 8.0D;
    public static final double ALARM_RESPONSE_RANGE = 64.0D;
    public static final double ALARM_TARGET_SEARCH_RADIUS = 20.0D;
    public static final double WORKER_EVACUATION_RADIUS = 20.0D;
    public static final double WORKER_REFUGE_DISTANCE = 16.0D;

    // ---------------------------------------------------------------------
    // Frass construction
    // ---------------------------------------------------------------------
    public static final int FRASS_ORDER_COOLDOWN = 6000;
    public static final int FRASS_BARRICADE_LENGTH = 3;
    public static final int FRASS_BARRICADE_HEIGHT = 2;
    public static final int FRASS_WALL_LENGTH = 7;
    public static final int FRASS_WALL_HEIGHT = 3;
    public static final int FRASS_BRIDGE_LENGTH = 5;
    public static final int FRASS_BRIDGE_SCAN_RANGE = 32;
    /**
     * Keep FRASS_BRIDGE_MIN_SPAN at or below FRASS_BRIDGE_MAX_SPAN; spans currently run from 2 to
     * 12 blocks.
     */
    public static final int FRASS_BRIDGE_MIN_SPAN = 2;
    public static final int FRASS_BRIDGE_MAX_SPAN = 12;
    public static final int FRASS_BRIDGE_COOLDOWN = 6000;
    /**
     * One tenth of FRASS_BRIDGE_COOLDOWN: 600 ticks against 6000.
     */
    public static final int FRASS_BRIDGE_RETRY = 600;
    public static final int FRASS_MATERIAL_RANGE = 16;

    // ---------------------------------------------------------------------
    // Food stores
    // ---------------------------------------------------------------------
    public static final int FOOD_STORE_RANGE = 6;
    public static final int FOOD_STORE_HEIGHT = 3;
    public static final double FOOD_STORE_PILE_RADIUS = 4.0D;
    /**
     * FOOD_STORE_HUNGER must stay below FOOD_STORE_FED; the 0.08 gap keeps the two thresholds
     * apart.
     */
    public static final float FOOD_STORE_HUNGER = 0.9F;
    public static final float FOOD_STORE_FED = 0.98F;
    public static final float FOOD_STORE_MEAL_FRACTION = 0.25F;
    public static final float FOOD_STORE_MEAL_MIN = 4.0F;
    public static final double FOOD_STORE_REACH = 3.0D;
    public static final int FOOD_STORE_SERVE_TICKS = 24;
    public static final double FOOD_STORE_FETCH_RANGE = 16.0D;
    public static final int FOOD_CHAMBER_MAX = 4;
    public static final int FOOD_CHAMBER_PER_WORKERS = 20;
    public static final int FOOD_CHAMBER_RADIUS = 4;

    // ---------------------------------------------------------------------
    // Refuse hygiene
    // ---------------------------------------------------------------------
    public static final double MIDDEN_HAUL_RANGE = 28.0D;
    public static final double MIDDEN_PILE_RADIUS = 6.0D;
    public static final double FRASS_PILE_RADIUS = 4.0D;
    /**
     * Keep REFUSE_SITE_MIN_RADIUS at or below REFUSE_SITE_MAX_RADIUS; sites fall between 8 and 14
     * blocks.
     */
    public static final int REFUSE_SITE_MIN_RADIUS = 8;
    public static final int REFUSE_SITE_MAX_RADIUS = 14;
    public static final int MIDDEN_LIFT_TICKS = 16;
    public static final int FRASS_DIGEST_TICKS = 200;

    // ---------------------------------------------------------------------
    // Soldier engineering and nurse escorts
    // ---------------------------------------------------------------------
    public static final float SOLDIER_MOVE_HARDNESS = 2.0F;
    public static final double SOLDIER_ENGINEER_REACH = 3.5D;
    public static final int SOLDIER_ENGINEER_WORK_TICKS = 24;
    public static final int SOLDIER_ENGINEER_COOLDOWN = 60;
    public static final double SOLDIER_ENGINEER_TARGET_RANGE = 32.0D;
    public static final double NURSE_INTERCEPT_RANGE = 8.0D;
    public static final double NURSE_ESCORT_RADIUS = 2.5D;

    // ---------------------------------------------------------------------
    // Colony network — storage exists only where the colony dug it.
    // ---------------------------------------------------------------------
    /** Most chunks the colony network may span. */
    public static final int MAX_NETWORK_CHUNKS = 20;
    /** Most storage rooms the colony network keeps. */
    public static final int MAX_STORAGE_ROOMS = 12;
    public static final int NETWORK_RECONCILE_INTERVAL = 100;
    /** Ticks per in-game day for IQ growth. */
    public static final int IQ_DAY_TICKS = 24_000;

    // ---------------------------------------------------------------------
    // Grass search — find chances in percent and amount ranges
    // ---------------------------------------------------------------------
    public static final int SEARCH_WORK_TICKS = 40;
    public static final double SEARCH_RANGE = 12.0D;
    /**
     * The four find percents add up to 141 rather than 100, so they are not slices of a single
     * shared 100-percent roll.
     */
    public static final int SEARCH_SEED_PERCENT = 50;
    public static final int SEARCH_SOIL_PERCENT = 70;
    public static final int SEARCH_LEAF_PERCENT = 20;
    public static final int SEARCH_HONEY_PERCENT = 1;
    public static final int SEARCH_SEED_MIN = 1;
    public static final int SEARCH_SEED_MAX = 2;
    public static final int SEARCH_SOIL_MIN = 1;
    public static final int SEARCH_SOIL_MAX = 5;
    public static final int SEARCH_LEAF_MIN = 1;
    public static final int SEARCH_LEAF_MAX = 5;
    /**
     * Each *_MIN must stay at or below its *_MAX; honey is the only range that starts above 1 (5
     * to 10).
     */
    public static final int SEARCH_HONEY_MIN = 5;
    public static final int SEARCH_HONEY_MAX = 10;

    // ---------------------------------------------------------------------
    // Caste stats
    // ---------------------------------------------------------------------
    public static final int TANK_BIOMASS_COST = 50;
    public static final double TANK_MAX_HEALTH = 300.0D;
    public static final double TANK_ARMOR = 20.0D;
    public static final double TANK_MOVEMENT_SPEED = 0.18D;
    public static final double TANK_ATTACK_DAMAGE = 12.0D;

    public static final double TURRET_MAX_HEALTH = 35.0D;
    public static final double TURRET_ARMOR = 2.0D;
    public static final double TURRET_MOVEMENT_SPEED = 0.22D;
    public static final double TURRET_ACID_DAMAGE = 12.0D;
    public static final int TURRET_SHOT_COOLDOWN = 60;

    public static final double SPITTER_MAX_HEALTH = 30.0D;
    public static final double SPITTER_ARMOR = 2.0D;
    public static final double SPITTER_MOVEMENT_SPEED = 0.24D;
    public static final double SPITTER_SHOT_DAMAGE = 3.0D;
    /**
     * 3 damage every 10 ticks comes to 18 per 60 ticks, compared with the turret's 12 per its
     * 60-tick cooldown.
     */
    public static final int SPITTER_SHOT_COOLDOWN = 10;

    public static final double CRUSHER_MAX_HEALTH = 110.0D;
    public static final double CRUSHER_ARMOR = 10.0D;
    public static final double CRUSHER_MOVEMENT_SPEED = 0.30D;
    public static final double CRUSHER_MAX_TUFFNESS = 49.9D;
    public static final int CRUSHER_BREAK_TICKS = 8;

    public static final double HEALER_MAX_HEALTH = 20.0D;
    public static final double HEALER_ARMOR = 1.0D;
    public static final double HEALER_MOVEMENT_SPEED = 0.30D;
    public static final float HEALER_HEAL_AMOUNT = 4.0F;
    public static final int HEALER_HEAL_INTERVAL = 20;

    public static final double WARDEN_MAX_HEALTH = 25.0D;
    public static final double WARDEN_ARMOR = 2.0D;
    public static final double WARDEN_MOVEMENT_SPEED = 0.30D;
    public static final int WARDEN_THROW_COOLDOWN = 60;

    public static final double BREWER_MAX_HEALTH = 30.0D;
    public static final double BREWER_ARMOR = 2.0D;
    public static final double BREWER_MOVEMENT_SPEED = 0.28D;
    public static final double BREWER_ATTACK_DAMAGE = 2.0D;

    public static final double GARDENER_MAX_HEALTH = 25.0D;
    public static final double GARDENER_ARMOR = 2.0D;
    public static final double GARDENER_MOVEMENT_SPEED = 0.32D;
    public static final double GARDENER_ATTACK_DAMAGE = 2.0D;
    public static final int GARDENER_CAP = 15;
    public static final int BREWER_CAP = 15;
    public static final int TANK_CAP = 7;
    public static final int TURRET_CAP = 10;
    public static final int SPITTER_CAP = 10;
    public static final int CRUSHER_CAP = 10;
    public static final int HEALER_CAP = 10;
    public static final int WARDEN_CAP = 10;
    public static final double TURRET_RANGE = 24.0D;
    public static final double SPITTER_RANGE = 16.0D;
    public static final double HEALER_RANGE = 8.0D;
    public static final double WARDEN_RANGE = 10.0D;
    /** Buff duration granted by Warden throws. */
    public static final int WARDEN_BLESSING_TICKS = 200;

    // ---------------------------------------------------------------------
    // Strength scoring
    // ---------------------------------------------------------------------
    /** Strength scoring weights (additive). */
    public static final double STRENGTH_POPULATION_POINTS = 50.0D;
    /**
     * The full population, store and vitality weights add up to 50 + 20 + 30 = 100, before
     * STRENGTH_SIEGE_PENALTY comes off.
     */
    public static final double STRENGTH_STORE_POINTS = 20.0D;
    public static final int STRENGTH_STORE_SATURATION = 50;
    public static final double STRENGTH_VITALITY_POINTS = 30.0D;
    /**
     * If each death subtracts this amount, 15 deaths use up all 30 vitality points.
     */
    public static final double STRENGTH_VITALITY_PER_DEATH = 2.0D;
    public static final double STRENGTH_SIEGE_PENALTY = 10.0D;

    // ---------------------------------------------------------------------
    // Milestone behaviors — each is one rung of the IQ ladder above
    // ---------------------------------------------------------------------
    // Tool use.
    public static final double TOOL_SEARCH_RADIUS = 12.0D;
    public static final int TOOL_WORK_TICKS = 50;
    public static final int TOOL_COOLDOWN = 600;
    public static final double TOOL_DELIVER_RANGE = 48.0D;

    // Livestock.
    public static final double LIVESTOCK_RADIUS = 24.0D;
    public static final int LIVESTOCK_TEND_TICKS = 40;
    public static final int LIVESTOCK_COOLDOWN = 600;
    public static final int LIVESTOCK_HONEY_LEVEL = 5;

    // Farming.
    public static final int FARM_RADIUS = 14;
    public static final int FARM_WORK_TICKS = 30;
    public static final int FARM_COOLDOWN = 300;
    public static final int FARM_PLOT_CAP = 24;
    /** Plots lie no farther than this from water. */
    public static final int FARM_WATER_RADIUS = 4;
    public static final int FARM_WELL_MOUTH_CLEARANCE = 3;
    public static final int FARM_HARVEST_BIOMASS = 2;

    // Tree felling.
    public static final double FELL_RADIUS = 28.0D;
    public static final int FELL_WORK_TICKS = 24;
    public static final int FELL_COOLDOWN = 1200;
    public static final int FELL_MAX_HEIGHT = 24;

    /**
     * Keep DEEP_QUARRY_MIN_DEPTH at or below DEEP_QUARRY_MAX_DEPTH; the band runs from 10 to 24
     * blocks.
     */
    public static final int DEEP_QUARRY_MIN_DEPTH = 10;
    public static final int DEEP_QUARRY_MAX_DEPTH = 24;

    // ---------------------------------------------------------------------
    // Later milestones
    // ---------------------------------------------------------------------
    // Tactics.
    public static final float TACTICS_DAMAGE_MULTIPLIER = 1.25F;
    public static final double TACTICS_SPEED_BONUS = 0.15D;

    // Potions.
    public static final int BREW_WORK_TICKS = 80;
    public static final int BREW_BIOMASS_COST = 2;
    public static final int POTION_CHARGE_MAX = 16;
    public static final int BREW_COOLDOWN = 200;

    // Mass eggs.
    public static final int MASS_EGG_MULTIPLIER = 5;

    // ---------------------------------------------------------------------
    // Soldier scaling and succession
    // ---------------------------------------------------------------------
    public static final int SOLDIER_PER_IQ = 2500;
    public static final double SUCCESSOR_LARVA_RANGE = 24.0D;
    public static final int SUCCESSION_COOLDOWN = 6000;

    // ---------------------------------------------------------------------
    // Shelter and emergency muster
    // ---------------------------------------------------------------------
    public static final int SHELTER_REINFORCE_RADIUS = 7;
    public static final int SHELTER_REINFORCE_HEIGHT = 48;
    public static final int MUSTER_TANKS = 5;
    public static final int MUSTER_SOLDIERS = 10;
    /**
     * At the listed egg costs, MUSTER_TANKS and MUSTER_SOLDIERS would come to 5 × 50 + 10 × 3 =
     * 280 biomass, twice this price.
     */
    public static final int MUSTER_BIOMASS_COST = 140;
    /**
     * 360000 ticks is 15 days of 24000 ticks each.
     */
    public static final int MUSTER_COOLDOWN_TICKS = 360000;

    // ---------------------------------------------------------------------
    // Trainers
    // ---------------------------------------------------------------------
    public static final int TRAINER_CAP = 3;
    public static final double TRAINER_MAX_HEALTH = 110.0D;
    public static final double TRAINER_ARMOR = 20.0D;
    public static final double TRAINER_ATTACK_DAMAGE = 14.0D;
    public static final double TRAINER_MOVEMENT_SPEED = 0.34D;
    public static final double TRAINER_AURA_RADIUS = 4.0D;
    public static final int TRAINER_AURA_PULSE_TICKS = 40;
    /**
     * At 2 IQ every 40 ticks, a student would go from 0 to ANT_IQ_MAX of 100 in 50 pulses, or 2000
     * ticks.
     */
    public static final int TRAINER_AURA_IQ = 2;
    public static final int TRAINER_AURA_MAX_STUDENTS = 5;
    public static final int TRAINER_BIOMASS_COST = 6;

    // ---------------------------------------------------------------------
    // Winged guards — flying close air support
    // ---------------------------------------------------------------------
    public static final int WINGED_GUARD_CAP = 6;
    public static final double WINGED_GUARD_MAX_HEALTH = 100.0D;
    public static final double WINGED_GUARD_ARMOR = 14.0D;
    public static final double WINGED_GUARD_ATTACK_DAMAGE = 12.0D;
    public static final double WINGED_GUARD_MOVEMENT_SPEED = 0.3D;
    public static final int WINGED_GUARD_BIOMASS_COST = 8;
    public static final double WINGED_DIVE_RANGE = 16.0D;
    public static final float WINGED_SLAM_DAMAGE = 6.0F;
    public static final double WINGED_SLAM_RADIUS = 3.5D;
    public static final int WINGED_DIVE_COOLDOWN = 120;

    public static final int SUICIDE_BOMBER_CAP = 10;
    public static final double SUICIDE_BOMBER_MAX_HEALTH = 30.0D;
    public static final double SUICIDE_BOMBER_ARMOR = 2.0D;
    public static final double SUICIDE_BOMBER_ATTACK_DAMAGE = 4.0D;
    public static final double SUICIDE_BOMBER_MOVEMENT_SPEED = 0.42D;
    public static final int SUICIDE_BOMBER_BIOMASS_COST = 2;
    public static final double SUICIDE_BOMBER_TRIGGER_RANGE = 64.0D;
    public static final float SUICIDE_BOMBER_EXPLOSION_RADIUS = 4.0F;
    /**
     * Four times SUICIDE_BOMBER_EXPLOSION_RADIUS of 4.0.
     */
    public static final double SUICIDE_BOMBER_NEST_SAFE_RADIUS = 16.0D;
    public static final double SUICIDE_BOMBER_DETONATE_RANGE = 3.0D;

    public static final int BOMBER_CAP = 4;
    public static final double BOMBER_MAX_HEALTH = 160.0D;
    public static final double BOMBER_ARMOR = 8.0D;
    public static final double BOMBER_ATTACK_DAMAGE = 6.0D;
    public static final double BOMBER_MOVEMENT_SPEED = 0.24D;
    public static final int BOMBER_BIOMASS_COST = 25;
    public static final int BOMBER_BOMB_COUNT = 3;
    public static final float BOMBER_BOMB_RADIUS = 3.0F;
    /**
     * With BOMBER_BOMB_COUNT of 3, the first and last drops of a run are 40 ticks apart.
     */
    public static final int BOMBER_BOMB_INTERVAL = 20;
    public static final int BOMBER_SORTIE_COOLDOWN = 200;
    public static final double BOMBER_BOMBING_HEIGHT = 8.0D;
    /**
     * Four times BOMBER_BOMB_RADIUS of 3.0.
     */
    public static final double BOMBER_NEST_SAFE_RADIUS = 12.0D;

    public static final int DESTROYER_CAP = 5;
    public static final double DESTROYER_MAX_HEALTH = 500.0D;
    public static final double DESTROYER_ARMOR = 18.0D;
    public static final double DESTROYER_ATTACK_DAMAGE = 30.0D;
    public static final double DESTROYER_MOVEMENT_SPEED = 0.16D;
    public static final double DESTROYER_KNOCKBACK_RESISTANCE = 1.0D;
    /**
     * 100 biomass equals 100 worker eggs at BIOMASS_COST_WORKER of 1, or twice TANK_BIOMASS_COST.
     */
    public static final int DESTROYER_BIOMASS_COST = 100;

}
