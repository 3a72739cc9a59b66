/*
 * Tests the gestures of EditHistory. Previews between beginGesture and commitGesture replace the
 * current value but form a single undo step. cancelGesture restores the value the gesture began
 * from.
 */
package dev.telvevik.theme.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EditHistoryTest {
    @Test
    void gestureIsOneUndoStep() {
        EditHistory<String> history = new EditHistory<>("a");
        history.edit("b");
        history.beginGesture();
        history.preview("c");
        history.preview("d");
        // c and d are committed as one step, so undo goes straight back to b.
        history.commitGesture();
        history.undo();
        assertEquals("b", history.current());
        history.redo();
        assertEquals("d", history.current());
        history.undo();
        history.undo();
        assertEquals("a", history.current());
    }

    @Test
    void cancelledGestureReturnsToItsStart() {
        EditHistory<String> history = new EditHistory<>("a");
        history.edit("b");
        history.beginGesture();
        history.preview("x");
        history.cancelGesture();
        // Committing after a cancel records nothing, so a single undo reaches a.
        history.commitGesture();
        assertEquals("b", history.current());
        history.undo();
        assertEquals("a", history.current());
    }
}
