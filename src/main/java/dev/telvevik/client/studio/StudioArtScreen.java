/*
 * Lets the user paint, erase and cut one bound button design on an enlarged canvas. Brush and
 * eraser drags collect points into stroke, and CUT or OUTLINE clicks collect polygon vertices into
 * points, all in canvas-relative 0..1 coordinates. A drag in progress is shown by previewDesign
 * against the design captured at mouse-down, and on release the result is written back as one
 * history gesture. Polygons are applied through finishCut, and other changes go through edit,
 * which stores the design in the session under the binding's screen and key. Options mode hides
 * the canvas and shows brush and image widgets instead.
 */
package dev.telvevik.client.studio;

import dev.telvevik.client.BackgroundImages;
import dev.telvevik.theme.ButtonShape;
import dev.telvevik.theme.media.MediaFiles;
import dev.telvevik.theme.studio.StudioSettings;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/** Button Art page. Paints, erases and cuts a button design on an enlarged canvas. */
public final class StudioArtScreen extends StudioPage {
	private final StudioRuntime.Binding binding;
	private Tool tool = Tool.BRUSH;
	/**
	 * When true, canvas() rejects every position, so clicks no longer paint, and build shows the
	 * settings widgets.
	 */
	private boolean options;
	private boolean drawing;
	private int rgb = 0xFFC46A, opacity = 100;
	/**
	 * Brush size as a fraction: the slider shows 1..100 and stores v / 100, so .15 appears as 15.
	 */
	private double size = .15;
	/**
	 * points holds scissors vertices and stroke holds the drag in progress, both normalized to the
	 * canvas.
	 */
	private final List<StudioSettings.Point> points = new ArrayList<>(), stroke = new ArrayList<>();
	/**
	 * Design at mouse-down; the live stroke is appended to this snapshot, not to the current
	 * design.
	 */
	private StudioSettings.Design strokeStart;

	public StudioArtScreen(StudioSession session, Screen parent, StudioRuntime.Binding binding) {
		super("Button artwork studio", session, parent);
		this.binding = binding;
	}

	private StudioSettings.Design design() {
		return binding.design();
	}

	private void edit(StudioSettings.Design d) {
		session.design(binding.screen, binding.key, d);
	}

	private int cx() {
		return 14;
	}

	private int cy() {
		return 86;
	}

	private int cw() {
		return width - 28;
	}

	private int ch() {
		// Leaves room above and below the canvas but never goes under 20 pixels, so point() still
		// has a usable divisor on very small windows.
		return Math.max(20, height - 176);
	}

	/**
	 * Maps screen pixels to 0..1 canvas coordinates, clamped so drags past the edge stick to it;
	 * with width 428, cw is 400 and x = 214 gives (214 - 14) / 400 = 0.5.
	 */
	private StudioSettings.Point point(double x, double y) {
		return new StudioSettings.Point(Math.max(0, Math.min(1, (x - cx()) / cw())), Math.max(0, Math.min(1, (y - cy()) / ch())));
	}

	private boolean canvas(double x, double y) {
		return !options && x >= cx() && y >= cy() && x < cx() + cw() && y < cy() + ch();
	}

