import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class BrowseTest {
    /**
     * A touched folder row opens its listing, back returns to the row it came from, and back at
     * the root ends the MIDlet.
     */
    @Test
    public void foldersOpenAndBackGoesUpThenEnds() throws Exception {
        Handset.startToListing();
        SelectionList root = Handset.list();
        Handset.tap(20, Config.titleHeight + root.rowHeight() + 2);
        Handset.await("the folder's listing", () -> Handset.list() != root);
        assertEquals("Creatures", Handset.list().title);
        assertArrayEquals(new String[] {"Marsh frog", "Reed heron"}, Handset.list().items);

        Handset.press(Handset.RIGHT);
        Handset.await("the root listing", () -> Handset.list() != root && "Marsh Quest".equals(Handset.list().title));
        assertEquals(1, Handset.list().selected);

        Handset.tap(Config.screenWidth - 5, Config.screenHeight - 3);
        Handset.await("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != NDGE.instance);
    }
}
