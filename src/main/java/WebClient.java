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
    public static String userAgent;
    
    /**
     * Percent-encodes a form value. Letters, digits and - . _ * pass through, each space becomes
     * '+', and every other run of characters is converted to bytes with the platform default
     * encoding and written as %XX per byte. Example: "a b&c" gives "a+b%26c".
     */
    private static String urlEncode(final String s) {
        int i = 0;
        int n = 0;
        final int length = s.length();
        final StringBuffer sb = new StringBuffer(length);
        while (true) {
            // Unreserved characters are only counted here. They are copied as one span when the
            // run ends.
            if (i < length && isUnreserved(s.charAt(i))) {
                ++i;
            }
            else {
                sb.append(s.substring(n, i));
                if (i >= length) {
                    break;
                }
                if (s.charAt(i) == ' ') {
                    sb.append('+');
                    ++i;
                }
                else {
                    final int n2 = i;
                    char char1;
                    // Groups consecutive reserved characters, so a multi-byte character is
                    // converted from a whole substring rather than one char at a time.
                    while (i < length && (char1 = s.charAt(i)) != ' ' && !isUnreserved(char1)) {
                        ++i;
                    }
                    final String substring = s.substring(n2, i);
                    final byte[] bytes = substring.getBytes();
                    for (int j = 0; j < bytes.length; ++j) {
                        sb.append('%');
                        // Masking with 0xFF keeps bytes above 127 from turning negative, so byte
                        // -1 gives "FF".
                        final String s2 = Integer.toHexString(bytes[j] & 0xFF).toUpperCase();
                        // Pads to two digits: byte 10 gives "A" here and is written as %0A.
                        if (s2.length() == 1) {
                            sb.append('0');
                        }
                        sb.append(s2);
                    }
                }
                n = i;
            }
        }
        return sb.toString();
    }
    
    // Decrypts the loaded text in place using the shared key bytes
    public static void decodeContent(final TextResource textResource) {
        final byte[] bytes = textResource.content.getBytes();
        // Empty content is left as is, and the key is not advanced.
        if (bytes.length > 0) {
            // Every key byte except index 0 moves by keyStep on each call, so repeated decodes
            // keep advancing the shared key.
            for (int i = 1; i < Config.tokenBytes.length; ++i) {
                Config.tokenBytes[i] += Config.keyStep;
            }
            for (int j = 0; j < bytes.length; ++j) {
                // With chainedCipher, the key byte is first mixed with the previous byte, which
                // has already been replaced by its decoded value.
                int n2 = Codec.mix(bytes[j], Config.chainedCipher ? Codec.mix(bytes[j - 1], Config.tokenBytes[textResource.cipherIndex]) : ((int)Config.tokenBytes[textResource.cipherIndex]));
                final int c = Codec.permute(n2);
                n2 = Codec.substitute(c);
                bytes[j] = (byte)n2;
                // cipherIndex lives on the resource, so a later call continues from the key
                // position where this one stopped.
                textResource.cipherIndex = Codec.nextKeyIndex(textResource.cipherIndex);
            }
            textResource.content = new String(bytes);
        }
    }
    
    private static boolean isUnreserved(final char c) {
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
    
    public static String getProperty(final String s) {
        return NDGE.instance.getAppProperty(s);
    }
    
    /**
     * Posts a name and message pair to the given base URL, each passed through Codec.encodeText
     * and then form-encoded. Returns the text between the reply markers, or the fallback message
     * on any failure, or null when the result is empty.
     */
    public static String postComment(final String s, final String s2, final String s3) {
        final String concat = s.concat("?act=addpost");
        final String encode = urlEncode(Codec.encodeText(s2));
        final String encode2 = urlEncode(Codec.encodeText(s3));
        final String concat2 = "name=".concat(encode).concat("&msg=").concat(encode2);
        new String();
        HttpConnection httpConnection = null;
        DataOutputStream dataOutputStream = null;
        DataInputStream dataInputStream = null;
        final byte[] bytes = concat2.getBytes();
        String response;
        try {
            // Mode 3 opens the connection for reading and writing. The final true requests timeout
            // exceptions, which end in the catch below.
            httpConnection = (HttpConnection) Connector.open(concat, 3, true);
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty(new String(new byte[] { 85, 115, 101, 114, 45, 65, 103, 101, 110, 116 }), WebClient.userAgent);
            httpConnection.setRequestProperty(new String(new byte[] { 67, 111, 110, 116, 101, 110, 116, 45, 84, 121, 112, 101 }), new String(new byte[] { 97, 112, 112, 108, 105, 99, 97, 116, 105, 111, 110, 47, 120, 45, 119, 119, 119, 45, 102, 111, 114, 109, 45, 117, 114, 108, 101, 110, 99, 111, 100, 101, 100 }));
            httpConnection.setRequestProperty(new String(new byte[] { 67, 111, 110, 116, 101, 110, 116, 45, 67, 104, 97, 114, 115, 101, 116 }), new String(new byte[] { 85, 84, 70, 45, 56 }));
            // The length is taken from the same bytes written below, so the body is converted
            // before the connection opens.
            httpConnection.setRequestProperty(new String(new byte[] { 67, 111, 110, 116, 101, 110, 116, 45, 76, 101, 110, 103, 116, 104 }), Integer.toString(bytes.length));
            (dataOutputStream = httpConnection.openDataOutputStream()).write(bytes);
            final int responseCode;
            // Any status other than 200 takes the same fallback path as a network error.
            if ((responseCode = httpConnection.getResponseCode()) != 200) {
                throw new IOException();
            }
            dataInputStream = httpConnection.openDataInputStream();
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            int read;
            final byte[] array = new byte[read = 1024];
            // Reading stops at end of stream (-1), and also on a read of 0.
            while ((read = dataInputStream.read(array)) > 0) {
                byteStream.write(array, 0, read);
            }
            byteStream.flush();
            final String str;
            // A reply without the opening marker counts as a failure. A missing closing marker
            // keeps everything after the opening one.
            if ((str = new String(byteStream.toByteArray())).indexOf(WebClient.tags[0]) == -1) {
                throw new Exception();
            }
            response = str.substring(str.indexOf(WebClient.tags[0]) + WebClient.tags[0].length());
            if (response.indexOf(WebClient.tags[1]) != -1) {
                response = response.substring(0, response.indexOf(WebClient.tags[1]));
            }
            byteStream.close();
        }
        catch (Exception ex) {
            response = Config.texts[18];
        }
        // Streams and the connection are closed outside the try so they are released on both
        // success and failure. Close errors are ignored.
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
        if (response.length() == 0) {
            return null;
        }
        return response;
    }
    
    /**
     * Requests the entries for Config.loadedValue. Key byte 0 is reset to 2 first, so later
     * decoding starts from that value. Unlike postComment, an empty result comes back as an empty
     * string, not null.
     */
    public static String fetchEntries(final String s) {
        new String();
        final String string = new StringBuffer().append("number=").append(Config.loadedValue).toString();
        final String concat = s.concat("?act=get");
        Config.tokenBytes[0] = 2;
        HttpConnection httpConnection = null;
        DataOutputStream dataOutputStream = null;
        DataInputStream dataInputStream = null;
        final byte[] bytes = string.getBytes();
        String response;
        try {
            httpConnection = (HttpConnection) Connector.open(concat, 3, true);
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty(new String(new byte[] { 85, 115, 101, 114, 45, 65, 103, 101, 110, 116 }), WebClient.userAgent);
            httpConnection.setRequestProperty(new String(new byte[] { 67, 111, 110, 116, 101, 110, 116, 45, 84, 121, 112, 101 }), new String(new byte[] { 97, 112, 112, 108, 105, 99, 97, 116, 105, 111, 110, 47, 120, 45, 119, 119, 119, 45, 102, 111, 114, 109, 45, 117, 114, 108, 101, 110, 99, 111, 100, 101, 100 }));
            httpConnection.setRequestProperty(new String(new byte[] { 67, 111, 110, 116, 101, 110, 116, 45, 67, 104, 97, 114, 115, 101, 116 }), new String(new byte[] { 85, 84, 70, 45, 56 }));
            httpConnection.setRequestProperty(new String(new byte[] { 67, 111, 110, 116, 101, 110, 116, 45, 76, 101, 110, 103, 116, 104 }), Integer.toString(bytes.length));
            (dataOutputStream = httpConnection.openDataOutputStream()).write(bytes);
            // The body is flushed before the status is read.
            dataOutputStream.flush();
            final int responseCode;
            if ((responseCode = httpConnection.getResponseCode()) != 200) {
                throw new IOException();
            }
            dataInputStream = httpConnection.openDataInputStream();
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            int read;
            final byte[] array = new byte[read = 1024];
            while ((read = dataInputStream.read(array)) > 0) {
                byteStream.write(array, 0, read);
            }
            byteStream.flush();
            final String str;
            if ((str = new String(byteStream.toByteArray())).indexOf(WebClient.tags[0]) == -1) {
                throw new Exception();
            }
            response = str.substring(str.indexOf(WebClient.tags[0]) + WebClient.tags[0].length());
            if (response.indexOf(WebClient.tags[1]) != -1) {
                response = response.substring(0, response.indexOf(WebClient.tags[1]));
            }
            byteStream.close();
        }
        catch (Exception ex) {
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
        return response;
    }
    
    /**
     * Loads a resource packaged with the application, and returns null when it does not exist.
     */
    public static InputStream openResource(final String s) {
        return ((Object)NDGE.instance).getClass().getResourceAsStream(s);
    }
    
    /**
     * Fetches comments with no method or body set, so the connection uses the default GET. Key
     * byte 0 is reset to 2 as in fetchEntries.
     */
    public static String fetchComments(final String s) {
        final String concat = s.concat("?act=getcomments");
        HttpConnection httpConnection = null;
        DataInputStream dataInputStream = null;
        new String();
        Config.tokenBytes[0] = 2;
        String response;
        try {
            (httpConnection = (HttpConnection) Connector.open(concat, 3, true)).setRequestProperty(new String(new byte[] { 85, 115, 101, 114, 45, 65, 103, 101, 110, 116 }), WebClient.userAgent);
            dataInputStream = httpConnection.openDataInputStream();
            final int responseCode;
            if ((responseCode = httpConnection.getResponseCode()) != 200) {
                throw new IOException();
            }
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            int read;
            final byte[] array = new byte[read = 1024];
            while ((read = dataInputStream.read(array)) > 0) {
                byteStream.write(array, 0, read);
            }
            byteStream.flush();
            final String str;
            if ((str = new String(byteStream.toByteArray())).indexOf(WebClient.tags[0]) == -1) {
                throw new Exception();
            }
            response = str.substring(str.indexOf(WebClient.tags[0]) + WebClient.tags[0].length());
            if (response.indexOf(WebClient.tags[1]) != -1) {
                response = response.substring(0, response.indexOf(WebClient.tags[1]));
            }
            byteStream.close();
        }
        catch (Exception ex) {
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
     * Registers the name under Config.loadedValue at Config.extraText. Returns true only on a 200
     * answer; the reply body is never read, and every exception gives false.
     */
    public static boolean addEntry(final String s) {
        final String concat = Config.extraText.concat("?act=add");
        final String encode = urlEncode(Codec.encodeText(s));
        final String concat2 = new StringBuffer().append("name=").append(encode).append("&number=").append(Config.loadedValue).toString();
        boolean b = false;
        HttpConnection httpConnection = null;
        DataOutputStream dataOutputStream = null;
        final byte[] bytes = concat2.getBytes();
        try {
            (httpConnection = (HttpConnection) Connector.open(concat, 3, true)).setRequestMethod("POST");
            httpConnection.setRequestProperty(new String(new byte[] { 85, 115, 101, 114, 45, 65, 103, 101, 110, 116 }), WebClient.userAgent);
            httpConnection.setRequestProperty(new String(new byte[] { 67, 111, 110, 116, 101, 110, 116, 45, 84, 121, 112, 101 }), new String(new byte[] { 97, 112, 112, 108, 105, 99, 97, 116, 105, 111, 110, 47, 120, 45, 119, 119, 119, 45, 102, 111, 114, 109, 45, 117, 114, 108, 101, 110, 99, 111, 100, 101, 100 }));
            httpConnection.setRequestProperty(new String(new byte[] { 67, 111, 110, 116, 101, 110, 116, 45, 67, 104, 97, 114, 115, 101, 116 }), new String(new byte[] { 85, 84, 70, 45, 56 }));
            httpConnection.setRequestProperty(new String(new byte[] { 67, 111, 110, 116, 101, 110, 116, 45, 76, 101, 110, 103, 116, 104 }), Integer.toString(bytes.length));
            (dataOutputStream = httpConnection.openDataOutputStream()).write(bytes);
            final int responseCode;
            if ((responseCode = httpConnection.getResponseCode()) != 200) {
                throw new IOException();
            }
            b = true;
        }
        catch (Exception ex) {}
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
        return b;
    }
}
