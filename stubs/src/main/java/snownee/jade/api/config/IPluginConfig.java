// Stand-in for Jade's IPluginConfig: the player's Jade options, of which the mod reads none.
package snownee.jade.api.config;

public interface IPluginConfig {
}
