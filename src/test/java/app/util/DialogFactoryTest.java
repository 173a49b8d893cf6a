/*
 * Builds a list dialog with DialogFactory.createNamedDialog, marks row 1 as checked and shows it
 * through ListDialog. It then checks that the list view shows that row checked and that a row
 * click reaches the listener with its position. Last, it checks that DialogUtils.dismissDialog
 * called from a worker thread closes the dialog once the main looper runs.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.lb.library.AppHolder;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.dialog.ListDialog;
import com.lb.library.dialog.common.CommonDialogParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The settings list choice: a skinned list dialog with the stored row checked, closed from any thread. */
@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {

    @Test
    public void listDialogChecksRowReportsClickAndClosesFromWorker() throws Exception {
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, because the lambda can only capture effectively final locals but
        // must record the clicked position.
        final int[] clicked = {-1};
        CommonDialogParams params = DialogFactory.createNamedDialog(activity, "Mode", Arrays.asList("none", "track", "album"));
        params.checkedIndex = 1;
        params.itemClickListener = (parent, view, position, id) -> clicked[0] = position;
        ListDialog.show(activity, params);
        // Runs pending main-thread work so the dialog is showing before ShadowDialog is asked for
        // the latest one.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = findList(dialog.getWindow().getDecorView());
        assertEquals(1, list.getCheckedItemPosition());
        // Clicks row 2, not the checked row 1, so the listener's position is told apart from
        // checkedIndex.
        list.performItemClick(null, 2, 2);
        assertEquals(2, clicked[0]);

        // The worker only makes the call and ends; the dialog is checked after the main looper is
        // idled, where a close requested from another thread is expected to take effect.
        Thread worker = new Thread(DialogUtils::dismissDialog);
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Depth-first walk of the view tree that returns the first ListView met, or null.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
