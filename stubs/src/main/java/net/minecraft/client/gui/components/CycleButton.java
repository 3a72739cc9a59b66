// Stand-in for Minecraft's CycleButton: a button that steps through a list of values.
package net.minecraft.client.gui.components;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractButton {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueText;
    private final boolean displayOnlyValue;
    private final OnValueChange<T> onValueChange;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component name, List<T> values, T value,
                        Function<T, Component> valueText, boolean displayOnlyValue, OnValueChange<T> onValueChange) {
        super(x, y, width, height, Component.empty());
        this.name = name;
        this.values = values;
        this.valueText = valueText;
        this.displayOnlyValue = displayOnlyValue;
        this.onValueChange = onValueChange;
        setValue(value);
    }

    public static <T> Builder<T> builder(Function<T, Component> valueText, Supplier<T> initialValue) {
        return new Builder<>(valueText, initialValue);
    }

    public static Builder<Boolean> onOffBuilder(boolean initialValue) {
        return new Builder<Boolean>(value -> Component.translatable(value ? "options.on" : "options.off"), () -> initialValue)
                .withValues(true, false);
    }

    @Override
    public void onPress() {
        // This stub always steps forward to the next value. Minecraft's CycleButton steps backward
        // when Shift is held.
        setValue(values.get((values.indexOf(value) + 1) % values.size()));
        onValueChange.onValueChange(this, value);
    }

    public void setValue(T value) {
        this.value = value;
        setMessage(displayOnlyValue ? valueText.apply(value)
                : Component.translatable("options.generic_value", name, valueText.apply(value)));
    }

    public T getValue() { return value; }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(Component.translatable("options.generic_value", name, valueText.apply(value)));
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueText;
        private final Supplier<T> initialValue;
        private List<T> values = List.of();
        private boolean displayOnlyValue;

        public Builder(Function<T, Component> valueText, Supplier<T> initialValue) {
            this.valueText = valueText;
            this.initialValue = initialValue;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) { return withValues(Arrays.asList(values)); }

        public Builder<T> withValues(Collection<? extends T> values) {
            this.values = List.copyOf(values);
            return this;
        }

        public Builder<T> displayOnlyValue() {
            displayOnlyValue = true;
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, name, values, initialValue.get(), valueText, displayOnlyValue,
                    onValueChange);
        }
    }
}
