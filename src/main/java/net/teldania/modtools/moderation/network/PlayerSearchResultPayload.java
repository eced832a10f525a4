/*
 * Server reply to a search and to an applied rule step. It says whether the player was found and
 * carries their status, sanction counts per type, recent history and how far each configured rule
 * has progressed. found is false for unknown names, failed lookups and requests without
 * permission; in those cases the other fields hold empty placeholders.
 */
package net.teldania.modtools.moderation.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.teldania.modtools.network.NetworkValidation;

public record PlayerSearchResultPayload(
        boolean found,
        PlayerStatusData status,
        SanctionCounts counts,
        List<HistoryRow> history,
        List<RuleProgress> ruleProgress
) implements CustomPacketPayload {
    public static final Type<PlayerSearchResultPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("modtools", "player_search_result"));
    public static final StreamCodec<ByteBuf, PlayerSearchResultPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, PlayerSearchResultPayload::found,
            PlayerStatusData.STREAM_CODEC, PlayerSearchResultPayload::status,
            SanctionCounts.STREAM_CODEC, PlayerSearchResultPayload::counts,
            HistoryRow.STREAM_CODEC.apply(ByteBufCodecs.list(NetworkValidation.MAX_HISTORY_ROWS)), PlayerSearchResultPayload::history,
            RuleProgress.STREAM_CODEC.apply(ByteBufCodecs.list(NetworkValidation.MAX_RULES)), PlayerSearchResultPayload::ruleProgress,
            PlayerSearchResultPayload::new);

    @Override
    public Type<PlayerSearchResultPayload> type() {
        return TYPE;
    }
}
