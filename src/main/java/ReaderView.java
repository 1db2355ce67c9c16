import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The reader. It lays a text out in lines of StyledText words, wrapped at its width: [b], [i] and
 * [u] open bold, italic and underlined words, [/b], [/i] and [/u] close them. Up and down scroll;
 * the right soft key goes back, the left one asks for the menu.
 */
public final class ReaderView extends SelectionList {
    // The tag letters, in the order of the StyleSpec codes.
    private static final String TAGS = "biu";

    Vector lines;
    private Vector line;
    private int lineWidth;

    public ReaderView(GameCanvas canvas, Graphics graphics) {
        super(null, null, Config.texts[4], true, false, true, Config.options[4], Config.options[4], canvas, graphics);
        this.lines = new Vector();
    }

    /**
     * Lays the text out from its first line. A word keeps the space after it, so words split by a
     * tag alone stand together.
     */
    public final void setText(String title, String text) {
        this.title = title;
        this.top = 0;
        this.lines = new Vector();
        this.line = new Vector();
        this.lineWidth = 0;
        Vector styles = new Vector();
        StringBuffer word = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean closing = text.startsWith("[/", i);
            int end = i + (closing ? 3 : 2);
            int style = c == '[' && end < text.length() && text.charAt(end) == ']' ? TAGS.indexOf(text.charAt(end - 1)) : -1;
            if (c == ' ') {
                word.append(c);
            }

            if (style != -1 || c == ' ' || c == '\n') {
                addWord(word, styles);
            }

            if (style != -1) {
                i = end;
                if (!closing) {
                    styles.addElement(new StyleSpec(style));
                } else {
                    for (int j = styles.size() - 1; j >= 0; j--) {
                        if (((StyleSpec) styles.elementAt(j)).getStyle() == style) {
                            styles.removeElementAt(j);
                            break;
                        }
                    }
                }
            } else if (c == '\n') {
                this.lines.addElement(this.line);
                this.line = new Vector();
                this.lineWidth = 0;
            } else if (c != ' ' && c != '\r') {
                word.append(c);
            }
        }

        addWord(word, styles);
        this.lines.addElement(this.line);
    }

    /**
     * Puts the word at the end of the line, or on a new line when it would pass the width.
     */
    private void addWord(StringBuffer word, Vector styles) {
        if (word.length() > 0) {
            StyledText text = new StyledText(word.toString(), styles);
            if (this.lineWidth + text.getWidth() > this.width - 4 && !this.line.isEmpty()) {
                this.lines.addElement(this.line);
                this.line = new Vector();
                this.lineWidth = 0;
            }

            this.line.addElement(text);
            this.lineWidth += text.getWidth();
            word.setLength(0);
        }
    }

    int rowCount() {
        return this.lines.size();
    }

    void move(int step) {
        this.top = Math.max(0, Math.min(rowCount() - visibleRows(), this.top + step));
    }

    void paintRow(Graphics graphics, int index, int y) {
        Vector line = (Vector) this.lines.elementAt(index);
        int x = this.x + 2;
        graphics.setColor(this.textColour);
        for (int i = 0; i < line.size(); i++) {
            StyledText word = (StyledText) line.elementAt(i);
            graphics.setFont(word.getFont());
            graphics.drawString(word.getName(), x, y + 2, Graphics.TOP | Graphics.LEFT);
            x += word.getWidth();
        }
    }
}
