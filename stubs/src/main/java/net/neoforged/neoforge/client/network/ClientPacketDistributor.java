// Stand-in for NeoForge's ClientPacketDistributor: encodes a payload, decodes it on the server and runs its handler.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(payload);
        for (CustomPacketPayload more : payloads) {
            send(more);
        }
    }

    /**
     * Unlike NeoForge, nothing crosses a connection: the payload is encoded and decoded in place,
     * and its handler runs at once on the calling thread.
     */
    private static <T extends CustomPacketPayload> void send(T payload) {
        if (!(Minecraft.getInstance().player instanceof ServerPlayer sender)) {
            throw new IllegalStateException("The client is not connected to a server");
        }
        PayloadRegistrar.Registration<T> registration = PayloadRegistrar.lookup(payload, true);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        registration.codec().encode(buf, payload);
        T received = registration.codec().decode(buf);
        registration.handler().handle(received, IPayloadContext.of(sender, sender.level().getServer()));
    }
}
