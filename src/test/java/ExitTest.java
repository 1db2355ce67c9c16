/*
 * Checks that destroying the MIDlet through the emulator while the reader has a text open clears
 * both the canvas's active task and that text's content.
 */
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    /**
     * Ending the MIDlet while a text is read closes the text.
     */
    @Test
    public void exitWhileReadingClosesTheText() throws Exception {
        Handset.startToListing();
        Handset.press(Handset.key(Canvas.FIRE));
        Handset.await("the reader", () -> NDGE.gameCanvas.activeTask != null);
        // Kept before destroying, because the canvas field is asserted null afterwards.
        TextResource text = NDGE.gameCanvas.activeTask;
        MIDletBridge.getMIDletAccess().destroyApp(true);
        assertNull(NDGE.gameCanvas.activeTask);
        assertNull(text.content);
    }
}
