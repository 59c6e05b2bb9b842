// Plain stand-in for net.minecraft.sounds.SoundEvents (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.sounds;

public final class SoundEvents {
    private SoundEvents() {}

    /**
     * Each constant is a bare object with no sound id or registration, unlike Minecraft's fields,
     * which are registered sound events with ids.
     */
    public static final SoundEvent f_11687_ = new SoundEvent();
    public static final SoundEvent f_11697_ = new SoundEvent();
    public static final SoundEvent f_11772_ = new SoundEvent();
    public static final SoundEvent f_11778_ = new SoundEvent();
    public static final SoundEvent f_11781_ = new SoundEvent();
    public static final SoundEvent f_11833_ = new SoundEvent();
    public static final SoundEvent f_11871_ = new SoundEvent();
    public static final SoundEvent f_11912_ = new SoundEvent();
    public static final SoundEvent f_11955_ = new SoundEvent();
    public static final SoundEvent f_11968_ = new SoundEvent();
    public static final SoundEvent f_11988_ = new SoundEvent();
    public static final SoundEvent f_11995_ = new SoundEvent();
    public static final SoundEvent f_11996_ = new SoundEvent();
    public static final SoundEvent f_12019_ = new SoundEvent();
    public static final SoundEvent f_12098_ = new SoundEvent();
    public static final SoundEvent f_12313_ = new SoundEvent();
    public static final SoundEvent f_12392_ = new SoundEvent();
    public static final SoundEvent f_12437_ = new SoundEvent();
    public static final SoundEvent f_12442_ = new SoundEvent();
    public static final SoundEvent f_12470_ = new SoundEvent();
    public static final SoundEvent f_12512_ = new SoundEvent();
    public static final SoundEvent f_12634_ = new SoundEvent();
}
