/*
 * Pairs a rule id with the target's highest active step for that rule, taken from
 * SanctionOverview.highestRuleStep. The server accepts only an apply of highestActiveStep + 1 or a
 * revert of highestActiveStep itself.
 */
package net.teldania.modtools.moderation.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.teldania.modtools.network.NetworkValidation;

public record RuleProgress(String ruleId, int highestActiveStep) {
    public static final StreamCodec<ByteBuf, RuleProgress> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_RULE_ID_LENGTH), RuleProgress::ruleId,
            ByteBufCodecs.VAR_INT, RuleProgress::highestActiveStep,
            RuleProgress::new);
}
