/*
 * HTTP helpers for a server that wraps each reply's payload between the two markers in tags.
 * postComment, fetchEntries and addEntry send form-encoded POST bodies, with names passed through
 * Codec.encodeText and then urlEncode; fetchComments sends a request with no body. Each reply is
 * read whole, and the text after the opening marker, cut at the closing marker if there is one, is
 * returned. A non-200 answer, a missing opening marker or any exception makes the reply
 * Config.texts[18] instead. fetchEntries and fetchComments reset key byte 0 to 2, and
 * decodeContent then decrypts a TextResource with Config.tokenBytes, shifting that shared key on
 * each call.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class WebClient
{
    // The server wraps the useful part of each reply between these markers
    private static final String[] tags = { "[ndge]", "[/ndge]" };
    /**
     * Set by callers; each of the four requests sends it as the value of its first request
     * property.
     */
    public static String userAgent;
    
    /**
     * Copies runs of unreserved characters unchanged, turns each space into '+', and writes every
     * other character as %XX for each of its bytes in the platform default encoding. For example,
     * "a b&c" becomes "a+b%26c", and an empty string gives an empty string.
     */
    private static String urlEncode(final String value) {
        int i = 0;
        int spanStart = 0;
        final int length = value.length();
        final StringBuffer sb = new StringBuffer(length);
        while (true) {
            if (i < length && isUnreserved(value.charAt(i))) {
                ++i;
            }
            else {
                sb.append(value.substring(spanStart, i));
                if (i >= length) {
                    break;
                }
                if (value.charAt(i) == ' ') {
                    sb.append('+');
                    ++i;
                }
                else {
                    final int runStart = i;
                    char c;
                    // Collects the whole run of characters to escape before converting it, so a
                    // character that needs several bytes is encoded as one unit.
                    while (i < length && (c = value.charAt(i)) != ' ' && !isUnreserved(c)) {
                        ++i;
                    }
                    final byte[] bytes = value.substring(runStart, i).getBytes();
                    for (int j = 0; j < bytes.length; ++j) {
                        sb.append('%');
                        // & 0xFF turns a negative byte into 0–255; for example, byte -61 becomes
                        // 195 and is written as "C3".
                        final String hex = Integer.toHexString(bytes[j] & 0xFF).toUpperCase();
                        // Pads single hex digits, so byte 10 is written as "%0A".
                        if (hex.length() == 1) {
                            sb.append('0');
                        }
                        sb.append(hex);
                    }
                }
                spanStart = i;
            }
        }
        return sb.toString();
    }
    
    // Decrypts the loaded text in place using the shared key bytes
    public static void decodeContent(final TextResource textResource) {
        final byte[] bytes = textResource.content.getBytes();
        // Empty content leaves both the text and the key untouched.
        if (bytes.length > 0) {
            // Every key byte except index 0 is raised by Config.keyStep, wrapping as a byte,
            // before each decode. The change to Config.tokenBytes is shared and persists, so each
            // later call shifts it again.
            for (int i = 1; i < Config.tokenBytes.length; ++i) {
                Config.tokenBytes[i] += Config.keyStep;
            }
            for (int j = 0; j < bytes.length; ++j) {
                // When Config.chainedCipher is set, the key byte is first mixed with bytes[j - 1],
                // which this loop has already overwritten, so the chain uses the previous decoded
                // byte.
                final int mixed = Codec.mix(bytes[j], Config.chainedCipher ? Codec.mix(bytes[j - 1], Config.tokenBytes[textResource.cipherIndex]) : Config.tokenBytes[textResource.cipherIndex]);
                bytes[j] = (byte)Codec.substitute(Codec.permute(mixed));
                // The index moves on for each byte through Codec.nextKeyIndex and is kept on the
                // resource for the next call.
                textResource.cipherIndex = Codec.nextKeyIndex(textResource.cipherIndex);
            }
            // The decoded bytes become text with the platform default encoding.
            textResource.content = new String(bytes);
        }
    }
    
    private static boolean isUnreserved(final char c) {
        // Letters, digits and - . _ * pass through urlEncode unescaped; every other character is
        // escaped.
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
            return true;
        }
        switch (c) {
            case '-':
            case '.':
            case '_':
            case '*': {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    public static String getProperty(final String key) {
        // Reads an application property through NDGE.instance; MIDlet.getAppProperty returns null
        // for a key that is not defined.
        return NDGE.instance.getAppProperty(key);
    }
    
    public static String postComment(final String serverUrl, final String name, final String message) {
        final String requestUrl = serverUrl.concat("?act=addpost");
        // After urlEncode, the body holds only ASCII characters, so its byte count below matches
        // its length in characters.
        final String body = "name=".concat(urlEncode(Codec.encodeText(name))).concat("&msg=").concat(urlEncode(Codec.encodeText(message)));
        HttpConnection httpConnection = null;
        DataOutputStream dataOutputStream = null;
        DataInputStream dataInputStream = null;
        final byte[] bytes = body.getBytes();
        String response;
        try {
            // The final true requests timeout exceptions, which end in the catch below.
            httpConnection = (HttpConnection) Connector.open(requestUrl, Connector.READ_WRITE, true);
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty(new String(new byte[] { 85, 115, 101, 114, 45, 65, 103, 101, 110, 116 }), WebClient.userAgent);
            httpConnection.setRequestProperty(new String(new byte[] { 67, 111, 110, 116, 101, 110, 116, 45, 84, 121, 112, 101 }), new String(new byte[] { 97, 112, 112, 108, 105, 99, 97, 116, 105, 111, 110, 47, 120, 45, 119, 119, 119, 45, 102, 111, 114, 109, 45, 117, 114, 108, 101, 110, 99, 111, 100, 101, 100 }));
            httpConnection.setRequestProperty(new String(new byte[] { 67, 111, 110, 116, 101, 110, 116, 45, 67, 104, 97, 114, 115, 101, 116 }), new String(new byte[] { 85, 84, 70, 45, 56 }));
            httpConnection.setRequestProperty(new String(new byte[] { 67, 111, 110, 116, 101, 110, 116, 45, 76, 101, 110, 103, 116, 104 }), Integer.toString(bytes.length));
            (dataOutputStream = httpConnection.openDataOutputStream()).write(bytes);
            // A non-200 answer is turned into an exception, so the catch substitutes
            // Config.texts[18].
            if (httpConnection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException();
            }
            dataInputStream = httpConnection.openDataInputStream();
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            int read;
            final byte[] array = new byte[1024];
            // Reads until end of stream (-1) or a read of 0, in 1024-byte chunks.
            while ((read = dataInputStream.read(array)) > 0) {
                byteStream.write(array, 0, read);
            }
            byteStream.flush();
            final String reply;
            // A reply without the opening marker counts as a failure.
            if ((reply = new String(byteStream.toByteArray())).indexOf(WebClient.tags[0]) == -1) {
                throw new Exception();
            }
            response = reply.substring(reply.indexOf(WebClient.tags[0]) + WebClient.tags[0].length());
            // If the closing marker is missing, everything after the opening marker is kept;
            // "x[ndge]hi[/ndge]y" yields "hi".
            if (response.indexOf(WebClient.tags[1]) != -1) {
                response = response.substring(0, response.indexOf(WebClient.tags[1]));
            }
            byteStream.close();
        }
        catch (Exception ex) {
            // On failure the caller gets this text, not null, so it cannot tell a failure from a
            // reply with the same text.
            response = Config.texts[18];
        }
        // Output and input streams are closed before the connection, and each close error is
        // ignored so the rest still get closed.
        if (dataOutputStream != null) {
            try {
                dataOutputStream.close();
            }
            catch (IOException ex2) {}
        }
        if (dataInputStream != null) {
            try {
                dataInputStream.close();
            }
            catch (IOException ex3) {}
        }
        if (httpConnection != null) {
            try {
                httpConnection.close();
            }
            catch (IOException ex4) {}
        }
        // Only an empty payload, as in "[ndge][/ndge]", turns into null.
        if (response.length() == 0) {
            return null;
        }
        return response;
    }
    
    /**
     * Requests the entries for Config.userNumber. Key byte 0 is reset to 2 first, so later
     * decoding starts from that value. Unlike postComment, an empty result comes back as an empty
     * string, not null.
     */
    public static String fetchEntries(final String serverUrl) {
        // The number is appended without urlEncode.
        final String body = new StringBuffer().append("number=").append(Config.userNumber).toString();
        final String requestUrl = serverUrl.concat("?act=get");
        // The key byte is reset before the request, so it changes even when the request fails.
        Config.tokenBytes[0] = 2;
        HttpConnection httpConnection = null;
        DataOutputStream dataOutputStream = null;
        DataInputStream dataInputStream = null;
        final byte[] bytes = body.getBytes();
        String response;
        try {
            httpConnection = (HttpConnection) Connector.open(requestUrl, Connector.READ_WRITE, true);
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty(new String(new byte[] { 85, 115, 101, 114, 45, 65, 103, 101, 110, 116 }), WebClient.userAgent);
            httpConnection.setRequestProperty(new String(new byte[] { 67, 111, 110, 116, 101, 110, 116, 45, 84, 121, 112, 101 }), new String(new byte[] { 97, 112, 112, 108, 105, 99, 97, 116, 105, 111, 110, 47, 120, 45, 119, 119, 119, 45, 102, 111, 114, 109, 45, 117, 114, 108, 101, 110, 99, 111, 100, 101, 100 }));
            httpConnection.setRequestProperty(new String(new byte[] { 67, 111, 110, 116, 101, 110, 116, 45, 67, 104, 97, 114, 115, 101, 116 }), new String(new byte[] { 85, 84, 70, 45, 56 }));
            httpConnection.setRequestProperty(new String(new byte[] { 67, 111, 110, 116, 101, 110, 116, 45, 76, 101, 110, 103, 116, 104 }), Integer.toString(bytes.length));
            (dataOutputStream = httpConnection.openDataOutputStream()).write(bytes);
            // The body is flushed before the status is read.
            dataOutputStream.flush();
            if (httpConnection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException();
            }
            dataInputStream = httpConnection.openDataInputStream();
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            int read;
            final byte[] array = new byte[1024];
            while ((read = dataInputStream.read(array)) > 0) {
                byteStream.write(array, 0, read);
            }
            byteStream.flush();
            final String reply;
            if ((reply = new String(byteStream.toByteArray())).indexOf(WebClient.tags[0]) == -1) {
                throw new Exception();
            }
            response = reply.substring(reply.indexOf(WebClient.tags[0]) + WebClient.tags[0].length());
            if (response.indexOf(WebClient.tags[1]) != -1) {
                response = response.substring(0, response.indexOf(WebClient.tags[1]));
            }
            byteStream.close();
        }
        catch (Exception ex) {
            // As in postComment, a failure returns the Config.texts[18] text.
            response = Config.texts[18];
        }
        if (dataOutputStream != null) {
            try {
                dataOutputStream.close();
            }
            catch (IOException ex2) {}
        }
        if (dataInputStream != null) {
            try {
                dataInputStream.close();
            }
            catch (IOException ex3) {}
        }
        if (httpConnection != null) {
            try {
                httpConnection.close();
            }
            catch (IOException ex4) {}
        }
        // An empty payload is returned as an empty string.
        return response;
    }
    
    public static InputStream openResource(final String name) {
        // Resolves the name against NDGE's class; Class.getResourceAsStream returns null when
        // there is no such resource, which TextResource checks.
        return NDGE.instance.getClass().getResourceAsStream(name);
    }
    
    /**
     * Sends no body and sets no request method, so HttpConnection's default GET is used.
     */
    public static String fetchComments(final String serverUrl) {
        final String requestUrl = serverUrl.concat("?act=getcomments");
        HttpConnection httpConnection = null;
        DataInputStream dataInputStream = null;
        // Key byte 0 is reset before the request, as in fetchEntries, whether or not the request
        // succeeds.
        Config.tokenBytes[0] = 2;
        String response;
        try {
            (httpConnection = (HttpConnection) Connector.open(requestUrl, Connector.READ_WRITE, true)).setRequestProperty(new String(new byte[] { 85, 115, 101, 114, 45, 65, 103, 101, 110, 116 }), WebClient.userAgent);
            // The input stream is opened before the status code is checked; a non-200 answer still
            // ends in the catch.
            dataInputStream = httpConnection.openDataInputStream();
            if (httpConnection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException();
            }
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            int read;
            final byte[] array = new byte[1024];
            while ((read = dataInputStream.read(array)) > 0) {
                byteStream.write(array, 0, read);
            }
            byteStream.flush();
            final String reply;
            if ((reply = new String(byteStream.toByteArray())).indexOf(WebClient.tags[0]) == -1) {
                throw new Exception();
            }
            response = reply.substring(reply.indexOf(WebClient.tags[0]) + WebClient.tags[0].length());
            if (response.indexOf(WebClient.tags[1]) != -1) {
                response = response.substring(0, response.indexOf(WebClient.tags[1]));
            }
            byteStream.close();
        }
        catch (Exception ex) {
            // A missing marker, a non-200 answer or any exception returns the Config.texts[18]
            // text.
            response = Config.texts[18];
        }
        if (dataInputStream != null) {
            try {
                dataInputStream.close();
            }
            catch (IOException ex2) {}
        }
        if (httpConnection != null) {
            try {
                httpConnection.close();
            }
            catch (IOException ex3) {}
        }
        return response;
    }
    
    /**
     * Registers the name under Config.userNumber at Config.serverUrl. Returns true only on a 200
     * answer; the reply body is never read, and every exception gives false.
     */
    public static boolean addEntry(final String name) {
        final String requestUrl = Config.serverUrl.concat("?act=add");
        // Only the name goes through Codec.encodeText and urlEncode; the number is appended as it
        // is.
        final String body = new StringBuffer().append("name=").append(urlEncode(Codec.encodeText(name))).append("&number=").append(Config.userNumber).toString();
        boolean added = false;
        HttpConnection httpConnection = null;
        DataOutputStream dataOutputStream = null;
        final byte[] bytes = body.getBytes();
        try {
            (httpConnection = (HttpConnection) Connector.open(requestUrl, Connector.READ_WRITE, true)).setRequestMethod("POST");
            httpConnection.setRequestProperty(new String(new byte[] { 85, 115, 101, 114, 45, 65, 103, 101, 110, 116 }), WebClient.userAgent);
            httpConnection.setRequestProperty(new String(new byte[] { 67, 111, 110, 116, 101, 110, 116, 45, 84, 121, 112, 101 }), new String(new byte[] { 97, 112, 112, 108, 105, 99, 97, 116, 105, 111, 110, 47, 120, 45, 119, 119, 119, 45, 102, 111, 114, 109, 45, 117, 114, 108, 101, 110, 99, 111, 100, 101, 100 }));
            httpConnection.setRequestProperty(new String(new byte[] { 67, 111, 110, 116, 101, 110, 116, 45, 67, 104, 97, 114, 115, 101, 116 }), new String(new byte[] { 85, 84, 70, 45, 56 }));
            httpConnection.setRequestProperty(new String(new byte[] { 67, 111, 110, 116, 101, 110, 116, 45, 76, 101, 110, 103, 116, 104 }), Integer.toString(bytes.length));
            (dataOutputStream = httpConnection.openDataOutputStream()).write(bytes);
            if (httpConnection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException();
            }
            // Reached only when the body was written and the answer was 200.
            added = true;
        }
        catch (Exception ex) {}
        // Cleanup runs whether or not the request succeeded; close errors are ignored.
        if (dataOutputStream != null) {
            try {
                dataOutputStream.close();
            }
            catch (IOException ex2) {}
        }
        if (httpConnection != null) {
            try {
                httpConnection.close();
            }
            catch (IOException ex3) {}
        }
        return added;
    }
}
