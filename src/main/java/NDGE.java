/*
 * MIDlet entry point that builds one MainScreen canvas, shows it, and publishes the MIDlet,
 * display and canvas through static fields used by other classes.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NDGE extends MIDlet {
    public static NDGE instance;
    public static Display display;
    public static MainScreen gameCanvas;

    public void startApp() {
        // The null check keeps a second startApp call, such as one after pauseApp, from building
        // another canvas.
        if (gameCanvas == null) {
            instance = this;
            display = Display.getDisplay(this);
            gameCanvas = new MainScreen();
            display.setCurrent(gameCanvas);
            gameCanvas.start();
        }
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {
        if (gameCanvas != null && ((gameCanvas.getCurrentView() != null && gameCanvas.getCurrentView().equals(gameCanvas.readerView)) || gameCanvas.activeTask != null)) {
            gameCanvas.shutdown();
        }
        notifyDestroyed();
    }
}
