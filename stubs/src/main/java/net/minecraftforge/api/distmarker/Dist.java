// Plain stand-in for net.minecraftforge.api.distmarker.Dist (Forge 47), written from how this mod calls it.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
