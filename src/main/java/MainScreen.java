import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The canvas. It runs the start-up on its own thread, then browses the guide: listings of name and
 * link lines, whose folders open listings of their own and whose texts open in the reader. Key and
 * touch events go to the popup menu while it is open, else to the current view.
 */
public final class MainScreen extends GameCanvas implements Runnable, Callback {
    public Graphics graphics;
    public ReaderView renderer;
    public ReaderView readerView;
    public SelectionList popup;
    public TextResource activeTask;
    public boolean inputEnabled;

    private InputListener currentView;
    // The view that the reader or the entries list goes back to.
    private InputListener previousView;
    private SelectionList listing;
    private String[] links;
    private SearchScreen search;

    public MainScreen() {
        super(false);
        setFullScreenMode(true);
        this.graphics = getGraphics();
        this.inputEnabled = true;
    }

    public final void start() {
        new Thread(this).start();
    }

    /**
     * The start-up, then the root listing under the settings' game title. A start-up step that
     * fails stops here.
     */
    public final void run() {
        SplashScreen splash = new SplashScreen(this, this.graphics);
        setInputListener(splash);
        if (splash.loadConfig() && splash.play()) {
            Config.history = StyledText.appendString(Config.history, splash.getGameTitle());
            splash.release();
            this.renderer.setBounds(0, Config.screenWidth, Config.screenHeight);
            this.renderer.setCallback(this);
            openListing(0);
        }
    }

    public final InputListener getCurrentView() {
        return this.currentView;
    }

    /**
     * Null hands the input back to the listing.
     */
    public final void setInputListener(InputListener listener) {
        this.currentView = listener != null ? listener : this.listing;
    }

    public final void showList(SelectionList list) {
        if (list == this.popup) {
            refresh(true, true);
        } else {
            list.refresh();
        }
    }

    public final void refresh(boolean view, boolean popup) {
        if (view && this.currentView != null) {
            this.currentView.refresh();
        }

        if (popup && this.popup != null) {
            this.popup.refresh();
        }
    }

    public final void onItemAction(SelectionList list, int event, int index) {
        if (list == this.popup) {
            this.popup.dispose();
            this.popup = null;
            refresh(true, false);
            if (event == 1) {
                runMenuItem(index);
            }
        } else if (event == 3) {
            this.popup = newList(Config.texts[0], Config.menuLabels, true, false, Config.screenWidth * 2 / 3);
            this.popup.show();
        } else if (list == this.listing) {
            if (event == 1) {
                openLink(list.items[index], this.links[index]);
            } else {
                back();
            }
        } else if (this.search != null && list == this.search.resultList) {
            openLink(list.items[index], this.search.results[index]);
        } else if (event == 2) {
            shutdown();
            setInputListener(this.previousView);
            this.previousView = null;
            this.currentView.refresh();
        }
    }

    private void runMenuItem(int index) {
        switch (index) {
            case 0:
                this.search = new SearchScreen(Config.history[Config.history.length - 2]);
                this.search.createForm();
                break;

            case 1:
                read(Config.texts[20], new TextResource(Config.serverUrl, true, false, false));
                break;

            case 2:
            case 3:
                new PostScreen(index == 2);
                break;

            case 4:
                TextResource resource = new TextResource(Config.serverUrl, false, true, false);
                Cipher.decode(resource, false);
                SelectionList entries = newList(Config.texts[23], readEntries(resource), false, false, Config.screenWidth);
                resource.close();
                overlay(entries);
                break;
        }
    }

    /**
     * A link ending in configValues[6] is a folder, whose listing is configValues[4] inside it;
     * any other link is a text for the reader.
     */
    private void openLink(String name, String link) {
        if (link.endsWith(Config.configValues[6])) {
            Config.rows = StyledText.appendInt(Config.rows, this.listing.selected);
            Config.history = StyledText.appendString(StyledText.appendString(Config.history, ImageUtil.joinPath(link, Config.configValues[4])), name);
            openListing(0);
        } else {
            read(name, new TextResource(link, false, false, false));
        }
    }

    /**
     * Up one listing, to the row it was left from; at the root the MIDlet ends.
     */
    private void back() {
        if (Config.history.length <= 2) {
            NDGE.instance.destroyApp(true);
            return;
        }

        Config.history = StyledText.truncate(Config.history, 2);
        int row = Config.rows[Config.rows.length - 1];
        Config.rows = StyledText.removeLastInt(Config.rows);
        openListing(row);
    }

