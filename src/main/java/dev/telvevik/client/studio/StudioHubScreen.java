/*
 * Main menu of the studio: it opens the sub-editors, which share one StudioSession, and it ends
 * the session. Save & apply commits the session and returns to the target screen. Cancel and
 * closing discard the session and return to the basic screen.
 */
package dev.telvevik.client.studio;

import dev.telvevik.theme.ThemeSettings;
import dev.telvevik.theme.studio.StudioSettings;

import net.minecraft.client.gui.screens.Screen;

/** Entry point for global theme designing plus per-menu customization. */
public final class StudioHubScreen extends StudioPage {
    /**
     * Each outside entry starts a new session; the private constructor then uses the session's
     * basic screen as the parent.
     */
    public StudioHubScreen(Screen basic, Screen target, ThemeSettings theme) {
        this(new StudioSession(basic, target, theme));
    }

    private StudioHubScreen(StudioSession session) { super("Advanced Theme Studio", session, session.basic); }

    @Override protected void build() {
        // Centred column, at most 300 pixels wide.
        int w = Math.min(300, area()), x = (width - w) / 2, y = 38;
        button("Edit this menu's buttons", x, y, w, () -> open(new StudioLayoutScreen(session, this)));
        button("Click sounds & hover motion", x, y + 26, w, () -> open(new StudioEffectsScreen(session, this)));
        button("Background image studio", x, y + 52, w, () -> open(new StudioImagesScreen(session, this)));
        button("Saved projects & sharing", x, y + 78, w, () -> open(new StudioProjectsScreen(session, this)));
        // Goes through session.edit, so the status says undo can restore it.
        button("Reset all advanced edits", x, y + 104, w, () -> { session.edit(p -> p.edits(StudioSettings.defaults())); session.status = "Advanced edits reset in preview. Undo can restore them."; });
        button("Images for all buttons", x, y + 130, w, () -> open(new AssetPickerScreen(this, false, session.project().edits().buttonTexture(),
                value -> session.edit(p -> p.edits(p.edits().withButtonTexture(value))))));
        int bw = Math.min(140, (width - 36) / 2);
        // If session.apply throws, open is never reached and attempt handles the failure, so the
        // hub stays open.
        button("Save & apply", width / 2 - bw - 4, height - 28, bw, () -> attempt(() -> { session.apply(); open(session.target); }));
        // Uses onClose, so the button and closing the screen both cancel the session the same way.
        button("Cancel", width / 2 + 4, height - 28, bw, this::onClose);
    }

    @Override public void onClose() { session.cancel(); open(session.basic); }
}
