/*
 * Drives the MIDlet from the root listing into the reader and checks the reader's own state: its
 * title, the fonts of tagged words, line widths after wrapping, scrolling, going back, and the
 * missing-text case. The word helper looks words up by exact name and is shared with RulesTest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ReadTest {
    /**
     * Fire on a text opens it in the reader, tagged words in their fonts and wrapped at the width;
     * down scrolls, back returns to the listing, and a missing text shows texts[19].
     */
    @Test
    public void textsOpenStyledAndWrappedInTheReader() throws Exception {
        Handset.startToListing();
        SelectionList root = Handset.list();
        ReaderView reader = NDGE.gameCanvas.renderer;
        Handset.press(Handset.key(Canvas.FIRE));
        Handset.await("the reader", () -> Handset.view() == reader);
        assertEquals("Getting started", reader.title);
        assertTrue(word(reader, "marsh.").getFont().isBold());
        assertTrue(word(reader, "watch ").getFont().isItalic());
        assertTrue(word(reader, "ferry ").getFont().isUnderlined());
        assertTrue(word(reader, "Your ").getFont().isPlain());
        // Each line is a Vector of StyledText, so its width is the sum of its words' widths,
        // trailing spaces included.
        for (int i = 0; i < reader.lines.size(); i++) {
            int width = 0;
            for (int j = 0; j < ((Vector) reader.lines.elementAt(i)).size(); j++) {
                width += ((StyledText) ((Vector) reader.lines.elementAt(i)).elementAt(j)).getWidth();
            }
            assertTrue("line " + i + " fits", width <= Config.screenWidth);
        }

        Handset.press(Handset.key(Canvas.DOWN), 3);
        // Awaited, like every other screen change here, rather than checked at once after the
        // presses.
        Handset.await("a scroll of 3 lines", () -> reader.top == 3);
        Handset.press(Handset.RIGHT);
        Handset.await("the listing", () -> Handset.view() == root);
        // Going back from the reader also leaves the canvas with no active task.
        assertNull(NDGE.gameCanvas.activeTask);

        // The listing kept its selection on the first row, so three downs select the row at index
        // 3, which opens a missing text.
        Handset.press(Handset.key(Canvas.DOWN), 3);
        Handset.press(Handset.key(Canvas.FIRE));
        Handset.await("the reader", () -> Handset.view() == reader);
        assertEquals(Config.texts[16], reader.title);
        // The missing-text message wraps into the words "Not " and "found", whose names joined
        // give texts[19].
        assertEquals(Config.texts[19], word(reader, "Not ").getName() + word(reader, "found").getName());
    }

    /**
     * Scans lines top to bottom and returns the first word whose name matches exactly, trailing
     * space and all; fails the test if none does.
     */
    static StyledText word(ReaderView reader, String name) {
        for (int i = 0; i < reader.lines.size(); i++) {
            Vector line = (Vector) reader.lines.elementAt(i);
            for (int j = 0; j < line.size(); j++) {
                if (((StyledText) line.elementAt(j)).getName().equals(name)) {
                    return (StyledText) line.elementAt(j);
                }
            }
        }

        throw new AssertionError("no word " + name);
    }
}
