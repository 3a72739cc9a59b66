// Stand-in for Minecraft's Minecraft: the client singleton with its managers, tick, frame loop and input.
package net.minecraft.client;

import com.mojang.blaze3d.platform.SwingWindow;
import com.mojang.logging.LogUtils;

import static org.lwjgl.glfw.GLFW.*;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.Raster;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.ClientPackSource;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ReloadInstance;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Util;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

public class Minecraft implements SwingWindow.Listener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static Minecraft instance;
    public final Gui gui;
    public final Font font = new Font();
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public Level level;
    public LocalPlayer player;
    private final Path gameDirectory;
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ResourceManager resourceManager = new ResourceManager();
    private final PackRepository packRepository = new PackRepository(new ClientPackSource());
    private final TextureManager textureManager = new TextureManager(resourceManager);
    private final SoundManager soundManager = new SoundManager();
    private ClientPacketListener connection;
    private LoadingOverlay overlay;
    private CompletableFuture<Void> pendingReload;
    private Raster raster = new Raster(640, 360, 2);
    private SwingWindow window;
    private volatile boolean running = true;
    private double mouseX;
    private double mouseY;
    private int modifiers;
    private long lastClickTime;
    private int lastClickButton = -1;
    private long lastTickTime = Util.getMillis();
    private int worldProgress = -1;
    private Runnable worldDone;

    public Minecraft() {
        instance = this;
        gameDirectory = FabricLoader.getInstance().getGameDir();
        gui = new Gui(this);
        resourceManager.registerReloadListener((state, background, game) -> CompletableFuture
                .supplyAsync(() -> Language.loadFrom(state.resourceManager()), background)
                .thenAcceptAsync(Language::inject, game));
        resourceManager.registerReloadListener(textureManager);
        resourceManager.registerReloadListener(soundManager);
    }

    public static Minecraft getInstance() { return instance; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public SoundManager getSoundManager() { return soundManager; }
    public int guiWidth() { return raster.guiWidth(); }
    public int guiHeight() { return raster.guiHeight(); }

    /** Runs the task now on the client thread, else queues it for the next frame. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    public void runAllTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
    }

    public void setOverlay(LoadingOverlay overlay) { this.overlay = overlay; }
    public LoadingOverlay getOverlay() { return overlay; }

    /** The first resource load; the title screen opens once it is done. */
    public CompletableFuture<Void> start() {
        return reloadResourcePacks(false).thenRun(() -> {
            if (gui.screen() == null) { gui.setScreen(new TitleScreen(true)); }
        });
    }

    public CompletableFuture<Void> reloadResourcePacks() { return reloadResourcePacks(true); }

    private CompletableFuture<Void> reloadResourcePacks(boolean fadeIn) {
        if (pendingReload != null) { return pendingReload; }
        CompletableFuture<Void> done = new CompletableFuture<>();
        pendingReload = done;
        packRepository.reload();
        ReloadInstance reload = resourceManager.createReload(ForkJoinPool.commonPool(), this::execute, packRepository.openAllSelected());
        setOverlay(new LoadingOverlay(this, reload, error -> {
            pendingReload = null;
            error.ifPresentOrElse(throwable -> {
                LOGGER.error("Resource reload failed", throwable);
                done.completeExceptionally(throwable);
            }, () -> done.complete(null));
        }, fadeIn));
        return done;
    }

    /**
     * The window is a 1280 by 720 Swing frame fed with software-painted images, not the GLFW
     * window Minecraft opens.
     */
    public void openWindow() { window = new SwingWindow("Minecraft (stand-in)", 1280, 720, this); }

    public void run() {
        lastTickTime = Util.getMillis();
        while (running) {
            long start = System.nanoTime();
            runFrame();
            // Frames are paced to roughly 16 ms each here, about 60 a second, whereas Minecraft
            // takes its frame-rate limit from the options.
            long rest = 16L - (System.nanoTime() - start) / 1_000_000L;
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                    running = false;
                }
            }
        }
        if (window != null) { window.close(); }
    }

    public void stop() { running = false; }

    /** One frame: queued tasks, the ticks that are due (20 a second), then the picture. */
    public void runFrame() {
        runAllTasks();
        long now = Util.getMillis();
        for (int ticks = 0; now - lastTickTime >= 50L && ticks < 10; ticks++) {
            lastTickTime += 50L;
            tick();
        }
        if (now - lastTickTime >= 50L) { lastTickTime = now; }
        render((now - lastTickTime) / 50.0F);
    }

    public void tick() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (overlay == null && gui.screen() != null) {
            gui.screen().tick();
        } else if (overlay == null && level != null) {
            handleKeybinds();
        }
        if (connection != null) { connection.tick(); }
        if (worldProgress >= 0) {
            worldProgress = Math.min(100, worldProgress + 5);
            if (worldProgress == 100) {
                worldProgress = -1;
                worldDone.run();
            }
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /**
     * Only the inventory and chat mappings exist in Minecraft. The others are stub-only: they open
     * container or creative screens directly, and the portal keys respawn the player into the
     * other dimension, or back to the overworld, at once.
     */
    private void handleKeybinds() {
        while (options.keyInventory.consumeClick()) { gui.setScreen(new InventoryScreen()); }
        while (options.keyChat.consumeClick()) { gui.setScreen(new ChatScreen("")); }
        while (options.keyChest.consumeClick()) {
            gui.setScreen(new ContainerScreen(Component.translatable("container.chest"), 3));
        }
        while (options.keyBarrel.consumeClick()) {
            gui.setScreen(new ContainerScreen(Component.translatable("container.barrel"), 3));
        }
        while (options.keyEnderChest.consumeClick()) {
            gui.setScreen(new ContainerScreen(Component.translatable("container.enderchest"), 3));
        }
        while (options.keyCreative.consumeClick()) { gui.setScreen(new CreativeModeInventoryScreen()); }
        while (options.keyNether.consumeClick()) {
            connection.handleRespawn(level.dimension() == Level.NETHER ? Level.OVERWORLD : Level.NETHER);
        }
        while (options.keyEnd.consumeClick()) {
            connection.handleRespawn(level.dimension() == Level.END ? Level.OVERWORLD : Level.END);
        }
    }

    private void render(float partialTick) {
        // The GUI scale is fixed at 2 here, so a 1280 by 720 window gives a 640 by 360 GUI.
        // Minecraft takes the scale from its options and draws with the GPU.
        if (window != null && window.width() >= 2 && window.height() >= 2
                && (window.width() / 2 != raster.guiWidth() || window.height() / 2 != raster.guiHeight())) {
            raster = new Raster(window.width() / 2, window.height() / 2, 2);
            if (gui.screen() != null) { gui.screen().resize(raster.guiWidth(), raster.guiHeight()); }
        }
        raster.clear(0xFF000000);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(this, raster);
        int x = (int) (mouseX / raster.scale());
        int y = (int) (mouseY / raster.scale());
        if (level != null) { gui.extractRenderState(graphics, partialTick); }
        if (overlay != null) {
            overlay.extractRenderState(graphics, x, y, partialTick);
        } else if (gui.screen() != null) {
            gui.screen().extractRenderStateWithTooltipAndSubtitles(graphics, x, y, partialTick);
        }
        if (window != null) { window.show(raster.image()); }
    }

    /** The last frame drawn. */
    public BufferedImage frame() { return raster.image(); }

    public Path screenshot() throws IOException {
        Path file = raster.screenshot(gameDirectory.resolve("screenshots"));
        gui.addChatMessage(Component.translatable("screenshot.success", file.getFileName().toString()));
        return file;
    }

    /** Starts the stand-in world: a short preparation, then the player stands in the overworld. */
    public void createWorld(String name) {
        // Unlike Minecraft, no server or save is started. The progress counter climbs by 5 each
        // tick, so the loading screen ends after 20 ticks, about one second. Only then are the
        // overworld level, player and connection created.
        LOGGER.info("Creating world {}", name);
        gui.setScreen(new LevelLoadingScreen(() -> worldProgress));
        startWorldJob(() -> {
            level = new Level(Level.OVERWORLD);
            player = new LocalPlayer(level);
            connection = new ClientPacketListener(this);
            gui.setScreen(null);
        });
    }

    /** Saves the stand-in world and returns to the title screen. */
    public void disconnect() {
        // Nothing is written to disk. The saving screen runs the same 20-tick countdown, and then
        // the level, player and connection are cleared.
        gui.setScreen(new ProgressScreen(Component.translatable("menu.savingLevel"), () -> worldProgress));
        startWorldJob(() -> {
            level = null;
            player = null;
            connection = null;
            gui.setScreen(new TitleScreen());
        });
    }

    private void startWorldJob(Runnable done) {
        worldProgress = 0;
        worldDone = done;
    }

    private MouseButtonEvent mouseEvent(double x, double y, int button) {
        return new MouseButtonEvent(x / raster.scale(), y / raster.scale(), button, modifiers);
    }

    /** Input runs on the client thread and reaches the open screen only while no overlay covers it. */
    private void withScreen(Consumer<Screen> action) {
        execute(() -> {
            Screen screen = overlay == null ? gui.screen() : null;
            if (screen != null) { action.accept(screen); }
        });
    }

    @Override
    public void mousePressed(double x, double y, int button) {
        mouseMoved(x, y);
        withScreen(screen -> {
            long now = Util.getMillis();
            boolean doubleClick = now - lastClickTime < 250L && lastClickButton == button;
            lastClickTime = now;
            lastClickButton = button;
            MouseButtonEvent event = mouseEvent(x, y, button);
            if (ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, event)) {
                screen.mouseClicked(event, doubleClick);
            }
        });
    }

    @Override public void mouseReleased(double x, double y, int button) { withScreen(screen -> screen.mouseReleased(mouseEvent(x, y, button))); }

    @Override
    public void mouseDragged(double x, double y, int button, double dx, double dy) {
        execute(() -> { mouseX = x; mouseY = y; });
        withScreen(screen -> screen.mouseDragged(mouseEvent(x, y, button), dx / raster.scale(), dy / raster.scale()));
    }

    @Override
    public void mouseMoved(double x, double y) {
        execute(() -> { mouseX = x; mouseY = y; });
        withScreen(screen -> screen.mouseMoved(x / raster.scale(), y / raster.scale()));
    }

    @Override
    public void mouseScrolled(double x, double y, double horizontal, double vertical) {
        withScreen(screen -> screen.mouseScrolled(x / raster.scale(), y / raster.scale(), horizontal, vertical));
    }

    @Override
    public void keyPressed(int key, int scancode, int modifiers) {
        execute(() -> {
            this.modifiers = modifiers;
            if (key == GLFW_KEY_F2) {
                try {
                    screenshot();
                } catch (IOException e) {
                    LOGGER.warn("Couldn't save screenshot", e);
                }
            } else if (overlay == null && gui.screen() != null) {
                KeyEvent event = new KeyEvent(key, scancode, modifiers);
                if (ScreenKeyboardEvents.allowKeyPress(gui.screen()).invoker().allowKeyPress(gui.screen(), event)) {
                    gui.screen().keyPressed(event);
                }
            } else if (overlay == null && key == GLFW_KEY_ESCAPE && level != null) {
                gui.setScreen(new PauseScreen());
            } else if (overlay == null) {
                KeyMapping.click(key);
            }
        });
    }

    @Override public void keyReleased(int key, int scancode, int modifiers) { execute(() -> this.modifiers = modifiers); }
    @Override public void charTyped(int codePoint, int modifiers) { withScreen(screen -> screen.charTyped(new CharacterEvent(codePoint, modifiers))); }
    @Override public void filesDropped(List<Path> paths) { withScreen(screen -> screen.onFilesDrop(paths)); }
    @Override public void closed() { stop(); }
}
