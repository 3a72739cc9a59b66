// Stand-in for Minecraft's Font: text metrics of the software renderer's font.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.render.Raster;
import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = Raster.LINE_HEIGHT;

    public int width(String text) { return Raster.width(text); }
    public int width(Component text) { return width(text.getString()); }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, end + 1)) <= maxWidth) { end++; }
        return text.substring(0, end);
    }

    /** Breaks text at spaces into lines no wider than maxWidth (a single long word keeps its own line). */
    public List<String> split(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (line.isEmpty() || width(joined) <= maxWidth) {
                    line = joined;
                } else {
                    lines.add(line);
                    line = word;
                }
            }
            lines.add(line);
        }
        return lines;
    }
}
