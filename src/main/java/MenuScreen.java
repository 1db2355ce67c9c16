/*
 * Shows a titled screen with two soft-key choices and lets a caller block until the user picks
 * one. Input arrives through the InputListener callbacks. A key or pointer press only highlights a
 * soft key through Config.pressLeft or Config.pressRight. The release commits the choice: result
 * becomes 1 for the left soft key and 2 for the right, and waitForResult polls for that value.
 * Every handled event repaints onto the stored Graphics and flushes the canvas, and a pointer drag
 * sets busy so the tap it belongs to is not counted.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MenuScreen implements InputListener {
    private GameCanvas canvas;
    private Graphics graphics;

    private String title;
    /**
     * Zero means no choice has been made yet, 1 means the left soft key and 2 the right; nothing
     * sets it back to 0 after the constructor.
     */
    private int result;
    private boolean drawBackdrop;
    /**
     * Set by a pointer drag and cleared at the end of pointerReleased, so a drag-then-lift neither
     * highlights nor selects a soft key.
     */
    private boolean busy;

    public MenuScreen(String title, boolean drawBackdrop, GameCanvas canvas, Graphics graphics) {
        this.drawBackdrop = drawBackdrop;
        this.title = title;
        this.result = 0;
        this.busy = false;
        this.canvas = canvas;
        this.graphics = graphics;
    }

    public final int getResult() {
        return this.result;
    }

    /**
     * Polls every 20 ms until a release handler stores a non-zero result; an interrupt ends the
     * wait early, and result may then still be 0.
     */
    public final void waitForResult() {
        try {
            while (this.result == 0) {
                Thread.sleep(20L);
            }
        } catch (InterruptedException interruptedException) {
        }
    }

    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        graphics.setFont(Config.smallFont);
        // With drawBackdrop off, the whole screen is filled with the colour in Config.options[0]
        // instead.
        if (this.drawBackdrop) {
            Config.drawBackground(graphics);
        } else {
            graphics.setColor(Config.options[0]);
            graphics.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
        }

        Config.drawTitle(this.title, graphics);

    }

    public final void repaint() {
        paint(this.graphics);
    }

    /**
     * A press only changes the highlight; the choice itself is committed in keyReleased.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == Config.leftKey) {
            Config.pressLeft();
        } else if (keyCode == Config.rightKey) {
            Config.pressRight();
        }
        repaint();
        this.canvas.flushGraphics();
    }

    /**
     * Releasing any other key still clears the highlight and repaints, but leaves result
     * unchanged.
     */
    public final void keyReleased(int keyCode) {
        if (keyCode == Config.leftKey) {
            this.result = 1;
        } else if (keyCode == Config.rightKey) {
            this.result = 2;
        }
        Config.releaseKey();
        repaint();
        this.canvas.flushGraphics();
    }

    public final void keyRepeated(int keyCode) {
    }

    public final void pointerPressed(int x, int y) {
        if (!this.busy) {
            // With Config.swapAxes set, the touch point is rotated into screen space: (x, y) is
            // tested as (y, screenHeight - x), so a touch at (10, 50) on a 320-high screen is
            // tested at (50, 310).
            switch (Config.softKeyAt((Config.swapAxes ? y : x), (Config.swapAxes ? Config.screenHeight - x : y))) {
                case 1: //softkey 1
                    Config.pressLeft();
                    break;

                case 2: //softkey 2
                    Config.pressRight();
                    break;
            }
            repaint();
            this.canvas.flushGraphics();
        }
    }

    public final void pointerReleased(int x, int y) {
        if (!this.busy) {
            switch (Config.softKeyAt((Config.swapAxes ? y : x), (Config.swapAxes ? Config.screenHeight - x : y))) {
                case 1: //softkey 1
                    this.result = 1;
                    break;

                case 2: //softkey 2
                    this.result = 2;
                    break;

            }
        }
        // Runs even while busy, so a drag always ends with no key highlighted.
        Config.releaseKey();

        repaint();
        this.canvas.flushGraphics();
        // Reset only after the release is handled, so the next tap counts again.
        this.busy = false;
    }

    public final void pointerDragged(int x, int y) {
        this.busy = true;
        Config.releaseKey();
    }

    public final void refresh() {
        repaint();
        this.canvas.flushGraphics();
    }
}
