// Stand-in for Minecraft's PermissionSet (Minecraft is not served here).
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionSet {
    /** The server console's: every permission. */
    PermissionSet ALL = permission -> true;

    static PermissionSet forLevel(int level) {
        return permission -> level >= permission.level();
    }

    boolean hasPermission(Permission permission);
}
