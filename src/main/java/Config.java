import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The application's shared state: what the data pack and the settings give, the screen and its
 * fonts, the browsing history, and the drawing of the title and soft-key bars.
 */
public final class Config {
    // The data pack's resource name and its key; only the key's length matters while the cipher
    // is not rebuilt (see Cipher).
    public static byte[] data = "/ndge.dat".getBytes();
    public static byte[] key = "20260101".getBytes();
    // The version, shown in the splash footer and sent in the User-Agent.
    public static byte[] suffixBytes = "1.0".getBytes();
    public static byte[] tokenBytes;
    public static int keyStep;
    public static boolean chainedCipher;

    public static String[] configValues;
    public static String[] texts;
    public static int[] settings;
    public static int[] options;
    public static int[] colors;
    public static int userNumber;
    public static String gameCode;
    public static String appTitle;
    public static String midletNameKey;
    public static String imageBase;
    public static String extraFile;
    public static String serverUrl;
    public static byte imageFormat;

    public static int screenWidth;
    public static int screenHeight;
    public static boolean landscape;
    public static boolean initialized;
    public static boolean swapAxes;
    public static boolean exitRequested;
    public static boolean useBuffer;
    public static Graphics bufferGraphics;
    public static Font smallFont;
    public static Font boldFont;
    public static Font mediumFont;
    public static int smallFontHeight;
    public static int mediumFontHeight;

    public static int leftKey;
    public static int rightKey;
    static int heldKey;
    static int titleHeight;
    static int barHeight;
    private static int softKeyTop;
    private static int softKeyWidth;

    public static String[] menuLabels;
    // Listing path and title pairs, the last pair the listing shown, and the row to go back to in
    // each listing left.
    public static String[] history;
    public static int[] rows;

    /**
     * Colours 21 and 22 are the list text and the selected row's text.
     */
    public static void init() {
        colors = new int[23];
        colors[21] = options[2];
        colors[22] = options[3];
        ImageUtil.setBasePath(imageBase);
    }

    public static ReaderView createRenderer() {
        return new ReaderView(NDGE.gameCanvas, NDGE.gameCanvas.graphics);
    }

    public static void prepareLayout() {
        titleHeight = boldFont.getHeight() + 4;
        barHeight = smallFontHeight + 4;
    }

    /**
     * The soft keys' touch areas: the outer thirds of the soft-key bar.
     */
    public static void prepareInput() {
        softKeyTop = screenHeight - barHeight;
        softKeyWidth = screenWidth / 3;
    }

    /**
     * Search always; the server's items only while it is on.
     */
    public static void prepareMenus() {
        menuLabels = options[31] != 0 ? new String[] {texts[45], texts[20], texts[21], texts[22], texts[23]} : new String[] {texts[45]};
    }

    public static void prepareData() {
        history = StyledText.appendString(null, configValues[0]);
        rows = null;
    }

    public static void drawBackground(Graphics graphics) {
        graphics.setColor(options[0]);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * The title bar and the start prompt's Yes and No soft keys.
     */
    public static void drawTitle(String title, Graphics graphics) {
        drawBars(title, texts[13], texts[14], graphics);
    }

    /**
     * The title bar, when there is a title, and the soft-key bar; the held key is shown pressed.
     */
    public static void drawBars(String title, String left, String right, Graphics graphics) {
        if (title != null) {
            graphics.setColor(options[9]);
            graphics.fillRect(0, 0, screenWidth, titleHeight);
            graphics.setColor(options[1]);
            graphics.setFont(boldFont);
            graphics.drawString(title, screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
        }

        graphics.setColor(options[9]);
        graphics.fillRect(0, screenHeight - barHeight, screenWidth, barHeight);
        graphics.setColor(options[8]);
        if (heldKey == 1) {
            graphics.fillRect(0, screenHeight - barHeight, screenWidth / 3, barHeight);
        } else if (heldKey == 2) {
            graphics.fillRect(screenWidth - screenWidth / 3, screenHeight - barHeight, screenWidth / 3, barHeight);
        }

        graphics.setFont(smallFont);
        graphics.setColor(heldKey == 1 ? options[24] : options[5]);
        graphics.drawString(left, 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        graphics.setColor(heldKey == 2 ? options[24] : options[5]);
        graphics.drawString(right, screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public static void pressLeft() {
        heldKey = 1;
    }

    public static void pressRight() {
        heldKey = 2;
    }

    public static void releaseKey() {
        heldKey = 0;
    }

    /**
     * 1 for the left soft key, 2 for the right one, 0 for neither.
     */
    public static int softKeyAt(int x, int y) {
        if (y < softKeyTop) {
            return 0;
        }

        return x < softKeyWidth ? 1 : (x >= screenWidth - softKeyWidth ? 2 : 0);
    }
}
