/*
 * Rasterizes a button shape at a given pixel size. The shape's polygon is sampled at each pixel
 * centre, each row is run-length encoded into spans for hit testing, and both the filled pixels
 * and a one-pixel-eroded interior are merged into vertical rectangle strips. Instances come only
 * from get, which keys an access-ordered cache on shape and size, guards it with the class lock
 * and evicts the least recently used entry past 128. Fields are final and the strip lists are
 * unmodifiable copies, so a cached instance can be shared. Sizes under 12 pixels fall back to the
 * classic rectangle.
 */
package dev.telvevik.theme;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Cached pixel masks and rectangle strips for button shapes at a given size. */
public final class ButtonGeometry {
    /**
     * Half-open rectangle in pixels relative to the button's origin: left and top are inclusive,
     * right and bottom exclusive.
     */
    public record Strip(int left, int top, int right, int bottom) {
    }

    /**
     * Record equality makes each shape and size pair map to a single cached instance.
     */
    private record Key(ButtonShape shape, int width, int height) {
    }

    /**
     * The true flag orders entries by access, so lookups refresh an entry and removeEldestEntry
     * drops the least recently used one once the size passes 128.
     */
    private static final Map<Key, ButtonGeometry> CACHE =
            new LinkedHashMap<>(128, 0.75F, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Key, ButtonGeometry> entry) {
                    return size() > 128;
                }
            };

    private final int width;
    private final int height;
    /**
     * One array per row of flat [start, end) span pairs, read by contains.
     */
    private final int[][] rows;
    private final List<Strip> outline;
    private final List<Strip> interior;
    private final int textInset;

    private ButtonGeometry(ButtonShape requested, int width, int height) {
        this.width = width;
        this.height = height;

        // Below 12 pixels in either direction every shape becomes CLASSIC, but the cache key keeps
        // the requested shape, so HEXAGON at 10x20 and CLASSIC at 10x20 are separate but identical
        // entries.
        ButtonShape shape = width < 12 || height < 12 ? ButtonShape.CLASSIC : requested;
        double[][] polygon = polygon(shape, width, height);
        boolean[][] pixels = new boolean[height][width];
        boolean[][] inside = new boolean[height][width];
        rows = new int[height][];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Sampling at the pixel centre fills a pixel when its centre is inside or on the
                // polygon.
                pixels[y][x] = pointInside(polygon, x + 0.5, y + 0.5);
            }
            rows[y] = spans(pixels[y]);
        }
        // A pixel stays in the interior only if it and its four neighbours are filled; the first
        // and last rows and columns are never interior, so the filled pixels that are not interior
        // form a one-pixel edge.
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                inside[y][x] = pixels[y][x] && pixels[y - 1][x] && pixels[y + 1][x]
                        && pixels[y][x - 1] && pixels[y][x + 1];
            }
        }
        this.outline = strips(pixels);
        this.interior = strips(inside);
        // The inset uses the possibly substituted shape: a diamond 100 wide gets ceil(23) + 2 =
        // 25, a classic button gets 2, and a 100x20 hexagon gets min(max(3, 25), ceil(10) + 3) =
        // 13.
        this.textInset = shape == ButtonShape.DIAMOND
                ? (int) Math.ceil(width * 0.23) + 2
                : shape == ButtonShape.CLASSIC ? 2
                : Math.min(Math.max(3, width / 4), (int) Math.ceil(depth(width, height)) + 3);
    }

    /**
     * The class lock is needed because an access-ordered LinkedHashMap changes even on lookups;
     * holding it across computeIfAbsent also means each key is built once.
     */
    public static synchronized ButtonGeometry get(ButtonShape shape, int width, int height) {
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException("Button dimensions must be positive");
        }
        return CACHE.computeIfAbsent(new Key(shape, width, height),
                key -> new ButtonGeometry(key.shape(), width, height));
    }

    public List<Strip> outline() {
        return outline;
    }

    public List<Strip> interior() {
        return interior;
    }

    public int textInset() {
        return textInset;
    }

    /**
     * Coordinates outside the button return false before the cast, so negative fractions never
     * truncate to pixel zero; inside it, x = 4.7 becomes pixel 4 and is tested against that row's
     * half-open spans.
     */
    public boolean contains(double x, double y) {
        if (x < 0 || y < 0 || x >= width || y >= height) return false;
        int pixelX = (int) x;
        int[] spans = rows[(int) y];
        for (int i = 0; i < spans.length; i += 2) {
            if (pixelX >= spans[i] && pixelX < spans[i + 1]) return true;
        }
        return false;
    }

    /**
     * Slant depth is the smaller of half the height and 22% of the width: 100x20 gives min(10, 22)
     * = 10, 30x20 gives 6.6.
     */
    private static double depth(int width, int height) {
        return Math.min(height * 0.5, width * 0.22);
    }

    private static double[][] polygon(ButtonShape shape, int width, int height) {
        double depth = depth(width, height);
        // Corner cut is at least 2 pixels, e.g. depth 10 gives 5.5.
        double cut = Math.max(2, depth * 0.55);
        return switch (shape) {
            case HEXAGON -> new double[][]{
                    {depth, 0}, {width - depth, 0}, {width, height * 0.5},
                    {width - depth, height}, {depth, height}, {0, height * 0.5}
            };
            case CHAMFERED -> new double[][]{
                    {cut, 0}, {width - cut, 0}, {width, cut}, {width, height - cut},
                    {width - cut, height}, {cut, height}, {0, height - cut}, {0, cut}
            };
            case CLASSIC -> new double[][]{
                    {0, 0}, {width, 0}, {width, height}, {0, height}
            };
            case SLANTED -> new double[][]{
                    {depth, 0}, {width, 0}, {width - depth, height}, {0, height}
            };
            case DIAMOND -> new double[][]{
                    {0, height * 0.5}, {width * 0.5, 0}, {width, height * 0.5},
                    {width * 0.5, height}
            };
            case CHEVRON -> new double[][]{
                    {3, 0}, {width - depth, 0}, {width, height * 0.5},
                    {width - depth, height}, {3, height}, {0, height - 3},
                    {depth * 0.6, height * 0.5}, {0, 3}
            };
            case TICKET -> new double[][]{
                    {3, 0}, {width - 3, 0}, {width, 3}, {width, height * 0.35},
                    {width - 3, height * 0.5}, {width, height * 0.65}, {width, height - 3},
                    {width - 3, height}, {3, height}, {0, height - 3},
                    {0, height * 0.65}, {3, height * 0.5}, {0, height * 0.35}, {0, 3}
            };
            case SHIELD -> new double[][]{
                    {3, 0}, {width - 3, 0}, {width, 3}, {width, height - 4},
                    {width * 0.5, height}, {0, height - 4}, {0, 3}
            };
            case BRACKET -> new double[][]{
                    {depth * 0.4, 0}, {width - depth * 0.4, 0}, {width - depth * 0.4, 3},
                    {width, 3}, {width, height - 3}, {width - depth * 0.4, height - 3},
                    {width - depth * 0.4, height}, {depth * 0.4, height},
                    {depth * 0.4, height - 3}, {0, height - 3}, {0, 3}, {depth * 0.4, 3}
            };
            // The top edge takes 21 points left to right in slots 0 to 20, with y = 2 +
            // 1.8·sin(i·π/10), from 2 at the ends to 3.8 at i = 5. The same curve moved down by
            // height − 4 fills slots 41 down to 21, so the outline returns right to left.
            case WAVE -> {
                double[][] wave = new double[42][2];
                for (int i = 0; i <= 20; i++) {
                    double x = width * i / 20.0;
                    double curve = 2.0 + 1.8 * Math.sin(i * Math.PI / 10.0);
                    wave[i] = new double[]{x, curve};
                    wave[41 - i] = new double[]{x, height - 4 + curve};
                }
                yield wave;
            }
            case LEAF -> new double[][]{
                    {0, height * 0.5}, {depth * 0.6, height * 0.2},
                    {depth * 1.4, 1}, {width - depth * 1.4, 1},
                    {width - depth * 0.6, height * 0.2}, {width, height * 0.5},
                    {width - depth * 0.6, height * 0.8}, {width - depth * 1.4, height - 1},
                    {depth * 1.4, height - 1}, {depth * 0.6, height * 0.8}
            };
            // The corner radius is at most 4 and at most a quarter of the shorter side, e.g. 3 for
            // 12x12. Each of the four corners gets seven points in 15° steps covering 90°,
            // starting at the top of the top-right corner and moving clockwise in screen
            // coordinates, giving 28 points.
            case ROUNDED -> {
                double radius = Math.min(4.0, Math.min(width, height) / 4.0);
                double[][] rounded = new double[28][2];
                double[][] centers = {
                        {width - radius, radius}, {width - radius, height - radius},
                        {radius, height - radius}, {radius, radius}
                };
                for (int corner = 0; corner < 4; corner++) {
                    for (int i = 0; i <= 6; i++) {
                        double angle = -Math.PI / 2.0 + corner * Math.PI / 2.0
                                + i * Math.PI / 12.0;
                        rounded[corner * 7 + i] = new double[]{
                                centers[corner][0] + Math.cos(angle) * radius,
                                centers[corner][1] + Math.sin(angle) * radius
                        };
                    }
                }
                yield rounded;
            }
            case RUNIC -> new double[][]{
                    {0, height * 0.5}, {depth * 0.6, height * 0.25}, {depth, height * 0.25},
                    {depth + 3, 1}, {width - depth - 3, 1}, {width - depth, height * 0.25},
                    {width - depth * 0.6, height * 0.25}, {width, height * 0.5},
                    {width - depth * 0.6, height * 0.75}, {width - depth, height * 0.75},
                    {width - depth - 3, height - 1}, {depth + 3, height - 1},
                    {depth, height * 0.75}, {depth * 0.6, height * 0.75}
            };
            case BROKEN -> new double[][]{
                    {3, 0}, {width * 0.18, 0}, {width * 0.18 + 2, 3},
                    {width * 0.18 + 5, 0}, {width - 6, 0}, {width - 2, height * 0.25},
                    {width - 4, height * 0.4}, {width, height * 0.55},
                    {width - 3, height - 2}, {width * 0.7 + 4, height},
                    {width * 0.7 + 2, height - 3}, {width * 0.7 - 1, height},
                    {6, height}, {0, height - 5}, {3, height - 9}, {0, 6}
            };
            // The radius is half the shorter side. Slots 0 to 16 trace the right semicircle from
            // top to bottom, and slots 17 to 33 mirror it on the left from bottom to top, closing
            // the outline.
            case CAPSULE -> {
                double radius = Math.min(height * 0.5, width * 0.5);
                double[][] capsule = new double[34][2];
                for (int i = 0; i <= 16; i++) {
                    double angle = -Math.PI / 2.0 + i * Math.PI / 16.0;
                    capsule[i] = new double[]{
                            width - radius + Math.cos(angle) * radius,
                            height * 0.5 + Math.sin(angle) * radius
                    };
                    capsule[i + 17] = new double[]{
                            radius - Math.cos(angle) * radius,
                            height * 0.5 - Math.sin(angle) * radius
                    };
                }
                yield capsule;
            }
        };
    }

    /**
     * Even-odd ray casting with an edge check first: a point collinear with an edge (cross product
     * under 1e-7) and within its bounding box counts as inside. An edge counts as a crossing only
     * when its ends lie on opposite sides of y, which also keeps the division away from zero, and
     * when the crossing lies right of x.
     */
    private static boolean pointInside(double[][] polygon, double x, double y) {
        boolean inside = false;
        for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
            double[] start = polygon[i];
            double[] end = polygon[j];
            double cross = (x - start[0]) * (end[1] - start[1])
                    - (y - start[1]) * (end[0] - start[0]);
            if (Math.abs(cross) < 1.0e-7
                    && x >= Math.min(start[0], end[0]) && x <= Math.max(start[0], end[0])
                    && y >= Math.min(start[1], end[1]) && y <= Math.max(start[1], end[1])) {
                return true;
            }
            if ((start[1] > y) != (end[1] > y)
                    && x < (end[0] - start[0]) * (y - start[1]) / (end[1] - start[1]) + start[0]) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Encodes runs of true as flat [start, end) pairs, e.g. false, true, true, false, true gives
     * [1, 3, 4, 5]; an empty row gives an empty array.
     */
    private static int[] spans(boolean[] pixels) {
        List<Integer> spans = new ArrayList<>();
        for (int x = 0; x < pixels.length;) {
            if (!pixels[x]) {
                x++;
                continue;
            }
            spans.add(x);
            while (x < pixels.length && pixels[x]) x++;
            spans.add(x);
        }
        return spans.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * A span extends the strip from the row above only when its left and right match exactly;
     * otherwise it starts a new strip. A fully filled 10x5 mask yields the single Strip(0, 0, 10,
     * 5), while a hexagon, whose rows change width, yields one strip per distinct row.
     */
    private static List<Strip> strips(boolean[][] pixels) {
        List<Strip> result = new ArrayList<>();
        Map<Long, Integer> previous = Map.of();
        for (int y = 0; y < pixels.length; y++) {
            Map<Long, Integer> current = new LinkedHashMap<>();
            int[] row = spans(pixels[y]);
            for (int i = 0; i < row.length; i += 2) {
                // Packs left into the high 32 bits and right into the low bits; both are
                // non-negative, so the OR cannot mix them.
                long key = ((long) row[i] << 32) | row[i + 1];
                Integer index = previous.get(key);
                if (index == null) {
                    index = result.size();
                    result.add(new Strip(row[i], y, row[i + 1], y + 1));
                } else {
                    Strip strip = result.get(index);
                    result.set(index, new Strip(strip.left, strip.top, strip.right, y + 1));
                }
                current.put(key, index);
            }
            previous = current;
        }
        return List.copyOf(result);
    }
}
