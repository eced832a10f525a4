/*
 * One rule step as sent to clients: the SanctionType constant name, such as BAN or MUTE, and a
 * ready-made duration label. The client never receives the raw duration.
 */
package net.teldania.modtools.moderation.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.teldania.modtools.network.NetworkValidation;

public record RuleStepData(String type, String durationLabel) {
    public static final StreamCodec<ByteBuf, RuleStepData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_TYPE_LENGTH), RuleStepData::type,
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_DURATION_LABEL_LENGTH), RuleStepData::durationLabel,
            RuleStepData::new);
}
