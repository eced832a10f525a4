/*
 * Carries a client's request to apply or revert one step of a configured rule against a target
 * player. ModerationNetworking.sendApplyRuleStep sends it, and handleApplyRuleStep handles it on
 * the server. The codec writes the five fields in declaration order and caps each string at its
 * NetworkValidation length, so an oversized string fails at decode and never reaches the handler.
 */
package net.teldania.modtools.moderation.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.teldania.modtools.network.NetworkValidation;

public record ApplyRuleStepPayload(String targetUuid, String targetName, String ruleId, int stepIndex, boolean revert) implements CustomPacketPayload {
    public static final Type<ApplyRuleStepPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("modtools", "apply_rule_step"));
    public static final StreamCodec<ByteBuf, ApplyRuleStepPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_UUID_LENGTH), ApplyRuleStepPayload::targetUuid,
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_PLAYER_NAME_LENGTH), ApplyRuleStepPayload::targetName,
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_RULE_ID_LENGTH), ApplyRuleStepPayload::ruleId,
            ByteBufCodecs.VAR_INT, ApplyRuleStepPayload::stepIndex,
            ByteBufCodecs.BOOL, ApplyRuleStepPayload::revert,
            ApplyRuleStepPayload::new);

    @Override
    public Type<ApplyRuleStepPayload> type() {
        return TYPE;
    }
}
