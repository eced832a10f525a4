/*
 * Declares the mod's common entry class under the modtools identifier and exposes that identifier
 * and one shared logger for the rest of the code; its constructor registers nothing.
 */
package net.teldania.modtools;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

/**
 * ModTools entrypoint. Holds the mod constants.
 */
@Mod(ModTools.MODID)
public class ModTools {
    public static final String MODID = "modtools";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ModTools(IEventBus modEventBus, ModContainer modContainer) {
    }
}
