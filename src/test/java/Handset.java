import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts NDGE in MicroEmulator, headless, in this JVM (each test class has a JVM of its own), and
 * works it as a user does: keys, touches and commands go through the emulator's display.
 */
final class Handset {
    static final int LEFT = -6;
    static final int RIGHT = -7;
    // A key with no game action: it skips a pause and moves nothing.
    static final int POUND = Canvas.KEY_POUND;

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static InputListener view() {
        return NDGE.gameCanvas.getCurrentView();
    }

    static SelectionList list() {
        return (SelectionList) view();
    }

    static void press(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
    }

    static void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    static int key(int gameAction) {
        return NDGE.gameCanvas.getKeyCode(gameAction);
    }

    static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
    }

    /**
     * The screen's colours in the region, as 0xAARRGGBB.
     */
    static int[] screen(int x, int y, int width, int height) {
        Image screen = Image.createImage(NDGE.gameCanvas.getWidth(), NDGE.gameCanvas.getHeight());
        display().paint(screen.getGraphics());
        int[] rgb = new int[width * height];
        screen.getRGB(rgb, 0, width, x, y, width, height);
        return rgb;
    }

    static int pixel(int x, int y) {
        return screen(x, y, 1, 1)[0] & 0xFFFFFF;
    }

    static Form form() {
        return (Form) display().getCurrent();
    }

    /**
     * Chooses the current screen's command with that label.
     */
    static void command(String label) {
        for (Enumeration e = display().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
            Command command = ((CommandUI) e.nextElement()).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, display().getCurrent());
                return;
            }
        }

        throw new AssertionError("no command " + label);
    }

    /**
     * Waits until the condition holds, checking every 50 ms; 10 s at most.
     */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }

        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    static void start() throws InterruptedException {
        Headless.main(new String[] {"--appclassloader", "system", "NDGE", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF"});
        await("the splash", () -> NDGE.gameCanvas != null && view() instanceof SplashScreen);
    }

    /**
     * Starts the MIDlet and goes through the splash, the start prompt (No) and the game logo to
     * the root listing, cutting each pause short.
     */
    static void startToListing() throws InterruptedException {
        start();
        await("the start prompt", () -> skipPause() instanceof MenuScreen);
        press(RIGHT);
        await("the root listing", () -> skipPause() instanceof SelectionList);
    }

    /**
     * Cuts the splash's pause short, as a key does, but with no key event that the next screen
     * could take and repaint on the event thread while the start-up draws it; returns the view.
     */
    static InputListener skipPause() {
        InputListener view = view();
        if (view instanceof SplashScreen) {
            view.refresh();
        }

        return view;
    }

    /**
     * Opens the menu and chooses its item.
     */
    static void menu(int item) throws InterruptedException {
        press(LEFT);
        await("the menu", () -> NDGE.gameCanvas.popup != null);
        press(key(Canvas.DOWN), item);
        press(key(Canvas.FIRE));
        await("the menu closed", () -> NDGE.gameCanvas.popup == null);
    }

    /**
     * Starts the game server's stand-in, stubs/Server.java, on the settings' port.
     */
    static Process startServer() throws Exception {
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Server.java").redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
        for (int i = 0; i < 200; i++) {
            try (Socket socket = new Socket("localhost", 8765)) {
                return server;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }

        throw new AssertionError("the server did not start");
    }
}
