package dev.telvevik.client.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.telvevik.Game;
import dev.telvevik.client.ThemeScreen;

import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The background image studio's layer button names the layer that is selected. */
class StudioImagesLayerLabelTest {
    @BeforeAll
    static void start() {
        Game.start();
    }

    @AfterEach
    void cancel() {
        if (Game.screen() instanceof StudioPage page) page.session().cancel();
        Game.open(new TitleScreen());
    }

    @Test
    void layerButtonFollowsTheSelection() {
        Game.open(new ThemeScreen(new TitleScreen()));
        Game.press("Advanced…");
        Game.press("Background image studio");
        Game.press("Add image");
        Game.press("Add image");
        // The second layer is selected after it is added; the button cycles back to the first.
        Game.widget("Layer 2");
        Game.press("Layer 2");
        Game.widget("Layer 1");
        var area = ((StudioImagesScreen) Game.screen()).canvasArea();
        Game.click(area.x() + area.width() / 2.0, area.y() + area.height() / 2.0);
        assertEquals("Layer 2", Game.widgets(Game.screen())
                .filter(w -> w.getMessage().getString().startsWith("Layer ")).findFirst().orElseThrow()
                .getMessage().getString());
    }
}
