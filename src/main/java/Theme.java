import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Screen transitions. A style of 1 to 4 names the edge a new frame slides in from: right, left,
 * bottom, top. Style 0 has none.
 */
public final class Theme {
    private static int style;
    private static Image frame;

    /**
     * Runs before the screen size is known, so the frame image is made later, on first use.
     */
    public static void setStyle(int style) {
        Theme.style = style;
    }

    /**
     * Graphics of a screen-sized off-screen frame: what is drawn here is what transition slides in.
     */
    public static Graphics currentPainter() {
        if (frame == null) {
            frame = Image.createImage(Config.screenWidth, Config.screenHeight);
        }

        return frame.getGraphics();
    }

    /**
     * Slides the frame onto graphics in a few steps, flushing each. A negative direction slides
     * it in from the opposite edge.
     */
    public static void transition(int direction, GameCanvas canvas, Graphics graphics) {
        for (int step = 4; step >= 0; step--) {
            int dx = Config.screenWidth * step / 4 * direction;
            int dy = Config.screenHeight * step / 4 * direction;
            switch (style) {
                case 1:
                    graphics.drawImage(frame, dx, 0, Graphics.TOP | Graphics.LEFT);
                    break;

                case 2:
                    graphics.drawImage(frame, -dx, 0, Graphics.TOP | Graphics.LEFT);
                    break;

                case 3:
                    graphics.drawImage(frame, 0, dy, Graphics.TOP | Graphics.LEFT);
                    break;

                case 4:
                    graphics.drawImage(frame, 0, -dy, Graphics.TOP | Graphics.LEFT);
                    break;
            }

            canvas.flushGraphics();
            try {
                Thread.sleep(40L);
            } catch (InterruptedException e) {
            }
        }
    }
}
