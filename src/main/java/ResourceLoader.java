/*
 * Reads a resource through WebClient into memory, then unpacks it in two decoding stages into an
 * image, a 16-bit number and a string array. setKey must come before load, because parse takes its
 * lengths from the stored key. After load, callers read the results through getImage, getValue and
 * the public strings field; clear drops the key and the raw bytes but keeps the decoded results.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {

    private byte[] data = null;
    private byte[] key = null;

    private Image image = null;
    private int value = 0;
    public String[] strings = null;

    public final void load(byte[] name) {
        InputStream in = WebClient.openResource(new String(name));
        try {
            int count;
            // The read buffer is a quarter of the free heap; the int cast applies before the
            // division.
            byte[] buffer = new byte[(int) Runtime.getRuntime().freeMemory() / 4];
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // Copies chunks until read returns 0 or -1.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }

            in.close();
            buffer = null;

            out.flush();
            out.close();

            this.data = out.toByteArray();
            out = null;
        } catch (Exception ex) {
            this.data = null;
        }
        parse();
    }

        // декодирование
    private static void xorDecode(byte[] data, byte[] key) {
        int index = 0;

        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Cipher.toByte(Cipher.rotate(data[i], key[index] - 48));

            if (index < key.length - 1) {
                index++;
            } else {
                index = 0;
            }
        }
    }

    /**
     * The stream opens with an encoded copy of the entry key, as long as the key from setKey; that
     * copy is decoded with the stored key and then decodes every byte after it.
     */
    private void parse() {
        // декодирвоание ключа
        byte[] key = new byte[this.key.length];
        System.arraycopy(this.data, 0, key, 0, key.length);

        xorDecode(key, this.key);

        // теперь декодирование данных
        byte[] data = new byte[this.data.length - key.length];
        System.arraycopy(this.data, key.length, data, 0, data.length);

        this.data = null;

        xorDecode(data, key);
        key = null;

        try {
            int count;
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(stream);
            data = null;
            stream = null;

            // After the count, each entry is a short size, then a flag byte where 1 means an entry
            // key of the setKey length follows, then size bytes of payload.
            count = in.readByte(); // количество ссылок на рессурсы

            for (int i = 0; i < count; i++) {
                short size = in.readShort();
                byte[] entryKey = null;

                if (in.read() == 1) {
                    entryKey = new byte[this.key.length];
                    in.read(entryKey);
                }

                byte[] buffer = new byte[size];
                in.read(buffer);

                // дешифрация
                if (entryKey != null) {
                    xorDecode(buffer, entryKey);
                }

                entryKey = null;

                // Entries are matched by position; entry 2 and any entry past 3 are read and then
                // dropped.
                switch (i) {
                    case 0:
                        // изображение
                        this.image = Image.createImage(buffer, 0 , buffer.length);
                        buffer = null;
                        break;

                    case 1:
                        // значение
                        this.value = ((buffer[buffer.length - 2] << 8) & 0xffff) | (buffer[buffer.length - 1] & 0xff);
                        buffer = null;
                        break;

                    case 3:
                        // текст
                        Vector strings = new Vector();
                        ByteArrayInputStream datas = new ByteArrayInputStream(buffer);
                        DataInputStream input = new DataInputStream(datas);
                        try {
                            // Reads short-length-prefixed strings until the buffer runs out; the
                            // EOFException that ends the loop is where the collected strings are
                            // stored.
                            while (true) {
                                buffer = new byte[input.readShort()];
                                input.read(buffer, 0, buffer.length);

                                strings.addElement(Cipher.decode(new String(buffer)));
                                buffer = null;
                            }
                        } catch (EOFException ex) {
                            input.close();
                            input = null;
                            datas = null;
                            this.strings = new String[strings.size()];
                            strings.copyInto(this.strings);

                            strings.removeAllElements();
                            strings = null;
                        }
                        break;
                }
            }
        } catch (IOException ex) {}
    }

    public final void setKey(byte[] key) {
        this.key = key;
    }

    public final Image getImage() {
        return this.image;
    }

    public final int getValue() {
        return this.value;
    }

    public final void clear() {
        this.key = null;
        this.data = null;
    }
}
