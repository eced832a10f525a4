// Stand-in for NeoForge's IPayloadContext: the receiving side's main thread and the sending player.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.world.entity.player.Player;

/**
 * This offers only the player and the main thread; NeoForge's context also has reply, disconnect
 * and the connection.
 */
public interface IPayloadContext {
    Player player();

    Executor mainThread();

    default CompletableFuture<Void> enqueueWork(Runnable task) {
        return CompletableFuture.runAsync(task, mainThread());
    }

    static IPayloadContext of(Player player, Executor mainThread) {
        return new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public Executor mainThread() {
                return mainThread;
            }
        };
    }
}
