package app.core.theme.skin;

/**
 * Built-in attributes for {@link SkinManager#applySkin(android.view.View, int, String)}.
 */
public class SkinTags {

    /** A RecyclerView divider in the skin's line colour. */
    public static final int DIVIDER = 1;
    /** An EditText tinted with the skin's colours. */
    public static final int EDIT_TEXT = 2;
}
