import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class StartErrorTest {
    /**
     * A settings resource too short for its header stops the start on the error screen, which
     * shows the resource's name though no text is loaded yet.
     */
    @Test
    public void aShortSettingsResourceShowsTheErrorScreen() throws Exception {
        String pack = new String(Files.readAllBytes(Paths.get("target/classes/ndge.dat")), StandardCharsets.ISO_8859_1);
        Files.write(Paths.get("target/test-classes/broken.dat"), pack.replace("/settings.txt", "/settings.nil").getBytes(StandardCharsets.ISO_8859_1));
        Files.write(Paths.get("target/test-classes/settings.nil"), "NDGE".getBytes());
        Config.data = "/broken.dat".getBytes();
        Handset.start();
        int middle = NDGE.gameCanvas.getHeight() / 2;
        Handset.await("the resource's name in white on black", () -> {
            int colours = 0;
            for (int rgb : Handset.screen(0, middle, NDGE.gameCanvas.getWidth(), 10)) {
                colours |= (rgb & 0xFFFFFF) == 0xFFFFFF ? 1 : (rgb & 0xFFFFFF) == 0 ? 2 : 0;
            }

            return colours == 3;
        });
    }
}
