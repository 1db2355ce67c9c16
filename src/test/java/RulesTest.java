/*
 * Calls the MIDlet's classes directly, after the emulator has started it once for the whole class,
 * so every test shares one canvas and display. Parsers are fed strings wrapped as TextResource.
 * The two network tests run their own local servers with fixed replies. One is an HttpServer for
 * cutting replies. The other is a raw socket that can break a reply off or hold it back to test
 * searches that fail or are cancelled.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The rules under settings, the data pack, listings, the reader, the server's replies and the
 * search, in the running MIDlet.
 */
public class RulesTest {
    @BeforeClass
    public static void start() throws Exception {
        // Started once, because the reader and search tests need NDGE.gameCanvas and the
        // emulator's display.
        Handset.startToListing();
    }

    /**
     * Sets content directly on a new TextResource, so a parser under test gets a text built from a
     * string.
     */
    static TextResource text(String content) {
        TextResource resource = new TextResource("/none.txt", false, false, true);
        resource.content = content;
        return resource;
    }

    @Test
    public void configTableFilesValuesUnderSectionsWithDefaults() {
        ConfigTable table = new ConfigTable(8);
        // Here "Top: level" comes before any section and is read back under a null section; "key =
        // x: y " reads as "x: y", keeping its inner colon.
        table.load(text("Top: level\n[one]\nkey=1\nflag=true\ncolour=80FF0000\n[two]\nkey = x: y \nnot a pair\n"));
        assertEquals("level", table.getString(null, "Top", null));
        assertEquals(1, table.getInt("one", "key", 0));
        assertEquals("x: y", table.getString("two", "key", null));
        assertEquals("default", table.getString("one", "Top", "default"));
        assertEquals(7, table.getInt("two", "missing", 7));
        assertTrue(table.getBoolean("one", "flag", false));
        // "x: y" reads as false, not as the default true.
        assertFalse(table.getBoolean("two", "key", true));
        // The hex value 80FF0000 keeps its alpha byte, giving 0x80FF0000; a missing key gives the
        // default 5.
        assertEquals(0x80FF0000, table.getColor("one", "colour", 0));
        assertEquals(5, table.getColor("two", "colour", 5));
        // After clear, a lookup of a key that was present falls back to its default.
        table.clear();
        assertEquals("gone", table.getString("one", "key", "gone"));
    }

    @Test
    public void linesEndAtCrLfAndCrLfPairs() {
        // CR LF, a lone CR and a lone LF each end a line, and CR LF ends only one; in the second
        // text blank lines are dropped and " y " is trimmed to "y".
        assertArrayEquals(new String[] {"a", "b", "c", "d"}, MainScreen.readEntries(text("a\r\nb\rc\nd")));
        assertArrayEquals(new String[] {"x", "y"}, MainScreen.readEntries(text("x\r\n\r\n y \r\n")));
    }

    @Test
    public void thePackHoldsTheLogoTheNumberAndTheStrings() {
        ResourceLoader pack = new ResourceLoader();
        pack.setKey(new byte[8]);
        pack.load("/ndge.dat".getBytes());
        assertEquals(120, pack.getImage().getWidth());
        assertEquals(1207, pack.getValue());
        assertEquals(157, pack.strings.length);
        assertEquals("MIDlet-Name", pack.strings[35]);
        assertEquals(pack.strings[2], Config.configValues[0]);
    }

    @Test
    public void entriesPairNamesWithLinks() {
        Vector names = new Vector();
        Vector links = new Vector();
        // Entries alternate name and link; the trailing "c" has no link and is dropped, leaving
        // two pairs.
        MainScreen.splitEntries(new String[] {"a", "/a.txt", "b", "/b/", "c"}, names, links);
        assertEquals("[a, b]", names.toString());
        assertEquals("[/a.txt, /b/]", links.toString());
    }

    @Test
    public void readerTagsOpenAndCloseStyles() {
        ReaderView reader = new ReaderView(NDGE.gameCanvas, NDGE.gameCanvas.graphics);
        reader.setBounds(0, Config.screenWidth, Config.screenHeight);
        // Here [i] nests inside [b], so "both" is bold and italic; [x] is no tag and stays as
        // plain text; the newline starts the second of two lines.
        reader.setText("t", "[b]bold [i]both[/i][/b] [u]under[/u]lined [x]\nnext");
        assertEquals(2, reader.lines.size());
        assertTrue(ReadTest.word(reader, "bold ").getFont().isBold());
        assertTrue(ReadTest.word(reader, "both").getFont().isBold() && ReadTest.word(reader, "both").getFont().isItalic());
        assertTrue(ReadTest.word(reader, "under").getFont().isUnderlined());
        assertTrue(ReadTest.word(reader, "lined ").getFont().isPlain());
        assertTrue(ReadTest.word(reader, "[x]").getFont().isPlain());
    }

