/*
 * Client copy of one configured rule, built by ModerationNetworking.toRuleData and sent in a
 * RulesSyncPayload. It holds the id, name, translation key, icon and ordered steps. Each step's
 * position in the list is the step index a client sends back in ApplyRuleStepPayload.
 */
package net.teldania.modtools.moderation.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.teldania.modtools.network.NetworkValidation;

public record RuleData(String id, String name, String translationKey, String icon, List<RuleStepData> steps) {
    public static final StreamCodec<ByteBuf, RuleData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_RULE_ID_LENGTH), RuleData::id,
            ByteBufCodecs.stringUtf8(512), RuleData::name,
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_TRANSLATION_KEY_LENGTH), RuleData::translationKey,
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_RULE_ICON_LENGTH), RuleData::icon,
            RuleStepData.STREAM_CODEC.apply(ByteBufCodecs.list(NetworkValidation.MAX_RULE_STEPS)), RuleData::steps,
            RuleData::new);

    /**
     * When the client has no translation for the key, the raw name is shown instead.
     */
    public Component displayName() {
        return translationKey != null && !translationKey.isBlank()
                ? Component.translatableWithFallback(translationKey, name)
                : Component.literal(name);
    }
}
