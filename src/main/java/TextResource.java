/*
 * Loads a whole text into the public content string from one of four sources: a comments or
 * entries reply fetched through WebClient, a resource packaged with the application, or a URL that
 * run() opens with HttpConnection on its own thread. For a URL, the constructor polls status until
 * run() moves it off 0, then loadContent drains the stream into content. Callers check getStatus
 * and getError, walk content with readLine until isEnd, and call close to release the stream and
 * connection. cipherIndex is public because WebClient.decodeContent reads it and writes it back
 * while decrypting content.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class TextResource implements Runnable
{
    /**
     * Assigned by the constructor for packaged resources or by run() for HTTP; close sets it to
     * null.
     */
    private InputStream stream;
    private HttpConnection connection;
    private boolean eof;
    /**
     * Holds 0 while the HTTP thread is pending, 1 once a stream or fetched text is available, and
     * -2 on failure. It is volatile so the constructor's polling loop sees the value run() writes
     * from the other thread.
     */
    private volatile int status;
    /**
     * Set to null when an exception caused the failure, so callers of getError must handle null as
     * well as text.
     */
    private String error;
    /**
     * Starts at 1; decodeContent stores the advanced index back here, so a second decode of the
     * same resource continues from where the first one stopped.
     */
    public int cipherIndex;
    /**
     * Index in content where the next readLine starts.
     */
    private int lineOffset;
    public String content;
    private String url;
    /**
     * Stays true for the comments and entries paths whatever argument is passed; only the stream
     * path can make it false, which makes loadContent read the key header.
     */
    public boolean headerless;
    public boolean headerRead;
    public boolean complete;
    
    /**
     * comments wins over entries; in both of those cases url is the server address, status becomes
     * 1 at once, and loadContent is skipped.
     */
    public TextResource(final String url, final boolean comments, final boolean entries, final boolean headerless) {
        // Clears the shared chainedCipher flag for every new resource before any branch runs, so
        // decodeContent starts unchained.
        Config.chainedCipher = false;
        this.eof = false;
        this.headerless = true;
        this.lineOffset = 0;
        this.status = 0;
        this.cipherIndex = 1;
        this.error = new String();
        this.content = new String();
        if (comments) {
            this.content = WebClient.fetchComments(url);
            this.status = 1;
            return;
        }
        if (entries) {
            this.content = WebClient.fetchEntries(url);
            this.status = 1;
            return;
        }
        if (!headerless) {
            this.headerless = false;
        }
        // The lowercased URL is compared with the prefix in Config.configValues[8]; anything else
        // is treated as a resource name inside the application package.
        if (!url.toLowerCase().startsWith(Config.configValues[8])) {
            try {
                this.stream = WebClient.openResource(url);
                // A missing resource comes back as null rather than an exception, and is reported
                // with Config.texts[19].
                if (this.stream == null) {
                    this.status = -2;
                    this.error = Config.texts[19];
                }
                else {
                    this.status = 1;
                }
            }
            catch (Exception ex) {
                this.status = -2;
                this.error= null;
            }
        }
        else {
            this.url = url;
            new Thread(this).start();
            // Wait until the connection thread reports a result
            try {
                // There is no timeout here; the loop ends only when run() sets status, which it
                // does on a 200 answer, on any other answer and on a caught exception.
                while (this.status == 0) {
                    Thread.sleep(10L);
                }
            }
            catch (InterruptedException ex2) {}
        }
        // This runs even after a failure: with a null stream the first read throws, the catch
        // leaves status at -2, and content ends up empty.
        this.loadContent();
    }
    
    public final int getStatus() {
        return this.status;
    }
    
    public final String getError() {
        return this.error;
    }
    
    public final boolean isEnd() {
        return this.eof;
    }
    
    private void loadContent() {
        // The buffer is sized at a quarter of the free heap when the method is called; for
        // example, 2,000,000 free bytes give a 500,000-byte buffer.
        final byte[] array = new byte[(int)(Runtime.getRuntime().freeMemory() / 4L)];
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try {
            // Unless headerless, the first tokenBytes.length bytes of the stream replace the
            // shared key and are not part of content.
            if (!this.headerless) {
                // headerRead is true only when one read call returned the whole key length; after
                // a short read, the remaining header bytes are read as content.
                this.headerRead = this.stream.read(Config.tokenBytes, 0, Config.tokenBytes.length) == Config.tokenBytes.length;
            }
            int read;
            // Stops at end of stream (-1) and also on a read that returns 0.
            while ((read = this.stream.read(array)) > 0) {
                byteStream.write(array, 0, read);
            }
            this.complete = true;
            this.stream.close();
            byteStream.flush();
        }
        catch (Exception ex) {
            // A read that broke off is a failed load, not a shorter text.
            if (this.status == 1 && !this.complete) {
                this.status = -2;
                this.error = null;
            }
        }
        // Bytes are turned into text with the platform default encoding; whatever arrived before a
        // failure is kept.
        this.content = new String(byteStream.toByteArray());
        try {
            byteStream.close();
        }
        catch (IOException ex2) {}
        System.gc();
    }
    
    /**
     * Line breaks may be \r\n, \r or \n. For "a\r\nb\nc", the calls return "a", "b" and "c", and
     * the third call sets eof. Empty content gives one empty line and then eof. content must not
     * be null, so this must not be called after close.
     */
    public final String readLine() {
        int index;
        // When no \r remains, the end of content serves as the line end.
        if ((index = this.content.indexOf(13, this.lineOffset)) == -1) {
            index = this.content.length();
        }
        final int index2 = this.content.indexOf(10, this.lineOffset);
        int n;
        // A \n ends the line only when it comes before the next \r.
        if (index2 != -1 && index2 < index && (index == -1 || index + 1 != index2)) {
            n = index2;
        }
        else {
            n = index;
        }
        String substring;
        if (this.lineOffset < n) {
            substring = this.content.substring(this.lineOffset, n);
        }
        else {
            substring = new String();
        }
        // eof is set when the break was the last character or the end of content, so a trailing
        // newline does not give an extra empty line.
        if ((this.lineOffset = n + 1) >= this.content.length()) {
            this.eof = true;
        }
        else if (this.content.charAt(n) == '\r' && this.content.charAt(this.lineOffset) == '\n') {
            ++this.lineOffset;
            if (this.lineOffset >= this.content.length()) {
                this.eof = true;
            }
        }
        return substring;
    }
    
    /**
     * Errors while closing are ignored. Because content becomes null, readLine must not be called
     * afterwards.
     */
    public final void close() {
        if (this.stream != null) {
            try {
                this.stream.close();
            }
            catch (IOException ex) {}
        }
        if (this.connection != null) {
            try {
                this.connection.close();
            }
            catch (IOException ex2) {}
        }
        this.stream = null;
        this.content = null;
        System.gc();
    }
    
    public final void run() {
        try {
            // Runs on the thread the constructor starts; the final true asks for timeout
            // exceptions, which end in the catch.
            this.connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE, true);
            if (this.connection.getResponseCode() != HttpConnection.HTTP_OK) {
                this.status = -2;
                this.error = Config.texts[18];
            }
            else {
                // The stream is assigned before status becomes 1, because the waiting constructor
                // goes on to read it as soon as it sees the change.
                this.stream = this.connection.openInputStream();
                this.status = 1;
            }
            System.gc();
        }
        catch (Exception ex) {
            this.status = -2;
            this.error = null;
        }
    }
}