    /**
     * The reply is what stands between the markers; a reply without the opening one, or an answer
     * other than 200, is texts[18]; an empty comment reply is null.
     */
    @Test
    public void repliesAreCutFromTheirMarkers() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String[] replies = {"/cut", "head[ndge]ok[/ndge]tail", "/open", "[ndge]open", "/none", "no markers", "/error", "[ndge]x[/ndge]", "/empty", "[ndge][/ndge]"};
        // The replies array alternates path and body. /error answers 500 and every other path
        // answers 200.
        for (int i = 0; i < replies.length; i += 2) {
            byte[] body = replies[i + 1].getBytes("UTF-8");
            // Here status and body are locals of each pass, so each handler captures its own
            // reply.
            int status = replies[i].equals("/error") ? 500 : 200;
            server.createContext(replies[i], exchange -> {
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort();
        try {
            // For example, "head[ndge]ok[/ndge]tail" gives "ok", and "[ndge]open", with no closing
            // marker, gives what follows the opening one.
            assertEquals("ok", WebClient.fetchComments(url + "/cut"));
            assertEquals("open", WebClient.fetchComments(url + "/open"));
            assertEquals(Config.texts[18], WebClient.fetchComments(url + "/none"));
            assertEquals(Config.texts[18], WebClient.fetchComments(url + "/error"));
            // Here "[ndge][/ndge]" cuts to an empty reply, which postComment returns as null.
            assertNull(WebClient.postComment(url + "/empty", "a", "b"));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * A search whose listing breaks off midway ends with nothing found, and one cancelled while
     * its listing loads shows nothing and throws nothing when the listing comes.
     */
    @Test
    public void searchesEndWhenTheListingBreaksOffOrTheyAreCancelled() throws Exception {
        Vector thrown = new Vector();
        // Collects exceptions that no code catches on any thread, and those of the server thread,
        // so the test can require that none occurred.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.addElement(e));
        // asked counts the two requests; answer holds back the second reply until the search has
        // been cancelled.
        CountDownLatch asked = new CountDownLatch(2);
        CountDownLatch answer = new CountDownLatch(1);
        String listing = "NDGE-TXT\nMarsh frog\n/frog.txt\n";
        // The first reply is chunked and declares 0x18 bytes but sends fewer, with no final chunk,
        // so the listing breaks off inside the link "/fr". The second reply is the whole listing
        // with its length.
        String[] replies = {"Transfer-Encoding: chunked\r\n\r\n18\r\nNDGE-TXT\nMarsh frog\n/fr", "Content-Length: " + listing.length() + "\r\n\r\n" + listing};
        ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            for (String reply : replies) {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads header lines up to the blank line that ends the request before
                    // answering.
                    while (!request.readLine().isEmpty()) {
                    }

                    asked.countDown();
                    // Only the second request waits, so the cancel command runs while that reply
                    // is still pending.
                    if (asked.getCount() == 0) {
                        answer.await();
                    }

                    // Closing the socket at the end of the try ends the reply after these bytes.
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\n" + reply).getBytes());
                } catch (Exception e) {
                    thrown.addElement(e);
                }
            }
        }).start();

        SearchScreen search = new SearchScreen("http://localhost:" + server.getLocalPort() + "/index.txt");
        search.createForm();
        Handset.await("the form", () -> Handset.display().getCurrent() instanceof Form);
        ((TextField) Handset.form().get(0)).setString("frog");
        Handset.command(Config.texts[45]);
        // The broken-off first listing ends the search with texts[56] on the form.
        Handset.await("nothing found", () -> Config.texts[56].equals(SearchTest.lastLine()));

        Handset.command(Config.texts[45]);
        // Returns once the second request's headers are read, so the cancel below comes while its
        // listing loads.
        asked.await();
        Handset.command(Config.texts[51]);
        answer.countDown();
        // Gives the released reply time to reach the search before checking that no list was made
        // and nothing was thrown.
        Thread.sleep(500);
        server.close();
        assertNull(search.resultList);
        assertEquals("[]", thrown.toString());
    }
}
