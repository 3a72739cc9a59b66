// Stand-in for Mojang's RenderPipeline: names how a draw is blended; the software renderer always alpha-blends.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