	@Override
	protected void build() {
		int x = left(), w = area(), half = (w - 6) / 2;
		button(options ? "Return to canvas" : "Brush & image options", x, 31, half, () -> {
			options = !options;
			rebuildWidgets();
		});
		button("Tool: " + tool.name(), x + half + 6, 31, half, () -> {
			// Pending scissors points belong to the previous tool's polygon, so they are dropped.
			tool = next(Tool.values(), tool);
			points.clear();
			rebuildWidgets();
		});
		if (options) {
			color("Brush color", rgb, x, 60, w, v -> rgb = v);
			slider("Brush size %", x, 86, half, 1, 100, size * 100, v -> size = v / 100);
			slider("Paint opacity %", x + half + 6, 86, half, 0, 100, opacity, v -> opacity = (int) v);
			button("Choose custom image...", x, 112, w, () -> open(new AssetPickerScreen(this, false, design().texture(), value -> edit(design().painting(design().paint(), value)))));
			button("Shape: " + (design().outline() != null ? "custom scissors" : design().shape() == null ? "theme default" : design().shape().name()), x, 138, w, () -> {
				// LEAF goes back to null for the theme default, otherwise next picks the following
				// shape; passing a null outline discards a custom outline while cuts are kept.
				edit(design().geometry(design().shape() == ButtonShape.LEAF ? null : next(ButtonShape.values(), design().shape()), null, design().cuts()));
				rebuildWidgets();
			});
			button("Clear paint", x, 164, half, () -> edit(design().painting(List.of(), design().texture())));
			button("Clear cuts & outline", x + half + 6, 164, half, () -> edit(design().geometry(design().shape(), null, List.of())));
		} else {
			button("Finish scissors", x, 57, half, this::finishCut);
			button("Clear scissors points", x + half + 6, 57, half, points::clear);
		}
		footer();
		session.status = options ? "PNG textures can be dropped here. Eraser restores the underlying button." : "Brush: drag · scissors: click polygon points, then Finish · CUT removes, OUTLINE keeps";
	}

	private void finishCut() {
		// With fewer than three vertices the points are kept, so the user can add more.
		if (points.size() < 3) {
			session.status = "Add at least three scissors points.";
			return;
		}
		var p = new StudioSettings.Polygon(points);
		var d = design();
		// OUTLINE replaces the single outline polygon and CUT appends another hole; points are
		// cleared only after one of these is applied.
		if (tool == Tool.OUTLINE)
			edit(d.geometry(d.shape(), p, d.cuts()));
		else if (tool == Tool.CUT) {
			var holes = new ArrayList<>(d.cuts());
			holes.add(p);
			edit(d.geometry(d.shape(), d.outline(), holes));
		} else {
			session.status = "Choose CUT or OUTLINE first.";
			return;
		}
		points.clear();
	}

	private StudioSettings.Design previewDesign() {
		// While dragging, rebuilds the design from the snapshot plus the live stroke, so the
		// canvas shows the stroke before it is committed; the last Stroke argument marks eraser
		// strokes.
		if (drawing && !stroke.isEmpty()) {
			var paint = new ArrayList<>(strokeStart.paint());
			paint.add(new StudioSettings.Stroke(stroke, rgb, opacity, size, tool == Tool.ERASER));
			return strokeStart.painting(paint, strokeStart.texture());
		}
		return design();
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float tick) {
		if (!options) {
			// Checkerboard of 8-pixel cells behind the artwork; cells on the right and bottom
			// edges are clipped to the canvas.
			for (int y = cy(); y < cy() + ch(); y += 8)
				for (int x = cx(); x < cx() + cw(); x += 8)
					g.fill(x, y, Math.min(x + 8, cx() + cw()), Math.min(y + 8, cy() + ch()), ((x / 8 + y / 8) % 2 == 0) ? 0xFF24303F : 0xFF1B2432);
			var d = previewDesign();
			// A design size of 0 falls back to the binding's size; this is the resolution the
			// design is rendered at before being stretched over the canvas.
			int nativeW = design().width() == 0 ? binding.width : design().width();
			int nativeH = design().height() == 0 ? binding.height : design().height();
			StudioAssets.draw(g, StudioAssets.button(d, nativeW, nativeH, false), cx(), cy(), cw(), ch(), 1);
			g.outline(cx() - 1, cy() - 1, cw() + 2, ch() + 2, 0xFF526C86);
			// Draws each vertex as a 5x5 marker joined to the previous one, leaving the polygon
			// open until it is finished.
			for (int i = 0; i < points.size(); i++) {
				var p = points.get(i);
				int x = cx() + (int) (p.x() * cw()), y = cy() + (int) (p.y() * ch());
				g.fill(x - 2, y - 2, x + 3, y + 3, 0xFFFFBA65);
				if (i > 0)
					line(g, points.get(i - 1), p);
			}
			// Actual-size sample, at most 180 pixels wide, with height following the native aspect
			// ratio clamped to 8..22; native 200x20 at 180 wide gives 18.
			int sampleW = Math.min(180, width - 28), sampleH = Math.max(8, Math.min(22, (int) ((double) sampleW * nativeH / nativeW)));
			StudioAssets.draw(g, StudioAssets.button(d, nativeW, nativeH, false), (width - sampleW) / 2, height - 77, sampleW, sampleH, 1);
		}
		super.extractRenderState(g, mx, my, tick);
	}

