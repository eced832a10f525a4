/*
 * Carries five per-kind sanction totals and sends them as five variable-length integers in the
 * order ban, tempban, kick, warn, mute. Decoding reads them back in that same order, and empty()
 * gives the all-zero starting value.
 */
package net.teldania.modtools.moderation.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record SanctionCounts(
	int ban,
	int tempban,
	int kick,
	int warn,
	int mute
) {
	public static final StreamCodec<ByteBuf, SanctionCounts> STREAM_CODEC = StreamCodec.composite(
		ByteBufCodecs.VAR_INT, SanctionCounts::ban,
		ByteBufCodecs.VAR_INT, SanctionCounts::tempban,
		ByteBufCodecs.VAR_INT, SanctionCounts::kick,
		ByteBufCodecs.VAR_INT, SanctionCounts::warn,
		ByteBufCodecs.VAR_INT, SanctionCounts::mute,
		SanctionCounts::new
	);

	public static SanctionCounts empty() {
		return new SanctionCounts(0, 0, 0, 0, 0);
	}
}
