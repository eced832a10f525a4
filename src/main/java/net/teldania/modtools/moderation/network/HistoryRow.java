/*
 * One past sanction as shown in a search result: its type name, reason, reason translation key and
 * creation time. The server trims the reason to 512 characters before building the row, which
 * matches the 512 cap in this codec.
 */
package net.teldania.modtools.moderation.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.teldania.modtools.network.NetworkValidation;

public record HistoryRow(String type, String reason, String reasonTranslationKey, long date) {
    public static final StreamCodec<ByteBuf, HistoryRow> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_TYPE_LENGTH), HistoryRow::type,
            ByteBufCodecs.stringUtf8(512), HistoryRow::reason,
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_TRANSLATION_KEY_LENGTH), HistoryRow::reasonTranslationKey,
            ByteBufCodecs.VAR_LONG, HistoryRow::date,
            HistoryRow::new);
}
