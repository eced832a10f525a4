/*
 * Server reply that carries every configured rule as RuleData, or an empty list for a player
 * without the info permission. The client hands it to ModerationClientNetworking.handleRulesSync.
 * The list codec refuses more than MAX_RULES entries.
 */
package net.teldania.modtools.moderation.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.teldania.modtools.network.NetworkValidation;

public record RulesSyncPayload(List<RuleData> rules) implements CustomPacketPayload {
    public static final Type<RulesSyncPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("modtools", "rules_sync"));
    public static final StreamCodec<ByteBuf, RulesSyncPayload> STREAM_CODEC = StreamCodec.composite(
            RuleData.STREAM_CODEC.apply(ByteBufCodecs.list(NetworkValidation.MAX_RULES)), RulesSyncPayload::rules,
            RulesSyncPayload::new);

    @Override
    public Type<RulesSyncPayload> type() {
        return TYPE;
    }
}
