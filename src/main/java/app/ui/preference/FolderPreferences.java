/*
 * Turns two folder switches into events for the audio controller. The constructor registers this
 * handler on both rows. The hidden-folders switch sends a HiddenFolderEvent, and the
 * show-directory switch sends a PlaylistChangedEvent, each carrying the new checked state.
 */
package app.ui.preference;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.PreferenceItemView;

import app.event.HiddenFolderEvent;
import app.event.PlaylistChangedEvent;

import free.download.mp3.audio.music.R;

public class FolderPreferences extends PreferenceHandler implements PreferenceItemView.OnPreferenceChangedListener {

    public FolderPreferences(BaseActivity activity) {
        super(activity);
        ((PreferenceItemView) activity.findViewById(R.id.preference_show_hidden_folders))
                .setOnPreferenceChangedListener(this);
        ((PreferenceItemView) activity.findViewById(R.id.preference_show_directory))
                .setOnPreferenceChangedListener(this);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView item, boolean isChecked) {
        // The event type is chosen by view id, and any other id is ignored without dispatching
        // anything.
        if (item.getId() == R.id.preference_show_hidden_folders) {
            AudioController.getInstance().dispatchEvent(new HiddenFolderEvent(isChecked));
        } else if (item.getId() == R.id.preference_show_directory) {
            AudioController.getInstance().dispatchEvent(new PlaylistChangedEvent(isChecked));
        }
    }
}
