import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class OfflineTest {
    /**
     * With no server, the board, a comment and a registration show texts[18], the online text
     * shows that it failed, and the MIDlet goes on.
     */
    @Test
    public void withoutTheServerEachOnlineItemSaysTheConnectionFailed() throws Exception {
        Handset.startToListing();
        Handset.menu(1);
        Handset.await("the board", () -> Handset.view() == NDGE.gameCanvas.renderer);
        assertEquals(Config.texts[18], ServerTest.words(0));
        ServerTest.back();

        assertEquals(Config.texts[18], ServerTest.send(2, "Ann", "Hello"));
        assertEquals(Config.texts[18], ServerTest.send(3, "Ann", null));

        Handset.press(Handset.key(Canvas.DOWN), 4);
        Handset.press(Handset.key(Canvas.FIRE));
        Handset.await("the reader", () -> Handset.view() == NDGE.gameCanvas.renderer);
        assertEquals(Config.texts[16], NDGE.gameCanvas.renderer.title);
        assertEquals(Config.texts[18], ServerTest.words(0));
        ServerTest.back();
    }
}
