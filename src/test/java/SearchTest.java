/*
 * Works the search form from the menu as a user does, filling in the query field and the option
 * flags, then choosing the command labelled Config.texts[45]. The search helper waits for one of
 * two outcomes: the result list on the canvas, or a new form whose last line is texts[56]. It
 * returns the names found and goes back to the form. lastLine reads the form's final StringItem,
 * where outcomes are written.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class SearchTest {
    /**
     * Menu, Search: a short query starts nothing; a query looks in folders only with the first
     * option, by each word with the second, by case with the third; a result opens in the reader
     * and back leads to the form, which comes back with the last query and options.
     */
    @Test
    public void searchFindsByTheOptionsAndOpensResults() throws Exception {
        Handset.startToListing();
        SelectionList root = Handset.list();
        openSearch();
        ((TextField) Handset.form().get(0)).setString("f");
        // A one-letter query only puts texts[55] on the form's last line.
        Handset.command(Config.texts[45]);
        Handset.await("the too-short line", () -> Config.texts[55].equals(lastLine()));

        // With no option set even "frog" finds nothing. With the second option "reed frog" matches
        // by each word, giving both texts; "reed" with the case option misses "Reed heron", while
        // "REED" without it finds it.
        assertArrayEquals(new String[0], search("frog", false, false, false));
        assertArrayEquals(new String[0], search("reed frog", true, false, false));
        assertArrayEquals(new String[] {"Marsh frog", "Reed heron"}, search("reed frog", true, true, false));
        assertArrayEquals(new String[0], search("reed", true, false, true));
        assertArrayEquals(new String[] {"Reed heron"}, search("REED", true, false, false));
        assertArrayEquals(new String[] {"Marsh frog"}, search("frog", true, false, false));

        // The field and flags still hold frog with only the first option, so the results list
        // Marsh frog first and fire opens it.
        Handset.command(Config.texts[45]);
        Handset.await("the results", () -> Handset.display().getCurrent() == NDGE.gameCanvas);
        Handset.press(Handset.key(Canvas.FIRE));
        Handset.await("the reader", () -> Handset.view() == NDGE.gameCanvas.renderer);
        assertEquals("Marsh frog", NDGE.gameCanvas.renderer.title);
        Handset.press(Handset.RIGHT);
        // Back from the reader returns to the results, titled texts[54]; back again returns to the
        // form, and texts[4] leaves it for the root listing.
        Handset.await("the results", () -> Handset.view() instanceof SelectionList && Handset.list().title.equals(Config.texts[54]));
        Handset.press(Handset.RIGHT);
        Handset.await("the form", () -> Handset.display().getCurrent() instanceof Form);
        Handset.command(Config.texts[4]);
        Handset.await("the listing", () -> Handset.display().getCurrent() == NDGE.gameCanvas && Handset.view() == root);

        openSearch();
        // The reopened form still holds the last query and its first option.
        assertEquals("frog", ((TextField) Handset.form().get(0)).getString());
        assertEquals(true, ((ChoiceGroup) Handset.form().get(1)).isSelected(0));
    }

    static void openSearch() throws InterruptedException {
        Handset.menu(0);
        Handset.await("the form", () -> Handset.display().getCurrent() instanceof Form);
    }

    static String lastLine() {
        Form form = Handset.form();
        // Null when the form ends in an item other than a StringItem.
        return form.get(form.size() - 1) instanceof StringItem ? ((StringItem) form.get(form.size() - 1)).getText() : null;
    }

    /**
     * Searches from the form; the names found, and the form again.
     */
    static String[] search(String query, boolean folders, boolean words, boolean matchCase) throws InterruptedException {
        Form form = Handset.form();
        ((TextField) form.get(0)).setString(query);
        ((ChoiceGroup) form.get(1)).setSelectedFlags(new boolean[] {folders, words, matchCase});
        Handset.command(Config.texts[45]);
        // Requiring a form other than the one filled in keeps a texts[56] line already on it from
        // ending the wait early.
        Handset.await("the search's end", () -> Handset.display().getCurrent() == NDGE.gameCanvas && Handset.view() instanceof SelectionList && Handset.list().title.equals(Config.texts[54])
                || Handset.display().getCurrent() != form && Config.texts[56].equals(lastLine()));
        // Off the canvas means nothing was found, and the new form stays current for the next
        // search.
        if (Handset.display().getCurrent() != NDGE.gameCanvas) {
            return new String[0];
        }

        String[] found = Handset.list().items;
        Handset.press(Handset.RIGHT);
        Handset.await("the form", () -> Handset.display().getCurrent() instanceof Form);
        return found;
    }
}
