/*
 * Field-less request for the configured rule list. The server replies with a RulesSyncPayload,
 * which is empty when the sender lacks the info permission. With no fields to write,
 * StreamCodec.unit decodes every instance to the one shared value.
 */
package net.teldania.modtools.moderation.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RulesRequestPayload() implements CustomPacketPayload {
    public static final Type<RulesRequestPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("modtools", "rules_request"));
    public static final StreamCodec<ByteBuf, RulesRequestPayload> STREAM_CODEC = StreamCodec.unit(new RulesRequestPayload());

    @Override
    public Type<RulesRequestPayload> type() {
        return TYPE;
    }
}
