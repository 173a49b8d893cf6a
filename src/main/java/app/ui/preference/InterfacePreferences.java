/*
 * Handles the interface section of the settings screen. Clicks on the library order, shuffle
 * button, page effect and accent color rows open their dialogs, while the dark mode row switches
 * the skin directly in the background. Shuffle changes that arrive through onEvent are relayed to
 * each registered MainActivity. Skin changes update the dark mode row's selected state.
 */
package app.ui.preference;

import android.content.Context;
import android.view.View;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.ActivityReference;
import com.prisario.music.activity.tab.TabConfig;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.PreferenceItemView;
import com.lb.library.thread.ThreadPool;

import app.dialog.AccentColorDialog;
import app.dialog.PageEffectDialog;
import app.dialog.ShuffleSettingDialog;
import app.dialog.TabManagerDialog;
import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;
import app.core.music.model.theme.DarkTheme;
import app.core.music.model.theme.GradientTheme;
import app.core.music.model.theme.SkinTheme;

import free.download.mp3.audio.music.R;

public class InterfacePreferences extends PreferenceHandler implements View.OnClickListener {
    private PreferenceItemView shuffleButtonPref, darkModePref;

    public InterfacePreferences(BaseActivity activity) {
        super(activity);
        PreferenceItemView libraryOrder = activity.findViewById(R.id.preference_library_order);
        // The summary is built once, at construction, by formatting TabConfig.getOrderText() into
        // the custom-order tip string.
        libraryOrder.setSummeryOn(getLibraryOrderTip());
        libraryOrder.setOnClickListener(this);
        shuffleButtonPref = activity.findViewById(R.id.preference_shuffle_button);
        shuffleButtonPref.setOnClickListener(this);
        darkModePref = activity.findViewById(R.id.preference_dark_mode);
        darkModePref.setOnClickListener(this);
        activity.findViewById(R.id.preference_page_effect).setOnClickListener(this);
        activity.findViewById(R.id.preference_accent_color).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dialog branches assign this and fall through to the shared show call at the end. The
        // dark mode branch and unknown ids return early, so show is never reached with null.
        BaseDialogFragment dialog = null;
        if (v.getId() == R.id.preference_shuffle_button) {
            dialog = ShuffleSettingDialog.newInstance();
        } else if (v.getId() == R.id.preference_library_order) {
            dialog = TabManagerDialog.newInstance();
        } else if (v.getId() == R.id.preference_page_effect) {
            dialog = PageEffectDialog.newInstance();
        } else if (v.getId() == R.id.preference_accent_color) {
            dialog = new AccentColorDialog();
        } else if (v.getId() == R.id.preference_dark_mode) {
            SkinTheme currentTheme = (SkinTheme) SkinManager.getInstance().getCurrentSkin();
            SkinTheme newTheme;
            // From a DarkTheme with index 9 or below, the skin is treated as a GradientTheme and
            // rebuilt with createTheme(1, false). A higher dark index uses createTheme(2, true),
            // and any non-dark skin uses createTheme(99, true). For example, dark index 4 goes to
            // createTheme(1, false).
            if (currentTheme instanceof DarkTheme) {
                if (currentTheme.getThemeIndex() <= 9) {
                    newTheme = ((GradientTheme) currentTheme).createTheme(1, false);
                } else {
                    newTheme = currentTheme.createTheme(2, true);
                }
            } else {
                newTheme = currentTheme.createTheme(99, true);
            }
            // The application context is captured for the background prepare call. newTheme is
            // copied into a local that is assigned only once, because it is assigned in several
            // branches and the anonymous Runnable can only capture a variable that is assigned
            // once.
            Context context = this.activity.getApplicationContext();
            SkinTheme finalNewTheme = newTheme;
            // Prepare the new theme in the background, then switch to it
            ThreadPool.getExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    // prepare runs on a pool thread, and applySkin is posted back only after
                    // prepare returns.
                    finalNewTheme.prepare(context);
                    // Applying restyles views, so it is posted to the UI thread.
                    activity.runOnUiThread(() -> SkinManager.getInstance().applySkin(finalNewTheme));
                }
            });
            return;
        } else {
            return;
        }
        dialog.show(this.activity.getSupportFragmentManager(), null);
    }

    private String getLibraryOrderTip() {
        // The string resource takes one format argument, the current tab order text.
        return activity.getString(R.string.library_order_custom_tip, TabConfig.getOrderText());
    }

    @Override
    public void onEvent(Object eventObject) {
        if (eventObject instanceof ShuffleSettingDialog.ShuffleChangedEvent) {
            // The controller's listeners can be several kinds of ActivityReference, and only
            // MainActivity instances are told about the shuffle change. Other event types are
            // ignored here.
            for (ActivityReference reference : AudioController.getInstance().getListeners()) {
                if (reference instanceof MainActivity) {
                    ((MainActivity) reference).onShuffleSettingChanged();
                }
            }
        }
    }

    @Override
    public void onSettingChanged(SkinConfig config) {
        super.onSettingChanged(config);
        // The switch state follows whether the skin just applied is a DarkTheme.
        darkModePref.setSelected(config instanceof DarkTheme);
    }
}
