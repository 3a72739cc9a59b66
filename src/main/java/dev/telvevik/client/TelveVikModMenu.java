/*
 * Supplies the mod menu's config button with a factory that opens ThemeScreen over its parent
 * screen.
 */
package dev.telvevik.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class TelveVikModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<ThemeScreen> getModConfigScreenFactory() {
        return ThemeScreen::new;
    }
}
