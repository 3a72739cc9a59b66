/*
 * Runs an editor for a draft ThemeSettings spread over six tabs, with the draft applied live as it
 * is edited. Each edit builds a new immutable settings value through a with-call and passes it to
 * preview, which stores it as the draft and forwards it to ThemeManager.preview. Save persists it
 * through ThemeManager.save, while Cancel and removal call ThemeManager.clearPreview. init
 * rebuilds every widget from screen state, so tab switches and structural edits call
 * rebuildWidgets or rebuildKeepingScroll instead of patching controls. Typed hex and file names
 * are kept apart from the draft so invalid text can exist, and allColorsValid gates Save and the
 * library buttons that need valid input.
 */
package dev.telvevik.client;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.Blaze3D;

import dev.telvevik.client.studio.AssetPickerScreen;
import dev.telvevik.client.studio.StudioHubScreen;
import dev.telvevik.client.studio.VideoDecoderScreen;
import dev.telvevik.theme.BackdropRules;
import dev.telvevik.theme.BackgroundOptions;
import dev.telvevik.theme.ButtonShape;
import dev.telvevik.theme.ColorRole;
import dev.telvevik.theme.LoadingStyle;
import dev.telvevik.theme.Palette;
import dev.telvevik.theme.PresetLibrary;
import dev.telvevik.theme.ThemePreset;
import dev.telvevik.theme.ThemeSettings;
import dev.telvevik.theme.ThemeStore;
import dev.telvevik.theme.media.MediaFiles;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** The theme studio: preset cards, a fixed live sample, and separate settings tabs. */
public final class ThemeScreen extends Screen {
    /**
     * Declaration order matters: init places each tab by its ordinal, so reordering constants
     * reorders the tab bar.
     */
    private enum Page { THEMES, SHAPES, COLORS, BACKGROUNDS, LIBRARY, PREVIEW }
    /**
     * Lets lambdas passed to runAction throw IOException, which runAction turns into a red status
     * line.
     */
    @FunctionalInterface private interface Action { void run() throws IOException; }

    private final Screen parent;
    /**
     * Starts from the saved settings and is only ever replaced, never mutated, through preview or
     * the with-calls.
     */
    private ThemeSettings draft = ThemeManager.saved();
    /**
     * Holds the literal text of each hex field, valid or not; the draft changes only when the text
     * parses, and allColorsValid scans these strings.
     */
    private final Map<ColorRole, String> rawColors = new EnumMap<>(ColorRole.class);
    /**
     * Filled only while the Colors tab is built and cleared in each init, so the accent cycle
     * button reads the ACCENT field only after buildColors has created it.
     */
    private final Map<ColorRole, EditBox> colorFields = new EnumMap<>(ColorRole.class);
    /**
     * At most one of list and cards is non-null after init, depending on the tab;
     * rebuildKeepingScroll reads whichever exists.
     */
    private SettingsList list;
    private CardList cards;
    private Button saveButton;
    /**
     * A non-null message replaces the tab hint in the footer; preview clears it, so any edit hides
     * a stale message.
     */
    private Component statusMessage;
    /**
     * Selects the red footer color for the current statusMessage.
     */
    private boolean statusError;
    private Page page = Page.THEMES;
    /**
     * When true, the Backgrounds tab shows the per-screen rule list instead of the background
     * controls; any tab click resets it to false.
     */
    private boolean screenRules;
    private PresetLibrary library = new PresetLibrary();
    /**
     * Kept after a failed load so copyLibrary can rethrow it and stop any write that would replace
     * the unread file.
     */
    private IOException libraryFailure;
    private String presetName = "My theme";
    /**
     * Raw text of the background file box, which may be an invalid name; allColorsValid checks it
     * only while the source is CUSTOM.
     */
    private String backgroundFile = draft.background().customFile();
    /**
     * Captured just before the color picker opens and applied once by the next init, then zeroed
     * so later rebuilds start at the top.
     */
    private double resumeScroll;
    /**
     * Added with addWidget, not addRenderableWidget, so the normal pass does not draw them;
     * drawSample renders them inside ThemeManager.using so they take the draft's look.
     */
    private final List<Button> sampleButtons = new ArrayList<>();
    /**
     * Library buttons whose active state follows allColorsValid, refreshed by updateValidation.
     */
    private final List<Button> needsValidColors = new ArrayList<>();

    private static Path libraryPath() { return ThemeManager.configDirectory().resolve("telvevik-presets.json"); }
    private static Path sharePath() { return ThemeManager.configDirectory().resolve("telvevik-share.json"); }

    public ThemeScreen(Screen parent) {
        super(label("telvevik.title"));
        this.parent = parent;
        // Seeds rawColors and backgroundFile from the saved draft before any field reads them.
        updateRawColors();
        // On a load failure the empty library is shown, and saves and deletes are refused so the
        // file keeps its presets.
        try { library = PresetLibrary.load(libraryPath()); }
        catch (IOException e) { libraryFailure = e; status("Library could not be loaded; its file is preserved.", true); }
    }

    /**
     * Two-column layout needs at least 540 px of width and is never used on Library or Preview,
     * which take the full width.
     */
    private boolean split() { return width >= 540 && page != Page.LIBRARY && page != Page.PREVIEW; }
    /**
     * Split mode reserves 218 px on the right for the sample; at width 640 the content runs 12 to
     * 434 and the sample starts at 444.
     */
    private int contentWidth() { return split() ? width - 218 : width - 24; }
    private int contentLeft() { return 12; }

