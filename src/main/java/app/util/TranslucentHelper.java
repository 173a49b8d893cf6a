package app.util;

import android.app.Activity;
import android.view.View;

import com.lb.library.translucent.TranslucentContainer;
import com.lb.library.translucent.TranslucentElement;

public class TranslucentHelper {

    /**
     * Apply translucency using view IDs
     * Finds the views by ID (through the activity when the view's context is one) and applies translucent effects
     */
    public static void applyTranslucentToIds(View parent, int... viewIds) {
        View[] views = new View[viewIds.length];

        // Find views by ID
        if (parent.getContext() instanceof Activity) {
            Activity activity = (Activity) parent.getContext();
            for (int i = 0; i < viewIds.length; i++) {
                views[i] = activity.findViewById(viewIds[i]);
            }
        } else {
            for (int i = 0; i < viewIds.length; i++) {
                views[i] = parent.findViewById(viewIds[i]);
            }
        }

        // Views that were not found stay null and are passed on as is.
        applyTranslucent(parent, views);
    }

    /**
     * Apply translucency to the specified views when the parent is a translucent container
     */
    public static void applyTranslucent(View view, View... views) {
        // Does nothing unless view is a TranslucentContainer.
        if (view instanceof TranslucentContainer) {
            TranslucentContainer translucentLayout = (TranslucentContainer) view;
            for (View v : views) {
                translucentLayout.addElement(new TranslucentElement(v));
            }
        }
    }
}
