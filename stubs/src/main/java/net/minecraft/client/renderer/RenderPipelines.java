// Stand-in for Minecraft's RenderPipelines: the pipelines GUI draws name.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");
    public static final RenderPipeline MOJANG_LOGO = new RenderPipeline("mojang_logo");

    private RenderPipelines() {
    }
}
