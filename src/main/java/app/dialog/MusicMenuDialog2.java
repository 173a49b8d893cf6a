/*
 * Shows an action menu for one track. newInstance puts the track in the fragment arguments, and
 * readArguments copies it into the music field. The base menu dialog then builds the rows from
 * createMenuItems and fills the header through bindHeader. A row click closes the menu first, then
 * either acts at once through the player or share helper, or opens a follow-up dialog. The
 * favourite icon in the header toggles the track's favourite state and leaves the menu open.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseMenuDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;

import app.dialog.action.ActionData;
import app.util.ClickThrottle;
import app.util.RippleHelper;
import app.util.ShareHelper;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class MusicMenuDialog2 extends BaseMenuDialog {

    /**
     * Set only by readArguments. Both bindHeader and onMenuItemClick dereference it, so the
     * arguments must be read before either of them runs.
     */
    private Music music;

    public static MusicMenuDialog2 newInstance(Music music) {
        MusicMenuDialog2 dialog = new MusicMenuDialog2();
        Bundle args = new Bundle();
        args.putParcelable("music", music);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected List<MenuItem> createMenuItems() {
        // Each row's string resource also serves as its id, and onMenuItemClick switches on it.
        // The order of adds is the order the rows appear on screen.
        ArrayList<MenuItem> list = new ArrayList<>();
        list.add(MenuItem.create(R.string.operation_play, R.drawable.vector_popup_menu_play));
        list.add(MenuItem.create(R.string.add_to_list, R.drawable.vector_popup_menu_add_to));
        list.add(MenuItem.create(R.string.remove_from_queue, R.drawable.vector_popup_menu_remove));
        list.add(MenuItem.create(R.string.dlg_ringtone_2, R.drawable.vector_popup_menu_ringtone));
        list.add(MenuItem.create(R.string.details, R.drawable.vector_popup_menu_details));
        list.add(MenuItem.create(R.string.dlg_share_music, R.drawable.vector_popup_menu_share));
        list.add(MenuItem.create(R.string.delete, R.drawable.vector_popup_menu_delete));
        return list;
    }

    @Override
    protected void bindHeader(final ImageView imageView, final ImageView favoriteView, TextView titleView, TextView subtitleView) {
        titleView.setText(music.getTitle());
        subtitleView.setText(music.getArtist());
        imageView.setVisibility(View.GONE);
        favoriteView.setSelected(music.isFavorite());
        favoriteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RippleHelper.getInstance().play(favoriteView);
                AudioController.getInstance().toggleFavorite(music);
                // Flips the icon's own selected state instead of reading music.isFavorite() again,
                // so the icon changes as soon as the toggle is sent.
                favoriteView.setSelected(!favoriteView.isSelected());
            }
        });
    }

    @Override
    protected void onMenuItemClick(MenuItem item) {
        // Dismissed before the switch, so every branch leaves this menu closed, including the ones
        // that then open another dialog.
        dismiss();
        BaseDialogFragment dialog;
        FragmentManager fragmentManager;
        ActionData data = new ActionData();
        switch (item.getId()) {
            case R.string.operation_play:
                // Passes the player's current music list, from getMusicList(false), together with
                // this track to setMusicInList.
                AudioController.getInstance().setMusicInList(AudioController.getInstance().getMusicList(false), music, 5);
                return;
            case R.string.add_to_list:
                // The playlist picker starts only when ClickThrottle.isClickAllowed() returns
                // true. Otherwise the tap still closes the menu but does nothing more.
                if (ClickThrottle.isClickAllowed()) {
                    ActivityPlaylistSelect.start(activity, music);
                }
                return;
            case R.string.remove_from_queue:
                AudioController.getInstance().removeMusic(music);
                return;
            case R.string.details:
                // Cases that break instead of returning all reach the shared show call at the end,
                // each with its own dialog and fragment manager. Details and delete use the parent
                // fragment manager; the ringtone dialog uses the activity's manager.
                dialog = MusicDetailDialog.newInstance(music, activity.getResources().getString(R.string.details));
                fragmentManager = getParentFragmentManager();
                break;
            case R.string.dlg_ringtone_2:
                data.setMusic(music);
                dialog = CommonDialog.newInstanceWithData(6, data);
                fragmentManager = activity.getSupportFragmentManager();
                break;
            case R.string.dlg_share_music:
                ShareHelper.shareMusic(activity, music);
                return;
            case R.string.delete:
                data.setMusic(music);
                dialog = CommonDialog.newInstanceWithData(1, data);
                fragmentManager = getParentFragmentManager();
                break;
            default:
                // Unknown ids return here, so the show call below is reached only when dialog has
                // been assigned.
                return;
        }
        dialog.show(fragmentManager, null);
    }

    @Override
    public void readArguments(Bundle bundle) {
        // Reads the track back under the same "music" key that newInstance wrote.
        this.music = bundle.getParcelable("music");
    }

}
