// Stand-in for Minecraft's Main: starts the stand-in client with the loaded mods.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.SwingWindow;
import com.mojang.logging.LogUtils;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;

public final class Main {
    private Main() {
    }

    /**
     * The arguments are ignored in this stub; Minecraft's Main parses its launch options.
     */
    public static void main(String[] args) {
        Minecraft minecraft = new Minecraft();
        FabricLoaderImpl.INSTANCE.invokeClientEntrypoints();
        if (SwingWindow.available()) {
            minecraft.openWindow();
        } else {
            LogUtils.getLogger().info("No display: running headless");
        }
        minecraft.start();
        minecraft.run();
        System.exit(0);
    }
}
