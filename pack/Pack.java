import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Writes the data pack, src/main/resources/ndge.dat, from pack/engine.png (the engine logo) and
 * pack/strings.txt (one string a line; a line starting with '#' is a note, "-" an unused entry).
 * Run from the project's folder: java pack/Pack.java
 *
 * The pack: an inner key as long as Config.key, a count byte, then per entry a short size, a flag
 * byte (0: no entry key) and the bytes. Entry 0 is the logo, 1 the number, 2 unused, 3 the
 * strings, each a short length and its UTF-8 bytes. Nothing is hidden (see Cipher).
 */
public class Pack {
    static final int KEY_LENGTH = 8;
    static final int NUMBER = 1207;

    public static void main(String[] args) throws IOException {
        ByteArrayOutputStream strings = new ByteArrayOutputStream();
        DataOutputStream list = new DataOutputStream(strings);
        for (String line : Files.readAllLines(Paths.get("pack/strings.txt"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#")) {
                byte[] bytes = (line.equals("-") ? "" : line).getBytes(StandardCharsets.UTF_8);
                list.writeShort(bytes.length);
                list.write(bytes);
            }
        }

        try (DataOutputStream pack = new DataOutputStream(new FileOutputStream("src/main/resources/ndge.dat"))) {
            pack.write(new byte[KEY_LENGTH]);
            pack.writeByte(4);
            entry(pack, Files.readAllBytes(Paths.get("pack/engine.png")));
            entry(pack, new byte[] {(byte) (NUMBER >> 8), (byte) NUMBER});
            entry(pack, new byte[0]);
            entry(pack, strings.toByteArray());
        }
    }

    static void entry(DataOutputStream pack, byte[] bytes) throws IOException {
        pack.writeShort(bytes.length);
        pack.writeByte(0);
        pack.write(bytes);
    }
}
