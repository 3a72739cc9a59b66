/*
 * Exercises the title screen's layout editor and the button inspector it opens. The editor helper
 * reaches the layout editor through the studio hub, and drags and key presses then change the
 * selected button. The design helper reads the singleplayer button's stored design back from
 * StudioManager. A null design is what a reset leaves, and it is the state that rejected input and
 * undo are checked against. After each test the studio and theme previews are cleared and the
 * title screen's widgets restored before a fresh title screen opens.
 */
package dev.telvevik.client.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.telvevik.Game;
import dev.telvevik.client.ReplayRecordingButton;
import dev.telvevik.client.ThemeManager;
import dev.telvevik.theme.ButtonShape;
import dev.telvevik.theme.studio.StudioSettings;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The layout editor, the button inspector, and undo and redo on both. */
class StudioLayoutTest {
    /**
     * Key under which the singleplayer button's design is stored and reported as the selection.
     */
    private static final String SINGLEPLAYER = "menu.singleplayer#1";
    /**
     * Set by the tests that build their own title screen, so cleanup knows which screen's widgets
     * to restore.
     */
    private TitleScreen title;

    @BeforeAll
    static void start() {
        Game.start();
    }

    @AfterEach
    void dropPreview() {
        StudioManager.clearPreview();
        ThemeManager.clearPreview();
        if (title != null) StudioRuntime.restore(title);
        Game.open(new TitleScreen());
    }

    /** The layout editor for a title screen, reached as a player does. */
    private StudioLayoutScreen editor() {
        title = new TitleScreen();
        StudioHubTest.hub(title);
        Game.press("Edit this menu's buttons");
        return assertInstanceOf(StudioLayoutScreen.class, Game.screen());
    }

    private StudioSettings.Design design() {
        return StudioManager.current().design(StudioRuntime.screenId(title), SINGLEPLAYER);
    }

    private static void dragHolding(int modifier, double fromX, double fromY, double toX, double toY) {
        // Any modifier other than Shift is held down as the left Control key.
        int key = modifier == GLFW.GLFW_MOD_SHIFT ? GLFW.GLFW_KEY_LEFT_SHIFT : GLFW.GLFW_KEY_LEFT_CONTROL;
        Game.start().keyPressed(key, 0, modifier);
        Game.drag(fromX, fromY, toX, toY);
        Game.start().keyReleased(key, 0, 0);
    }

