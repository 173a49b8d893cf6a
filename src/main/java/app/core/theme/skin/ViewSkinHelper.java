package app.core.theme.skin;

import android.content.Context;
import android.view.View;

/**
 * Skins a view made in code: sets its skin tag and applies the current skin at once, through the
 * context when it is a listener.
 */
public class ViewSkinHelper {

    public static void register(Context context, String tag, View view) {
        view.setTag(tag);
        SkinManager.getInstance().applySkin(view, context instanceof SkinAwareListener ? (SkinAwareListener) context : null);
    }
}