    @Override
    protected void init() {
        // Re-sends the draft each time the screen is built, because opening a child screen removes
        // this one and removed clears the preview.
        ThemeManager.preview(draft);
        // rebuildWidgets drops the old widgets and calls init again, so every per-build collection
        // and container reference is emptied first.
        colorFields.clear();
        needsValidColors.clear();
        sampleButtons.clear();
        list = null;
        cards = null;
        // Tab width fills the screen minus margins and 4 px gaps, capped at 100; for width 640 and
        // six tabs it is min(100, (640 - 24 - 20) / 6) = 99, and tabLeft = (640 - 594 - 20) / 2 =
        // 13.
        int tabWidth = Math.min(100, (width - 24 - 4 * (Page.values().length - 1)) / Page.values().length);
        int tabLeft = (width - tabWidth * Page.values().length - 4 * (Page.values().length - 1)) / 2;
        for (Page value : Page.values()) {
            Button tab = addRenderableWidget(new NavigationTab(tabLeft + value.ordinal() * (tabWidth + 4), 31,
                tabWidth, label("telvevik.page." + value.name().toLowerCase(Locale.ROOT)), button -> {
                    // Switching tabs leaves the rule sub-view, replays the menu animation and
                    // rebuilds the whole screen for the new page.
                    page = value; screenRules = false; ThemeAnimation.replayMenu(this); rebuildWidgets();
                }));
            // The current tab is disabled; NavigationTab draws an inactive tab as the highlighted
            // one.
            tab.active = value != page;
        }
        switch (page) {
            case THEMES, SHAPES -> buildCards();
            case COLORS -> buildColors();
            case BACKGROUNDS -> { if (screenRules) buildScreenRules(); else buildBackgrounds(); }
            case LIBRARY -> buildLibrary();
            // PREVIEW builds no controls; it shows only the sample drawn below.
            default -> {}
        }
        if (split() || page == Page.PREVIEW) {
            // Same geometry as drawSample, so the two sample buttons land inside the drawn frame;
            // in full-width mode the sample is centered and at most 260 px wide.
            int x = split() ? width - 196 : Math.max(18, (width - 260) / 2);
            int w = split() ? 184 : Math.min(260, width - 36);
            int buttonWidth = w - 28;
            for (int i = 0; i < 2; i++) {
                // The two sample buttons do nothing when pressed; they exist to show button
                // styling and hover.
                Button sample = Button.builder(label(i == 0 ? "telvevik.sample.play" : "telvevik.sample.options"), ignored -> {})
                    .bounds(x + 14, 89 + i * 27, buttonWidth, 20).build();
                addWidget(sample);
                sampleButtons.add(sample);
            }
        }

        // Four bottom buttons, each at most 100 px with 6 px gaps; at width 640 they are 100 px
        // wide starting at (640 - 418) / 2 = 111.
        int buttonWidth = Math.min(100, (width - 40) / 4);
        int start = (width - (buttonWidth * 4 + 18)) / 2;
        saveButton = addRenderableWidget(Button.builder(label("telvevik.save"), button -> save())
            .bounds(start, height - 28, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(label("gui.cancel"), button -> onClose())
            .bounds(start + buttonWidth + 6, height - 28, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(label("telvevik.reset"), button -> {
            // Reset applies defaults as a preview only; nothing is written until Save.
            preview(ThemeSettings.defaults());
            // The raw color text and file name must follow the new draft, or the fields and the
            // validity check would still show the old values.
            updateRawColors();
            rebuildKeepingScroll();
        }).bounds(start + (buttonWidth + 6) * 2, height - 28, buttonWidth, 20).build());
        // Hands the current draft and the original parent to the studio hub, with this screen as
        // the screen to return to.
        addRenderableWidget(Button.builder(Component.literal("Advanced…"), button ->
            minecraft.gui.setScreen(new StudioHubScreen(this, parent, draft)))
            .bounds(start + (buttonWidth + 6) * 3, height - 28, buttonWidth, 20).build());
        // Must run after saveButton exists, because the builders above may have filled
        // needsValidColors and changed rawColors.
        updateValidation();
        // Only the settings list takes the stored scroll; it is consumed once.
        if (list != null && resumeScroll > 0) { list.setScrollAmount(resumeScroll); resumeScroll = 0; }
    }

    private void buildColors() {
        // Rows are at most 400 px wide and keep a 20 px margin inside the content column.
        int rowWidth = Math.min(400, contentWidth() - 20);
        list = addRenderableWidget(new SettingsList(rowWidth));
        list.addRow("telvevik.enabled", CycleButton.onOffBuilder(draft.enabled()).displayOnlyValue()
            .create(0, 0, 148, 20, label("telvevik.enabled"), (button, value) ->
                preview(draft.withEnabled(value))));
        // The cycle starts at the named accent nearest the current accent color, so a custom
        // accent shows its closest match.
        list.addRow("telvevik.accent_preset", CycleButton.builder((Accent accent) ->
                label("telvevik.accent." + accent.name().toLowerCase(Locale.ROOT)), () -> Accent.closest(draft.palette().accent()))
            .withValues(Accent.values()).displayOnlyValue().create(0, 0, 148, 20,
                label("telvevik.accent_preset"), (button, value) -> {
                    // Choosing a named accent updates the draft, the raw text and the visible
                    // field together so all three agree.
                    preview(draft.withColor(ColorRole.ACCENT, value.rgb));
                    rawColors.put(ColorRole.ACCENT, Palette.hex(value.rgb));
                    colorFields.get(ColorRole.ACCENT).setValue(Palette.hex(value.rgb));
                }));
        // One hex field per color role, in ColorRole order; each row also gets a swatch that opens
        // the picker.
        for (ColorRole role : ColorRole.values()) {
            EditBox field = new EditBox(font, 0, 0, 116, 20, label("telvevik.color." + role.key()));
            // Seven characters is enough for a leading hash plus six hex digits.
            field.setMaxLength(7);
            field.setValue(rawColors.get(role));
            field.setTooltip(Tooltip.create(label("telvevik.hex_hint")));
            // Every keystroke stores the raw text; only text that Palette.parseHex accepts reaches
            // the draft, and parse errors only turn the text red.
            field.setResponder(value -> {
                rawColors.put(role, value);
                try {
                    preview(draft.withColor(role, Palette.parseHex(value)));
                    field.setTextColor(ThemeRenderer.textArgb(0xE0E0E0));
                } catch (IllegalArgumentException e) {
                    field.setTextColor(ThemeRenderer.textArgb(0xFF7070));
                }
                updateValidation();
            });
            // Sets the initial text color from the seeded raw value, since the responder has not
            // run yet.
            field.setTextColor(ThemeRenderer.textArgb(valid(field.getValue()) ? 0xE0E0E0 : 0xFF7070));
            colorFields.put(role, field);
            list.addColor(role, field);
        }
        list.addRow("telvevik.decorations", CycleButton.onOffBuilder(draft.decorations()).displayOnlyValue()
            .create(0, 0, 148, 20, label("telvevik.decorations"), (button, value) -> preview(draft.withDecorations(value))));
        list.addRow("telvevik.opacity", new OpacitySlider());
        list.addRow("telvevik.container_panels", CycleButton.onOffBuilder(draft.containerPanels()).displayOnlyValue()
            .create(0, 0, 148, 20, label("telvevik.container_panels"), (button, value) -> preview(draft.withContainerPanels(value))));
        list.addRow("telvevik.animations", CycleButton.onOffBuilder(draft.animations()).displayOnlyValue()
            .create(0, 0, 148, 20, label("telvevik.animations"), (button, value) -> preview(draft.withAnimations(value))));
        list.addRow("telvevik.reduced_motion", CycleButton.onOffBuilder(draft.reducedMotion()).displayOnlyValue()
            .create(0, 0, 148, 20, label("telvevik.reduced_motion"), (button, value) -> preview(draft.withReducedMotion(value))));
        list.addRow("telvevik.animation_speed", new SpeedSlider());
        list.addRow("telvevik.rainbow_animation", CycleButton.onOffBuilder(draft.rainbowAnimated()).displayOnlyValue()
            .create(0, 0, 148, 20, label("telvevik.rainbow_animation"), (button, value) -> preview(draft.withRainbowAnimated(value))));
        // Replays only when draft.motionEnabled is true; otherwise it explains in the footer which
        // toggles block the preview.
        list.addRow("telvevik.animation_test", Button.builder(label("telvevik.animation_replay"), ignored -> {
            if (draft.motionEnabled()) ThemeAnimation.replayMenu(this);
            else status("Turn Animations on and Reduced motion off to preview menu motion.", false);
        }).bounds(0, 0, 148, 20).tooltip(Tooltip.create(label("telvevik.animation_hint"))).build());
    }

    /**
     * Accepts dropped files only on the Backgrounds tab and only one at a time; on success the
     * imported name becomes the custom file and the source switches to CUSTOM.
     */
    public void onFilesDrop(List<Path> files) {
        if (page != Page.BACKGROUNDS) { status("Open the Scene tab to import a background.", false); return; }
        runAction(() -> {
            if (files.size() != 1) throw new IOException("Drop one media file at a time.");
            String name = MediaFiles.importAsset(files.get(0), BackgroundImages.folder(), true);
            // Clears the BackgroundImages cache after import so the rebuilt file list and preview
            // see the new asset.
            BackgroundImages.clear();
            backgroundFile = name;
            background(draft.background().withFile(name).withSource(BackgroundOptions.Source.CUSTOM));
            rebuildKeepingScroll();
            status("Imported background media.", false);
        });
    }

    /**
     * True on the two tabs that show the background, Backgrounds and Preview.
     */
    public boolean previewingBackground() { return page == Page.BACKGROUNDS || page == Page.PREVIEW; }

    /**
     * Background edits also run updateValidation, because switching to or from CUSTOM changes
     * whether the file name counts.
     */
    private void background(BackgroundOptions value) {
        preview(draft.withBackground(value));
        updateValidation();
    }

    /**
     * Lists the rule targets in a fixed order: the parent screen first when editable, then the
     * named groups, then recently seen menus newest first.
     */
    private void buildScreenRules() {
        list = addRenderableWidget(new SettingsList(Math.min(400, contentWidth() - 20)));
        list.addRow("telvevik.background_scope",
            Button.builder(label("telvevik.backdrop.back"), button -> { screenRules = false; rebuildWidgets(); })
                .bounds(0, 0, 148, 20).build());
        Map<String, Component> recent = ScreenBackdrops.recent();
        // Rule keys that contain a dot and are not in the recent map still get a row, labelled by
        // ScreenBackdrops.fallbackLabel, so saved per-menu rules stay editable.
        draft.background().rules().choices().keySet().stream().filter(key -> key.contains("."))
            .forEach(key -> recent.putIfAbsent(key, ScreenBackdrops.fallbackLabel(key)));
        if (ScreenBackdrops.editable(parent)) {
            String id = ScreenBackdrops.id(parent);
            Component name = recent.getOrDefault(id, parent.getTitle());
            addScreenRule(id, Component.translatable("telvevik.backdrop.current", name));
            // Removed so the parent screen does not appear a second time in the recent section.
            recent.remove(id);
        }
        for (String key : List.of("title", "pause", "quests", "inventory", "storage", "containers", "portals", "loading", "other"))
            addScreenRule(key, label("telvevik.backdrop.group." + key));
        ArrayList<Map.Entry<String, Component>> menus = new ArrayList<>(recent.entrySet());
        // Reversing the entries puts the last-added entries at the top.
        Collections.reverse(menus);
        menus.forEach(entry -> addScreenRule(entry.getKey(), entry.getValue()));
    }

    private void addScreenRule(String key, Component menu) {
        CycleButton<BackdropRules.Choice> control = CycleButton.builder(
                (BackdropRules.Choice value) -> label("telvevik.backdrop.choice." + value.id()),
                () -> draft.background().rules().choice(key))
            .withValues(BackdropRules.Choice.values()).displayOnlyValue()
            .create(0, 0, 148, 20, menu, (button, value) -> {
                // withChoice may refuse a change; the check below detects this when the returned
                // rules do not hold the requested value.
                BackdropRules rules = draft.background().rules().withChoice(key, value);
                if (rules.choice(key) != value) {
                    // On refusal the button snaps back to the stored choice and a limit message is
                    // shown, leaving the draft unchanged.
                    button.setValue(rules.choice(key));
                    status(label("telvevik.backdrop.limit").getString(), true);
                } else {
                    background(draft.background().withRules(rules));
                }
            });
        control.setTooltip(Tooltip.create(Component.translatable("telvevik.backdrop.hint", menu)));
        list.addRow(menu, control);
    }

    private void buildBackgrounds() {
        list = addRenderableWidget(new SettingsList(Math.min(400, contentWidth() - 20)));
        // Switches this tab to the rule sub-view and rebuilds; the back row in buildScreenRules
        // reverses it.
        list.addRow("telvevik.background_scope", Button.builder(label("telvevik.background_scope_open"), button -> {
            screenRules = true;
            rebuildWidgets();
        }).bounds(0, 0, 148, 20).build());
        CycleButton<BackgroundOptions.Source> source = CycleButton.builder(
                (BackgroundOptions.Source value) -> label("telvevik.background." + value.id()),
                () -> draft.background().source())
            .withValues(BackgroundOptions.Source.values()).displayOnlyValue()
            .create(0, 0, 148, 20, label("telvevik.background_source"), (button, value) ->
                background(draft.background().withSource(value)));
        list.addRow("telvevik.background_source", source);
        list.addRow("telvevik.media_import", Button.builder(Component.literal("Import / choose media..."), b ->
                minecraft.gui.setScreen(new AssetPickerScreen(this, true,
                    draft.background().customFile(), name -> {
                        backgroundFile = name;
                        background(draft.background().withFile(name).withSource(BackgroundOptions.Source.CUSTOM));
                    })))
            .bounds(0, 0, 148, 20).build());
        list.addRow("telvevik.media_play", CycleButton.onOffBuilder(draft.background().mediaPlaying()).displayOnlyValue()
            .create(0, 0, 148, 20, label("telvevik.media_play"), (b, v) ->
                background(draft.background().withMediaPlaying(v))));
        // Offers only 15, 24, 30 and 60 FPS.
        list.addRow("telvevik.media_fps", CycleButton.builder((Integer v) -> Component.literal(v + " FPS"), () -> draft.background().mediaFps())
            .withValues(List.of(15, 24, 30, 60)).displayOnlyValue().create(0, 0, 148, 20,
                label("telvevik.media_fps"), (b, v) -> background(draft.background().withMediaFps(v))));
        // Offers only 480, 720 and 1080 as the media resolution.
        list.addRow("telvevik.media_resolution", CycleButton.builder((Integer v) -> Component.literal(v + "p"), () -> draft.background().mediaResolution())
            .withValues(List.of(480, 720, 1080)).displayOnlyValue().create(0, 0, 148, 20,
                label("telvevik.media_resolution"), (b, v) -> background(draft.background().withMediaResolution(v))));
        list.addRow("telvevik.media_decoder", Button.builder(Component.literal("FFmpeg settings..."), b ->
            minecraft.gui.setScreen(new VideoDecoderScreen(this))).bounds(0, 0, 148, 20).build());
        list.addRow("telvevik.background_fit", CycleButton.builder(
                (BackgroundOptions.Fit value) -> label("telvevik.fit." + value.id()),
                () -> draft.background().fit())
            .withValues(BackgroundOptions.Fit.values()).displayOnlyValue()
            .create(0, 0, 148, 20, label("telvevik.background_fit"), (button, value) ->
                background(draft.background().withFit(value))));
        EditBox file = new EditBox(font, 0, 0, 148, 20, label("telvevik.background_file"));
        // Caps the typed file name at 128 characters.
        file.setMaxLength(128);
        file.setValue(backgroundFile);
        file.setTooltip(Tooltip.create(label("telvevik.background_file_hint")));
        list.addRow("telvevik.background_file", file);
        List<String> choices = new ArrayList<>(BackgroundImages.files());
        // Adds the draft's current file at the front when it is not on disk, so the cycle button's
        // starting value is always among its values.
        if (!choices.contains(draft.background().customFile())) choices.addFirst(draft.background().customFile());
        CycleButton<String> files = CycleButton.builder(Component::literal, () -> draft.background().customFile())
            .withValues(choices).displayOnlyValue().create(0, 0, 148, 20,
                label("telvevik.background_files"), (button, value) -> {
                    backgroundFile = value;
                    file.setValue(value);
                    // Picking from the list also moves the source button to CUSTOM so it matches
                    // the draft.
                    source.setValue(BackgroundOptions.Source.CUSTOM);
                    background(draft.background().withFile(value).withSource(BackgroundOptions.Source.CUSTOM));
                });
        list.addRow("telvevik.background_files", files);
        // Attached after the file cycle button exists because it updates that button; a name that
        // fails validFileName is kept as text but not applied to the draft.
        file.setResponder(value -> {
            backgroundFile = value;
            boolean valid = BackgroundOptions.validFileName(value);
            file.setTextColor(ThemeRenderer.textArgb(valid ? 0xE0E0E0 : 0xFF7070));
            if (valid) {
                background(draft.background().withFile(value));
                files.setValue(value);
            }
            updateValidation();
        });
        list.addRow("telvevik.background_folder", Button.builder(label("telvevik.open_folder"), ignored -> runAction(() -> {
                // Creates the folder before opening it so the open works on first use.
                Files.createDirectories(BackgroundImages.folder());
                Blaze3D.openPath(BackgroundImages.folder());
            })).bounds(0, 0, 148, 20).build());
        list.addRow("telvevik.background_refresh", Button.builder(label("telvevik.refresh"), ignored -> {
                // Clears cached media so files changed on disk are read again after the rebuild.
                BackgroundImages.clear();
                rebuildKeepingScroll();
                status("Refreshed media files and previews.", false);
            }).bounds(0, 0, 148, 20).build());
        // Dimming runs 0 to 90 percent; tint, horizontal and vertical run 0 to 100; zoom runs 100
        // to 200; the slideshow interval runs 10 to 120 seconds.
        list.addRow("telvevik.background_dimming", new ValueSlider(0, 90, draft.background().dimming(), "%", value ->
            background(draft.background().withDimming(value))));
        list.addRow("telvevik.background_tint", new ValueSlider(0, 100, draft.background().tint(), "%", value ->
            background(draft.background().withTint(value))));
        list.addRow("telvevik.background_zoom", new ValueSlider(100, 200, draft.background().zoom(), "%", value ->
            background(draft.background().withZoom(value))));
        list.addRow("telvevik.background_horizontal", new ValueSlider(0, 100, draft.background().horizontal(), "%", value ->
            background(draft.background().withHorizontal(value))));
        list.addRow("telvevik.background_vertical", new ValueSlider(0, 100, draft.background().vertical(), "%", value ->
            background(draft.background().withVertical(value))));
        list.addRow("telvevik.background_motion", CycleButton.onOffBuilder(draft.background().motion()).displayOnlyValue()
            .create(0, 0, 148, 20, label("telvevik.background_motion"), (b, v) ->
                background(draft.background().withMotion(v))));
        list.addRow("telvevik.background_menus", CycleButton.onOffBuilder(draft.background().allMenus()).displayOnlyValue()
            .create(0, 0, 148, 20, label("telvevik.background_menus"), (button, value) ->
                background(draft.background().withAllMenus(value))));
        list.addRow("telvevik.background_loading", CycleButton.onOffBuilder(draft.background().loading()).displayOnlyValue()
            .create(0, 0, 148, 20, label("telvevik.background_loading"), (button, value) ->
                background(draft.background().withLoading(value))));
        list.addRow("telvevik.background_vignette", CycleButton.onOffBuilder(draft.background().vignette()).displayOnlyValue()
            .create(0, 0, 148, 20, label("telvevik.background_vignette"), (button, value) ->
                background(draft.background().withVignette(value))));
        list.addRow("telvevik.background_interval", new ValueSlider(10, 120, draft.background().slideshowSeconds(), "s", value ->
            background(draft.background().withSlideshowSeconds(value))));
        // The loading style lives on the settings themselves, not on the background options, so it
        // goes through preview directly.
        list.addRow("telvevik.loading_style", CycleButton.builder(
                (LoadingStyle value) -> label("telvevik.loading." + value.id()), () -> draft.loadingStyle())
            .withValues(LoadingStyle.values()).displayOnlyValue().create(0, 0, 148, 20,
                label("telvevik.loading_style"), (button, value) ->
                    preview(draft.withLoadingStyle(value))));
    }

    private void openColor(ColorRole role) {
        // Keeps the list position so the Colors tab reopens where it was after the picker closes.
        resumeScroll = list == null ? 0 : list.scrollAmount();
        minecraft.gui.setScreen(new ColorPickerScreen(this, draft, role, value -> {
            // The picker result is an int color, so it is valid; the raw text is rewritten as hex
            // to match.
            preview(draft.withColor(role, value));
            rawColors.put(role, Palette.hex(value));
            updateValidation();
        }));
    }

    /**
     * Cards come two per row; five entries give rows of 2, 2 and 1, the last with a single card.
     */
    private void buildCards() {
        cards = addRenderableWidget(new CardList(58, height - 58, 76));
        List<PreviewCard> values = new ArrayList<>();
        if (page == Page.THEMES) {
            for (ThemePreset preset : ThemePreset.values()) {
                values.add(new PreviewCard(label("telvevik.theme." + preset.id()), () -> {
                    // Applying a preset rewrites the palette, so the raw color text is refreshed
                    // from the new draft.
                    preview(draft.withSuggestedPreset(preset));
                    updateRawColors();
                }, preset, null, null));
            }
        } else {
            for (ButtonShape shape : ButtonShape.values()) {
                values.add(new PreviewCard(label("telvevik.shape." + shape.id()),
                    () -> preview(draft.withButtonShape(shape)), null, shape, null));
            }
        }
        for (int i = 0; i < values.size(); i += 2) {
            cards.addCards(values.subList(i, Math.min(i + 2, values.size())));
        }
    }

    /**
     * Adds a 20 px high button; needsColors puts it under updateValidation's control.
     */
    private Button libraryAction(String title, int x, int y, int w, Runnable action, boolean needsColors) {
        Button b = addRenderableWidget(Button.builder(Component.literal(title), ignored -> action.run())
            .bounds(x, y, w, 20).build());
        if (needsColors) needsValidColors.add(b);
        return b;
    }

    private void buildLibrary() {
        // Full-width layout: the name box at y 59, three buttons at y 84 sharing (w - 8) / 3 each,
        // two buttons at y 109 sharing (w - 4) / 2 each, and saved presets from y 140.
        int x = 16, w = width - 32;
        EditBox name = addRenderableWidget(new EditBox(font, x, 59, w, 20, label("telvevik.preset_name")));
        name.setMaxLength(48);
        name.setValue(presetName);
        // Stores the name as typed; remember calls strip only when building its status text.
        name.setResponder(value -> presetName = value);
        name.setTooltip(Tooltip.create(label("telvevik.name_hint")));
        int bw = (w - 8) / 3;
        libraryAction("Save preset", x, 84, bw, this::remember, true);
        libraryAction("Copy preset", x + bw + 4, 84, bw, () -> runAction(() -> {
            // The exported text is what Paste preset and Import JSON file read back through
            // PresetLibrary.importPreset.
            minecraft.keyboardHandler.setClipboard(PresetLibrary.exportPreset(presetName, draft));
            status("Preset copied. Share the text with another player.", false);
        }), true);
        libraryAction("Paste preset", x + (bw + 4) * 2, 84, bw, () ->
            importDocument(minecraft.keyboardHandler.getClipboard()), false);
        int fw = (w - 4) / 2;
        libraryAction("Export JSON file", x, 109, fw, () -> runAction(() -> {
            // The exported text is parsed back into a JsonObject so ThemeStore can write it as a
            // JSON document.
            ThemeStore.writeJson(sharePath(), JsonParser.parseString(PresetLibrary.exportPreset(presetName, draft)).getAsJsonObject());
            status("Exported config/telvevik-share.json", false);
        }), true);
        libraryAction("Import JSON file", x + fw + 4, 109, fw, () -> runAction(() -> {
            // Files over 65536 bytes are refused before being read into memory.
            if (Files.size(sharePath()) > 65536L) throw new IOException("Preset must be smaller than 64 KiB.");
            importDocument(Files.readString(sharePath()));
        }), false);

        cards = addRenderableWidget(new CardList(140, height - 56, 46));
        for (var entry : library.entries().entrySet()) {
            String savedName = entry.getKey();
            // Clicking a saved preset loads it as a preview and adopts its name, so Save preset
            // would overwrite that entry.
            PreviewCard card = new PreviewCard(Component.literal(savedName), () -> {
                presetName = savedName;
                preview(entry.getValue());
                updateRawColors();
                rebuildKeepingScroll();
            }, null, null, entry.getValue());
            Button delete = Button.builder(Component.literal("Delete"), ignored -> runAction(() -> {
                // Deletion edits a copy and swaps it in only after the file is written, so a
                // failed write leaves the shown library unchanged.
                PresetLibrary next = copyLibrary();
                next.remove(savedName);
                next.save(libraryPath());
                library = next;
                status("Deleted " + savedName, false);
                rebuildKeepingScroll();
            })).bounds(0, 0, 60, 20).build();
            cards.addCards(List.of(card), delete);
        }
    }

    /**
     * Rethrows the original load failure so saving or deleting cannot replace a library file that
     * could not be read.
     */
    private PresetLibrary copyLibrary() throws IOException {
        if (libraryFailure != null) throw libraryFailure;
        PresetLibrary copy = new PresetLibrary();
        library.entries().forEach(copy::put);
        return copy;
    }

    private void remember() {
        // A draft with invalid colors or file name is never stored in the library.
        if (!allColorsValid()) return;
        runAction(() -> {
            PresetLibrary next = copyLibrary();
            next.put(presetName, draft);
            next.save(libraryPath());
            library = next;
            status("Saved " + presetName.strip() + " in your library.", false);
            rebuildKeepingScroll();
        });
    }

    private void importDocument(String document) {
        runAction(() -> {
            // importPreset failures arrive as IOException or IllegalArgumentException, which
            // runAction reports in the footer.
            PresetLibrary.Imported imported = PresetLibrary.importPreset(document);
            presetName = imported.name();
            preview(imported.settings());
            updateRawColors();
            status("Imported preview. Save preset to keep it in your library.", false);
            rebuildKeepingScroll();
        });
    }

    /**
     * Only IOException and IllegalArgumentException become status messages; other exceptions
     * propagate; a null message gets generic text.
     */
    private void runAction(Action action) {
        try { action.run(); }
        catch (IOException | IllegalArgumentException e) {
            status(e.getMessage() == null ? "Could not complete preset action." : e.getMessage(), true);
        }
    }
    /**
     * Sets the footer without clearing the draft; status text lasts until the next preview or
     * status call.
     */
    private void status(String message, boolean failed) { statusMessage = Component.literal(message); statusError = failed; }

    private void preview(ThemeSettings value) {
        // Each change also clears the status line.
        draft = value;
        statusMessage = null;
        ThemeManager.preview(value);
    }

    private void updateRawColors() {
        // Rewrites every raw color as the hex of the draft's palette, dropping any invalid typed
        // text.
        for (ColorRole role : ColorRole.values()) rawColors.put(role, Palette.hex(draft.palette().get(role)));
        backgroundFile = draft.background().customFile();
        updateValidation();
    }

    private void rebuildKeepingScroll() {
        // Reads the settings list first, then the card list; the value is applied to whichever
        // container the rebuilt page creates.
        double scroll = list != null ? list.scrollAmount() : cards != null ? cards.scrollAmount() : 0;
        rebuildWidgets();
        if (list != null) list.setScrollAmount(scroll);
        if (cards != null) cards.setScrollAmount(scroll);
    }

    private static boolean valid(String value) {
        // Treats any IllegalArgumentException from parseHex as invalid text.
        try { Palette.parseHex(value); return true; } catch (IllegalArgumentException e) { return false; }
    }

    /**
     * Valid only when every role's text parses and, for a CUSTOM source, backgroundFile passes
     * validFileName; other sources ignore the file name.
     */
    private boolean allColorsValid() {
        return rawColors.values().stream().allMatch(ThemeScreen::valid)
            && (draft.background().source() != BackgroundOptions.Source.CUSTOM
                || BackgroundOptions.validFileName(backgroundFile));
    }

    private void updateValidation() {
        // Null-safe because it can run during init before saveButton is assigned.
        if (saveButton != null) saveButton.active = allColorsValid();
        needsValidColors.forEach(button -> button.active = allColorsValid());
    }

    private void save() {
        // Guards the press as well as the disabled state of the button.
        if (!allColorsValid()) return;
        try {
            ThemeManager.save(draft);
            // Leaving for the parent runs removed, which clears the preview after
            // ThemeManager.save has stored the draft.
            minecraft.gui.setScreen(parent);
        } catch (IOException e) {
            // On failure the screen stays open with the draft intact so the save can be retried.
            status("Could not save settings. Check the log and retry.", true);
        }
    }

    @Override public void onClose() { ThemeManager.clearPreview(); minecraft.gui.setScreen(parent); }
    /**
     * Also runs when a child screen opens; init re-sends the preview on return.
     */
    @Override public void removed() { ThemeManager.clearPreview(); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 12, ThemeRenderer.textArgb(0xFFFFFF));
        if (split() || page == Page.PREVIEW) drawSample(graphics, mouseX, mouseY, partialTick);
        if (page == Page.LIBRARY && library.entries().isEmpty() && height > 280) {
            graphics.centeredText(font, label("telvevik.library_empty"), width / 2, 150, ThemeRenderer.textArgb(0xA0A0A0));
        }
        // Each frame on the background view with a CUSTOM source, an error reported by
        // BackgroundImages.customError replaces the footer message.
        if (page == Page.BACKGROUNDS && !screenRules && draft.background().source() == BackgroundOptions.Source.CUSTOM
                && BackgroundImages.customError(draft.background().customFile()) != null)
            status(BackgroundImages.customError(draft.background().customFile()), true);
        // Footer order: an explicit status, then the invalid-input warning, then the rule footer,
        // then a hint for the tab.
        Component status = statusMessage != null ? statusMessage : label(!allColorsValid() ? "telvevik.invalid_color"
            : screenRules ? "telvevik.backdrop.footer"
            : page == Page.THEMES ? "telvevik.cards_hint" : page == Page.SHAPES ? "telvevik.shapes_hint" : "telvevik.preview_hint");
        // Cuts the footer to the screen width less 16 px so long errors stay on one line.
        String line = font.plainSubstrByWidth(status.getString(), width - 16);
        graphics.centeredText(font, line, width / 2, height - 43,
            ThemeRenderer.textArgb(statusMessage != null && statusError || !allColorsValid() ? 0xFF7070 : 0xA0A0A0));
    }

    /**
     * Draws the live sample with the draft forced on, so it shows the theme even while the theme
     * toggle is off.
     */
    private void drawSample(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = split() ? width - 196 : Math.max(18, (width - 260) / 2);
        int w = split() ? 184 : Math.min(260, width - 36);
        // Height is capped at 190 and shrinks with the screen; at height 240 it is 124, so the
        // search box appears and the progress bar does not.
        int h = Math.min(190, height - 116);
        ThemeManager.using(draft.withEnabled(true), () -> {
            BackgroundRenderer.draw(graphics, x, 58, w, h, 255);
            ThemeRenderer.ornamentalFrame(graphics, x + 3, 61, w - 6, h - 6, ThemeRenderer.opaque(draft.palette().border()));
            graphics.centeredText(font, label("telvevik.sample"), x + w / 2, 70, ThemeRenderer.textArgb(draft.palette().text()));
            // Renders the widgets made in init here, inside the themed block, so they pick up the
            // draft's styling.
            for (Button sample : sampleButtons) sample.extractRenderState(graphics, mouseX, mouseY, partialTick);
            if (h >= 120) {
                ThemeRenderer.panel(graphics, x + 14, 148, w - 28, 20, false, false);
                graphics.text(font, "Search worlds...", x + 20, 154, ThemeRenderer.textArgb(draft.palette().text()), false);
            }
            if (h >= 151) {
                ThemeRenderer.panel(graphics, x + 14, 176, w - 28, 14, false, false);
                // The bar is filled to the middle of the sample, from x + 17 to x + w / 2, in the
                // accent color.
                graphics.fill(x + 17, 179, x + w / 2, 187, ThemeRenderer.opaque(draft.palette().accent()));
            }
        });
    }

    private static Component label(String key) {
        return Component.translatable(key);
    }

    /**
     * Tab button that keeps the vanilla look while the theme is disabled and otherwise draws a
     * themed panel.
     */
    static final class NavigationTab extends Button.Plain {
        NavigationTab(int x, int y, int width, Component name, OnPress action) {
            super(x, y, width, 20, name, action, DEFAULT_NARRATION);
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            if (!ThemeManager.current().enabled()) {
                super.extractContents(graphics, mouseX, mouseY, partialTick);
                return;
            }
            // The current tab, which init disables, is drawn as highlighted, with an accent
            // outline and a 1 px underline two pixels above its bottom edge.
            ThemeRenderer.panel(graphics, getX(), getY(), getWidth(), getHeight(), !active || isHoveredOrFocused(), false);
            if (!active) {
                int accent = ThemeRenderer.opaque(ThemeManager.current().palette().accent());
                graphics.outline(getX(), getY(), getWidth(), getHeight(), accent);
                graphics.fill(getX() + 1, getY() + getHeight() - 2, getX() + getWidth() - 1,
                    getY() + getHeight() - 1, accent);
            }
            graphics.centeredText(Minecraft.getInstance().font, getMessage(), getX() + getWidth() / 2, getY() + 6,
                ThemeRenderer.textArgb(ThemeManager.current().palette().text()));
        }
    }

    /**
     * Clickable card that renders a miniature of one preset, one button shape or one saved entry;
     * buildCards and buildLibrary pass exactly one of the three as non-null.
     */
    private final class PreviewCard extends AbstractWidget {
        private final Runnable select;
        private final ThemePreset preset;
        private final ButtonShape shape;
        private final ThemeSettings savedSettings;

        PreviewCard(Component name, Runnable select, ThemePreset preset, ButtonShape shape, ThemeSettings savedSettings) {
            // Preset and shape cards are 68 px tall and show a sample button and swatch strip;
            // saved-library cards are 38 px and show a smaller button.
            super(0, 0, 100, savedSettings == null ? 68 : 38, name);
            this.select = select;
            this.preset = preset;
            this.shape = shape;
            this.savedSettings = savedSettings;
            if (preset != null) setTooltip(Tooltip.create(label("telvevik.theme_hint." + preset.id())));
        }

        /**
         * Preset and shape cards apply their choice to the current draft, so they preview it with
         * the user's other settings; saved cards show the stored settings alone.
         */
        private ThemeSettings settings() {
            return savedSettings != null ? savedSettings.withEnabled(true)
                : preset != null ? draft.withSuggestedPreset(preset).withEnabled(true)
                : draft.withButtonShape(shape).withEnabled(true);
        }

        @Override public void onClick(MouseButtonEvent event, boolean doubleClick) { select.run(); }

        @Override
        public boolean keyPressed(KeyEvent event) {
            // Selection keys act like a click and play the press sound while the card is active.
            if (active && event.isSelection()) {
                select.run();
                playDownSound(minecraft.getSoundManager());
                return true;
            }
            return super.keyPressed(event);
        }

        @Override protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            ThemeSettings view = settings();
            // A saved card counts as selected only when the whole draft equals its stored
            // settings.
            boolean selected = preset != null ? draft.preset() == preset
                : shape != null ? draft.buttonShape() == shape : draft.equals(savedSettings);
            ThemeManager.using(view, () -> {
                BackgroundRenderer.draw(graphics, getX(), getY(), getWidth(), getHeight(), 255);
                graphics.fill(getX() + 1, getY() + 1, getX() + getWidth() - 1, getY() + 20,
                    ThemeRenderer.alpha(view.palette().backgroundBottom(), 190));
                // Selected cards get a full accent edge; others blend border toward accent by
                // ThemeAnimation.highlight.
                int edge = ThemeRenderer.mix(view.palette().border(), view.palette().accent(),
                    selected ? 1 : ThemeAnimation.highlight(false));
                graphics.outline(getX(), getY(), getWidth(), getHeight(), ThemeRenderer.opaque(edge));
                graphics.text(font, font.plainSubstrByWidth(getMessage().getString(), getWidth() - 12), getX() + 6, getY() + 6,
                    ThemeRenderer.textArgb(view.palette().text()), false);
                int buttonY = getY() + (savedSettings == null ? 26 : 19);
                ThemeRenderer.button(graphics, getX() + 8, buttonY, getWidth() - 16, savedSettings == null ? 20 : 14, selected, false);
                if (savedSettings == null) {
                    graphics.centeredText(font, label("telvevik.shape." + view.buttonShape().id()),
                        getX() + getWidth() / 2, buttonY + 6, ThemeRenderer.textArgb(view.palette().text()));
                    // Splits the width into six slots of at least 4 px; a 200 px card gets 30 px
                    // slots, each swatch 28 px wide with a 2 px gap.
                    int sw = Math.max(4, (getWidth() - 20) / 6);
                    int sx = getX() + 8;
                    for (ColorRole role : ColorRole.values()) {
                        graphics.fill(sx, getY() + 55, sx + sw - 2, getY() + 60, ThemeRenderer.opaque(view.palette().get(role)));
                        sx += sw;
                    }
                }
            });
        }
    }

