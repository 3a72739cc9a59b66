// Stand-in for Minecraft's LoadingOverlay: the brand-coloured cover with logo and progress bar during a resource reload.
package net.minecraft.client.gui.screens;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ReloadInstance;
import net.minecraft.util.ARGB;
import net.minecraft.util.Util;

/**
 * A plain class in this stub, while Minecraft's LoadingOverlay extends Overlay.
 */
public class LoadingOverlay {
    private static final Identifier MOJANG_STUDIOS_LOGO_LOCATION = Identifier.withDefaultNamespace("textures/gui/title/mojangstudios.png");
    private static final int LOGO_BACKGROUND_COLOR = 0xFFEF323D;
    /**
     * Always the red brand colour in this stub, while Minecraft's overlay uses a dark background
     * when the monochrome logo option is on.
     */
    private static final IntSupplier BRAND_BACKGROUND = () -> LOGO_BACKGROUND_COLOR;
    private final Minecraft minecraft;
    private final ReloadInstance reload;
    private final Consumer<Optional<Throwable>> onFinish;
    private final boolean fadeIn;
    private float currentProgress;
    private long fadeOutStart = -1L;
    private long fadeInStart = -1L;

    public LoadingOverlay(Minecraft minecraft, ReloadInstance reload, Consumer<Optional<Throwable>> onFinish, boolean fadeIn) {
        this.minecraft = minecraft;
        this.reload = reload;
        this.onFinish = onFinish;
        this.fadeIn = fadeIn;
    }

    private static float clamp(float value, float min, float max) { return Math.max(min, Math.min(max, value)); }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        long now = Util.getMillis();
        if (fadeIn && fadeInStart == -1L) { fadeInStart = now; }
        float fadeOut = fadeOutStart > -1L ? (now - fadeOutStart) / 1000.0F : -1.0F;
        float fadeInProgress = fadeInStart > -1L ? (now - fadeInStart) / 500.0F : -1.0F;
        Screen screen = minecraft.gui.screen();
        float logoAlpha;
        if (fadeOut >= 1.0F) {
            if (screen != null) { screen.extractRenderStateWithTooltipAndSubtitles(graphics, 0, 0, partialTick); }
            int alpha = (int) Math.ceil((1.0F - clamp(fadeOut - 1.0F, 0.0F, 1.0F)) * 255.0F);
            graphics.fill(0, 0, width, height, ARGB.color(alpha, BRAND_BACKGROUND.getAsInt()));
            logoAlpha = 1.0F - clamp(fadeOut - 1.0F, 0.0F, 1.0F);
        } else if (fadeIn) {
            if (screen != null && fadeInProgress < 1.0F) {
                screen.extractRenderStateWithTooltipAndSubtitles(graphics, mouseX, mouseY, partialTick);
            }
            int alpha = (int) Math.ceil(clamp(fadeInProgress, 0.15F, 1.0F) * 255.0F);
            graphics.fill(0, 0, width, height, ARGB.color(alpha, BRAND_BACKGROUND.getAsInt()));
            logoAlpha = clamp(fadeInProgress, 0.0F, 1.0F);
        } else {
            graphics.fill(0, 0, width, height, BRAND_BACKGROUND.getAsInt());
            logoAlpha = 1.0F;
        }
        int centerX = width / 2;
        int centerY = height / 2;
        double logoHeight = Math.min(width * 0.75, height) * 0.25;
        int halfHeight = (int) (logoHeight * 0.5);
        int halfWidth = (int) (logoHeight * 2.0);
        int color = ARGB.white(logoAlpha);
        graphics.blit(RenderPipelines.MOJANG_LOGO, MOJANG_STUDIOS_LOGO_LOCATION, centerX - halfWidth, centerY - halfHeight,
                -0.0625F, 0.0F, halfWidth, (int) logoHeight, 120, 60, 120, 120, color);
        graphics.blit(RenderPipelines.MOJANG_LOGO, MOJANG_STUDIOS_LOGO_LOCATION, centerX, centerY - halfHeight,
                0.0625F, 60.0F, halfWidth, (int) logoHeight, 120, 60, 120, 120, color);
        int barY = (int) (height * 0.8325);
        currentProgress = clamp(currentProgress * 0.95F + reload.getActualProgress() * 0.050000012F, 0.0F, 1.0F);
        if (fadeOut < 1.0F) {
            extractProgressBar(graphics, width / 2 - halfWidth, barY - 5, width / 2 + halfWidth, barY + 5,
                    1.0F - clamp(fadeOut, 0.0F, 1.0F));
        }
        if (fadeOut >= 2.0F) { minecraft.setOverlay(null); }
        if (fadeOutStart == -1L && reload.isDone() && (!fadeIn || fadeInProgress >= 2.0F)) {
            try {
                reload.checkExceptions();
                onFinish.accept(Optional.empty());
            } catch (Throwable throwable) {
                onFinish.accept(Optional.of(throwable));
            }
            fadeOutStart = Util.getMillis();
            if (minecraft.gui.screen() != null) { minecraft.gui.screen().init(minecraft, width, height); }
        }
    }

    private void extractProgressBar(GuiGraphicsExtractor graphics, int minX, int minY, int maxX, int maxY, float alpha) {
        int filled = (int) Math.ceil((maxX - minX - 2) * currentProgress);
        int color = ARGB.color(Math.round(alpha * 255.0F), 0xFFFFFF);
        graphics.fill(minX + 2, minY + 2, minX + filled, maxY - 2, color);
        graphics.fill(minX + 1, minY, maxX - 1, minY + 1, color);
        graphics.fill(minX + 1, maxY, maxX - 1, maxY - 1, color);
        graphics.fill(minX, minY, minX + 1, maxY, color);
        graphics.fill(maxX, minY, maxX - 1, maxY, color);
    }
}
