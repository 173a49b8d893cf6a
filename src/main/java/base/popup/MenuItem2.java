package base.popup;

/**
 * One row of a {@link PopupMenu}; its id is the title string resource.
 */
public class MenuItem2 {

    final int id;
    /** A title row that can't be clicked. */
    final boolean header;
    /** Null when the row has no check state. */
    final Boolean checked;
    /** A row that opens another menu. */
    final boolean subMenu;

    private MenuItem2(int id, boolean header, Boolean checked, boolean subMenu) {
        this.id = id;
        this.header = header;
        this.checked = checked;
        this.subMenu = subMenu;
    }

    public static MenuItem2 create(int titleRes) {
        return new MenuItem2(titleRes, false, null, false);
    }

    public static MenuItem2 createHeader(int titleRes) {
        return new MenuItem2(titleRes, true, null, false);
    }

    public static MenuItem2 createChecked(int titleRes, boolean checked) {
        return new MenuItem2(titleRes, false, checked, false);
    }

    public static MenuItem2 createSubMenu(int titleRes) {
        return new MenuItem2(titleRes, false, null, true);
    }

    public int getId() {
        return id;
    }
}