    @Test
    void layoutEditorPicksMovesResizesTurnsAndResets() {
        StudioLayoutScreen editor = editor();
        // The singleplayer button is found by its top edge at y 138 among the edited screen's
        // children; the asserted numbers below show it is 200 wide and 20 tall, centred at (320,
        // 148).
        AbstractWidget single = editor.session().target.children().stream().map(AbstractWidget.class::cast)
                .filter(w -> w.getY() == 138).findFirst().orElseThrow();
        // A press at the button's centre selects it and the drag moves it; the stored centre is
        // (332, 152) rather than the raw end point (331, 153), and centre x is kept as a fraction
        // of the 640-pixel width.
        Game.drag(320, 148, 331, 153);
        assertEquals(SINGLEPLAYER, editor.selected().key);
        assertEquals(332 / 640.0, design().centerX(), 1e-9);
        assertEquals(152 / 360.0, design().centerY(), 1e-9);
        // x follows the centre: 332 minus half of the 200-pixel width is 232.
        assertEquals(232, single.getX());
        // With Shift a drag resizes: 20 pixels right and 5 down turn 200x20 into 220x25.
        dragHolding(GLFW.GLFW_MOD_SHIFT, 332, 152, 352, 157);
        assertEquals(220, single.getWidth());
        assertEquals(25, single.getHeight());
        // With Control, a drag from 100 pixels right of the centre to 100 pixels below it turns
        // the button by 90 degrees.
        dragHolding(GLFW.GLFW_MOD_CONTROL, 432, 152, 332, 252);
        assertEquals(90, design().rotation(), 1);
        Game.press("Snap: on");
        // After the Snap button is pressed, a 3-pixel drag lands exactly on x 335.
        Game.drag(332, 152, 335, 152);
        assertEquals(335 / 640.0, design().centerX(), 1e-9);
        Game.press("Reset button");
        // Reset removes the design, so x returns to 220, the original centre 320 less half of 200.
        assertNull(design());
        assertEquals(220, single.getX());
        Game.press("Next button");
        assertEquals("modmenu.title#1", editor.selected().key);
        Game.press("Inspector");
        assertInstanceOf(StudioButtonScreen.class, Game.screen());
        Game.press("Back");
        // Right-clicking the button opens its art screen instead of selecting it.
        Game.click(320, 148, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertInstanceOf(StudioArtScreen.class, Game.screen());
        Game.press("Back");
        // A click on an empty part of the screen clears the selection.
        Game.click(600, 300);
        assertNull(editor.selected());
    }

    @Test
    void replayPreviewSwitchesRecordingCopies() {
        title = new TitleScreen();
        Game.open(title);
        // What the recording button's draw hook reports when the button is drawn on a menu.
        ReplayStudioButton.observe(title, "replaymod.recording.start_stop", "start", "Start",
                new ReplayRecordingButton(null, 250, 250, 140, 20, 0, 0, true));
        StudioHubTest.hub(title);
        Game.press("Edit this menu's buttons");
        // The drag moves the recording button 60 pixels left, from x 250 to 190.
        Game.drag(260, 260, 200, 240);
        Game.press("Replay: Shared");
        Game.press("Replay: Start / Pause");
        // After the preview mode is switched, the last binding is the stop copy of the recording
        // button, and it sits at the moved x of 190.
        StudioRuntime.Binding stop = StudioRuntime.bindings(title).getLast();
        assertEquals("replaymod.recording.start_stop.stop#1", stop.key);
        assertEquals(190, stop.widget().getX());
    }

    @Test
    void inspectorEditsPositionStyleAndInteraction() {
        editor();
        Game.click(320, 148);
        Game.press("Inspector");
        Game.press("Width (GUI pixels)");
        // Five backspaces clear the width field before 150 is typed.
        for (int i = 0; i < 5; i++) Game.key(GLFW.GLFW_KEY_BACKSPACE);
        Game.type("150");
        assertEquals(150, design().width());
        Game.press("Flip X: false");
        Game.press("Center vertically");
        assertTrue(design().flipX());
        assertEquals(0.5, design().centerY());
        Game.press("style");
        Game.press("Shape: theme default");
        // One press on the shape button leaves the first ButtonShape value stored.
        assertEquals(ButtonShape.values()[0], design().shape());
        Game.press("interaction");
        Game.press("Sound: inherit");
        Game.press("Hover: inherit");
        Game.press("Show label: true");
        // One press on each interaction button leaves the first StudioSounds option, GLOW hover
        // and a hidden label.
        assertEquals(StudioSounds.options().get(0), design().sound());
        assertEquals(StudioSettings.Hover.GLOW, design().hover());
        assertEquals(false, design().showLabel());
    }

    @Test
    void numberFieldsIgnoreBadText() {
        editor();
        Game.click(320, 148);
        Game.press("Inspector");
        Game.press("Center X %");
        Game.type("x");
        Game.press("Width (GUI pixels)");
        Game.start().keyboardHandler.setClipboard("e400");
        // Ctrl+V pastes e400 from the clipboard into the width field.
        Game.key(GLFW.GLFW_KEY_V, GLFW.GLFW_MOD_CONTROL);
        // Neither the letter in Center X nor the pasted text is accepted, so no design is stored
        // at all.
        assertNull(design());
    }

    @Test
    void undoAndRedoByButtonsAndKeys() {
        editor();
        Game.drag(320, 148, 300, 148);
        StudioSettings.Design moved = design();
        Game.press("Undo");
        assertNull(design());
        Game.press("Redo");
        assertEquals(moved, design());
        // Ctrl+Z undoes and Ctrl+Shift+Z redoes, in the same way as the Undo and Redo buttons.
        Game.key(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL);
        assertNull(design());
        Game.key(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL | GLFW.GLFW_MOD_SHIFT);
        assertEquals(moved, design());
        Game.key(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL);
        // Ctrl+Y also redoes.
        Game.key(GLFW.GLFW_KEY_Y, GLFW.GLFW_MOD_CONTROL);
        assertEquals(moved, design());
        Game.click(300, 148);
        Game.press("Inspector");
        AbstractWidget rotation = Game.widgets(Game.screen()).filter(w -> w.getMessage().getString().startsWith("Rotation")).findFirst().orElseThrow();
        // Dragging the rotation slider 90 pixels right stores a negative rotation; one Undo then
        // removes the whole drag.
        Game.drag(rotation.getX() + 10, rotation.getY() + 10, rotation.getX() + 100, rotation.getY() + 10);
        assertTrue(design().rotation() < 0);
        Game.press("Undo");
        assertEquals(moved, design());
    }
}
