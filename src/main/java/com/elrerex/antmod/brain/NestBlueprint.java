package com.elrerex.antmod.brain;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

/**
 * A plan of five chambers to hollow out underground around the nest, each excavated by its own
 * {@link QuarryOrder}. Tracks for every chamber whether it is still planned, being dug, or dug out.
 */
public final class NestBlueprint {
    private enum State { PLANNED, OPEN, DUG }

    /** One planned chamber: its zone and the quarry-order kind that carves it. */
    public record PlannedChamber(QuarryOrder.Kind kind, BlockPos center, int radius) {
    }

    /**
     * chambers, states and quarryIds are index-aligned and must always have the same length.
     */
    private final List<PlannedChamber> chambers;
    private final List<State> states;
    /** Live quarry id per OPEN chamber — the reverse index that closes the chamber on dig-out. */
    private final List<Integer> quarryIds;

    private NestBlueprint(List<PlannedChamber> chambers) {
        this.chambers = chambers;
        this.states = new ArrayList<>(chambers.size());
        this.quarryIds = new ArrayList<>(chambers.size());
        for (int i = 0; i < chambers.size(); i++) {
            states.add(State.PLANNED);
            quarryIds.add(-1);
        }
    }

    /** The five chambers around {@code nest}, each at a randomized offset below it. */
    public static NestBlueprint generate(BlockPos nest, RandomSource random) {
        // Two independent coin flips mirror the whole layout across x and z; each chamber keeps
        // its relation to the others.
        int sideX = random.m_188499_() ? 1 : -1;
        int sideZ = random.m_188499_() ? 1 : -1;
        List<PlannedChamber> chambers = new ArrayList<>(5);
        chambers.add(new PlannedChamber(QuarryOrder.Kind.NURSERY, nest.m_7918_(
                sideX * (4 + random.m_188503_(2)), -(2 + random.m_188503_(2)), sideZ * (3 + random.m_188503_(2))), 3));
        // Larder and midden use -sideX, placing them on the opposite x side from nursery, rest and
        // deep.
        chambers.add(new PlannedChamber(QuarryOrder.Kind.LARDER, nest.m_7918_(
                -sideX * (8 + random.m_188503_(3)), -(5 + random.m_188503_(3)), sideZ * (5 + random.m_188503_(3))), 4));
        // Rest, deep and midden use -sideZ, placing them on the opposite z side from nursery and
        // larder.
        chambers.add(new PlannedChamber(QuarryOrder.Kind.REST, nest.m_7918_(
                sideX * (5 + random.m_188503_(2)), -(2 + random.m_188503_(2)), -sideZ * (5 + random.m_188503_(3))), 3));
        // Deep has the largest fixed depth offset of the five chambers.
        chambers.add(new PlannedChamber(QuarryOrder.Kind.DEEP, nest.m_7918_(
                sideX * (5 + random.m_188503_(3)), -(8 + random.m_188503_(3)), -sideZ * (6 + random.m_188503_(3))), 4));
        chambers.add(new PlannedChamber(QuarryOrder.Kind.MIDDEN, nest.m_7918_(
                -sideX * (9 + random.m_188503_(3)), -(2 + random.m_188503_(2)),
                -sideZ * (8 + random.m_188503_(3))), 3));
        return new NestBlueprint(chambers);
    }

    public int count() {
        return chambers.size();
    }

    public PlannedChamber chamber(int i) {
        return chambers.get(i);
    }

    /** Index of the next chamber to plan, or -1 when every chamber is underway or dug. */
    public int nextPlanned() {
        // Lowest index first, so generated chambers open in list order: nursery, larder, rest,
        // deep, midden.
        for (int i = 0; i < states.size(); i++) {
            if (states.get(i) == State.PLANNED) {
                return i;
            }
        }
        return -1;
    }

    /** The chamber of {@code kind} if it was ever planned, else null. */
    @Nullable
    public PlannedChamber chamberOf(QuarryOrder.Kind kind) {
        // Returns the first chamber of that kind; generate plans each kind once.
        for (PlannedChamber chamber : chambers) {
            if (chamber.kind() == kind) {
                return chamber;
            }
        }
        return null;
    }

    /** True when {@code kind} was planned and already dug out. */
    public boolean chamberDug(QuarryOrder.Kind kind) {
        for (int i = 0; i < chambers.size(); i++) {
            if (chambers.get(i).kind() == kind) {
                return states.get(i) == State.DUG;
            }
        }
        return false;
    }

