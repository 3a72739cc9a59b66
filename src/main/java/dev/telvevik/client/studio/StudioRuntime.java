/*
 * Finds the button and tab widgets of a screen, gives each a stable key built from its label and
 * how often that label occurs, and uses the studio design stored for that key to move, resize,
 * transform and redraw the widget. bindings walks the widget tree into Binding records, which are
 * cached in weak maps keyed by widget and by screen; apply and restore push layout results onto
 * the widgets, and invalidate drops the cache. A render pass is bracketed by begin and end, and
 * between them defer queues designed widgets' draws so that flush can run them sorted by layer.
 * draw applies the rotation and hover transform and records it for hit tests, then either wraps
 * the native rendering or replaces it with artwork and a label.
 */
package dev.telvevik.client.studio;

import dev.telvevik.client.ColorPickerScreen;
import dev.telvevik.client.ScreenBackdrops;
import dev.telvevik.client.ThemeAnimation;
import dev.telvevik.client.ThemeManager;
import dev.telvevik.client.ThemeRenderer;
import dev.telvevik.client.ThemeScreen;
import dev.telvevik.theme.ButtonGeometry;
import dev.telvevik.theme.studio.ButtonArtwork;
import dev.telvevik.theme.studio.EditorTransform;
import dev.telvevik.theme.studio.StudioSettings;
import dev.telvevik.theme.studio.WidgetLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.TabButton;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class StudioRuntime {
	/**
	 * Ties one weakly held widget to its screen id and key. x, y, width and height mirror the
	 * layout's native bounds after each apply, and scrolling marks widgets found inside a
	 * selection list.
	 */
	public static final class Binding {
		private final WeakReference<AbstractWidget> ref;
		public final String screen;
		public final String key;
		public int x, y, width, height;
		private final WidgetLayout layout;
		public boolean scrolling;

		Binding(AbstractWidget w, String screen, String key) {
			this.ref = new WeakReference<>(w);
			this.screen = screen;
			this.key = key;
			this.x = w.getX();
			this.y = w.getY();
			this.width = w.getWidth();
			this.height = w.getHeight();
			// The layout starts from the bounds the widget had when it was bound; these act as its
			// native position before any design moves it.
			this.layout = new WidgetLayout(bounds(w));
		}
		public AbstractWidget widget() { return ref.get(); }
		public StudioSettings.Design design() {
			StudioSettings.Design d = StudioManager.current().design(screen, key);
			// Falls back to default settings so this never returns null, unlike the static
			// design(widget), which returns null for unedited widgets.
			return d == null ? StudioSettings.Design.defaults() : d;
		}
		public String label() {
			AbstractWidget w = widget();
			// Once the widget has been collected, the key stands in as the label.
			return w == null ? key : w.getMessage().getString();
		}
	}

	/**
	 * BINDINGS keeps one Binding per widget across calls, SCREENS keeps each screen's latest
	 * bindings list for restore and invalidate, and TRANSFORMS holds the last transform drawn per
	 * widget for hit tests. Weak keys let entries vanish with their widgets or screens.
	 */
	private static final WeakHashMap<AbstractWidget, Binding> BINDINGS = new WeakHashMap<>();
	private static final WeakHashMap<Screen, List<Binding>> SCREENS = new WeakHashMap<>();
	private static final WeakHashMap<AbstractWidget, EditorTransform> TRANSFORMS = new WeakHashMap<>();
	/**
	 * A stack, so nested begin and end pairs each keep their own queue of draws.
	 */
	private static final ArrayDeque<Frame> FRAMES = new ArrayDeque<>();
	/**
	 * local is the widget whose draw is in progress; flushing stops defer from queuing again while
	 * flush runs.
	 */
	private static AbstractWidget local; private static boolean flushing;

	private static final class Frame {
		final Screen screen; final List<Deferred> draws = new ArrayList<>();
		Frame(Screen screen) { this.screen = screen; }
	}
	private record Deferred(AbstractWidget widget, Runnable draw) { }
	/** A widget's native rendering, called with the mouse position to render against. */
	@FunctionalInterface public interface WidgetDraw { void render(int mouseX, int mouseY); }

	/**
	 * Prefers a translation key, so the key does not depend on the displayed text. A key
	 * containing "generic" whose first argument is a component is unwrapped to that argument's
	 * key. Without contents of its own, the first non-blank key among the siblings wins, and the
	 * plain string comes last.
	 */
	private static String componentKey(Component component) {
		if (component.getContents() instanceof TranslatableContents t) {
			if (t.getKey().contains("generic") && t.getArgs().length > 0 && t.getArgs()[0] instanceof Component first)
				return componentKey(first);
			return t.getKey();
		}
		for (Component child : component.getSiblings()) {
			String key = componentKey(child);
			if (!key.isBlank()) return key;
		}
		return component.getString();
	}

	public static String screenId(Screen screen) {
		// Folds the options sub-package into its parent, so a.screens.options.Foo and
		// a.screens.Foo yield the same id.
		return screen.getClass().getName().replace(".screens.options.", ".screens.");
	}

	private static boolean eligible(AbstractWidget w) {
		// Only these widget kinds are bound, drawn through the studio or hit-tested by it.
		return w instanceof AbstractButton || w instanceof TabButton;
	}

	/**
	 * Depth-first walk. The identity set visits each listener once, even when it is reachable
	 * twice. Everything below a selection list is flagged as scrolling. The direct widget children
	 * of a StudioRowAccess container get the key "row/index", where index counts every child, not
	 * only widgets.
	 */
	private static void collect(GuiEventListener child, List<AbstractWidget> out, Set<GuiEventListener> seen,
		Set<AbstractWidget> scrolling, Map<AbstractWidget, String> rows, boolean inList) {
		if (!seen.add(child)) return;
		boolean nested = inList || child instanceof AbstractSelectionList<?>;
		if (child instanceof AbstractWidget w && eligible(w)) {
			out.add(w); if (nested) scrolling.add(w);
		}
		if (child instanceof ContainerEventHandler parent) {
			int index = 0;
			for (GuiEventListener c : parent.children()) {
				if (child instanceof StudioRowAccess row && c instanceof AbstractWidget widget)
					rows.put(widget, row.studioRow() + "/" + index);
				++index;
				collect(c, out, seen, scrolling, rows, nested);
			}
		}
	}

	/**
	 * Protected screens and the studio's own screens return an empty list, so editor UI is never
	 * bound or edited.
	 */
	public static List<Binding> bindings(Screen screen) {
		if (ScreenBackdrops.protectedScreen(screen) || screen instanceof StudioPage
			|| screen instanceof ThemeScreen || screen instanceof ColorPickerScreen) return List.of();
		List<AbstractWidget> widgets = new ArrayList<>();
		Set<GuiEventListener> seen = Collections.newSetFromMap(new IdentityHashMap<>()); Set<AbstractWidget> scrolling = Collections.newSetFromMap(new IdentityHashMap<>());
		Map<AbstractWidget, String> rows = new IdentityHashMap<>();
		for (GuiEventListener c : screen.children()) collect(c, widgets, seen, scrolling, rows, false);
		widgets.addAll(ReplayStudioButton.widgets(screen));
		List<Binding> result = new ArrayList<>(); Map<String, Integer> counts = new HashMap<>();
		String id = screenId(screen);
		for (AbstractWidget w : widgets) {
			// Replay buttons supply their own key, row children use their row key, and other
			// widgets use their component key.
			String label = w instanceof ReplayStudioButton replay ? replay.key() : rows.getOrDefault(w, componentKey(w.getMessage()));
			if (label.isBlank()) label = w.getClass().getName();
			// Labels are cut to 220 characters and then numbered per label in walk order, so two
			// "Done" buttons become "Done#1" and "Done#2". Reordering the widget tree therefore
			// changes which design a widget receives.
			String base = label.length() > 220 ? label.substring(0, 220) : label;
			String key = base + "#" + counts.merge(base, 1, Integer::sum);
			Binding b = BINDINGS.get(w);
			// An existing binding is kept only while its screen and key still match, which
			// preserves its layout's native bounds. Otherwise a new binding takes the widget's
			// current bounds as native.
			if (b == null || !b.screen.equals(id) || !b.key.equals(key)) {
				b = new Binding(w, id, key); BINDINGS.put(w, b);
			}
			b.scrolling = scrolling.contains(w); result.add(b);
		}
		// The mutable list is cached for restore and invalidate, and callers get an immutable
		// copy.
		SCREENS.put(screen, result); return List.copyOf(result);
	}

	public static EditorTransform lastTransform(AbstractWidget widget) { return TRANSFORMS.get(widget); }
	public static boolean preservesTextColor() {
		// True only while draw is rendering a widget whose design uses artwork.
		return local != null && design(local) != null && design(local).artwork();
	}
	public static Binding binding(AbstractWidget widget) { return BINDINGS.get(widget); }
	public static StudioSettings.Design design(AbstractWidget widget) {
		Binding b = binding(widget);
		return b == null ? null : StudioManager.current().design(b.screen, b.key);
	}

	public static void apply(Screen screen) {
		for (Binding b : bindings(screen)) apply(b, screen.width, screen.height);
	}

	private static WidgetLayout.Bounds bounds(AbstractWidget w) {
		return new WidgetLayout.Bounds(w.getX(), w.getY(), w.getWidth(), w.getHeight());
	}

	private static void setBounds(AbstractWidget w, WidgetLayout.Bounds r) {
		// Setters are called only for values that actually differ.
		if (w.getWidth() != r.width()) w.setWidth(r.width());
		if (w.getHeight() != r.height()) w.setHeight(r.height());
		if (w.getX() != r.x()) w.setX(r.x());
		if (w.getY() != r.y()) w.setY(r.y());
	}

	static void syncReplayBounds(Screen screen, ReplayStudioButton button) {
		Binding binding = binding(button);
		// A replay button that is not bound yet triggers one rebinding of the screen before its
		// layout is applied.
		if (binding == null) { bindings(screen); binding = binding(button); }
		if (binding != null) apply(binding, screen.width, screen.height);
	}

	/**
	 * Replay buttons report their native bounds themselves and go through applyNative, while other
	 * widgets hand their current bounds to the layout. Afterwards the binding's fields hold the
	 * native bounds, not the applied ones.
	 */
	private static void apply(Binding b, int width, int height) {
		AbstractWidget w = b.widget(); if (w == null) return;
		if (w instanceof ReplayStudioButton replay) {
			b.layout.updateNativeBounds(replay.nativeBounds());
			setBounds(w, b.layout.applyNative(design(w), width, height));
		} else setBounds(w, b.layout.apply(bounds(w), design(w), width, height));
		WidgetLayout.Bounds nativeBounds = b.layout.nativeBounds();
		b.x = nativeBounds.x(); b.y = nativeBounds.y(); b.width = nativeBounds.width(); b.height = nativeBounds.height();
	}

	/**
	 * Applying with a null design returns each widget to its undesigned layout and forgets its
	 * last transform. Only widgets from this screen's latest bindings call are touched.
	 */
	public static void restore(Screen screen) {
		for (Binding b : SCREENS.getOrDefault(screen, List.of())) {
			AbstractWidget w = b.widget(); if (w == null) continue;
			setBounds(w, b.layout.apply(bounds(w), null, screen.width, screen.height));
			TRANSFORMS.remove(w);
		}
	}

	/**
	 * Restores first, while the bindings are still reachable, then forgets them, so the next
	 * bindings call rebinds from the widgets' current positions.
	 */
	public static void invalidate(Screen screen) {
		restore(screen);
		for (Binding b : SCREENS.getOrDefault(screen, List.of())) {
			AbstractWidget w = b.widget(); if (w != null) BINDINGS.remove(w);
		}
		SCREENS.remove(screen);
	}

	/**
	 * Must be paired with end; designs are applied while the theme is enabled and undone
	 * otherwise.
	 */
	public static void begin(Screen screen) {
		FRAMES.addLast(new Frame(screen));
		if (ThemeManager.current().enabled()) apply(screen); else restore(screen);
	}

	public static void end() { if (!FRAMES.isEmpty()) FRAMES.removeLast(); }

	/**
	 * Returns true when the draw was queued and the caller must not draw now. Returns false, so
	 * the caller draws at once, during a flush, with no open frame, while the theme is not
	 * rendering, or for a widget without a design.
	 */
	public static boolean defer(AbstractWidget w, Runnable draw) {
		if (!flushing && !FRAMES.isEmpty() && ThemeManager.rendering() && design(w) != null) {
			Binding binding = binding(w);
			// Widgets inside scrolling lists move, so refresh their layout before queuing.
			if (binding != null && binding.scrolling) apply(binding, FRAMES.getLast().screen.width, FRAMES.getLast().screen.height);
			FRAMES.getLast().draws.add(new Deferred(w, draw));
			return true;
		}
		return false;
	}

	/**
	 * Runs the current frame's deferred draws in layer order. Draws requested while
	 * flushing run immediately instead of being deferred again.
	 */
	public static void flush() {
		if (FRAMES.isEmpty()) return;
		// The previous flag is restored in finally, so a nested flush leaves the outer state
		// intact.
		Frame frame = FRAMES.getLast(); boolean previous = flushing; flushing = true;
		try {
			// Lower layers draw first; equal layers keep their queued order.
			frame.draws.sort(Comparator.comparingInt(d -> {
				StudioSettings.Design design = design(d.widget());
				return design == null ? 0 : design.layer();
			}));
			// Runs a snapshot, so the loop never sees the list change while the draws run.
			for (Deferred d : List.copyOf(frame.draws)) d.draw.run();
			frame.draws.clear();
		} finally { flushing = previous; }
	}

	private static StudioSettings.Hover hover(StudioSettings.Design d) {
		// A design's own hover wins; otherwise the behavior's default hover applies.
		return d != null && d.hover() != null ? d.hover() : StudioManager.behavior().hover();
	}

	/**
	 * The pivot is the widget's centre: x 10 and width 100 give a centre x of 60.
	 */
	private static EditorTransform transform(AbstractWidget w, StudioSettings.Design d, double time) {
		StudioSettings.Design actual = d == null ? StudioSettings.Design.defaults() : d;
		return EditorTransform.of(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0,
			actual.rotation(), actual.flipX(), actual.flipY(), hover(d),
			ThemeAnimation.hoverAmount(w), time, StudioManager.behavior().strength(),
			ThemeManager.current().motionEnabled());
	}

	/** Hit test against the widget's transformed shape; null when the default check applies. */
	public static Boolean contains(AbstractWidget w, double x, double y) {
		// A null result tells the caller to use the widget's default check: the theme is off, the
		// widget is not eligible, or it has neither a design nor a shaped button.
		if (!ThemeManager.current().enabled() || !eligible(w)) return null;
		StudioSettings.Design d = design(w); EditorTransform t = TRANSFORMS.get(w);
		if (d == null && !ThemeRenderer.hasShapedButton(w)) return null;
		// While the widget itself is drawing, the coordinates are already local, and with no
		// recorded transform there is nothing to invert.
		EditorTransform.XY point = local == w || t == null ? new EditorTransform.XY(x, y) : t.inverse(x, y);
		if (d != null) return ButtonArtwork.contains(d, ThemeManager.current().buttonShape(), w.getWidth(),
			w.getHeight(), point.x() - w.getX(), point.y() - w.getY());
		// Without a design, a shaped button is tested against the theme's shape geometry at the
		// widget's size.
		return ThemeRenderer.hasShapedButton(w)
			? ButtonGeometry.get(ThemeManager.current().buttonShape(), w.getWidth(), w.getHeight())
				.contains(point.x() - w.getX(), point.y() - w.getY())
			: point.x() >= w.getX() && point.x() < w.getX() + w.getWidth()
				&& point.y() >= w.getY() && point.y() < w.getY() + w.getHeight();
	}

	public static void draw(AbstractWidget w, GuiGraphicsExtractor g, int mx, int my,
		float tick, WidgetDraw original) {
		// Undesigned, unshaped widgets drop their recorded transform, so hit tests fall back to
		// the default, and draw natively.
		if (!ThemeManager.rendering() || !eligible(w) || design(w) == null && !ThemeRenderer.hasShapedButton(w)) {
			TRANSFORMS.remove(w); original.render(mx, my); return;
		}
		StudioSettings.Design d = design(w);
		Boolean hit = contains(w, mx, my);
		boolean pointer = hit == null ? w.isMouseOver(mx, my) : hit;
		boolean selectedTab = w instanceof TabButton tab && tab.isSelected();
		// Only an active widget highlights, whether from the pointer, focus or being the selected
		// tab.
		boolean highlighted = w.active && (pointer || w.isFocused() || selectedTab);
		ThemeAnimation.update(w, highlighted);
		EditorTransform t = transform(w, d, ThemeAnimation.ambientSeconds());
		// The transform is stored before drawing so later hit tests use it, and the mouse is
		// mapped into the widget's local space for the native draw.
		TRANSFORMS.put(w, t); EditorTransform.XY mouse = t.inverse(mx, my);
		// The pose moves to the centre, lifted by dy, then rotates and scales, then moves back, so
		// rotation and scale pivot about the widget's centre.
		g.pose().translate((float) t.cx(), (float) (t.cy() + t.dy()));
		g.pose().rotate((float) Math.toRadians(t.angle()));
		g.pose().scale((float) t.scaleX(), (float) t.scaleY());
		g.pose().translate((float) -t.cx(), (float) -t.cy());
		// The previous local is restored in finally, so nested draws unwind correctly.
		AbstractWidget previous = local; local = w;
		try {
			// The design's opacity is multiplied with the widget's current alpha.
			float originalAlpha = ((StudioWidgetAccess) w).studioAlpha();
			((StudioWidgetAccess) w).studioHovered(pointer);
			// For example, opacity 50 with a widget alpha of 0.8 gives 0.4.
			float opacity = (d == null ? 1.0F : d.opacity() / 100.0F) * originalAlpha;
			// Native rendering is kept only for undesigned widgets, or designs with no artwork at
			// full opacity. Any other design takes the replacement path below.
			if (d == null || !d.artwork() && d.opacity() == 100) {
				w.setAlpha(opacity);
				try { original.render((int) Math.round(mouse.x()), (int) Math.round(mouse.y())); }
				finally { w.setAlpha(originalAlpha); }
				// The tooltip goes by the real mouse, not the local one the native draw was given.
				((StudioWidgetAccess) w).studioTooltip(g, mx, my);
			} else {
				// Returning here still resets local in finally; invisible widgets draw nothing,
				// not even the sweep.
				if (!w.visible) return;
				g.pose().translate(0, ThemeAnimation.pressOffset(w));
				// Replace native artwork and label entirely; never draw both.
				float h = hover(d) == StudioSettings.Hover.NONE ? 0 : ThemeAnimation.hoverAmount(w);
				StudioAssets.artwork(g, d, w.getX(), w.getY(), w.getWidth(), w.getHeight(), h,
					opacity * (w.active ? 1 : 0.55F));
				// The label is skipped when it would be almost invisible.
				if (d.showLabel() && opacity > 0.02F) {
					String label = d.label().isEmpty() ? w.getMessage().getString() : d.label();
					Font font = Minecraft.getInstance().font;
					int[] span = ButtonArtwork.labelSpan(d, ThemeManager.current().buttonShape(),
						w.getWidth(), w.getHeight());
					// Trimmed to the label span minus a 6-pixel margin, never below zero.
					label = font.plainSubstrByWidth(label, Math.max(0, span[1] - span[0] - 6));
					int rgb = d.palette(ThemeManager.current().palette()).text();
					// The opacity becomes the top byte: 0.5 gives 127, so the colour starts 0x7F.
					int color = (int) (opacity * 255) << 24 | rgb;
					// (height - 9) / 2 centres a 9-pixel line vertically.
					g.centeredText(font, label, w.getX() + (span[0] + span[1]) / 2,
						w.getY() + (w.getHeight() - 9) / 2, ThemeRenderer.textArgb(color));
				}
				((StudioWidgetAccess) w).studioTooltip(g, mx, my);
			}
			if (hover(d) == StudioSettings.Hover.SWEEP && ThemeManager.current().motionEnabled()
				&& ThemeAnimation.hoverAmount(w) > 0.01) {
				// A diagonal band of light, clipped to the button's shape.
				int width = w.getWidth(), height = w.getHeight();
				// The band repeats every 1/0.7 seconds and sweeps from -height to width: with
				// width 100 and height 20, it runs from -20 to 100.
				double band = ThemeAnimation.ambientSeconds() * 0.7 % 1 * (width + height) - height;
				// On each row y the band starts at band + y, which lights a 3-pixel-wide diagonal
				// inside the widget.
				for (int y = 0; y < height; ++y) for (int x = Math.max(0, (int) band + y); x < Math.min(width, (int) band + y + 3); ++x) {
					if (ButtonArtwork.contains(d == null ? StudioSettings.Design.defaults() : d,
						ThemeManager.current().buttonShape(), width, height, x + .5, y + .5))
						g.fill(w.getX() + x, w.getY() + y, w.getX() + x + 1, w.getY() + y + 1,
							(int) (35 * ThemeAnimation.hoverAmount(w)) << 24 | 0xFFFFFF);
				}
			}
		} finally { local = previous; }
	}

	/**
	 * With bounds set, the point is mapped through a freshly computed transform and tested against
	 * the widget's rectangle. Otherwise contains decides, and a null result from it counts as a
	 * miss.
	 */
	public static Binding pick(Screen screen, double x, double y, boolean bounds) {
		// The highest layer is tested first, and within a layer the widget drawn last, so the
		// topmost widget wins; unedited widgets lie under the edited ones, which draw after them.
		List<Binding> buttons = new ArrayList<>(bindings(screen)); Collections.reverse(buttons); buttons.sort(
			Comparator.<Binding>comparingInt(b -> design(b.widget()) == null ? -1 : b.design().layer()).reversed());
		for (Binding b : buttons) {
			AbstractWidget w = b.widget(); if (w == null || !w.visible) continue;
			EditorTransform t = transform(w, b.design(), ThemeAnimation.ambientSeconds());
			EditorTransform.XY p = t.inverse(x, y);
			boolean hit = bounds ? p.x() >= w.getX() && p.y() >= w.getY()
				&& p.x() < w.getX() + w.getWidth() && p.y() < w.getY() + w.getHeight()
				: Boolean.TRUE.equals(contains(w, x, y));
			if (hit) return b;
		}
		return null;
	}

	/**
	 * Sends a click to the topmost designed widget before the screen sees it. Designs are applied
	 * first so the bounds are current. Replay buttons and undesigned widgets return false and keep
	 * the normal handling.
	 */
	public static boolean click(Screen screen, MouseButtonEvent event, boolean doubleClick) {
		double x = event.x(), y = event.y(); int button = event.button();
		if (ScreenBackdrops.protectedScreen(screen) || screen instanceof StudioPage
			|| !ThemeManager.current().enabled()) return false;
		apply(screen); Binding b = pick(screen, x, y, false);
		if (b == null || b.widget() instanceof ReplayStudioButton || design(b.widget()) == null) return false;
		AbstractWidget w = b.widget();
		if (w.mouseClicked(event, doubleClick)) {
			// As in the screen's own click handling, dragging is set only for the left button.
			screen.setFocused(w); screen.setDragging(button == 0); return true;
		}
		return false;
	}
}
