import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * A scrolling list of rows under a title, over the soft-key bar. Up and down move the selection;
 * fire, a touched row and the left soft key choose (event 1), the right soft key goes back (event
 * 2). In a menu list the left soft key asks for the menu (event 3) instead. A popup is drawn in a
 * box over the view beneath it. Soft keys act on release, as in MenuScreen.
 */
public class SelectionList implements InputListener {
    String title;
    String[] items;
    private String rightLabel;
    private boolean titled;
    private boolean popup;
    private boolean menu;
    int textColour;
    private int selectedColour;
    private GameCanvas canvas;
    private Graphics graphics;
    private Callback callback;

    int x;
    int width;
    private int height;
    public int selected;
    int top;

    public SelectionList(String title, String[] items, String rightLabel, boolean titled, boolean popup, boolean menu, int textColour, int selectedColour, GameCanvas canvas, Graphics graphics) {
        this.title = title;
        this.items = items;
        this.rightLabel = rightLabel;
        this.titled = titled;
        this.popup = popup;
        this.menu = menu;
        this.textColour = textColour;
        this.selectedColour = selectedColour;
        this.canvas = canvas;
        this.graphics = graphics;
    }

    public final void setBounds(int x, int width, int height) {
        this.x = x;
        this.width = width;
        this.height = height;
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Hands the list to its callback to be put on the screen.
     */
    public final void show() {
        this.callback.showList(this);
    }

    public final void dispose() {
        this.callback = null;
        this.items = null;
    }

    int rowCount() {
        return this.items.length;
    }

    final int rowHeight() {
        return Config.mediumFontHeight + 4;
    }

    /**
     * A popup holds just its rows, as many as fit; another list fills the space between its bars.
     */
    final int visibleRows() {
        int fit = (this.height - Config.barHeight - (this.titled ? Config.titleHeight : 0)) / rowHeight();
        return this.popup ? Math.min(fit, rowCount()) : fit;
    }

    private int firstY() {
        return this.popup ? this.height - Config.barHeight - visibleRows() * rowHeight() : (this.titled ? Config.titleHeight : 0);
    }

    /**
     * The row shown at y, or -1.
     */
    private int rowAt(int y) {
        int row = (y - firstY()) / rowHeight() + this.top;
        return y >= firstY() && row < this.top + visibleRows() && row < rowCount() ? row : -1;
    }

    /**
     * Moves the selection, scrolling to keep it shown.
     */
    void move(int step) {
        this.selected = Math.max(0, Math.min(rowCount() - 1, this.selected + step));
        if (this.selected < this.top) {
            this.top = this.selected;
        } else if (this.selected >= this.top + visibleRows()) {
            this.top = this.selected - visibleRows() + 1;
        }
    }

    public final void paint(Graphics graphics) {
        int y = firstY();
        int rows = visibleRows();
        graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        if (this.popup) {
            Palette.fill(Palette.backdrop, this.x, y, this.width, rows * rowHeight(), graphics);
        } else {
            Config.drawBackground(graphics);
        }

        for (int i = this.top; i < rowCount() && i < this.top + rows; i++) {
            paintRow(graphics, i, y);
            y += rowHeight();
        }

        Config.drawBars(this.titled ? this.title : null, this.menu ? Config.texts[0] : Config.texts[1], this.rightLabel, graphics);
    }

    void paintRow(Graphics graphics, int index, int y) {
        graphics.setColor(this.textColour);
        if (index == this.selected) {
            Palette.fill(Palette.selection, this.x, y, this.width, rowHeight(), graphics);
            graphics.setColor(this.selectedColour);
        }

        graphics.setFont(Config.mediumFont);
        graphics.drawString(this.items[index], this.x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Hands the event to the callback; a choice needs a row to choose.
     */
    private void fire(int event) {
        if (event != 1 || this.selected < rowCount()) {
            this.callback.onItemAction(this, event, this.selected);
        } else {
            show();
        }
    }

    public void keyPressed(int keyCode) {
        if (keyCode == Config.leftKey) {
            Config.pressLeft();
        } else if (keyCode == Config.rightKey) {
            Config.pressRight();
        } else {
            switch (this.canvas.getGameAction(keyCode)) {
                case Canvas.FIRE:
                    fire(1);
                    return;

                case Canvas.UP:
                    move(-1);
                    break;

                case Canvas.DOWN:
                    move(1);
                    break;
            }
        }

        show();
    }

    public void keyReleased(int keyCode) {
        releaseSoftKey(keyCode == Config.leftKey ? 1 : (keyCode == Config.rightKey ? 2 : 0));
    }

    public void keyRepeated(int keyCode) {
    }

    public void pointerPressed(int x, int y) {
        switch (Config.softKeyAt(x, y)) {
            case 1:
                Config.pressLeft();
                break;

            case 2:
                Config.pressRight();
                break;

            default:
                if (rowAt(y) != -1) {
                    this.selected = rowAt(y);
                }
        }

        show();
    }

    public void pointerReleased(int x, int y) {
        if (Config.softKeyAt(x, y) != 0) {
            releaseSoftKey(Config.softKeyAt(x, y));
        } else if (rowAt(y) != -1 && rowAt(y) == this.selected) {
            fire(1);
        }
    }

    /**
     * Soft key 1 or 2 acts only when its press was seen here too, and not by the screen before.
     */
    private void releaseSoftKey(int key) {
        int held = Config.heldKey;
        Config.releaseKey();
        if (key != 0 && key == held) {
            fire(key == 2 ? 2 : (this.menu ? 3 : 1));
        } else {
            show();
        }
    }

    public void pointerDragged(int x, int y) {
    }

    public final void refresh() {
        paint(this.graphics);
        this.canvas.flushGraphics();
    }
}
