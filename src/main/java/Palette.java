import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The translucent colours of the popup menu: its backdrop and its selected row, each 0xAARRGGBB.
 */
public final class Palette {
    public static int backdrop;
    public static int selection;

    public static void setColors(int backdrop, int selection) {
        Palette.backdrop = backdrop;
        Palette.selection = selection;
    }

    /**
     * Fills the region with the colour, blended by its alpha over what is drawn there already.
     */
    public static void fill(int argb, int x, int y, int width, int height, Graphics graphics) {
        if (width <= 0 || height <= 0) {
            return;
        }

        int[] row = new int[width];
        for (int i = 0; i < width; i++) {
            row[i] = argb;
        }

        // An image with alpha, not drawRGB, since the emulator's drawRGB replaces the pixels
        // beneath instead of blending with them.
        Image line = Image.createRGBImage(row, width, 1, true);
        for (int i = 0; i < height; i++) {
            graphics.drawImage(line, x, y + i, Graphics.TOP | Graphics.LEFT);
        }
    }
}
