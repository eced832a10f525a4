/*
 * Jade plugin that registers the mass-drop data provider in common registration and the matching
 * tooltip component in client registration. Both are limited to ItemEntity, so server data and
 * client rendering cover the same entities.
 */
package net.teldania.modtools.clearlag.jade;

import net.minecraft.world.entity.item.ItemEntity;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin("modtools")
public final class ModToolsJadePlugin implements IWailaPlugin {
    @Override
    public void register(IWailaCommonRegistration registration) {
        registration.registerEntityDataProvider(MassDropDataProvider.INSTANCE, ItemEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerEntityComponent(MassDropTooltipProvider.INSTANCE, ItemEntity.class);
    }
}
