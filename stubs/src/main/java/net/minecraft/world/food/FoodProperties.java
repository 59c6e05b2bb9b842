// Plain stand-in for net.minecraft.world.food.FoodProperties (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.food;

/**
 * Unlike the real class, this carries no eating effects and no meat or always-edible flags.
 */
public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;

    FoodProperties(int nutrition, float saturationModifier) {
        this.nutrition = nutrition;
        this.saturationModifier = saturationModifier;
    }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;

        public Builder m_38760_(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder m_38758_(float saturationModifier) {
            this.saturationModifier = saturationModifier;
            return this;
        }

        public FoodProperties m_38767_() { return new FoodProperties(nutrition, saturationModifier); }
    }
}
