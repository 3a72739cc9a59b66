// Stand-in for Mojang's InputConstants: the input types a key mapping can bind.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYBOARD, MOUSE
    }
}
