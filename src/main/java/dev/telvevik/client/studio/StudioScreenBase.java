/*
 * A base screen with a vertical-only wheel hook: mouseScrolled hands only scrollY to wheel and
 * falls back to the standard handling when wheel returns false.
 */
package dev.telvevik.client.studio;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class StudioScreenBase extends Screen {
   protected StudioScreenBase(Component title) {
      super(title);
   }

   protected boolean wheel(double mouseX, double mouseY, double scrollAmount) {
      return false;
   }

   @Override
   public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
      return this.wheel(mouseX, mouseY, scrollY) || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
   }
}
