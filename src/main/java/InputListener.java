/**
 * Receives the canvas's key and touch events while it is the current view.
 */
public interface InputListener {
    void keyPressed(int keyCode);

    void keyReleased(int keyCode);

    void keyRepeated(int keyCode);

    void pointerPressed(int x, int y);

    void pointerReleased(int x, int y);

    void pointerDragged(int x, int y);

    /**
     * Draws the view again and flushes it to the screen.
     */
    void refresh();
}
