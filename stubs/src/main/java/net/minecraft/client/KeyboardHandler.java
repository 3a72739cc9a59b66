// Stand-in for Minecraft's KeyboardHandler: the clipboard, the system one or an in-memory one when headless.
package net.minecraft.client;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() {
        // When headless, this stub keeps the clipboard in a field; Minecraft reads and writes the
        // window's GLFW clipboard.
        if (GraphicsEnvironment.isHeadless()) { return clipboard; }
        try {
            return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return "";
        }
    }

    public void setClipboard(String text) {
        if (GraphicsEnvironment.isHeadless()) {
            clipboard = text;
        } else {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
        }
    }
}
