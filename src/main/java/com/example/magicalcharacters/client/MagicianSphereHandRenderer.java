package com.example.magicalcharacters.client;

import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.character.SphereType;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.joml.Quaternionf;

/**
 * Draws the magician's spheres round the main hand through MagicianWristModel, in first and third
 * person. MagicalCharactersClient does not list this class, so it registers itself.
 * MagicianWristModel.renderFirstPersonAfterHand stays uncalled: it needs a hook inside the
 * first-person hand renderer, after the arm is posed, and no event gives one.
 */
@EventBusSubscriber(value = Dist.CLIENT)
public final class MagicianSphereHandRenderer {
    private MagicianSphereHandRenderer() {}

    /**
     * The ring's orbit phase in radians, one turn every 60 ticks of the client level's game time, so
     * every view of it (hand, body, VR) turns in step. 0 without a level.
     */
    public static float angle(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0.0F;
        return (mc.level.getGameTime() % 60L + partialTick) / 60.0F * (float) (Math.PI * 2.0D);
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Player player = Minecraft.getInstance().player;
        List<SphereType> spheres = spheresOf(player);
        // Only the main hand carries the ring (a cast needs it empty); VR draws its own hands.
        if (spheres.isEmpty() || event.getHand() != InteractionHand.MAIN_HAND || MagicianVivecraftRenderer.isVrActive()) return;
        boolean right = player.getMainArm() == HumanoidArm.RIGHT;
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // The event's pose stands at the eye, so the ring is first moved out to where that hand
        // rests in view.
        pose.translate(right ? 0.5F : -0.5F, -0.45F, -0.8F);
        MagicianWristModel.renderFirstPersonFromEvent(pose, event.getMultiBufferSource(), event.getPackedLight(), spheres, angle(event.getPartialTick()), right);
        pose.popPose();
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Post event) {
        Player player = event.getEntity();
        List<SphereType> spheres = spheresOf(player);
        if (spheres.isEmpty()) return;
        boolean right = player.getMainArm() == HumanoidArm.RIGHT;
        PlayerModel<AbstractClientPlayer> model = event.getRenderer().getModel();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Post comes after the renderer has dropped its model transform, so the body turn, the
        // flip into model space with the player's 0.9375 size and the 1.501 drop are redone for
        // the arm's pose to land on the body.
        float bodyYaw = Mth.rotLerp(event.getPartialTick(), player.yBodyRotO, player.yBodyRot);
        pose.mulPose(new Quaternionf().rotationY((float) Math.toRadians(180.0F - bodyYaw)));
        pose.scale(-0.9375F, -0.9375F, 0.9375F);
        pose.translate(0.0F, -1.501F, 0.0F);
        MagicianWristModel.renderThirdPerson(pose, event.getMultiBufferSource(), event.getPackedLight(), spheres, angle(event.getPartialTick()),
                right ? model.rightArm : model.leftArm, right);
        pose.popPose();
    }

    /**
     * The client knows only its own character, so other players and an invisible self get none.
     */
    private static List<SphereType> spheresOf(Player player) {
        boolean own = player != null && player == Minecraft.getInstance().player && !player.isInvisible();
        return own && CharacterClientData.get() == CharacterType.MAGICIAN ? CharacterClientData.spheres() : List.of();
    }
}
