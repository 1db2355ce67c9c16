/*
 * Pairs a display string with StyleSpec entries, merges their styles into one font and stores the
 * string's width in that font at construction. Static helpers return resized copies of String and
 * int arrays.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class StyledText {

    private String name;
    private StyleSpec[] items;
    private int width;

    public StyledText() {}

    /**
     * Returns a new array one element longer with val last; null input gives a one-element array.
     */
    public static String[] appendString(String[] args, String val) {
        String[] n;

        // больше строк :)
        if (args != null) {
            n = new String[args.length + 1];
            System.arraycopy(args, 0, n, 0, args.length);
        } else {
            n = new String[1];
        }

        n[n.length - 1] = val;
        return n;
    }

    public static int[] appendInt(int[] args, int val) {
        int[] n;

        if (args != null) {
            n = new int[args.length + 1];
            System.arraycopy(args, 0, n, 0, args.length);
        } else {
            n = new int[1];
        }

        n[n.length - 1] = val;
        return n;
    }

    /**
     * Keeps the first args.length - count elements; a count above args.length makes the size
     * negative and throws NegativeArraySizeException, and null input gives an empty array.
     */
    public static String[] truncate(String[] args, int count) {
        String[] n;


        if (args != null) {
            n = new String[args.length - count];
            // копирование
            System.arraycopy(args, 0, n, 0, n.length);
        } else {
            n = new String[0];
        }

        return n;
    }

    /**
     * Drops the last element; the same size rule applies, so an empty array throws.
     */
    public static int[] removeLastInt(int[] args) {
        int[] n;

        if (args != null) {
            n = new int[args.length - 1];
            System.arraycopy(args, 0, n, 0, n.length);
        } else {
            n = new int[0];
        }

        return n;
    }

    public StyledText(String name, StyleSpec[] items) {
        this.name = name;
        this.items = items;
        // The width is measured once, and the items array is stored as given, so later changes to
        // its entries do not update the width.
        this.width = measureWidth();
    }

    public StyledText(String name, Vector items) {
        this.name = name;
        this.items = new StyleSpec[items.size()];
        items.copyInto(this.items);
        this.width = measureWidth();
    }

    public String getName() {
        return name;
    }

    private int measureWidth() {
        return getFont().stringWidth(this.name);
    }

    /**
     * Starts from Config.mediumFont and ORs in bold, italic or underline for style codes 0, 1 and
     * 2, ignoring any other code; items with styles 0 and 2 give a bold underlined font.
     */
    public Font getFont() {
        Font f = Config.mediumFont;

        for (int i = 0; i < this.items.length; i++) {
            switch (this.items[i].getStyle()) {
                case 0:
                    f = Font.getFont(f.getFace(), f.getStyle() | Font.STYLE_BOLD, f.getSize());
                    break;

                case 1:
                    f = Font.getFont(f.getFace(), f.getStyle() | Font.STYLE_ITALIC, f.getSize());
                    break;

                case 2:
                    f = Font.getFont(f.getFace(), f.getStyle() | Font.STYLE_UNDERLINED, f.getSize());
                    break;
            }
        }

        return f;
    }

    public int getWidth() {
        return this.width;
    }

    public StyleSpec[] getItems() {
        return this.items;
    }
}
