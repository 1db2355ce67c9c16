/**
 * Told what happens in a SelectionList. Events: 1 an item is chosen, 2 back, 3 the menu is asked
 * for.
 */
public interface Callback {
    void onItemAction(SelectionList list, int event, int index);

    /**
     * Puts the list on the screen.
     */
    void showList(SelectionList list);
}
