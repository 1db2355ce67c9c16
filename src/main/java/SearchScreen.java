/*
 * Runs a name search over a tree of directory listings in a worker thread, driven from an LCDUI
 * form. createForm shows the query field and three option flags. The search command copies them
 * into static fields, swaps in cancel and stop commands and starts run, which builds the terms and
 * walks listings from the path given to the constructor. Matches are echoed on the form as they
 * are found. When the walk ends without a cancel, the form is rebuilt and the names go to a
 * SelectionList on the game canvas, with their links kept in results at the same indexes.
 */
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class SearchScreen implements Runnable, CommandListener, Callback {

    /**
     * searching is cleared by stop, by cancel or by the form rebuild, and this ends the walk;
     * cancelled tells run to discard the outcome.
     */
    private boolean searching;
    private boolean cancelled;

    /**
     * options[0] enables descending into subdirectories, options[1] splits the query into words,
     * and options[2] keeps matching case-sensitive.
     */
    private static boolean[] options = null;
    /**
     * The listing path the walk starts from, handed to search by run.
     */
    private String query;
    private static String lastQuery = null;

    private Form form;
    private TextField queryField;
    private ChoiceGroup optionGroup;

    private Command searchCommand;
    private Command backCommand;
    private Command cancelCommand;
    private Command stopCommand;
    private int statusIndex;

    public SelectionList resultList;
    public String[] results;

    public SearchScreen(String query) {
        this.query = query;
    }

    public final void createForm() {
        // statusIndex is reset because the new form holds no status item to delete.
        this.statusIndex = -1;
        this.searching = false;

        this.form = new Form(Config.texts[45]);
        this.queryField = new TextField(Config.texts[46], (lastQuery == null) ? new String() : lastQuery, 255, TextField.ANY);
        this.optionGroup = new ChoiceGroup(Config.texts[47], Choice.MULTIPLE, new String[] {Config.texts[48], Config.texts[49], Config.texts[50]}, null);

        // The flags are created once and shared by later instances, so the last choices reappear.
        if (options == null) {
            options = new boolean[] {false, false, false};
        }

        this.optionGroup.setSelectedFlags(options);

        this.searchCommand = new Command(Config.texts[45], Command.OK, 1);
        this.backCommand = new Command(Config.texts[4], Command.BACK, 2);

        this.form.append(this.queryField);
        this.form.append(this.optionGroup);

        this.form.addCommand(this.searchCommand);
        this.form.addCommand(this.backCommand);
        this.form.setCommandListener(this);

        NDGE.display.setCurrent(this.form);
    }

    /**
     * Depth-first walk: each pass loads the listing at path, records entries whose name contains
     * any term, pushes subdirectory links when options[0] is set, then continues with the most
     * recently pushed link. It ends when searching is cleared, the stack is empty, or a listing
     * fails to load or is incomplete; searching is checked only between listings.
     */
    private void search(String path, String[] terms, Vector results, Vector paths) {
        Stack dirContent = new Stack();
        Stack dirLinks = new Stack();

        search :while (this.searching) {
            TextResource lf = new TextResource(path, false, false, false);

            if (lf.getStatus() == 1) {
                Vector list = new Vector();
                Vector files = new Vector();

                WebClient.decodeContent(lf);
                String[] words = MainScreen.readEntries(lf);

                // A listing whose read broke off ends the walk, as one that failed to load does.
                if (!lf.complete) {
                    lf.close();
                    break search;
                }

                lf.close();

                MainScreen.splitEntries(words, list, files);

                String[] l = new String[list.size()];
                list.copyInto(l);
                list.removeAllElements();

                String[] f = new String[files.size()];
                files.copyInto(f);
                files.removeAllElements();

                files = null;
                list = null;

                // поиск файлов
                for (int i = 0; i < l.length; i++) {
                    // Names are lowercased unless options[2] is set, which matches how run
                    // prepared the terms.
                    String s = options[2] ? l[i] : l[i].toLowerCase();

                    for (int j = 0; j < terms.length; j++) {
                        if (s.indexOf(terms[j]) != -1) {
                        results.addElement(l[i]);
                            paths.addElement(f[i]);
                            this.form.append("\n" + l[i]);
                            // The break records an entry only once, even when several terms match
                            // it.
                            break;
                        }
                    }

                    // A link counts as a directory when, lowercased, it ends with
                    // Config.configValues[6]; its next listing is that link joined with
                    // Config.configValues[4].
                    if (options[0] && f[i].toLowerCase().endsWith(Config.configValues[6])) {
                        dirContent.push(l[i]);
                        dirLinks.push(ImageUtil.joinPath(f[i], Config.configValues[4]));
                    }
                }

                // dirContent is popped together with dirLinks, so the two stacks stay the same
                // size.
                if (!dirLinks.empty()) {
                    dirContent.pop();
                    path = (String) dirLinks.pop();
                } else {
                    break search;
                }
            } else {
                lf.close();
                break search;
            }
        }

        dirContent.removeAllElements();
        dirLinks.removeAllElements();
        dirContent = null;
        dirLinks = null;
    }

    public final void commandAction(Command c, Displayable s) {
        if (s.equals(this.form)) {
            if (c.equals(this.searchCommand)) {
                // A query shorter than two characters only shows the Config.texts[55] status line,
                // replacing any earlier one.
                if (this.queryField.getString().length() >= 2) {
                    if (this.statusIndex != -1) {
                        this.form.delete(this.statusIndex);
                    }

                    this.form.removeCommand(this.searchCommand);
                    this.form.removeCommand(this.backCommand);

                    this.cancelCommand = new Command(Config.texts[51], Command.CANCEL, 1);
                    this.stopCommand = new Command(Config.texts[52], Command.OK, 2);

                    this.form.addCommand(this.cancelCommand);
                    this.form.addCommand(this.stopCommand);

                    this.form.setTitle(Config.texts[53]);

                    // The flags and query are saved to the statics before the thread starts,
                    // because run reads them from there.
                    this.optionGroup.getSelectedFlags(options);
                    lastQuery = this.queryField.getString();

                    this.form.append(Config.texts[54]);

                    this.searching = true;
                    this.cancelled = false;
                    new Thread(this).start();
                } else {
                    if (this.statusIndex != -1) {
                        this.form.delete(this.statusIndex);
                    }

                    this.statusIndex = this.form.append(Config.texts[55]);
                }
            } else if (c.equals(this.backCommand)) {
                this.form.removeCommand(this.backCommand);
                this.form.removeCommand(this.searchCommand);

                this.optionGroup.getSelectedFlags(options);

                if (this.queryField.getString().length() >= 2) {
                    lastQuery = this.queryField.getString();
                }

                NDGE.gameCanvas.inputEnabled = false;
                NDGE.gameCanvas.popup = null;
                NDGE.gameCanvas.refresh(true, false);

                NDGE.display.setCurrent(NDGE.gameCanvas);
                NDGE.gameCanvas.inputEnabled = true;

                this.statusIndex = -1;
                this.form = null;
                this.queryField = null;
                this.optionGroup = null;

                this.stopCommand = null;
                this.cancelCommand = null;
                this.backCommand = null;
                this.searchCommand = null;
            } else if (this.cancelCommand != null && c.equals(this.cancelCommand)) {
                // Cancel ends the walk, marks the run as discarded and rebuilds a fresh form with
                // the saved query and flags; run also calls this branch to reset the form after a
                // finished search.
                this.cancelled = true;
                this.searching = false;

                this.statusIndex = -1;
                this.form.setTitle(Config.texts[45]);

                createForm();

                this.queryField.setString(lastQuery);
                this.optionGroup.setSelectedFlags(options);

                this.cancelCommand = null;
            } else if (this.stopCommand != null && c.equals(this.stopCommand)) {
                // Stop only ends the walk; cancelled stays false, so run still shows what was
                // found so far.
                this.searching = false;
                this.stopCommand = null;
            }
        }
    }

    // Обратный вызов SelectionList
    public final void onItemAction(SelectionList list, int event, int index) {
        // Event 1 goes on to the game canvas with the same index, which lines up with results;
        // event 2 disposes the list and returns to the search form.
        if (list.equals(this.resultList)) {
            switch (event) {
                case 1:
                    NDGE.gameCanvas.onItemAction(this.resultList, event, index);
                    break;

                case 2:
                    this.resultList.dispose();
                    NDGE.gameCanvas.setInputListener(null);
                    this.resultList = null;
                    NDGE.display.setCurrent(this.form);
                    break;
            }
        }
    }

    public final void showList(SelectionList list) {
        NDGE.gameCanvas.showList(list);
    }

    public final void run() {
        String[] terms = null;

        // разбитие запроса
        if (options[1]) {
            boolean lowerCase = !options[2];
            Vector words = new Vector();
            int start;
            int end;

            // Splits on single spaces and keeps words longer than two characters, lowercased
            // unless options[2] is set; for "a big map" the loop keeps "big", and the tail check
            // below adds "map".
            for (start = 0; (end = lastQuery.indexOf(' ', start)) != -1; start = end + 1) {
                String word = lastQuery.substring(start, end).trim();

                if (word.length() > 2) {
                    words.addElement(lowerCase ? word.toLowerCase() : word);
                }
            }

            String word;
            if (start < lastQuery.length() - 1 && (word = lastQuery.substring(start).trim()).length() > 2) {
                words.addElement(lowerCase ? word.toLowerCase() : word);
            }

            if (!words.isEmpty()) {
                terms = new String[words.size()];
                words.copyInto(terms);
                words.removeAllElements();
            }
        }

        // Without word splitting, or when no word survives, the whole trimmed query is the only
        // term.
        if (terms == null) {
            terms = new String[] {options[2] ? lastQuery.trim() : lastQuery.trim().toLowerCase()};
        }

        Vector results = new Vector();
        Vector paths = new Vector();

        search(this.query, terms, results, paths);

        String[] r = new String[results.size()];
        results.copyInto(r);
        results.removeAllElements();
        results = null;

        // results receives the links in the same order as the names in r.
        this.results = new String[paths.size()];
        paths.copyInto(this.results);
        paths.removeAllElements();
        paths = null;
        System.gc();

        // A finished search resets the form through the cancel branch before it shows results, so
        // searching and the commands return to their idle state.
        if (!this.cancelled) {
            commandAction(this.cancelCommand, this.form);

            if (r.length > 0) {
                Graphics graphics = (Config.useBuffer) ? Config.bufferGraphics : NDGE.gameCanvas.graphics;
                this.resultList = new SelectionList(Config.texts[54], r, Config.texts[4], true,
                false, false, Config.colors[21], Config.colors[22], NDGE.gameCanvas, graphics);

                this.resultList.setBounds(10, Config.screenWidth - 20, Config.screenHeight);

                this.resultList.setCallback(this);

                NDGE.gameCanvas.setInputListener(this.resultList);
                this.resultList.show();
                NDGE.display.setCurrent(NDGE.gameCanvas);
            } else {
                // With no matches, the Config.texts[56] line goes on the rebuilt form.
                this.statusIndex = this.form.append(Config.texts[56]);
            }
        }

        r = null;
    }
}
