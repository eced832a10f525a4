// Stand-in for Minecraft's Permission: a required command permission level.
package net.minecraft.server.permissions;

public record Permission(int level) {
}
