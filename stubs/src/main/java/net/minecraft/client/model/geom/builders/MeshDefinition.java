// Plain stand-in for net.minecraft.client.model.geom.builders.MeshDefinition (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.client.model.geom.builders;

import java.util.List;
import net.minecraft.client.model.geom.PartPose;

public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(List.of(), PartPose.ZERO);

    public PartDefinition m_171576_() {
        return root;
    }
}
