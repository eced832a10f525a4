// Stand-in for NeoForge's PacketDistributor: encodes a payload, decodes it on the player's client and runs its handler.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload);
        for (CustomPacketPayload more : payloads) {
            send(player, more);
        }
    }

    private static <T extends CustomPacketPayload> void send(ServerPlayer player, T payload) {
        PayloadRegistrar.Registration<T> registration = PayloadRegistrar.lookup(payload, false);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        registration.codec().encode(buf, payload);
        Minecraft client = Minecraft.getInstance();
        // Only the player the stand-in client is connected as has a client to receive it.
        if (client.player != player) {
            return;
        }
        T received = registration.codec().decode(buf);
        registration.handler().handle(received, IPayloadContext.of(client.player, client::execute));
    }
}
