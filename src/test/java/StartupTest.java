import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
    /**
     * The engine logo fades in over the version footer, a drag on the prompt chooses nothing, a
     * touch on Yes shows the second image set's logo, and the root listing follows.
     */
    @Test
    public void splashPromptAndLogoLeadToTheRootListing() throws Exception {
        Handset.start();
        int middleX = NDGE.gameCanvas.getWidth() / 2;
        int middleY = NDGE.gameCanvas.getHeight() / 2;
        int bottom = NDGE.gameCanvas.getHeight() - 3;
        Handset.await("the engine logo", () -> Handset.pixel(middleX, middleY) == 0x6E767D);
        int footer = 0;
        for (int rgb : Handset.screen(0, bottom - 12, 20, 12)) {
            footer |= rgb & 0xFFFFFF;
        }
        assertTrue("the version footer", footer != 0);

        Handset.press(Handset.POUND);
        Handset.await("the start prompt", () -> Handset.view() instanceof MenuScreen);
        Handset.display().pointerPressed(middleX, middleY);
        Handset.display().pointerDragged(5, bottom);
        Handset.display().pointerReleased(5, bottom);
        Thread.sleep(300);
        assertTrue(Handset.view() instanceof MenuScreen);

        Handset.tap(5, bottom);
        Handset.await("the second image set's logo", () -> Handset.pixel(middleX, middleY) == 0x3A1F4D);
        assertTrue(Config.exitRequested);
        Handset.press(Handset.POUND);
        Handset.await("the root listing", () -> Handset.view() instanceof SelectionList);
        assertEquals("Marsh Quest", Handset.list().title);
    }
}
