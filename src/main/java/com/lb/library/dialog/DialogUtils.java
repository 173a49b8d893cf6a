/*
 * Keeps a static list of the dialogs shown through track, so all of them, or only those of one
 * activity, can be dismissed at once. track records the owner activity and drops entries no longer
 * showing before adding the new one. dismiss moves to the main thread if needed, removes matching
 * entries under the list lock, and dismisses them after releasing it. createDialog, createTitle
 * and createButton build the plain pieces the dialog classes assemble.
 */
package com.lb.library.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lb.library.DimenUtil;
import com.lb.library.MainHandler;

import java.util.ArrayList;
import java.util.List;

/** Tracks the library dialogs so they can be closed together; callable from any thread. */
public final class DialogUtils {

    /**
     * Guarded by synchronizing on the list itself. Closed dialogs stay in the list until the next
     * track prunes them or dismiss removes them.
     */
    private static final List<Dialog> DIALOGS = new ArrayList<>();

    private DialogUtils() {
    }

    /** Shows the dialog and tracks it until dismissDialog / dismissFor. */
    public static void track(Activity activity, Dialog dialog) {
        // The owner activity set here is what dismissFor matches against.
        dialog.setOwnerActivity(activity);
        synchronized (DIALOGS) {
            // Iterates backwards so that remove(i) does not shift entries not yet visited.
            for (int i = DIALOGS.size() - 1; i >= 0; i--) {
                if (!DIALOGS.get(i).isShowing()) {
                    DIALOGS.remove(i);
                }
            }
            DIALOGS.add(dialog);
        }
        // show is called after the lock is released, so window work does not hold the list.
        dialog.show();
    }

    /** Closes every tracked dialog. */
    public static void dismissDialog() {
        dismiss(null);
    }

    /** Closes the tracked dialogs of one activity. */
    public static void dismissFor(Activity activity) {
        dismiss(activity);
    }

    private static void dismiss(final Activity owner) {
        // Off the main thread, it re-posts itself through MainHandler so the dialogs are dismissed
        // on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dismiss(owner);
                }
            });
            return;
        }
        List<Dialog> closing = new ArrayList<>();
        synchronized (DIALOGS) {
            for (int i = DIALOGS.size() - 1; i >= 0; i--) {
                Dialog dialog = DIALOGS.get(i);
                // A null owner matches every dialog; otherwise it matches by identity with the
                // owner set in track.
                if (owner == null || dialog.getOwnerActivity() == owner) {
                    closing.add(DIALOGS.remove(i));
                }
            }
        }
        // Dismissing after the lock is released keeps dismiss-listener code from running while the
        // list is held.
        for (Dialog dialog : closing) {
            // Dialogs the user has already closed are skipped.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /** A title-less dialog window with the given background (0 keeps the theme's). */
    public static Dialog createDialog(Activity activity, boolean backgroundEnabled, int backgroundColor) {
        Dialog dialog = new Dialog(activity);
        // requestWindowFeature must be called before any content is set, and the callers set
        // content later.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When disabled, the theme's window background is kept.
        if (backgroundEnabled) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }
        return dialog;
    }

    static TextView createTitle(Activity activity, String title, int color) {
        TextView view = new TextView(activity);
        int padding = DimenUtil.dpToPx(activity, 20);
        // Uses 20dp padding on three sides and half of it at the bottom, so the message follows
        // closely.
        view.setPadding(padding, padding, padding, padding / 2);
        view.setTextSize(18);
        view.setTextColor(color);
        view.setText(title);
        return view;
    }

    static Button createButton(Activity activity, String text, int color, Drawable background) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTextColor(color);
        // A null background keeps the theme's button background.
        if (background != null) {
            button.setBackground(background);
        }
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }
}
