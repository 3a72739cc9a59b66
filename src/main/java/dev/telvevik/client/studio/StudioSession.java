/*
 * Holds one studio editing session: the project with its undo history, the screen being edited and
 * the replay preview mode. Every edit, gesture, undo and redo pushes the current project's theme
 * and edits to the live previews. apply saves the project through StudioManager, and cancel clears
 * both previews and returns the target screen's widgets to their undesigned layout.
 */
package dev.telvevik.client.studio;

import dev.telvevik.client.ThemeManager;
import dev.telvevik.theme.ThemeSettings;
import dev.telvevik.theme.studio.EditHistory;
import dev.telvevik.theme.studio.StudioProject;
import dev.telvevik.theme.studio.StudioSettings;

import java.io.IOException;
import java.util.function.UnaryOperator;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

public final class StudioSession {
	public final Screen basic;
	public final Screen target;
	/** How the replay button is previewed in the studio. */
	ReplayStudioButton.Preview replayPreview = ReplayStudioButton.Preview.SHARED;
	public final EditHistory<StudioProject> history;
	public String status = "Edits stay in preview until Save & apply.";

	public StudioSession(Screen basic, Screen target, ThemeSettings theme) {
		this.basic = basic;
		// With no target given, a title screen is edited.
		this.target = target == null ? new TitleScreen() : target;
		// The starting project combines the given theme with the edits StudioManager has saved.
		this.history = new EditHistory<>(new StudioProject("My project", theme, StudioManager.saved()));
	}

	public StudioProject project() { return history.current(); }
	public void preview() {
		ThemeManager.preview(project().theme());
		StudioManager.preview(project().edits());
	}
	public void edit(UnaryOperator<StudioProject> change) {
		history.edit(change.apply(project())); preview();
	}

	/** Shows a change through the history's preview instead of a regular edit. */
	public void gesture(UnaryOperator<StudioProject> change) {
		history.preview(change.apply(project())); preview();
	}

	public void design(String screen, String key, StudioSettings.Design design) {
		edit(p -> p.edits(p.edits().withDesign(screen, key, design)));
	}

	public void undo() { history.undo(); preview(); }
	public void redo() { history.redo(); preview(); }
	/**
	 * Saving does not clear the previews; only cancel does that.
	 */
	public void apply() throws IOException {
		StudioManager.apply(project());
	}
	public void cancel() {
		StudioManager.clearPreview();
		ThemeManager.clearPreview();
		StudioRuntime.restore(target);
	}
}