    /**
     * Scrolling list of card rows placed in the content column, at least 20 px tall, with the
     * scroll bar 6 px inside the column's right edge.
     */
    private final class CardList extends ContainerObjectSelectionList<CardRow> {
        CardList(int top, int bottom, int rowHeight) {
            super(ThemeScreen.this.minecraft, ThemeScreen.this.contentWidth(), Math.max(20, bottom - top), top, rowHeight);
            setX(contentLeft());
        }
        @Override public int getRowWidth() { return contentWidth() - 16; }
        @Override protected int scrollBarX() { return contentLeft() + contentWidth() - 6; }
        void addCards(List<PreviewCard> widgets) { addCards(widgets, null); }
        void addCards(List<PreviewCard> widgets, Button delete) { addEntry(new CardRow(widgets, delete)); }
    }

    private final class CardRow extends ContainerObjectSelectionList.Entry<CardRow> {
        private final List<PreviewCard> widgets;
        private final Button delete;
        /**
         * Copies the card list so a row cannot change after creation.
         */
        CardRow(List<PreviewCard> widgets, Button delete) { this.widgets = List.copyOf(widgets); this.delete = delete; }
        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            int top = getContentY(), left = getContentX(), rowWidth = getContentWidth(), rowHeight = getContentHeight();
            // Two cards share the row with an 8 px gap; a row of 406 px gives two 199 px cards,
            // the second at left + 207, while a delete button leaves the card rowWidth - 68 px.
            int cardWidth = delete == null ? (rowWidth - 8) / 2 : rowWidth - 68;
            for (int i = 0; i < widgets.size(); i++) {
                PreviewCard card = widgets.get(i);
                card.setWidth(cardWidth);
                // Widths and positions are set each frame because the list decides row position
                // only when drawing.
                card.setPosition(left + i * (cardWidth + 8), top + 2);
                card.extractRenderState(graphics, mouseX, mouseY, partialTick);
            }
            if (delete != null) {
                delete.setPosition(left + rowWidth - 60, top + 10);
                delete.extractRenderState(graphics, mouseX, mouseY, partialTick);
            }
        }
        /**
         * Returns the cards and delete button so the list routes clicks, keys and focus to them.
         */
        @Override public List<? extends GuiEventListener> children() {
            List<GuiEventListener> values = new ArrayList<>(widgets);
            if (delete != null) values.add(delete);
            return values;
        }
        @Override public List<? extends NarratableEntry> narratables() {
            List<NarratableEntry> values = new ArrayList<>(widgets);
            if (delete != null) values.add(delete);
            return values;
        }
    }

    /**
     * Integer slider mapping its 0 to 1 position onto min..max; zoom at 150 in 100..200 starts at
     * position 0.5.
     */
    private final class ValueSlider extends AbstractSliderButton {
        private final int min, max;
        private final String suffix;
        private final IntConsumer change;

        ValueSlider(int min, int max, int initial, String suffix, IntConsumer change) {
            super(0, 0, 148, 20, Component.empty(), (double) (initial - min) / (max - min));
            this.min = min;
            this.max = max;
            this.suffix = suffix;
            this.change = change;
            updateMessage();
        }

        @Override protected void updateMessage() { setMessage(Component.literal(Math.round(min + value * (max - min)) + suffix)); }
        /**
         * Sends every rounded step to the callback, so each drag updates the draft.
         */
        @Override protected void applyValue() { change.accept((int) Math.round(min + value * (max - min))); }
    }

    private final class SpeedSlider extends AbstractSliderButton {
        SpeedSlider() {
            // Speed runs 25 to 200 percent; a speed of 100 starts at (100 - 25) / 175, about 0.43.
            super(0, 0, 148, 20, Component.empty(), (draft.animationSpeed() - 25) / 175.0);
            setTooltip(Tooltip.create(label("telvevik.speed_hint")));
            updateMessage();
        }
        @Override protected MutableComponent createNarrationMessage() {
            return Component.translatable("options.generic_value", label("telvevik.animation_speed"), getMessage());
        }
        @Override protected void updateMessage() { setMessage(Component.literal(Math.round(25 + value * 175) + "%")); }
        /**
         * Uses the same rounding as updateMessage, so the label and the stored speed agree.
         */
        @Override protected void applyValue() { preview(draft.withAnimationSpeed((int) Math.round(25 + value * 175))); }
    }

    private final class OpacitySlider extends AbstractSliderButton {
        OpacitySlider() {
            // Opacity maps 0 to 100 directly onto the slider position.
            super(0, 0, 148, 20, Component.empty(), draft.inWorldOpacity() / 100.0);
            setTooltip(Tooltip.create(label("telvevik.opacity_hint")));
            updateMessage();
        }

        @Override
        protected void updateMessage() { setMessage(Component.literal(Math.round(value * 100) + "%")); }

        @Override
        protected void applyValue() { preview(draft.withOpacity((int) Math.round(value * 100))); }

        @Override
        protected MutableComponent createNarrationMessage() {
            return Component.translatable("options.generic_value", label("telvevik.opacity"), getMessage());
        }
    }

    /**
     * Named accent choices for the Colors tab; each value is used as the accent color when picked.
     */
    private enum Accent {
        BLUE(0x7AA2FF), TEAL(0x71E4CA), PINK(0xFF789A), GREEN(0xA5D67D),
        GOLD(0xF0C674), PURPLE(0xBD93F9), ORANGE(0xFFAA66), WHITE(0xFFFFFF);
        private final int rgb;
        Accent(int rgb) { this.rgb = rgb; }

        /**
         * Picks the accent with the smallest squared RGB distance; an exact match scores 0, and on
         * a tie the earlier constant wins because only a strictly smaller distance replaces it.
         */
        static Accent closest(int rgb) {
            Accent result = BLUE;
            int distance = Integer.MAX_VALUE;
            for (Accent accent : values()) {
                int dr = (rgb >> 16 & 0xFF) - (accent.rgb >> 16 & 0xFF);
                int dg = (rgb >> 8 & 0xFF) - (accent.rgb >> 8 & 0xFF);
                int db = (rgb & 0xFF) - (accent.rgb & 0xFF);
                int current = dr * dr + dg * dg + db * db;
                if (current < distance) { distance = current; result = accent; }
            }
            return result;
        }
    }

    private final class SettingsList extends ContainerObjectSelectionList<SettingRow> {
        private final int rowWidth;
        SettingsList(int rowWidth) {
            // The list starts at y 58 and takes the screen height less 116 px, with 30 px rows.
            super(ThemeScreen.this.minecraft, ThemeScreen.this.contentWidth(), ThemeScreen.this.height - 116, 58, 30);
            setX(contentLeft());
            this.rowWidth = rowWidth;
        }
        @Override public int getRowWidth() { return rowWidth; }
        /**
         * Puts the scroll bar 3 px to the right of the centered row, not at the column edge.
         */
        @Override protected int scrollBarX() { return contentLeft() + contentWidth() / 2 + rowWidth / 2 + 3; }
        void addRow(String key, AbstractWidget widget) { addRow(label(key), widget); }
        void addRow(Component label, AbstractWidget widget) { addEntry(new SettingRow(label, widget, null)); }
        void addColor(ColorRole role, AbstractWidget widget) {
            addEntry(new SettingRow(label("telvevik.color." + role.key()), widget, role));
        }
    }

    /**
     * Label on the left and a control in a 152 px area on the right; color rows put a swatch in
     * front of the field.
     */
    private final class SettingRow extends ContainerObjectSelectionList.Entry<SettingRow> {
        private final Component label;
        private final AbstractWidget widget;
        private final ColorRole color;
        private final ColorSwatch swatch;
        SettingRow(Component label, AbstractWidget widget, ColorRole color) {
            this.label = label;
            this.widget = widget;
            this.color = color;
            this.swatch = color == null ? null : new ColorSwatch(color);
        }
        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            int top = getContentY(), left = getContentX(), rowWidth = getContentWidth(), rowHeight = getContentHeight();
            int controlX = left + rowWidth - 152;
            // The label gets the row width less 160 px so it never runs under the control.
            graphics.text(font, font.plainSubstrByWidth(label.getString(), rowWidth - 160), left + 2, top + 7,
                ThemeRenderer.textArgb(0xFFFFFF));
            if (color != null) {
                swatch.setPosition(controlX, top + 2);
                swatch.extractRenderState(graphics, mouseX, mouseY, partialTick);
                // The 24 px swatch plus 8 px gap shifts the 116 px hex field right by 32, filling
                // 148 px like the other controls.
                controlX += 32;
            }
            widget.setPosition(controlX, top + 2);
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
        /**
         * Lists the swatch before the field, so focus moves from swatch to field.
         */
        @Override public List<? extends GuiEventListener> children() { return swatch == null ? List.of(widget) : List.of(swatch, widget); }
        @Override public List<? extends NarratableEntry> narratables() { return swatch == null ? List.of(widget) : List.of(swatch, widget); }
    }

    /**
     * Small square that shows a role's current draft color and opens the color picker when clicked
     * or selected by key.
     */
    private final class ColorSwatch extends AbstractWidget {
        private final ColorRole role;
        ColorSwatch(ColorRole role) {
            super(0, 0, 24, 20, Component.translatable("telvevik.edit_color", label("telvevik.color." + role.key())));
            this.role = role;
            setTooltip(Tooltip.create(label("telvevik.picker_hint")));
        }
        @Override public void onClick(MouseButtonEvent event, boolean doubleClick) { openColor(role); }
        @Override public boolean keyPressed(KeyEvent event) {
            if (event.isSelection()) { openColor(role); return true; }
            return super.keyPressed(event);
        }
        @Override protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
        @Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float tick) {
            int rgb = draft.palette().get(role);
            g.fill(getX(), getY(), getRight(), getBottom(), ThemeRenderer.opaque(draft.palette().border()));
            g.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, ThemeRenderer.opaque(rgb));
            // Dark plus sign on bright swatches, light one on dark swatches
            int mark = (rgb >> 16 & 0xFF) * 299 + (rgb >> 8 & 0xFF) * 587 + (rgb & 0xFF) * 114 > 140_000
                ? 0xFF000000 : 0xFFFFFFFF;
            // Draws an 8 px horizontal bar and an 8 px vertical bar that cross near the center of
            // the swatch.
            g.fill(getX() + 8, getY() + 9, getX() + 16, getY() + 10, mark);
            g.fill(getX() + 11, getY() + 6, getX() + 12, getY() + 14, mark);
        }
    }
}
