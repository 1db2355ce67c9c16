/*
 * Loads the engine's packed configuration and runs the startup sequence: a fading splash, an
 * optional two-choice menu, then a logo screen. loadConfig must run first. It has ResourceLoader
 * decode Config.data with Config.key. It calls loadSettings and then loadResources, which read two
 * encoded resources into Config.options, Config.settings and Config.texts. It then chooses fonts,
 * soft-key codes and the screen size. play then starts the timer, shows the splash, may show a
 * MenuScreen, shows the logo and frees its own state. During this the screen is the input
 * listener: any press sets skipRequested, which cuts short the fade and each pause.
 */
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SplashScreen implements InputListener {
    private GameCanvas canvas;
    private Graphics graphics;
    private Image logo;

    private String gameTitle;
    private ConfigTable dictionary;
    private ResourceLoader parser;

    /**
     * Starts true; loadConfig clears it once it has compared the launch title with
     * Config.appTitle.
     */
    private boolean fading;
    /**
     * Set only at the end of showSplash; play returns false while it is still false.
     */
    private boolean ready;
    /**
     * Set by any key press, pointer press or refresh; pause returns at once while it is true, so
     * it is reset before each wait that an earlier press must not cut short.
     */
    private boolean skipRequested;

    public SplashScreen(GameCanvas canvas, Graphics graphics) {
        this.fading = true;
        this.skipRequested = false;
        this.ready = false;
        this.canvas = canvas;
        this.graphics = graphics;
        this.parser = new ResourceLoader();
    }

    public final void release() {
        this.logo = null;
        this.canvas = null;
        this.graphics = null;
        this.parser = null;
        this.dictionary = null;
        this.gameTitle = null;
    }

    /**
     * Returns false as soon as loadSettings or loadResources fails. In that case Config.data and
     * Config.key are kept, and nothing after the loads runs. On success it fills the rest of
     * Config and nulls both inputs.
     */
    public final boolean loadConfig() {
        // Must exist before loadSettings, which writes settings[4], [7], [8] and [10].
        Config.settings = new int[12];
        this.parser.setKey(Config.key);
        this.parser.load(Config.data);
        Config.configValues = new String[33];
        // configValues gets parser strings 2 to 34, and resourceRefs gets every string from index
        // 2 on. As a result, resourceRefs[k] is parser.strings[k + 2], so resourceRefs[35] is
        // strings[37].
        System.arraycopy(this.parser.strings, 2, Config.configValues, 0, Config.configValues.length);
        String[] resourceRefs = new String[this.parser.strings.length - 2];
        System.arraycopy(this.parser.strings, 2, resourceRefs, 0, resourceRefs.length);

        // Order matters: loadSettings allocates Config.tokenBytes and sets options[19], and
        // loadResources uses both.
        if (!loadSettings(resourceRefs) || !loadResources(resourceRefs)) {
            return false;
        }

        System.gc();
        Config.gameCode = this.parser.strings[1].trim();
        Config.init();
        NDGE.gameCanvas.renderer = Config.createRenderer();

        // With options[17] off, settings[5] is forced to 0 and prepareLayout and prepareInput
        // below are skipped.
        if (Config.options[17] == 0) {
            Config.settings[5] = 0;
        }

        // Default soft-key codes are -6 and -7. When the platform name contains neither of the two
        // vendor substrings, vendor file-connection classes are probed in turn, and the first one
        // found sets the codes. A null platform property keeps the defaults.
        Config.leftKey = -6;
        Config.rightKey = -7;
        String platformName = System.getProperty("microedition.platform");
        if (platformName != null) {
            platformName = platformName.toLowerCase();
            if (platformName.indexOf("ericsson") == -1 && platformName.indexOf("nokia") == -1) {
                try {
                    Class.forName("com.siemens.mp.io.file.FileConnection");
                    Config.leftKey = -1;
                    Config.rightKey = -4;
                } catch (Throwable e) {
                    try {
                        Class.forName("com.motorola.io.file.FileConnection");
                        Config.leftKey = -21;
                        Config.rightKey = -22;
                    } catch (Throwable e2) {
                        try {
                            Class.forName("com.motorola.io.FileConnection");
                            Config.leftKey = 21;
                            Config.rightKey = 22;
                        } catch (Throwable e3) {
                        }
                    }
                }
            }
        }

        Config.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Config.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Config.smallFontHeight = Config.smallFont.getHeight();
        // loadSettings only ever stores 1, 2 or 3 in settings[4], so one case always assigns
        // mediumFont before its height is read below.
        switch (Config.settings[4]) {
            case 1:
                Config.mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                break;

            case 2:
                Config.mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                break;

            case 3:
                Config.mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                break;
        }

        Config.mediumFontHeight = Config.mediumFont.getHeight();
        Config.screenWidth = this.canvas.getWidth();
        Config.screenHeight = this.canvas.getHeight();
        Config.landscape = Config.screenWidth > Config.screenHeight;
        Config.initialized = true;
        Theme.setStyle(Config.settings[8]);
        Config.appTitle = this.parser.strings[0].trim();
        // The raw string at index 35 is the property key used to read the launch title here and
        // the stored name in play.
        Config.midletNameKey = this.parser.strings[35];
        if (Config.options[17] != 0) {
            Config.prepareLayout();
            Config.prepareInput();
        }

        String startTitle = WebClient.getProperty(Config.midletNameKey).trim();
        Config.prepareMenus();
        Config.prepareData();
        // Together with the startsWith check below, either outcome clears fading. Once loadConfig
        // gets this far, fading is therefore false.
        if (startTitle.indexOf(Config.appTitle) != 0) {
            this.fading = false;
        }

        this.logo = this.parser.getImage();
        Config.swapAxes = false;
        Config.exitRequested = false;
        if (startTitle.startsWith(Config.appTitle)) {
            this.fading = false;
        }

        Palette.setColors(Config.options[6], Config.options[7]);
        // The packed data and key are dropped once parsed, so loadConfig can only succeed once.
        Config.data = null;
        Config.key = null;
        return true;
    }

    /**
     * Needs a completed loadConfig. Returns true only if several checks pass: the title check,
     * showSplash setting ready, and a stored name check at the end. Only on that path does it
     * release logo, parser, dictionary and the two Config name fields.
     */
    public final boolean play() {
        String startTitle;
        // A non-zero settings[2] chooses TimerHost construction over a plain Timer in
        // TimerHost.timer.
        if (Config.settings[2] != 0) {
            new TimerHost();
        } else {
            TimerHost.timer = new Timer();
        }

        if ((startTitle = this.dictionary.getString(null, Config.midletNameKey, new String())) != null && startTitle.length() > 0 && !startTitle.startsWith(Config.appTitle)) {
            while (this.logo != null) {
                pause(100L);
            }
        }

        showSplash();
        // Parser data is no longer needed once the splash has consumed the logo.
        this.parser.clear();
        // With options[18] on, a MenuScreen titled texts[15] takes over input until the user
        // chooses. The left choice (result 1) sets exitRequested and settings[0] to 1. Afterwards
        // this screen is made the listener again, so presses can skip the waits below.
        if (Config.options[18] != 0) {
            MenuScreen menuScreen = new MenuScreen(Config.texts[15], false, this.canvas, this.graphics);
            // With a theme style set, the menu is first painted into the theme painter and then
            // transitioned in.
            if (Config.settings[8] != 0) {
                menuScreen.paint(Theme.currentPainter());
                Theme.transition(1, this.canvas, this.graphics);
            }

            NDGE.gameCanvas.setInputListener(menuScreen);
            menuScreen.repaint();
            this.canvas.flushGraphics();
            menuScreen.waitForResult();
            if (menuScreen.getResult() == 1) {
                Config.exitRequested = true;
                Config.settings[0] = 1;
            }

            System.gc();
            NDGE.gameCanvas.setInputListener(this);
        }

        // When exiting, image lookups are rebased to imageBase joined with configValues[3] and the
        // cache is cleared, so the logo loaded next comes from there.
        if (Config.exitRequested) {
            ImageUtil.setBasePath(ImageUtil.joinPath(Config.imageBase, Config.configValues[3]));
            ImageUtil.clearCache();
        }

        // Config.options[29] and the landscape test are passed to ImageUtil.resolveName to choose
        // the logo file name.
        String imagePath = ImageUtil.resolveName("logo.png", Config.options[29] != 0, Config.screenWidth > Config.screenHeight);
        this.logo = ImageUtil.loadImage(imagePath);
        // Fails unless the lowercased title, with spaces turned into underscores, contains the
        // lowercased gameCode; for example "My Game" becomes "my_game", which contains "game".
        if (Config.appTitle.toLowerCase().replace(' ', '_').indexOf(Config.gameCode.toLowerCase()) < 0) {
            return false;
        } else {
            // For any image format other than 1, the logo is reloaded with the other extension:
            // "logo.png" becomes "logo.jpg", and any other extension becomes ".png".
            if (ImageUtil.imageFormat() != 1) {
                int dot = imagePath.lastIndexOf('.');
                String replacement;
                String base = imagePath.substring(0, dot);
                if (dot != -1) {
                    if (imagePath.toLowerCase().endsWith(".png")) {
                        replacement = base.concat(".jpg");
                    } else {
                        replacement = base.concat(".png");
                    }

                    this.logo = ImageUtil.loadImage(replacement);
                }
            }

            if (!this.ready) {
                return false;
            } else {
                // Only format 1 gets the logo screen. A logo that does not match the screen size
                // is fitted with scaleImage mode 3 when options[30] is set, or with resize
                // otherwise. It then shows for up to 3 s, and a press cuts this short.
                if (ImageUtil.imageFormat() == 1) {
                    if (this.logo.getWidth() != Config.screenWidth || this.logo.getHeight() != Config.screenHeight) {
                        if (Config.options[30] != 0) {
                            this.logo = ImageUtil.scaleImage(this.logo, 3, Config.screenWidth, Config.screenHeight);
                        } else {
                            this.logo = ImageUtil.resize(this.logo, Config.screenWidth, Config.screenHeight);
                        }
                    }

                    // Cleared so a press made during the splash does not cut the logo screen
                    // short.
                    this.skipRequested = false;
                    if (Config.settings[8] != 0) {
                        drawSplash(Theme.currentPainter());
                        Theme.transition(1, this.canvas, this.graphics);
                    }

                    drawSplash(this.graphics);
                    this.canvas.flushGraphics();
                    pause(3000L);
                }

                // A non-empty stored name that does not begin with Config.appTitle fails here.
                // Otherwise all startup state is released, and parser and dictionary are null
                // afterwards.
                if ((startTitle = this.dictionary.getString(null, Config.midletNameKey, new String())) != null && startTitle.length() > 0 && startTitle.indexOf(Config.appTitle) != 0) {
                    return false;
                } else {
                    this.logo = null;
                    this.parser = null;
                    Config.midletNameKey = null;
                    Config.appTitle = null;
                    this.dictionary.clear();
                    this.dictionary = null;
                    System.gc();
                    return true;
                }
            }
        }
    }

    /**
     * Any key press skips the current fade or pause.
     */
    public final void keyPressed(int keyCode) {
        this.skipRequested = true;
    }

    public final void keyReleased(int keyCode) {
    }

    public final void keyRepeated(int keyCode) {
    }

    public final void pointerPressed(int x, int y) {
        this.skipRequested = true;
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void pointerDragged(int x, int y) {
    }

    /**
     * Black screen with white text: texts[16] plus ":" one font height above the centre, and the
     * message at the centre.
     */
    private void showError(String message) {
        // A font is built here because showError is reached from loadSettings and loadResources,
        // before loadConfig sets the Config fonts.
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.graphics.setFont(font);
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        this.graphics.setColor(16777215);
        // Before the texts are loaded there is no heading, only the message.
        if (Config.texts != null && Config.texts[16] != null) {
            this.graphics.drawString(Config.texts[16].concat(":"), this.canvas.getWidth() / 2, (this.canvas.getHeight() / 2) - font.getHeight(), Graphics.HCENTER | Graphics.TOP);
        }
        this.graphics.drawString(message, this.canvas.getWidth() / 2, this.canvas.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        this.canvas.flushGraphics();
    }

    public final String getGameTitle() {
        return this.gameTitle;
    }

    /**
     * Behaves like a press: the current wait ends early.
     */
    public final void refresh() {
        this.skipRequested = true;
    }

    /**
     * Reads resource resourceRefs[35] into Config.texts; a missing or short resource shows its
     * name via showError and returns false. It also loads the dictionary from resourceRefs[34]. An
     * exception during lookups returns false and shows the error only when options[19] is 1.
     */
    private boolean loadResources(String[] resourceRefs) {
        Config.texts = new String[57];
        TextResource resource;
        // Any status other than 1 is treated as a failed open; the resource is closed before the
        // error is shown.
        if ((resource = new TextResource(resourceRefs[35], false, false, false)).getStatus() != 1) {
            resource.close();
            showError(resourceRefs[35]);
            return false;
        }

        // Content passes through WebClient.decodeContent and then Cipher.decode before ConfigTable
        // parses it.
        WebClient.decodeContent(resource);
        Cipher.decode(resource, false);
        ConfigTable resourceTable;
        (resourceTable = new ConfigTable(61)).load(resource);
        // A resource too short for its header fails the load.
        if (!resource.headerRead) {
            resource.close();
            showError(resourceRefs[35]);
            return false;
        }

        resource.close();
        TextResource encodedResource = new TextResource(resourceRefs[34], false, false, true);
        // tokenBytes[0] is set before this decode; the array itself is allocated by loadSettings,
        // which must have run.
        Config.tokenBytes[0] = 2;
        Cipher.decode(encodedResource, true);
        // When that resource cannot be opened, the dictionary stays null.
        if (encodedResource.getStatus() == 1) {
            this.dictionary = new ConfigTable(58);
            this.dictionary.load(encodedResource);
        } else {
            this.dictionary = null;
        }

        encodedResource.close();
        try {
            // Each text is looked up by a section name and a key name, both taken from
            // resourceRefs. The sections used are entries 36, 49, 54, 59, 80 and 86, and a missing
            // key leaves that text null.
            Config.texts[0] = resourceTable.getString(resourceRefs[36], resourceRefs[37], null);
            Config.texts[1] = resourceTable.getString(resourceRefs[36], resourceRefs[38], null);
            Config.texts[2] = resourceTable.getString(resourceRefs[36], resourceRefs[39], null);
            Config.texts[3] = resourceTable.getString(resourceRefs[36], resourceRefs[40], null);
            Config.texts[4] = resourceTable.getString(resourceRefs[36], resourceRefs[41], null);
            Config.texts[5] = resourceTable.getString(resourceRefs[36], resourceRefs[42], null);
            Config.texts[6] = resourceTable.getString(resourceRefs[36], resourceRefs[43], null);
            Config.texts[7] = resourceTable.getString(resourceRefs[36], resourceRefs[44], null);
            Config.texts[8] = resourceTable.getString(resourceRefs[36], resourceRefs[45], null);
            Config.texts[9] = resourceTable.getString(resourceRefs[36], resourceRefs[46], null);
            Config.texts[10] = resourceTable.getString(resourceRefs[36], resourceRefs[47], null);
            Config.texts[11] = resourceTable.getString(resourceRefs[36], resourceRefs[48], null);
            Config.texts[12] = resourceTable.getString(resourceRefs[49], resourceRefs[50], null);
            Config.texts[13] = resourceTable.getString(resourceRefs[49], resourceRefs[51], null);
            Config.texts[14] = resourceTable.getString(resourceRefs[49], resourceRefs[52], null);
            Config.texts[15] = resourceTable.getString(resourceRefs[49], resourceRefs[53], null);
            Config.texts[16] = resourceTable.getString(resourceRefs[54], resourceRefs[55], null);
            Config.texts[17] = resourceTable.getString(resourceRefs[54], resourceRefs[56], null);
            Config.texts[18] = resourceTable.getString(resourceRefs[54], resourceRefs[57], null);
            Config.texts[19] = resourceTable.getString(resourceRefs[54], resourceRefs[58], null);
            Config.texts[20] = resourceTable.getString(resourceRefs[59], resourceRefs[60], null);
            Config.texts[21] = resourceTable.getString(resourceRefs[59], resourceRefs[61], null);
            Config.texts[22] = resourceTable.getString(resourceRefs[59], resourceRefs[62], null);
            Config.texts[23] = resourceTable.getString(resourceRefs[59], resourceRefs[63], null);
            Config.texts[24] = resourceTable.getString(resourceRefs[59], resourceRefs[64], null);
            Config.texts[25] = resourceTable.getString(resourceRefs[59], resourceRefs[65], null);
            Config.texts[26] = resourceTable.getString(resourceRefs[59], resourceRefs[66], null);
            Config.texts[27] = resourceTable.getString(resourceRefs[59], resourceRefs[67], null);
            // Indices 28 to 30 are out of key order: texts[29] and texts[30] come from keys 68 and
            // 69, and texts[28] from key 70.
            Config.texts[29] = resourceTable.getString(resourceRefs[59], resourceRefs[68], null);
            Config.texts[30] = resourceTable.getString(resourceRefs[59], resourceRefs[69], null);
            Config.texts[28] = resourceTable.getString(resourceRefs[59], resourceRefs[70], null);
            Config.texts[31] = resourceTable.getString(resourceRefs[59], resourceRefs[71], null);
            Config.texts[32] = resourceTable.getString(resourceRefs[59], resourceRefs[72], null);
            Config.texts[33] = resourceTable.getString(resourceRefs[59], resourceRefs[73], null);
            Config.texts[34] = resourceTable.getString(resourceRefs[59], resourceRefs[74], null);
            Config.texts[35] = resourceTable.getString(resourceRefs[59], resourceRefs[75], null);
            Config.texts[36] = resourceTable.getString(resourceRefs[59], resourceRefs[76], null);
            Config.texts[37] = resourceTable.getString(resourceRefs[59], resourceRefs[77], null);
            Config.texts[38] = resourceTable.getString(resourceRefs[59], resourceRefs[78], null);
            Config.texts[39] = resourceTable.getString(resourceRefs[59], resourceRefs[79], null);
            Config.texts[40] = resourceTable.getString(resourceRefs[80], resourceRefs[81], null);
            Config.texts[41] = resourceTable.getString(resourceRefs[80], resourceRefs[82], null);
            Config.texts[42] = resourceTable.getString(resourceRefs[80], resourceRefs[83], null);
            Config.texts[43] = resourceTable.getString(resourceRefs[80], resourceRefs[84], null);
            Config.texts[44] = resourceTable.getString(resourceRefs[80], resourceRefs[85], null);
            Config.texts[45] = resourceTable.getString(resourceRefs[86], resourceRefs[87], null);
            Config.texts[46] = resourceTable.getString(resourceRefs[86], resourceRefs[88], null);
            Config.texts[47] = resourceTable.getString(resourceRefs[86], resourceRefs[89], null);
            Config.texts[48] = resourceTable.getString(resourceRefs[86], resourceRefs[90], null);
            Config.texts[49] = resourceTable.getString(resourceRefs[86], resourceRefs[91], null);
            Config.texts[50] = resourceTable.getString(resourceRefs[86], resourceRefs[92], null);
            Config.texts[51] = resourceTable.getString(resourceRefs[86], resourceRefs[93], null);
            Config.texts[52] = resourceTable.getString(resourceRefs[86], resourceRefs[94], null);
            Config.texts[53] = resourceTable.getString(resourceRefs[86], resourceRefs[95], null);
            Config.texts[54] = resourceTable.getString(resourceRefs[86], resourceRefs[96], null);
            Config.texts[55] = resourceTable.getString(resourceRefs[86], resourceRefs[97], null);
            Config.texts[56] = resourceTable.getString(resourceRefs[86], resourceRefs[98], null);

        } catch (Exception e) {
            if (Config.options[19] == 1) {
                showError(resourceRefs[35]);
            }

            return false;
        }

        resourceTable.clear();
        return true;
    }

    /**
     * Allocates Config.tokenBytes and Config.options. It reads resource resourceRefs[99], with
     * sections 100, 118, 128 and 141, into options, settings and several Config fields, plus
     * gameTitle. It returns false on a missing or short resource, a missing title or a failed
     * lookup.
     */
    private boolean loadSettings(String[] resourceRefs) {
        Config.tokenBytes = new byte[9];
        Config.options = new int[32];
        // Compared with 10 once the title is read; any other value fails the load.
        int configOffset = Cipher.range(20, 30);
        Config.userNumber = this.parser.getValue();
        TextResource resource;
        if ((resource = new TextResource(resourceRefs[99], false, false, false)).getStatus() != 1) {
            resource.close();
            showError(resourceRefs[99]);
            return false;
        }

        WebClient.decodeContent(resource);
        Cipher.decode(resource, false);
        ConfigTable resourceTable;
        (resourceTable = new ConfigTable(61)).load(resource);
        // A resource too short for its header fails the load.
        if (!resource.headerRead) {
            resource.close();
            showError(resourceRefs[99]);
            return false;
        }

        resource.close();
        try {
            // Booleans are stored as 1 or 0 in the int arrays; the third argument is the default
            // for a missing key.
            Config.options[13] = resourceTable.getInt(resourceRefs[100], resourceRefs[101], 0);
            Config.settings[10] = resourceTable.getBoolean(resourceRefs[100], resourceRefs[102], true) ? 1 : 0;
            Config.options[23] = resourceTable.getBoolean(resourceRefs[100], resourceRefs[103], true) ? 1 : 0;
            Config.options[19] = resourceTable.getBoolean(resourceRefs[100], resourceRefs[104], false) ? 1 : 0;
            Config.options[29] = resourceTable.getBoolean(resourceRefs[100], resourceRefs[105], true) ? 1 : 0;
            Config.options[28] = resourceTable.getBoolean(resourceRefs[100], resourceRefs[106], false) ? 1 : 0;
            Config.options[17] = resourceTable.getBoolean(resourceRefs[100], resourceRefs[107], true) ? 1 : 0;
            Config.options[30] = resourceTable.getBoolean(resourceRefs[100], resourceRefs[108], true) ? 1 : 0;
            Config.options[18] = resourceTable.getBoolean(resourceRefs[100], resourceRefs[109], false) ? 1 : 0;
            Config.imageBase = resourceTable.getString(resourceRefs[100], resourceRefs[110], null);

            // Names are compared after lowercasing and trimming, so only reference strings in
            // lower case can match. The default, resourceRefs[112], maps to 1, entries 113 to 115
            // map to 2 to 4, and anything else maps to 0.
            String styleName = resourceTable.getString(resourceRefs[100], resourceRefs[111], resourceRefs[112]).toLowerCase().trim();
            if (styleName.equals(resourceRefs[112])) {
                Config.settings[8] = 1;
            } else if (styleName.equals(resourceRefs[113])) {
                Config.settings[8] = 2;
            } else if (styleName.equals(resourceRefs[114])) {
                Config.settings[8] = 3;
            } else if (styleName.equals(resourceRefs[115])) {
                Config.settings[8] = 4;
            } else {
                Config.settings[8] = 0;
            }

            Theme.setStyle(Config.settings[8]);
            // The value is narrowed to a byte and defaults to 1, the format that play treats as
            // showing the logo screen.
            Config.imageFormat = (byte) resourceTable.getInt(resourceRefs[100], resourceRefs[116], 1);
            Config.extraFile = resourceTable.getString(resourceRefs[100], resourceRefs[117], null);
            Config.options[12] = resourceTable.getInt(resourceRefs[118], resourceRefs[119], 0);
            Config.options[14] = resourceTable.getInt(resourceRefs[118], resourceRefs[120], 5);
            Config.options[15] = resourceTable.getInt(resourceRefs[118], resourceRefs[121], 3);

            // The default name resourceRefs[123] and any unknown name both give 1;
            // resourceRefs[124] gives 2 and resourceRefs[125] gives 3, selecting small, medium or
            // large in loadConfig.
            String fontSizeName = resourceTable.getString(resourceRefs[118], resourceRefs[122], resourceRefs[123]).toLowerCase().trim();
            if (!fontSizeName.equals(resourceRefs[123])) {
                if (fontSizeName.equals(resourceRefs[124])) {
                    Config.settings[4] = 2;
                } else if (fontSizeName.equals(resourceRefs[125])) {
                    Config.settings[4] = 3;
                } else {
                    Config.settings[4] = 1;
                }
            } else {
                Config.settings[4] = 1;
            }

            Config.options[25] = resourceTable.getBoolean(resourceRefs[118], resourceRefs[126], false) ? 1 : 0;
            Config.settings[7] = resourceTable.getBoolean(resourceRefs[118], resourceRefs[127], false) ? 1 : 0;

            this.gameTitle = resourceTable.getString(resourceRefs[128], resourceRefs[129], null);
            // Fails without showing an error screen.
            if (this.gameTitle == null || configOffset != 10) {
                return false;
            }

            Config.options[20] = resourceTable.getBoolean(resourceRefs[128], resourceRefs[130], false) ? 1 : 0;
            Config.options[26] = resourceTable.getInt(resourceRefs[128], resourceRefs[131], 5);
            Config.options[27] = resourceTable.getInt(resourceRefs[128], resourceRefs[132], 5);
            Config.options[16] = resourceTable.getInt(resourceRefs[128], resourceRefs[133], 10);
            Config.options[31] = resourceTable.getBoolean(resourceRefs[128], resourceRefs[134], false) ? 1 : 0;
            // The option is forced off when no server address is configured.
            if ((Config.serverUrl = resourceTable.getString(resourceRefs[128], resourceRefs[135], null)) == null) {
                Config.options[31] = 0;
            }

            String optionValue21 = resourceTable.getString(resourceRefs[128], resourceRefs[136], resourceRefs[137]).toLowerCase().trim();
            // options[21] is 2 only when the value equals resourceRefs[138] and is not the default
            // resourceRefs[137]; otherwise it is 0.
            if (!optionValue21.equals(resourceRefs[137]) && optionValue21.equals(resourceRefs[138])) {
                Config.options[21] = 2;
            } else {
                Config.options[21] = 0;
            }


            String optionValue22 = resourceTable.getString(resourceRefs[128], resourceRefs[139], resourceRefs[137]).toLowerCase().trim();
            if (!optionValue22.equals(resourceRefs[137]) && optionValue22.equals(resourceRefs[140])) {
                Config.options[22] = 1;
            } else {
                Config.options[22] = 0;
            }

            // Colours are packed 0xRRGGBB, with defaults of 0x000000, 0xC8C8C8, 0xFFFFFF and
            // 0x646464. options[6] and options[7] carry alpha (0xFF000000, 0x7FFFFFFF) and go to
            // Palette.setColors in loadConfig. options[0] is the MenuScreen background.
            Config.options[0] = resourceTable.getColor(resourceRefs[141], resourceRefs[142], 0);
            Config.options[1] = resourceTable.getColor(resourceRefs[141], resourceRefs[143], 13158600);
            Config.options[2] = resourceTable.getColor(resourceRefs[141], resourceRefs[144], 16777215);
            Config.options[3] = resourceTable.getColor(resourceRefs[141], resourceRefs[145], 16777215);
            Config.options[4] = resourceTable.getColor(resourceRefs[141], resourceRefs[146], 16777215);
            Config.options[5] = resourceTable.getColor(resourceRefs[141], resourceRefs[147], 13158600);
            Config.options[24] = resourceTable.getColor(resourceRefs[141], resourceRefs[148], 16777215);
            Config.options[6] = resourceTable.getColor(resourceRefs[141], resourceRefs[149], -16777216);
            Config.options[7] = resourceTable.getColor(resourceRefs[141], resourceRefs[150], Integer.MAX_VALUE);
            Config.options[8] = resourceTable.getColor(resourceRefs[141], resourceRefs[151], 0);
            Config.options[9] = resourceTable.getColor(resourceRefs[141], resourceRefs[152], 6579300);
            Config.options[10] = resourceTable.getColor(resourceRefs[141], resourceRefs[153], 16777215);
            Config.options[11] = resourceTable.getColor(resourceRefs[141], resourceRefs[154], 0);
            // The user agent is a fixed byte prefix followed by Config.suffixBytes; showSplash
            // reuses those bytes and then nulls them, so this must run before showSplash.
            WebClient.userAgent = new String(new byte[]{78, 68, 71, 69, 47}).concat(new String(Config.suffixBytes));
        } catch (Exception e) {
            // options[19] may not be set yet when the exception happens; its default of 0 then
            // suppresses the error screen.
            if (Config.options[19] == 1) {
                showError(resourceRefs[99]);
            }

            return false;
        }

        resourceTable.clear();
        return true;
    }

    /**
     * Busy-waits until the duration has passed or skipRequested is set. A zero or negative
     * duration returns at once, and so does any call made while skipRequested is already true.
     */
    private void pause(long duration) {
        long startTime = System.currentTimeMillis();
        while (!this.skipRequested && System.currentTimeMillis() - startTime < duration) {
        }
    }

    /**
     * Black fill with the logo centred.
     */
    private void drawSplash(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
        graphics.drawImage(this.logo, Config.screenWidth / 2, Config.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void showSplash() {
        // A logo below half or above full screen size in either dimension is rescaled to leave a
        // footer line. For example, 100x100 on 240x320 gives a width ratio of 0.417, which is
        // below 0.5, so it becomes 240 by (320 minus the font height).
        double widthRatio = (double) this.logo.getWidth() / Config.screenWidth;
        double heightRatio = (double) this.logo.getHeight() / Config.screenHeight;
        Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        if (widthRatio < 0.5d || heightRatio < 0.5d || widthRatio > 1.0d || heightRatio > 1.0d) {
            this.logo = ImageUtil.scaleImage(this.logo, 3, Config.screenWidth, Config.screenHeight - smallFont.getHeight());
        }

        if (this.fading) {
            while (this.fading) {
                if (this.logo == null && smallFont == null) {
                    this.fading = true;
                    pause(100L);
                }
            }
        }

        String footerText = new String(new byte[]{118, 32}).concat(new String(Config.suffixBytes));
        Config.suffixBytes = null;
        this.graphics.setFont(smallFont);
        // Needs at least 256 alpha levels for the fade. Otherwise the frame is drawn once with no
        // fade.
        if (NDGE.display.numAlphaLevels() >= 256) {
            // Reset so a press made before the fade does not skip it.
            this.skipRequested = false;

            // Alpha runs 255, 245, down to 5, giving 26 frames; ImageUtil.fadeRegion applies it
            // over each finished frame, and a press ends the loop early.
            for (int alpha = 255; alpha > 0; alpha -= 10) {
                long frameStart = System.currentTimeMillis();

                if (this.skipRequested) {
                    break;
                }

                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
                this.graphics.setColor(4144959);
                // Footer colour 0x3F3F3F, at the bottom-left corner.
                this.graphics.drawString(footerText, 0, Config.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                this.graphics.drawImage(this.logo, Config.screenWidth / 2, Config.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                ImageUtil.fadeRegion(0, 0, Config.screenWidth, Config.screenHeight, alpha, this.graphics);
                this.canvas.flushGraphics();
                // Each frame is paced to 33 ms, and a frame that takes longer still waits 5 ms.
                long duration = 33L - (System.currentTimeMillis() - frameStart);
                pause(duration > 0L ? duration : 5L);
            }
        } else {
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
            this.graphics.setColor(4144959);
            this.graphics.drawString(footerText, 0, Config.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            this.graphics.drawImage(this.logo, Config.screenWidth / 2, Config.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            this.canvas.flushGraphics();
        }

        // After a press ended the fade, skipRequested is still true, so this 3 s hold returns at
        // once.
        pause(3000L);
        this.skipRequested = false;
        // Setting ready lets play continue past its check, and the logo is dropped so play can
        // load its own.
        this.ready = true;
        this.logo = null;
        System.gc();
    }
}
