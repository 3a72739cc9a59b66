// Stand-in window: a Swing frame that shows the stand-in game's frames and hands on its input.
package com.mojang.blaze3d.platform;

import static org.lwjgl.glfw.GLFW.*;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public final class SwingWindow {
    public interface Listener {
        void mousePressed(double x, double y, int button);
        void mouseReleased(double x, double y, int button);
        void mouseDragged(double x, double y, int button, double dx, double dy);
        void mouseMoved(double x, double y);
        void mouseScrolled(double x, double y, double horizontal, double vertical);
        void keyPressed(int key, int scancode, int modifiers);
        void keyReleased(int key, int scancode, int modifiers);
        void charTyped(int codePoint, int modifiers);
        void filesDropped(List<Path> paths);
        void closed();
    }

    private final Listener listener;
    private final Canvas canvas = new Canvas();
    private JFrame frame;
    private BufferedImage shown;
    private double lastX;
    private double lastY;
    private int dragButton = GLFW_MOUSE_BUTTON_LEFT;

    public static boolean available() {
        return !GraphicsEnvironment.isHeadless();
    }

    public SwingWindow(String title, int width, int height, Listener listener) {
        this.listener = listener;
        Runnable open = () -> open(title, width, height);
        if (SwingUtilities.isEventDispatchThread()) {
            open.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(open);
            } catch (InterruptedException | InvocationTargetException e) {
                throw new IllegalStateException("Could not open the window", e);
            }
        }
    }

    private void open(String title, int width, int height) {
        frame = new JFrame(title);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                listener.closed();
            }
        });
        canvas.setPreferredSize(new Dimension(width, height));
        canvas.setFocusable(true);
        canvas.setFocusTraversalKeysEnabled(false);
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Only the three standard buttons pass through; GLFW also reports extra mouse
                // buttons, which are dropped here.
                if (button(e) < 0) return;
                dragButton = button(e);
                lastX = e.getX();
                lastY = e.getY();
                canvas.requestFocusInWindow();
                listener.mousePressed(e.getX(), e.getY(), dragButton);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (button(e) < 0) return;
                listener.mouseReleased(e.getX(), e.getY(), button(e));
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                double dx = e.getX() - lastX;
                double dy = e.getY() - lastY;
                lastX = e.getX();
                lastY = e.getY();
                listener.mouseDragged(e.getX(), e.getY(), dragButton, dx, dy);
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                lastX = e.getX();
                lastY = e.getY();
                listener.mouseMoved(e.getX(), e.getY());
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // Horizontal scrolling is always 0 here, though GLFW passes it on; the sign flip
                // turns AWT's positive rotation toward the user into GLFW's negative, downward
                // scroll.
                listener.mouseScrolled(e.getX(), e.getY(), 0, -e.getPreciseWheelRotation());
            }
        };
        canvas.addMouseListener(mouse);
        canvas.addMouseMotionListener(mouse);
        canvas.addMouseWheelListener(mouse);
        canvas.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int key = key(e.getKeyCode());
                if (key != GLFW_KEY_UNKNOWN) {
                    // The scancode is always 0 here, where GLFW supplies the platform scancode.
                    listener.keyPressed(key, 0, modifiers(e));
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                int key = key(e.getKeyCode());
                if (key != GLFW_KEY_UNKNOWN) {
                    listener.keyReleased(key, 0, modifiers(e));
                }
            }

            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                // Control characters are filtered out, and since a Java char cannot hold code
                // points above U+FFFF, such characters cannot reach the listener as the single
                // code point GLFW's character callback delivers.
                if (c >= 32 && c != 127 && c != KeyEvent.CHAR_UNDEFINED) {
                    listener.charTyped(c, modifiers(e));
                }
            }
        });
        new DropTarget(canvas, new DropTargetAdapter() {
            @Override
            public void drop(DropTargetDropEvent e) {
                e.acceptDrop(DnDConstants.ACTION_COPY);
                try {
                    List<?> files = (List<?>) e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    listener.filesDropped(files.stream().map(f -> ((File) f).toPath()).toList());
                    e.dropComplete(true);
                } catch (UnsupportedFlavorException | IOException ex) {
                    e.dropComplete(false);
                }
            }
        });
        frame.add(canvas);
        frame.pack();
        Insets insets = frame.getInsets();
        frame.setMinimumSize(new Dimension(854 + insets.left + insets.right, 480 + insets.top + insets.bottom));
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        canvas.requestFocusInWindow();
    }

    public int width() {
        return canvas.getWidth();
    }

    public int height() {
        return canvas.getHeight();
    }

    public void show(BufferedImage image) {
        synchronized (canvas) {
            if (shown == null || shown.getWidth() != image.getWidth() || shown.getHeight() != image.getHeight()) {
                shown = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
            }
            Graphics g = shown.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        canvas.repaint();
    }

    public void close() {
        SwingUtilities.invokeLater(() -> frame.dispose());
    }

    private static int button(MouseEvent e) {
        return switch (e.getButton()) {
            case MouseEvent.BUTTON3 -> GLFW_MOUSE_BUTTON_RIGHT;
            case MouseEvent.BUTTON1 -> GLFW_MOUSE_BUTTON_LEFT;
            case MouseEvent.BUTTON2 -> GLFW_MOUSE_BUTTON_MIDDLE;
            default -> -1;
        };
    }

    private static int modifiers(InputEvent e) {
        int ex = e.getModifiersEx();
        int mods = 0;
        if ((ex & InputEvent.SHIFT_DOWN_MASK) != 0) mods |= GLFW_MOD_SHIFT;
        if ((ex & InputEvent.CTRL_DOWN_MASK) != 0) mods |= GLFW_MOD_CONTROL;
        if ((ex & InputEvent.ALT_DOWN_MASK) != 0) mods |= GLFW_MOD_ALT;
        if ((ex & InputEvent.META_DOWN_MASK) != 0) mods |= GLFW_MOD_SUPER;
        return mods;
    }

    private static int key(int code) {
        if (code >= KeyEvent.VK_A && code <= KeyEvent.VK_Z) return GLFW_KEY_A + code - KeyEvent.VK_A;
        if (code >= KeyEvent.VK_0 && code <= KeyEvent.VK_9) return GLFW_KEY_0 + code - KeyEvent.VK_0;
        if (code >= KeyEvent.VK_F1 && code <= KeyEvent.VK_F12) return GLFW_KEY_F1 + code - KeyEvent.VK_F1;
        // Keys outside these cases become GLFW_KEY_UNKNOWN and the key listener drops them,
        // whereas GLFW still reports such keys with a scancode; numeric keypad keys, for example,
        // never arrive.
        return switch (code) {
            case KeyEvent.VK_ESCAPE -> GLFW_KEY_ESCAPE;
            case KeyEvent.VK_ENTER -> GLFW_KEY_ENTER;
            case KeyEvent.VK_TAB -> GLFW_KEY_TAB;
            case KeyEvent.VK_BACK_SPACE -> GLFW_KEY_BACKSPACE;
            case KeyEvent.VK_DELETE -> GLFW_KEY_DELETE;
            case KeyEvent.VK_INSERT -> GLFW_KEY_INSERT;
            case KeyEvent.VK_LEFT -> GLFW_KEY_LEFT;
            case KeyEvent.VK_RIGHT -> GLFW_KEY_RIGHT;
            case KeyEvent.VK_UP -> GLFW_KEY_UP;
            case KeyEvent.VK_DOWN -> GLFW_KEY_DOWN;
            case KeyEvent.VK_HOME -> GLFW_KEY_HOME;
            case KeyEvent.VK_END -> GLFW_KEY_END;
            case KeyEvent.VK_PAGE_UP -> GLFW_KEY_PAGE_UP;
            case KeyEvent.VK_PAGE_DOWN -> GLFW_KEY_PAGE_DOWN;
            case KeyEvent.VK_SPACE -> GLFW_KEY_SPACE;
            // Either Shift, Control or Alt key maps to its left-hand GLFW code, while GLFW tells
            // left and right apart.
            case KeyEvent.VK_SHIFT -> GLFW_KEY_LEFT_SHIFT;
            case KeyEvent.VK_CONTROL -> GLFW_KEY_LEFT_CONTROL;
            case KeyEvent.VK_ALT -> GLFW_KEY_LEFT_ALT;
            case KeyEvent.VK_COMMA -> GLFW_KEY_COMMA;
            case KeyEvent.VK_MINUS -> GLFW_KEY_MINUS;
            case KeyEvent.VK_PERIOD -> GLFW_KEY_PERIOD;
            case KeyEvent.VK_SLASH -> GLFW_KEY_SLASH;
            case KeyEvent.VK_SEMICOLON -> GLFW_KEY_SEMICOLON;
            case KeyEvent.VK_EQUALS -> GLFW_KEY_EQUAL;
            case KeyEvent.VK_OPEN_BRACKET -> GLFW_KEY_LEFT_BRACKET;
            case KeyEvent.VK_BACK_SLASH -> GLFW_KEY_BACKSLASH;
            case KeyEvent.VK_CLOSE_BRACKET -> GLFW_KEY_RIGHT_BRACKET;
            case KeyEvent.VK_BACK_QUOTE -> GLFW_KEY_GRAVE_ACCENT;
            case KeyEvent.VK_QUOTE -> GLFW_KEY_APOSTROPHE;
            default -> GLFW_KEY_UNKNOWN;
        };
    }

    private final class Canvas extends JComponent {
        @Override
        protected void paintComponent(Graphics g) {
            synchronized (this) {
                if (shown != null) {
                    g.drawImage(shown, 0, 0, null);
                }
            }
        }
    }
}
