/*
 * A small menu for one skin, offering either to save a copy or to delete it, with both actions
 * delegated to ActivityTheme. The skin travels through PreferenceUtils under "colorTheme" rather
 * than the arguments. onCreateView reads it and onSaveInstanceState writes it back, so a recreated
 * dialog can read it again. The delete entry is hidden for a skin whose count is 0.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.base.BaseDialog;
import com.lb.library.PreferenceUtils;

import app.core.music.model.theme.SkinTheme;

import free.download.mp3.audio.music.R;

public class SkinMenuDialog extends BaseDialog implements View.OnClickListener {
    private SkinTheme theme;

    public static SkinMenuDialog newInstance(SkinTheme theme) {
        SkinMenuDialog dialog = new SkinMenuDialog();
        PreferenceUtils.put("colorTheme", theme);
        return dialog;
    }

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        SkinTheme skinTheme = (SkinTheme) PreferenceUtils.get("colorTheme", true);
        this.theme = skinTheme;
        View inflate = layoutInflater.inflate(R.layout.dialog_skin_menu, null);
        inflate.findViewById(R.id.skin_select).setOnClickListener(this);
        // With a null theme the delete entry stays visible, but onClick ignores every tap because
        // the theme is null.
        if (skinTheme != null && skinTheme.getCount() == 0) {
            inflate.findViewById(R.id.skin_delete).setVisibility(View.GONE);
        } else {
            inflate.findViewById(R.id.skin_delete).setOnClickListener(this);
        }
        return inflate;
    }

    @Override
    public	void onClick(View view) {
        // The dialog closes on any tap; the activity call happens after dismiss, and only when a
        // theme was read.
        dismiss();
        if (this.theme != null) {
            int id = view.getId();
            if (id == R.id.skin_select) {
                ((ActivityTheme) this.activity).saveSkinCopy(this.theme);
            } else if (id == R.id.skin_delete) {
                ((ActivityTheme) this.activity).deleteSkin(this.theme);
            }
        }
    }

    @Override
    public	void onResume() {
        super.onResume();
        PreferenceUtils.get("colorTheme", true);
    }

    @Override
    public	void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        PreferenceUtils.put("colorTheme", this.theme);
    }
}