    /**
     * Shows the listing that ends the history, with the given row selected.
     */
    private void openListing(int row) {
        shutdown();
        this.previousView = null;
        this.activeTask = new TextResource(Config.history[Config.history.length - 2], false, false, false);
        WebClient.decodeContent(this.activeTask);
        Cipher.decode(this.activeTask, false);
        String[] words = readEntries(this.activeTask);
        this.activeTask.close();
        this.activeTask = null;

        Vector names = new Vector();
        Vector files = new Vector();
        splitEntries(words, names, files);
        String[] items = new String[names.size()];
        names.copyInto(items);
        this.links = new String[files.size()];
        files.copyInto(this.links);

        this.listing = newList(Config.history[Config.history.length - 1], items, false, true, Config.screenWidth);
        this.listing.selected = row;
        setInputListener(this.listing);
        this.listing.show();
    }

    /**
     * A list of this canvas's in the list colours, with Back on its right soft key; all but a
     * popup are titled.
     */
    private SelectionList newList(String title, String[] items, boolean popup, boolean menu, int width) {
        SelectionList list = new SelectionList(title, items, Config.texts[4], !popup, popup, menu, Config.colors[21], Config.colors[22], this, this.graphics);
        list.setBounds(0, width, Config.screenHeight);
        list.setCallback(this);
        return list;
    }

    /**
     * Opens the resource in the reader; it stays open, as activeTask, until the reader is left. A
     * resource that failed shows its error.
     */
    private void read(String title, TextResource resource) {
        shutdown();
        this.activeTask = resource;
        String text;
        if (resource.getStatus() == 1) {
            WebClient.decodeContent(resource);
            Cipher.decode(resource, false);
            text = resource.content;
        } else {
            title = Config.texts[16];
            text = resource.getError() != null ? resource.getError() : Config.texts[18];
        }

        this.readerView = this.renderer;
        this.renderer.setText(title, text);
        overlay(this.renderer);
    }

    /**
     * Shows a view over the current one, which it goes back to; one that replaces another such view
     * goes back where that one would have.
     */
    private void overlay(InputListener view) {
        if (this.previousView == null) {
            this.previousView = this.currentView;
        }

        setInputListener(view);
        view.refresh();
    }

    /**
     * Closes what is open: the resource being loaded or read.
     */
    public final void shutdown() {
        if (this.activeTask != null) {
            this.activeTask.close();
            this.activeTask = null;
        }

        this.readerView = null;
    }

    /**
     * The resource's non-empty lines.
     */
    public static String[] readEntries(TextResource resource) {
        Vector lines = new Vector();
        while (!resource.isEnd()) {
            String line = resource.readLine().trim();
            if (line.length() > 0) {
                lines.addElement(line);
            }
        }

        String[] words = new String[lines.size()];
        lines.copyInto(words);
        return words;
    }

    /**
     * Lines alternate a name and its link.
     */
    public static void splitEntries(String[] words, Vector names, Vector links) {
        for (int i = 0; i + 1 < words.length; i += 2) {
            names.addElement(words[i]);
            links.addElement(words[i + 1]);
        }
    }

    private InputListener target() {
        if (!this.inputEnabled) {
            return null;
        }

        return this.popup != null ? this.popup : this.currentView;
    }

    protected final void keyPressed(int keyCode) {
        InputListener target = target();
        if (target != null) {
            target.keyPressed(keyCode);
        }
    }

    protected final void keyReleased(int keyCode) {
        InputListener target = target();
        if (target != null) {
            target.keyReleased(keyCode);
        }
    }

    protected final void keyRepeated(int keyCode) {
        InputListener target = target();
        if (target != null) {
            target.keyRepeated(keyCode);
        }
    }

    protected final void pointerPressed(int x, int y) {
        InputListener target = target();
        if (target != null) {
            target.pointerPressed(x, y);
        }
    }

    protected final void pointerReleased(int x, int y) {
        InputListener target = target();
        if (target != null) {
            target.pointerReleased(x, y);
        }
    }

    protected final void pointerDragged(int x, int y) {
        InputListener target = target();
        if (target != null) {
            target.pointerDragged(x, y);
        }
    }
}