	private void line(GuiGraphicsExtractor g, StudioSettings.Point a, StudioSettings.Point b) {
		// One step per pixel along the longer axis so the dotted line has no gaps; coincident
		// points give n = 0, and t is then held at 0 to avoid dividing by zero.
		int n = (int) Math.max(Math.abs(a.x() - b.x()) * cw(), Math.abs(a.y() - b.y()) * ch());
		for (int i = 0; i <= n; i++) {
			double t = n == 0 ? 0 : (double) i / n;
			int x = cx() + (int) ((a.x() * (1 - t) + b.x() * t) * cw()), y = cy() + (int) ((a.y() * (1 - t) + b.y() * t) * ch());
			g.fill(x, y, x + 1, y + 1, 0xFFFFBA65);
		}
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		double x = event.x(), y = event.y();
		int button = event.button();
		// Only mouse button 0 (left) draws or places points.
		if (button == 0 && canvas(x, y)) {
			var p = point(x, y);
			if (tool == Tool.CUT || tool == Tool.OUTLINE) {
				// Polygons stop growing at 512 vertices; further clicks are consumed but ignored.
				if (points.size() < 512)
					points.add(p);
			} else {
				stroke.clear();
				stroke.add(p);
				// Snapshots the design and opens a history gesture so the whole drag becomes one
				// undo step.
				strokeStart = design();
				drawing = true;
				session.history.beginGesture();
			}
			return true;
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		double x = event.x(), y = event.y();
		int button = event.button();
		if (drawing) {
			var p = point(x, y);
			var last = stroke.get(stroke.size() - 1);
			// A point is added only after moving more than .003 in normalized units and while the
			// stroke has fewer than 4096 points, which thins dense drag events.
			if (stroke.size() < 4096 && Math.hypot(p.x() - last.x(), p.y() - last.y()) > .003)
				stroke.add(p);
			return true;
		}
		return super.mouseDragged(event, dx, dy);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		double x = event.x(), y = event.y();
		int button = event.button();
		if (drawing) {
			// Must be read before drawing is cleared, because previewDesign includes the stroke
			// only while drawing is true.
			var d = previewDesign();
			drawing = false;
			stroke.clear();
			session.gesture(p -> p.edits(p.edits().withDesign(binding.screen, binding.key, d)));
			session.history.commitGesture();
			return true;
		}
		return super.mouseReleased(event);
	}

	@Override
	public void onClose() {
		// Closing mid-stroke cancels the open gesture rather than leaving it uncommitted.
		drawing = false;
		session.history.cancelGesture();
		super.onClose();
	}

	public void onFilesDrop(List<Path> paths) {
		attempt(() -> {
			// Any count other than one file throws before anything is imported.
			if (paths.size() != 1)
				throw new IOException("Drop one PNG or JPEG image.");
			String name = MediaFiles.importAsset(paths.get(0), BackgroundImages.folder(), false);
			edit(design().painting(design().paint(), name));
			// Clears cached images and generated buttons so previews are rebuilt with the imported
			// file.
			StudioAssets.clear();
			BackgroundImages.clear();
			session.status = "Custom button image imported.";
			rebuildWidgets();
		});
	}

	private enum Tool {
		BRUSH, ERASER, CUT, OUTLINE
	}
}
