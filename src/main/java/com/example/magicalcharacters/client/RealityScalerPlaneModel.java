package com.example.magicalcharacters.client;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

/**
 * A flat one-block plane for the Reality Scaler's field and hole. SpellVisualRenderer bakes it but
 * draws both as plain quads, so the baked part is not kept.
 */
final class RealityScalerPlaneModel {
    RealityScalerPlaneModel(ModelPart root) {
    }

    /**
     * A 16x0x16 box at the origin; 64x16 holds exactly its unwrapped faces.
     */
    static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("plane", CubeListBuilder.create().addBox(-8.0F, 0.0F, -8.0F, 16.0F, 0.0F, 16.0F), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 16);
    }
}
