import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {
    /**
     * The left soft key opens the menu over the reader, with the server's items while the server
     * is on; its right soft key closes it and the reader takes the keys again.
     */
    @Test
    public void theLeftSoftKeyOpensTheMenuAndItsRightOneClosesIt() throws Exception {
        Handset.startToListing();
        Handset.press(Handset.key(Canvas.FIRE));
        Handset.await("the reader", () -> Handset.view() == NDGE.gameCanvas.renderer);
        Handset.press(Handset.LEFT);
        Handset.await("the menu", () -> NDGE.gameCanvas.popup != null);
        assertArrayEquals(new String[] {"Search", "Comments", "Write comment", "Register", "Entries"}, NDGE.gameCanvas.popup.items);

        Handset.press(Handset.RIGHT);
        Handset.await("the menu closed", () -> NDGE.gameCanvas.popup == null);
        assertSame(NDGE.gameCanvas.renderer, Handset.view());
        Handset.press(Handset.key(Canvas.DOWN));
        Handset.await("a scroll", () -> NDGE.gameCanvas.renderer.top == 1);
    }
}
