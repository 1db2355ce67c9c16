/**
 * One text style: 0 bold, 1 italic, 2 underlined.
 */
public final class StyleSpec {
    private int style;

    public StyleSpec(int style) {
        this.style = style;
    }

    public final int getStyle() {
        return this.style;
    }
}
