package com.elrerex.antmod.brain;

import org.jetbrains.annotations.Nullable;

/**
 * How a hostile was classified: a high-threat aberration, or biomass to harvest.
 */
public enum ThreatCategory {
    HIGH_THREAT_ABERRATION,
    BIOMASS_HARVEST_TARGET;

    public boolean isAberration() {
        return this == HIGH_THREAT_ABERRATION;
    }

    /** Parse a persisted name, or null for an unknown value. */
    @Nullable
    public static ThreatCategory byName(@Nullable String name) {
        if (name == null) {
            return null;
        }
        // This is a case-sensitive match on the constant name. Renaming a constant makes saved
        // values read back as null.
        for (ThreatCategory category : values()) {
            if (category.name().equals(name)) {
                return category;
            }
        }
        return null;
    }
}
