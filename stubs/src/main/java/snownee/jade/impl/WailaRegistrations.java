// Stand-in for Jade's own registration: keeps what plugins register and builds an entity's tooltip with it.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;

/**
 * Collects the registered providers and, in tooltipFor, runs the data providers and then the
 * tooltip providers in one call on one side, passing the tag directly, whereas Jade runs data
 * providers on the server and sends their tag to the client.
 */
public class WailaRegistrations implements IWailaCommonRegistration, IWailaClientRegistration {
    public record Bound<P>(P provider, Class<? extends Entity> entityClass) {
    }

    public final List<Bound<IServerDataProvider<EntityAccessor>>> dataProviders = new ArrayList<>();
    public final List<Bound<IEntityComponentProvider>> componentProviders = new ArrayList<>();

    @Override
    public void registerEntityDataProvider(IServerDataProvider<EntityAccessor> provider, Class<? extends Entity> entityClass) {
        dataProviders.add(new Bound<>(provider, entityClass));
    }

    @Override
    public void registerEntityComponent(IEntityComponentProvider provider, Class<? extends Entity> entityClass) {
        componentProviders.add(new Bound<>(provider, entityClass));
    }

    /** What Jade shows for a looked-at entity: the server providers write their data, then the client providers read it. */
    public List<Component> tooltipFor(Entity entity) {
        CompoundTag data = new CompoundTag();
        EntityAccessor accessor = new EntityAccessor() {
            @Override
            public Entity getEntity() {
                return entity;
            }

            @Override
            public CompoundTag getServerData() {
                return data;
            }
        };
        for (Bound<IServerDataProvider<EntityAccessor>> bound : dataProviders) {
            if (bound.entityClass().isInstance(entity)) {
                bound.provider().appendServerData(data, accessor);
            }
        }
        List<Component> lines = new ArrayList<>();
        for (Bound<IEntityComponentProvider> bound : componentProviders) {
            if (bound.entityClass().isInstance(entity)) {
                bound.provider().appendTooltip(lines::add, accessor, new snownee.jade.api.config.IPluginConfig() {
                });
            }
        }
        return lines;
    }
}
