/*
 * Builds a single-choice list dialog in code from CommonDialogParams: an optional title above a
 * ListView of the string items. Each row uses the message colour and an optional custom check
 * mark. A valid preselected index is checked and scrolled into view. The dialog is then shown and
 * tracked through DialogUtils.
 */
package com.lb.library.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lb.library.dialog.common.CommonDialogParams;

/** Shows a single-choice list dialog; the item listener decides when it closes. */
public final class ListDialog {

    private ListDialog() {
    }

    public static void show(Activity activity, final CommonDialogParams params) {
        Dialog dialog = DialogUtils.createDialog(activity, params.backgroundColorEnabled, params.backgroundColor);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        if (params.title != null) {
            root.addView(DialogUtils.createTitle(activity, params.title, params.titleColor));
        }
        ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, params.items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast relies on simple_list_item_single_choice having a CheckedTextView root.
                // Rows can be recycled through convertView, so the colour and check mark are
                // reapplied on every bind.
                CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
                view.setTextColor(params.messageColor);
                // A value of 0 keeps the layout's default check mark.
                if (params.checkDrawable != 0) {
                    view.setCheckMarkDrawable(params.checkDrawable);
                }
                return view;
            }
        });
        // An index outside 0 to size-1, such as -1, leaves no item checked.
        if (params.checkedIndex >= 0 && params.checkedIndex < params.items.size()) {
            listView.setItemChecked(params.checkedIndex, true);
            // setSelection scrolls the list so the checked row is in view.
            listView.setSelection(params.checkedIndex);
        }
        // An item click does not dismiss the dialog; the listener receives the position and must
        // close the dialog itself, for example through DialogUtils.dismissFor.
        listView.setOnItemClickListener(params.itemClickListener);
        root.addView(listView);
        dialog.setContentView(root);
        DialogUtils.track(activity, dialog);
    }
}
