/*
 * Context menu for one song: a header with artwork, title, artist, duration and a favorite toggle,
 * above a fixed list of actions. readArguments takes the song and its set from the bundle built by
 * newInstance. createMenuItems uses the set to make the last item either Remove or Delete. Each
 * item's id is matched against string resources, and onMenuItemClick always dismisses first, then
 * runs the action directly or opens a follow-up dialog.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseMenuDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.DurationFormatter;

import app.dialog.action.ActionData;
import app.util.ClickThrottle;
import app.util.RippleHelper;
import app.util.ShareHelper;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class MusicMenuDialog extends BaseMenuDialog {
    private Music music;
    /**
     * The set the song was opened from; its id decides between Remove and Delete, and Remove
     * passes it on.
     */
    private MusicSet musicSet;

    public static MusicMenuDialog newInstance(Music music, MusicSet set) {
        MusicMenuDialog musicMenuDialog = new MusicMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putParcelable("set", set);
        musicMenuDialog.setArguments(bundle);
        return musicMenuDialog;
    }

    @Override
    protected List<MenuItem> createMenuItems() {
        List<MenuItem> arrayList = new ArrayList<>();
        int title;
        int drawable;
        arrayList.add(MenuItem.create(R.string.play_next_2, R.drawable.vector_popup_menu_play_next));
        arrayList.add(MenuItem.create(R.string.add_to_list, R.drawable.vector_popup_menu_add_to));
        arrayList.add(MenuItem.create(R.string.add_to_queue, R.drawable.vector_popup_menu_enqueue));
        arrayList.add(MenuItem.create(R.string.audio_editor_title, R.drawable.vector_popup_menu_trim));
        arrayList.add(MenuItem.create(R.string.dlg_ringtone_2, R.drawable.vector_popup_menu_ringtone));
        arrayList.add(MenuItem.create(R.string.dlg_manage_artwork, R.drawable.vector_popup_menu_artwork));
        arrayList.add(MenuItem.create(R.string.edit_tags, R.drawable.vector_popup_menu_rename));
        arrayList.add(MenuItem.create(R.string.details, R.drawable.vector_popup_menu_details));
        arrayList.add(MenuItem.create(R.string.dlg_share_music, R.drawable.vector_popup_menu_share));
        // inside these sets the song is only removed from the set, elsewhere it is deleted
        if (musicSet.getId() == -11 || musicSet.getId() == -2 || musicSet.getId() > 0) {
            drawable = R.drawable.vector_popup_menu_remove;
            title = R.string.remove;
        } else {
            drawable = R.drawable.vector_popup_menu_delete;
            title = R.string.delete;
        }
        arrayList.add(MenuItem.create(title, drawable));
        return arrayList;
    }

    @Override
    protected void bindHeader(final ImageView artworkView, final ImageView favoriteButton, TextView titleView, TextView subtitleView) {
        ImageLoader.loadArtwork(artworkView, music);
        titleView.setText(music.getTitle());
        // The subtitle joins artist and formatted duration with a bullet character.
        subtitleView.setText(music.getArtist() + " \u2022 " + DurationFormatter.format(music.getDuration()));
        favoriteButton.setSelected(music.isFavorite());
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RippleHelper.getInstance().play(favoriteButton);
                AudioController.getInstance().toggleFavorite(music);
                // The button flips its own state right after toggleFavorite instead of reading the
                // song again.
                favoriteButton.setSelected(!favoriteButton.isSelected());
            }
        });
    }

    @Override
    protected void onMenuItemClick(MenuItem menuItem) {
        BaseDialogFragment commonDialog;
        FragmentManager fragmentManager;
        // Every item closes the menu before its action runs, including ids the switch does not
        // handle.
        dismiss();
        switch (menuItem.getId()) {
            case R.string.add_to_list:
                // Add-to-list is throttled, so a second quick tap does not open the playlist
                // picker twice.
                if (ClickThrottle.isClickAllowed()) {
                    ActivityPlaylistSelect.start(activity, music);
                    return;
                }
                return;
            case R.string.add_to_queue:
                AudioController.getInstance().appendToQueue(music);
                return;
            case R.string.audio_editor_title:
                ActivityAudioEditor.open(activity, music);
                return;
            case R.string.delete:
                // Delete passes only the song to CommonDialog, while Remove below also passes the
                // set the song should be taken out of.
                ActionData deleteData = new ActionData();
                deleteData.setMusic(music);
                commonDialog = CommonDialog.newInstanceWithData(1, deleteData);
                // Delete and details open through the parent fragment manager; artwork, ringtone
                // and remove use the activity's.
                fragmentManager = getParentFragmentManager();
                break;
            case R.string.details:
                commonDialog = MusicDetailDialog.newInstance(music, activity.getResources().getString(R.string.details));
                fragmentManager = getParentFragmentManager();
                break;
            case R.string.dlg_manage_artwork:
                // A music request makes ArtworkDialog look up album artwork for the song.
                commonDialog = ArtworkDialog.newInstance(ArtworkRequest.create(music));
                fragmentManager =  activity.getSupportFragmentManager();
                break;
            case R.string.dlg_ringtone_2:
                ActionData ringtoneData = new ActionData();
                ringtoneData.setMusic(music);
                commonDialog = CommonDialog.newInstanceWithData(6, ringtoneData);
                fragmentManager = activity.getSupportFragmentManager();
                break;
            case R.string.dlg_share_music:
                ShareHelper.shareMusic(activity, music);
                return;
            case R.string.edit_tags:
                ActivityEditTags.open(activity, music);
                return;
            case R.string.play_next_2:
                AudioController.getInstance().appendMusicToNext(music);
                return;
            case R.string.remove:
                ActionData removeData = new ActionData();
                removeData.setMusic(music);
                removeData.setMusicSet(musicSet);
                commonDialog = CommonDialog.newInstanceWithData(2, removeData);
                fragmentManager = activity.getSupportFragmentManager();
                break;
            default:
                return;
        }
        // Only the cases that end in break reach this line, and each of them sets both the dialog
        // and the manager.
        commonDialog.show(fragmentManager, null);
    }

    @Override
    public void readArguments(Bundle bundle) {
        // Fills the two fields that createMenuItems, bindHeader and onMenuItemClick read.
        music = bundle.getParcelable("music");
        musicSet = bundle.getParcelable("set");
    }
}