    public boolean isDug(int i) {
        // Out-of-range indexes give false rather than throwing, unlike markOpen and markDug.
        return i >= 0 && i < states.size() && states.get(i) == State.DUG;
    }

    public boolean isPlanned(int i) {
        return i >= 0 && i < states.size() && states.get(i) == State.PLANNED;
    }

    public boolean anyOpen() {
        for (State state : states) {
            if (state == State.OPEN) {
                return true;
            }
        }
        return false;
    }

    /**
     * Also true for a blueprint with no chambers.
     */
    public boolean allDug() {
        for (State state : states) {
            if (state != State.DUG) {
                return false;
            }
        }
        return true;
    }

    public void markOpen(int i, int quarryId) {
        states.set(i, State.OPEN);
        quarryIds.set(i, quarryId);
    }

    public void markDug(int i) {
        states.set(i, State.DUG);
        quarryIds.set(i, -1);
    }

    /** Mark the open chamber owned by {@code quarryId} as hollowed out (carved empty). */
    public void markDugByQuarry(int quarryId) {
        for (int i = 0; i < states.size(); i++) {
            // Only OPEN chambers match, so an id from a chamber already dug is ignored; no match
            // is a no-op.
            if (states.get(i) == State.OPEN && quarryIds.get(i) == quarryId) {
                states.set(i, State.DUG);
                quarryIds.set(i, -1);
                return;
            }
        }
    }

    /** Human progress + chamber names for status / chat. */
    public String summary() {
        StringBuilder dug = new StringBuilder();
        StringBuilder open = new StringBuilder();
        StringBuilder planned = new StringBuilder();
        int dugCount = 0;
        for (int i = 0; i < chambers.size(); i++) {
            String name = chambers.get(i).kind().displayName();
            switch (states.get(i)) {
                case DUG -> {
                    appendName(dug, name);
                    dugCount++;
                }
                case OPEN -> appendName(open, name);
                case PLANNED -> appendName(planned, name);
            }
        }
        // An empty blueprint also lands here and reports all 0 chambers hollowed.
        if (dugCount == chambers.size()) {
            return "all " + chambers.size() + " chambers hollowed - the nest is complete";
        }
        StringBuilder out = new StringBuilder();
        // E.g. two dug, one open, two planned reads "2/5 chambers hollowed - dug: A, B - digging:
        // C - planned: D, E", with display names in place of letters.
        out.append(dugCount).append('/').append(chambers.size()).append(" chambers hollowed");
        if (!dug.isEmpty()) {
            out.append(" - dug: ").append(dug);
        }
        if (!open.isEmpty()) {
            out.append(" - digging: ").append(open);
        }
        if (!planned.isEmpty()) {
            out.append(" - planned: ").append(planned);
        }
        return out.toString();
    }

    private static void appendName(StringBuilder builder, String name) {
        if (!builder.isEmpty()) {
            builder.append(", ");
        }
        builder.append(name);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (int i = 0; i < chambers.size(); i++) {
            PlannedChamber chamber = chambers.get(i);
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Kind", chamber.kind().name());
            entry.m_128356_("Center", chamber.center().m_121878_());
            entry.m_128405_("Radius", chamber.radius());
            entry.m_128359_("State", states.get(i).name());
            entry.m_128405_("Quarry", quarryIds.get(i));
            list.add(entry);
        }
        tag.m_128365_("Chambers", list);
        return tag;
    }

    public static NestBlueprint load(CompoundTag tag) {
        // 10 = compound tag type
        ListTag list = tag.m_128437_("Chambers", 10);
        List<PlannedChamber> chambers = new ArrayList<>(list.size());
        // Built empty and filled below; chambers is shared by reference, so entries added to it
        // appear in the blueprint alongside the states and ids appended in the same step.
        NestBlueprint blueprint = new NestBlueprint(chambers);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            PlannedChamber chamber = new PlannedChamber(QuarryOrder.Kind.byName(entry.m_128461_("Kind")),
                    BlockPos.m_122022_(entry.m_128454_("Center")), entry.m_128451_("Radius"));
            chambers.add(chamber);
            State state = State.PLANNED;
            try {
                // An unknown or missing state name loads as PLANNED.
                state = State.valueOf(entry.m_128461_("State"));
            } catch (IllegalArgumentException ignored) {
                // default PLANNED
            }
            blueprint.states.add(state);
            // Keeping the quarry id lets markDugByQuarry still close OPEN chambers after a reload.
            blueprint.quarryIds.add(entry.m_128451_("Quarry"));
        }
        return blueprint;
    }
}
