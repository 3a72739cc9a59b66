package dev.telvevik.theme.studio;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;

/**
 * Undo and redo over immutable values. A gesture (a drag, a stroke) shows its values through
 * preview and becomes a single undo step when committed.
 */
public final class EditHistory<T> {
    /** The oldest steps are dropped beyond this many. */
    private static final int LIMIT = 100;
    private final Deque<T> undo = new ArrayDeque<>();
    private final Deque<T> redo = new ArrayDeque<>();
    private T current;
    /** The value when the open gesture began, or null when no gesture is open. */
    private T gestureStart;

    public EditHistory(T initial) {
        current = Objects.requireNonNull(initial);
    }

    public T current() { return current; }

    /**
     * Records one undo step. Inside an open gesture the value becomes part of the gesture instead.
     * A value equal to the current one records nothing.
     */
    public void edit(T value) {
        Objects.requireNonNull(value);
        if (gestureStart != null) { current = value; return; }
        if (value.equals(current)) return;
        push(current);
        current = value;
    }

    /** Shows a value inside the open gesture; with no gesture open it is a plain edit. */
    public void preview(T value) {
        if (gestureStart == null) edit(value);
        else current = Objects.requireNonNull(value);
    }

    /** Opening a gesture while one is open keeps the first start. */
    public void beginGesture() {
        if (gestureStart == null) gestureStart = current;
    }

    /** The whole gesture becomes one undo step, or none when it changed nothing. */
    public void commitGesture() {
        if (gestureStart == null) return;
        T start = gestureStart;
        gestureStart = null;
        if (!start.equals(current)) push(start);
    }

    /** Goes back to the value the gesture began with, leaving no undo step. */
    public void cancelGesture() {
        if (gestureStart == null) return;
        current = gestureStart;
        gestureStart = null;
    }

    /** An open gesture is committed first, so undo takes back the whole gesture. */
    public void undo() {
        commitGesture();
        if (undo.isEmpty()) return;
        redo.push(current);
        current = undo.pop();
    }

    public void redo() {
        commitGesture();
        if (redo.isEmpty()) return;
        undo.push(current);
        current = redo.pop();
    }

    private void push(T previous) {
        undo.push(previous);
        if (undo.size() > LIMIT) undo.removeLast();
        redo.clear();
    }
}
