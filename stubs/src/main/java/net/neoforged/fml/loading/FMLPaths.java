// Stand-in for FML's FMLPaths: the game folders, set by the host before the mod starts.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private Path path;

    public Path get() {
        return path;
    }

    public void set(Path path) {
        this.path = path;
    }
}
