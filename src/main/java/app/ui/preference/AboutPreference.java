/*
 * Wires the About section of the settings screen: language switch, share, rate, the app wall entry
 * with a count badge, and the update-reminder and update-check items. The constructor finds each
 * item in the activity's layout and attaches this object as its listener, so every click ends in
 * onClick or onPreferenceChanged. The badge follows AppWallManager's data listener, which is
 * registered in onStart and removed in onStop. The check-update box follows UpdateManager's
 * listener, which is registered once in the constructor.
 */
package app.ui.preference;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.data.AppDataManager;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.lb.library.AndroidUtil;
import com.lb.library.ViewBackgroundUtils;

import core.common.locale.AppLocale;
import lib.update.DataChangedListener;
import lib.update.UpdateInfo;
import lib.update.UpdateManager;

import app.util.AdManager;
import app.util.ShareHelper;

import free.download.mp3.audio.music.R;

public class AboutPreference extends PreferenceHandler implements PreferenceItemView.OnPreferenceChangedListener, View.OnClickListener, AppDataManager.OnDataChangedListener, DataChangedListener {
    /**
     * Badge showing AppWallManager's new-app count; onDataChanged hides it when the count is zero.
     */
    private TextView hotAppCountView;
    private PreferenceItemView hideUpdateItem;
    private PreferenceItemView checkUpdateItem;

    public AboutPreference(BaseActivity baseActivity) {
        super(baseActivity);
        ((PreferenceItemView) baseActivity.findViewById(R.id.preference_use_english)).setOnPreferenceChangedListener(this);
        baseActivity.findViewById(R.id.preference_share).setOnClickListener(this);
        baseActivity.findViewById(R.id.preference_hot_app).setOnClickListener(this);
        baseActivity.findViewById(R.id.preference_rate_for_us).setOnClickListener(this);
        this.hotAppCountView = (TextView) baseActivity.findViewById(R.id.preference_hot_app_count);
        // Gives the badge a filled oval background in a fixed color, so the number sits inside a
        // round dot.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(-121306);
        ViewBackgroundUtils.setBackground(this.hotAppCountView, gradientDrawable);
        this.hideUpdateItem = (PreferenceItemView) baseActivity.findViewById(R.id.preference_hide_update_reminder);
        // Starts the item in the stored reminder state, so the view matches UpdateManager before
        // any click.
        this.hideUpdateItem.setSelected(UpdateManager.getInstance().isUpdateReminderHidden());
        this.hideUpdateItem.setOnClickListener(this);
        this.checkUpdateItem = (PreferenceItemView) baseActivity.findViewById(R.id.preference_check_update);
        this.checkUpdateItem.setOnClickListener(this);
        // The select box starts enabled; onUpdateInfoChanged later disables it once an update
        // result reports the latest version.
        this.checkUpdateItem.getSelectBox().setTag(null);
        ViewBackgroundUtils.setEnabled(this.checkUpdateItem.getSelectBox(), true);
        // Registered once here, with the activity passed along; nothing in this class removes it.
        UpdateManager.getInstance().addListener(baseActivity, this);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView preferenceItemView, boolean z) {
        // Only the English item reacts; the new checked value z is not read, and
        // AppLocale.switchLanguage works from the activity alone.
        if (preferenceItemView.getId() == R.id.preference_use_english) {
            AppLocale.switchLanguage(this.activity);
        }
    }

    @Override
    public void onUpdateInfoChanged(UpdateInfo updateInfo) {
        // The check-update box is enabled only while the reported info says the installed version
        // is not the latest.
        ViewBackgroundUtils.setEnabled(this.checkUpdateItem.getSelectBox(), !updateInfo.isLatest());
    }

    @Override
    public void onStart() {
        super.onStart();
        AppWallManager.getInstance().addDataChangedListener(this);
        // Called directly so the badge shows the current count at once, not only after the next
        // data change.
        onDataChanged();
    }

    @Override
    public void onStop() {
        // Stops badge updates until onStart registers the listener again.
        AppWallManager.getInstance().removeDataChangedListener(this);
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.preference_hot_app) {
            AppWallManager.getInstance().showAppWall(this.activity);
        } else if (view.getId() == R.id.preference_rate_for_us) {
            // Uses the application context, which outlives this activity that is about to be left
            // for the store.
            AdManager.loadAds(this.activity.getApplicationContext());
            // Opens the app's page in the store, where it can be rated.
            AndroidUtil.startActivity(this.activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.activity.getPackageName())));
        } else if (view.getId() == R.id.preference_share) {
            ShareHelper.shareApp(this.activity);
        } else if (view.getId() == R.id.preference_hide_update_reminder) {
            // The view's selected state is the source of the current value: it is flipped, shown,
            // then handed to UpdateManager.
            boolean hide = !this.hideUpdateItem.isSelected();
            this.hideUpdateItem.setSelected(hide);
            UpdateManager.getInstance().setHideUpdateReminder(hide);
        } else if (view.getId() == R.id.preference_check_update) {
            UpdateManager.getInstance().checkUpdate(this.activity);
        }
    }

    @Override
    public void onDataChanged() {
        int newAppCount = AppWallManager.getInstance().getNewAppCount();
        // Example: a count of 3 shows "3" with the badge visible; a count of 0 still sets "0" but
        // hides the badge.
        this.hotAppCountView.setText(String.valueOf(newAppCount));
        ViewBackgroundUtils.setHidden(this.hotAppCountView, newAppCount == 0);
    }
}
