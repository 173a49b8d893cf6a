/*
 * Shows the available skins in a horizontal list so the user can preview one. OK keeps the skin
 * that is applied, while any other dismissal restores the skin that was current when the dialog
 * opened. The skin list is loaded on a TaskRunner background task and handed to the adapter on the
 * UI thread, which then scrolls to the current skin. While previewing, onThemeChanged refreshes
 * the background, the list and the window's status bar color. All downloads are cancelled when the
 * view is destroyed.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.activity.base.BaseDialog;
import com.lb.library.DimenUtil;
import com.lb.library.StatusBarUtil;

import app.core.download.DownloadManager;
import app.music.adapter.ThemeAdapter;
import app.data.db.TaskRunner;
import app.core.music.model.theme.SkinTheme;
import app.core.music.model.theme.ThemeSkinStore;
import app.core.theme.skin.RadiusDrawable;
import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;

import free.download.mp3.audio.music.R;

import java.util.List;

public class SkinDialog extends BaseDialog implements View.OnClickListener {
    private ThemeAdapter adapter;
    private SkinTheme currentTheme;
    private boolean confirmed = false;
    private LinearLayoutManager layoutManager;

    public static SkinDialog newInstance() {
        return new SkinDialog();
    }

    @Override
    protected Drawable createBackground() {
        SkinConfig skinConfig = SkinManager.getInstance().getCurrentSkin();
        RadiusDrawable radiusDrawable = new RadiusDrawable(skinConfig.getBackgroundColor());
        if (skinConfig.isDark()) {
            radiusDrawable.setOverlayColor(0x1AFFFFFF);
        } else if (skinConfig.isImageTheme()) {
            radiusDrawable.setOverlayColor(0x1A000000);
        }
        return radiusDrawable;
    }

    @Override
    protected float getDimAmount() {
        // No dim behind the dialog, so the skin being previewed stays visible on the screen
        // underneath.
        return 0.0F;
    }

    @Override
    public void onThemeChanged(SkinConfig config) {
        setBackgroundDrawable(background);
        // Items are redrawn so they pick up the new skin, and the dialog window's status bar takes
        // the new primary color.
        super.onThemeChanged(config);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            StatusBarUtil.setStatusBarColor(dialog.getWindow(),
                    0, config.getPrimaryColor());
        }


    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object themeComponent, View view) {
        // Only the "titleColor" tag is handled. Any other tag returns false without calling super.
        if ("titleColor".equals(themeComponent)) {
            if (view instanceof TextView)
                ((TextView) view).setTextColor(skinConfig.getTextColor());
            return true;
        }
        return false;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // The first four radius entries are 20 dp and the last four are 0, so only one edge of the
        // sheet is rounded.
        int radius = DimenUtil.dpToPx(activity, 20.0F);
        background.setRadiusArray(new float[]{radius, radius, radius, radius, 0f, 0f, 0f, 0f});
        View contentView = inflater.inflate(R.layout.dialog_skin, null);
        contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter = new ThemeAdapter(activity));
        // Captured before any preview so onDismiss can restore it; the cast requires the current
        // skin to be a SkinTheme.
        currentTheme = (SkinTheme) SkinManager.getInstance().getCurrentSkin();
        adapter.setCurrentTheme(currentTheme);
        // Skins are loaded off the main thread. The adapter is updated on the UI thread, then the
        // list scrolls so the current skin's item sits at offset 0.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                List itemList = ((ThemeSkinStore) SkinManager.getInstance().getSkinStore())
                        .loadSkins(activity);
                ((BMusicActivity) activity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setThemes(itemList);
                        layoutManager.scrollToPositionWithOffset(adapter.getCurrentIndex(), 0);
                    }
                });
            }
        });
        return contentView;
    }


    @Override
    public	void onClick(View view) {
        // Only OK sets confirmed. Cancel, back and outside taps all leave it false, which makes
        // onDismiss revert the preview.
        this.confirmed = (view.getId() == R.id.dialog_button_ok);
        dismiss();
    }

    @Override
    public	void onDestroyView() {
        super.onDestroyView();
        // Any skin downloads started from this dialog are cancelled once its view is gone.
        DownloadManager.cancelAll();
    }

    @Override
    public	void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // When the dialog was not confirmed and the adapter's theme differs from the opening skin,
        // the opening skin is re-applied. A null adapter theme or an unchanged theme skips this.
        if (!this.confirmed) {
            SkinTheme skinTheme = this.adapter.getCurrentTheme();
            if ((skinTheme != null) && (!skinTheme.equals(this.currentTheme))) {
                SkinManager.getInstance().applySkin(this.currentTheme);
            }
        }
    }
}
