/*
 * Sorts screens into backdrop groups and string ids, decides for each screen whether the theme's
 * backdrop replaces the original, and tracks recently visited screens for editing. A group and a
 * protected flag come from a per-class Kind cached in KINDS. group lets portal, loading and
 * wrapped quest screens take precedence over that Kind. choice hands the id and a chain of
 * fallback keys to the theme's BackdropRules. visit keeps up to 128 editable screens in visit
 * order with a readable label for each.
 */
package dev.telvevik.client;

import dev.telvevik.client.studio.AssetPickerScreen;
import dev.telvevik.client.studio.StudioPage;
import dev.telvevik.client.studio.StudioRuntime;
import dev.telvevik.theme.BackdropRules;
import dev.telvevik.theme.BackdropRules.Choice;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class ScreenBackdrops {
    public static final String TITLE = "title";
    public static final String PAUSE = "pause";
    public static final String INVENTORY = "inventory";
    public static final String STORAGE = "storage";
    public static final String CONTAINERS = "containers";
    public static final String QUESTS = "quests";
    public static final String LOADING = "loading";
    public static final String PORTALS = "portals";
    public static final String OTHER = "other";

    /**
     * Caches the wrapped gui class name for each screen instance under weak keys; an empty string
     * records that none was found, so the reflective lookup is not repeated.
     */
    private static final Map<Screen, String> ftbScreens = new WeakHashMap<>();
    /**
     * Insertion order serves as visit order: visit removes and re-adds an id so it moves to the
     * end, and the first entry is the oldest.
     */
    private static final Map<String, Component> recent = new LinkedHashMap<>();

    private ScreenBackdrops() {
    }

    public static boolean protectedScreen(Screen screen) {
        // Protection is decided by class alone, through the cached Kind.
        return screen != null && KINDS.get(screen.getClass()).protectedScreen();
    }

    public static boolean protectedScreen() {
        return protectedScreen(BackgroundRenderer.activeScreen());
    }

    /**
     * Checks run in this order, so a portal screen that is also a loading screen counts as
     * PORTALS, and a wrapped quest gui counts as QUESTS whatever its wrapper's class is.
     */
    public static String group(Screen screen) {
        if (portal(screen)) {
            return PORTALS;
        }
        if (BackgroundRenderer.loadingScreen(screen)) {
            return LOADING;
        }
        String wrapped = wrappedFtbScreen(screen);
        if (wrapped != null && wrapped.startsWith("dev.ftb.mods.ftbquests.")) {
            return QUESTS;
        }
        return KINDS.get(screen.getClass()).group();
    }

    public static boolean portal(Screen screen) {
        return screen instanceof PortalTransition transition && !transition.telvevik$portal().isEmpty();
    }

    /**
     * A wrapped gui's class name wins over everything else. A portal screen gets its portal after
     * '#', for example type + "#nether_portal".
     */
    public static String id(Screen screen) {
        String wrapped = wrappedFtbScreen(screen);
        if (wrapped != null) {
            return wrapped;
        }
        String type = StudioRuntime.screenId(screen);
        if (portal(screen)) {
            return type + '#' + ((PortalTransition) screen).telvevik$portal();
        }
        // Only the exact ContainerScreen class gets a suffix. Single and double chests both map to
        // "#chest", so they share one rule.
        if (screen.getClass() == ContainerScreen.class
                && screen.getTitle().getContents() instanceof TranslatableContents title) {
            return switch (title.getKey()) {
                case "container.chest", "container.chestDouble" -> type + "#chest";
                case "container.barrel" -> type + "#barrel";
                case "container.enderchest" -> type + "#ender_chest";
                default -> type;
            };
        }
        return type;
    }

    private static String wrappedFtbScreen(Screen screen) {
        Class<?> type = screen.getClass();
        if (!type.getName().startsWith("dev.ftb.mods.ftblibrary.")) {
            return null;
        }
        // The getGui call runs once per screen instance; a null gui or a failed call is stored as
        // "" and reported as null.
        String name = ftbScreens.computeIfAbsent(screen, current -> {
            try {
                Object gui = type.getMethod("getGui").invoke(current);
                return gui == null ? "" : gui.getClass().getName();
            } catch (ReflectiveOperationException ignored) {
                return "";
            }
        });
        return name.isEmpty() ? null : name;
    }

    /**
     * Null, chat and protected screens keep their original background. The asset picker inherits,
     * and studio pages, plus the theme editor while previewing, show the scene. Without any rules
     * everything inherits. Otherwise the id goes to resolve together with group fallbacks: a chest
     * screen passes its id, "storage", "containers", "other". Title and loading screens have no
     * fallback beyond their group.
     */
    public static Choice choice(Screen screen) {
        if (screen == null || screen instanceof ChatScreen || protectedScreen(screen)) {
            return Choice.ORIGINAL;
        }
        if (screen instanceof AssetPickerScreen) {
            return Choice.INHERIT;
        }
        // && binds tighter than ||, so a ThemeScreen counts only while it is previewing a
        // background.
        if (screen instanceof StudioPage || screen instanceof ThemeScreen editor && editor.previewingBackground()) {
            return Choice.SCENE;
        }
        BackdropRules rules = ThemeManager.current().background().rules();
        if (rules.choices().isEmpty()) {
            return Choice.INHERIT;
        }
        String group = group(screen);
        String id = id(screen);
        if (group.equals(PORTALS)) {
            // Portals fall back from their full id to the bare screen id and then to the loading
            // group.
            return rules.resolve(id, group, StudioRuntime.screenId(screen), LOADING);
        }
        if (group.equals(TITLE) || group.equals(LOADING)) {
            return rules.resolve(id, group);
        }
        if (group.equals(INVENTORY) || group.equals(STORAGE)) {
            return rules.resolve(id, group, CONTAINERS, OTHER);
        }
        return rules.resolve(id, group, OTHER);
    }

    public static boolean replace(Screen screen) {
        return choice(screen) != Choice.ORIGINAL;
    }

    public static boolean replace() {
        return replace(BackgroundRenderer.activeScreen());
    }

    /**
     * This mod's own screens are excluded by package prefix, as are ids that BackdropRules does
     * not accept as keys.
     */
    public static boolean editable(Screen screen) {
        return screen != null
                && !protectedScreen(screen)
                && !(screen instanceof ChatScreen)
                && !screen.getClass().getName().startsWith("dev.telvevik.client.")
                && BackdropRules.validKey(id(screen));
    }

    public static void visit(Screen screen) {
        if (!editable(screen)) {
            return;
        }
        // Removing first makes a repeat visit move the id to the end instead of keeping its old
        // place.
        String id = id(screen);
        recent.remove(id);
        Component title = screen.getTitle();
        // Portal screens take their label from the id. Chests always use the generic chest name
        // instead of their own title, and a blank title falls back to the id.
        if (portal(screen)) {
            title = fallbackLabel(id);
        }
        if (id.endsWith("#chest")) {
            title = Component.translatable("container.chest");
        }
        recent.put(id, title.getString().isBlank() ? fallbackLabel(id) : title);
        // Only one entry is added per visit, so dropping the first, oldest one keeps the size at
        // 128.
        if (recent.size() > 128) {
            recent.remove(recent.keySet().iterator().next());
        }
    }

    public static Map<String, Component> recent() {
        // Callers get a copy, so changing it leaves the tracked list untouched.
        return new LinkedHashMap<>(recent);
    }

    /**
     * The part after '#' is used if present, otherwise the simple name after the last '.':
     * "a.b.MyScreen" gives "My Screen", "x#ender_chest" gives "ender chest" and "Outer$Inner"
     * gives "Outer Inner". The three transition reasons get translatable labels instead.
     */
    public static Component fallbackLabel(String id) {
        int detail = id.lastIndexOf('#');
        if (detail >= 0) {
            String reason = id.substring(detail + 1);
            if (reason.equals("nether_portal") || reason.equals("end_portal") || reason.equals("dimension_change")) {
                return Component.translatable("telvevik.backdrop.transition." + reason);
            }
        }
        String name = detail >= 0 ? id.substring(detail + 1) : id.substring(id.lastIndexOf('.') + 1);
        return Component.literal(name.replace('_', ' ').replace('$', ' ').replaceAll("([a-z])([A-Z])", "$1 $2"));
    }

    /**
     * group is one of the group constants; protectedScreen marks screens whose backdrop is never
     * replaced or edited.
     */
    private record Kind(String group, boolean protectedScreen) {
    }

    /**
     * The superclass chain is first checked for package prefixes, so a match on any ancestor
     * overrides the vanilla checks. The first listed prefixes mark a screen protected and the
     * quest prefixes group it as QUESTS. The vanilla checks then run from most to least specific,
     * so an InventoryScreen is never grouped as CONTAINERS.
     */
    private static final ClassValue<Kind> KINDS = new ClassValue<>() {
        @Override
        protected Kind computeValue(Class<?> type) {
            for (Class<?> parent = type; parent != null; parent = parent.getSuperclass()) {
                String name = parent.getName();
                if (name.startsWith("com.replaymod.")
                        || name.startsWith("de.johni0702.minecraft.gui.")
                        || name.startsWith("com.pockyl.diegesis.")
                        || name.startsWith("com.pockyl.handson_delight.")) {
                    return new Kind(OTHER, true);
                }
                if (name.startsWith("com.twisted_um.uiquest.") || name.startsWith("dev.ftb.mods.ftbquests.")) {
                    return new Kind(QUESTS, false);
                }
            }
            if (TitleScreen.class.isAssignableFrom(type)) {
                return new Kind(TITLE, false);
            }
            if (PauseScreen.class.isAssignableFrom(type)) {
                return new Kind(PAUSE, false);
            }
            if (InventoryScreen.class.isAssignableFrom(type) || CreativeModeInventoryScreen.class.isAssignableFrom(type)) {
                return new Kind(INVENTORY, false);
            }
            // The plain ContainerScreen and its subclasses count as storage; every other container
            // screen falls through to CONTAINERS.
            if (ContainerScreen.class.isAssignableFrom(type)) {
                return new Kind(STORAGE, false);
            }
            if (AbstractContainerScreen.class.isAssignableFrom(type)) {
                return new Kind(CONTAINERS, false);
            }
            return new Kind(OTHER, false);
        }
    };
}
