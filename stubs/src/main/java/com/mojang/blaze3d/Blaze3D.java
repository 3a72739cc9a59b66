// Stand-in for Mojang's Blaze3D: opens a folder or file with the desktop, or logs it when there is none.
package com.mojang.blaze3d;

import com.mojang.logging.LogUtils;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Path;

public final class Blaze3D {
    private Blaze3D() {
    }

    public static void openPath(Path path) {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            try {
                Desktop.getDesktop().open(path.toFile());
                return;
            } catch (IOException | IllegalArgumentException e) {
                LogUtils.getLogger().warn("Could not open {}: {}", path, e.getMessage());
            }
        }
        LogUtils.getLogger().info("Open: {}", path.toAbsolutePath());
    }
}
