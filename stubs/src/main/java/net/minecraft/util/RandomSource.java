// Plain stand-in for net.minecraft.util.RandomSource (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() { return create(new Random().nextLong()); }

    /**
     * Several threads may share this generator; Minecraft's LegacyRandomSource throws on detected
     * concurrent use.
     */
    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public boolean m_188499_() { return r.nextBoolean(); }
            public int m_188503_(int bound) { return r.nextInt(bound); }
            public double m_188500_() { return r.nextDouble(); }
            public float m_188501_() { return r.nextFloat(); }
            public long m_188505_() { return r.nextLong(); }
            public double m_188583_() { return r.nextGaussian(); }
        };
    }

    boolean m_188499_();
    int m_188503_(int bound);
    double m_188500_();
    float m_188501_();
    long m_188505_();
    double m_188583_();
}
