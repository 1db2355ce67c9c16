/*
 * Runs a handset against a separately started server process, and each test walks from the root
 * listing to a screen and back. Class setup starts the server and brings the handset to that
 * listing, and the process is destroyed after the last test. send fills and submits a menu form,
 * then reads the answer that appears below its fields. words joins one reader line, and back
 * returns to the listing titled "Marsh Quest". No per-test setup resets the screen, so every test
 * must end on that listing for the next one to work.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServerTest {
    /**
     * Shared by all tests and only destroyed in stop, so whatever one test sends is still held by
     * the server during later tests.
     */
    static Process server;

    @BeforeClass
    public static void start() throws Exception {
        server = Handset.startServer();
        // Every test starts from this listing, and back must leave the handset there again.
        Handset.startToListing();
    }

    @AfterClass
    public static void stop() {
        server.destroy();
    }

    /**
     * Two comments written, one by a name with a non-ASCII letter, both stand on the board.
     */
    @Test
    public void commentsWrittenStandOnTheBoard() throws Exception {
        assertEquals("Comment from Zoé added", send(2, "Zoé", "Fog at the ferry"));
        assertEquals("Comment from Bram added", send(2, "Bram", "Frogs at dusk"));
        Handset.menu(1);
        Handset.await("the board", () -> Handset.view() == NDGE.gameCanvas.renderer);
        assertEquals(Config.texts[20], NDGE.gameCanvas.renderer.title);
        assertTrue(words(0).startsWith("Zoé: Fog at the ferry"));
        assertTrue(words(1).startsWith("Bram: Frogs at dusk"));
        back();
    }

    /**
     * Two names registered stand under Entries.
     */
    @Test
    public void namesRegisteredStandUnderEntries() throws Exception {
        assertEquals(Config.texts[27], send(3, "Ann", null));
        assertEquals(Config.texts[27], send(3, "Jörg", null));
        Handset.menu(4);
        Handset.await("the entries", () -> Handset.view() instanceof SelectionList && Config.texts[23].equals(Handset.list().title));
        assertArrayEquals(new String[] {"Ann", "Jörg"}, Handset.list().items);
        back();
    }

    /**
     * The root listing's online text is read over HTTP.
     */
    @Test
    public void theOnlineTextOpensInTheReader() throws Exception {
        // Moves the selection four steps down from where the listing's focus is.
        Handset.press(Handset.key(Canvas.DOWN), 4);
        Handset.press(Handset.key(Canvas.FIRE));
        Handset.await("the reader", () -> Handset.view() == NDGE.gameCanvas.renderer);
        assertEquals("Tide tables (online)", NDGE.gameCanvas.renderer.title);
        assertEquals("Tide tables", words(0));
        back();
    }

    /**
     * Writes a comment (menu item 2) or registers a name (3) and gives the answer shown.
     */
    static String send(int item, String name, String message) throws InterruptedException {
        Handset.menu(item);
        Handset.await("the form", () -> Handset.display().getCurrent() instanceof Form);
        Form form = Handset.form();
        ((TextField) form.get(0)).setString(name);
        if (message != null) {
            ((TextField) form.get(1)).setString(message);
        }

        // Taken before submitting so the answer lands at this index: with two fields, the reply is
        // item 2.
        int fields = form.size();
        Handset.command(Config.texts[26]);
        // Submitting appends the answer item to the form, so growth means the reply has arrived.
        Handset.await("the answer", () -> form.size() > fields);
        String answer = ((StringItem) form.get(fields)).getText();
        // Leaving the form is needed because the next send and back both expect the main canvas.
        Handset.command(Config.texts[4]);
        Handset.await("the main screen", () -> Handset.display().getCurrent() == NDGE.gameCanvas);
        return answer;
    }

    /**
     * The reader's line, its words joined.
     */
    static String words(int line) {
        StringBuffer text = new StringBuffer();
        java.util.Vector words = (java.util.Vector) NDGE.gameCanvas.renderer.lines.elementAt(line);
        // Each element is a StyledText, and their names are appended with no separator added.
        for (int i = 0; i < words.size(); i++) {
            text.append(((StyledText) words.elementAt(i)).getName());
        }

        return text.toString();
    }

    static void back() throws InterruptedException {
        // RIGHT leaves the current screen, and the listing's title confirms the return.
        Handset.press(Handset.RIGHT);
        Handset.await("the listing", () -> "Marsh Quest".equals(Handset.list().title));
    }
}
