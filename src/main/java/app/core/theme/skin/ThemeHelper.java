package app.core.theme.skin;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * Adds listeners to, and drops them from, the weak list SkinManager tells of every skin change.
 */
public class ThemeHelper {

    public static void register(SkinAwareListener listener) {
        unregister(listener);
        SkinManager.getInstance().listeners.add(new WeakReference<>(listener));
    }

    public static void unregister(SkinAwareListener listener) {
        List<WeakReference<SkinAwareListener>> listeners = SkinManager.getInstance().listeners;
        for (Iterator<WeakReference<SkinAwareListener>> it = listeners.iterator(); it.hasNext(); ) {
            SkinAwareListener l = it.next().get();
            if (l == null || l == listener) {
                it.remove();
            }
        }
    }
}
