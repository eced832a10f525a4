// Stand-in for Minecraft's PermissionSet: the permission level a command source holds.
package net.minecraft.server.permissions;

public record PermissionSet(int level) {
    public boolean hasPermission(Permission permission) {
        return level >= permission.level();
    }
}
