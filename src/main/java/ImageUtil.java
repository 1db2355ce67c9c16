import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads the packaged images from a base path, with a cache, and scales them.
 */
public final class ImageUtil {
    private static String basePath = "/";
    private static Hashtable cache = new Hashtable();

    public static void setBasePath(String path) {
        basePath = path;
    }

    /**
     * Joins two path parts with exactly one '/' between them.
     */
    public static String joinPath(String first, String second) {
        if (first.endsWith("/")) {
            first = first.substring(0, first.length() - 1);
        }

        if (second.startsWith("/")) {
            second = second.substring(1);
        }

        return first.concat("/").concat(second);
    }

    public static void clearCache() {
        cache.clear();
    }

    /**
     * The image's path under the base path; on a landscape screen, when images go by orientation,
     * the landscape variant "land_" + name.
     */
    public static String resolveName(String name, boolean byOrientation, boolean landscape) {
        return joinPath(basePath, byOrientation && landscape ? "land_".concat(name) : name);
    }

    /**
     * The image at path, or null when there is none.
     */
    public static Image loadImage(String path) {
        Image image = (Image) cache.get(path);
        if (image == null) {
            try {
                image = Image.createImage(path);
                cache.put(path, image);
            } catch (Exception e) {
                return null;
            }
        }

        return image;
    }

    /**
     * The settings' image format: 1 shows the game logo full-screen.
     */
    public static int imageFormat() {
        return Config.imageFormat;
    }

    /**
     * Mode 3 fits the image inside width x height, keeping its aspect; any other mode stretches
     * it to that size.
     */
    public static Image scaleImage(Image image, int mode, int width, int height) {
        if (mode == 3) {
            if (image.getWidth() * height > image.getHeight() * width) {
                height = Math.max(1, image.getHeight() * width / image.getWidth());
            } else {
                width = Math.max(1, image.getWidth() * height / image.getHeight());
            }
        }

        return resize(image, width, height);
    }

    /**
     * Stretches the image to width x height, picking the nearest pixel.
     */
    public static Image resize(Image image, int width, int height) {
        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();
        int[] source = new int[sourceWidth * sourceHeight];
        image.getRGB(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = source[(y * sourceHeight / height) * sourceWidth + x * sourceWidth / width];
            }
        }

        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Darkens the region with black at the given alpha (0-255).
     */
    public static void fadeRegion(int x, int y, int width, int height, int alpha, Graphics graphics) {
        Palette.fill(alpha << 24, x, y, width, height, graphics);
    }
}
