// Plain stand-in for net.minecraft.core.particles.ParticleTypes (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.core.particles;

/**
 * Each particle type here is a bare object that no registry holds, unlike Minecraft, which
 * registers every particle type under an id.
 */
public final class ParticleTypes {
    private ParticleTypes() {}

    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>();
    public static final ParticleType<ItemParticleOption> f_123752_ = new ParticleType<>();
    public static final SimpleParticleType f_123797_ = new SimpleParticleType();
    public static final SimpleParticleType f_123759_ = new SimpleParticleType();
    public static final SimpleParticleType f_123748_ = new SimpleParticleType();
    public static final SimpleParticleType f_123777_ = new SimpleParticleType();
    public static final SimpleParticleType f_123796_ = new SimpleParticleType();
    public static final SimpleParticleType f_123749_ = new SimpleParticleType();
    public static final SimpleParticleType f_123750_ = new SimpleParticleType();
    public static final SimpleParticleType f_123751_ = new SimpleParticleType();
    public static final SimpleParticleType f_123764_ = new SimpleParticleType();
    public static final SimpleParticleType f_123769_ = new SimpleParticleType();
    public static final SimpleParticleType f_123771_ = new SimpleParticleType();
    public static final SimpleParticleType f_123780_ = new SimpleParticleType();
    public static final SimpleParticleType f_123812_ = new SimpleParticleType();
}
