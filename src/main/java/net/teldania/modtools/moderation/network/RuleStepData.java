package net.teldania.modtools.moderation.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * type is the SanctionType name. Both fields are capped at 16 characters, so a longer duration
 * label fails to encode.
 */
public record RuleStepData(String type, String durationLabel) {
    public static final StreamCodec<ByteBuf, RuleStepData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(16), RuleStepData::type,
            ByteBufCodecs.stringUtf8(16), RuleStepData::durationLabel,
            RuleStepData::new);
}
