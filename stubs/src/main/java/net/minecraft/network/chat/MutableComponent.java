// Stand-in for Minecraft's MutableComponent: a component whose siblings can grow.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub lacks Minecraft's append and style methods.
 */
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();

    public MutableComponent(ComponentContents contents) { this.contents = contents; }
    @Override public ComponentContents getContents() { return contents; }
    @Override public List<Component> getSiblings() { return siblings; }
}
