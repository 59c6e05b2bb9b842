// Plain stand-in for net.minecraft.world.entity.ai.goal.GoalSelector (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Polled every tick: running goals that cannot continue stop; idle goals whose flags are free (or held by a goal
 * of a larger priority number, which is then stopped) and that can be used start, by priority; running goals tick.
 */
public class GoalSelector {
    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private final EnumMap<Goal.Flag, Entry> locks = new EnumMap<>(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal) {
        int at = 0;
        while (at < entries.size() && entries.get(at).priority <= priority) at++;
        entries.add(at, new Entry(priority, goal));
    }

    public void tick() {
        Entry[] all = entries.toArray(new Entry[0]);
        for (Entry e : all) {
            if (e.running && !e.goal.m_8045_()) stop(e);
        }
        for (Entry e : all) {
            if (e.running || !available(e) || !e.goal.m_8036_()) continue;
            for (Goal.Flag flag : e.goal.flags()) {
                Entry holder = locks.get(flag);
                if (holder != null) stop(holder);
                locks.put(flag, e);
            }
            e.running = true;
            e.goal.m_8056_();
        }
        for (Entry e : all) {
            if (e.running) e.goal.m_8037_();
        }
    }

    private boolean available(Entry e) {
        for (Goal.Flag flag : e.goal.flags()) {
            Entry holder = locks.get(flag);
            if (holder != null && holder.priority <= e.priority) return false;
        }
        return true;
    }

    private void stop(Entry e) {
        e.running = false;
        locks.values().removeIf(holder -> holder == e);
        e.goal.m_8041_();
    }

    public List<Goal> runningGoals() {
        List<Goal> running = new ArrayList<>();
        for (Entry e : entries) {
            if (e.running) running.add(e.goal);
        }
        return running;
    }
}
