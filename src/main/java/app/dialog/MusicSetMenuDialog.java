/*
 * Shows a menu for one music set: it builds the item list from the set's id, fills the header with
 * the set's cover and names, and sends each tapped item to a playback, playlist, tag, artwork,
 * sharing, shortcut or delete action. The set travels through the fragment arguments written by
 * newInstance and is read back by readArguments into musicSet. Every other method reads musicSet,
 * so they depend on readArguments having run first. Play and play-next fetch the set's tracks
 * inside a TaskRunner task and post the AudioController call back through MainHandler.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.pm.ShortcutManagerCompat;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseMenuDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.image.DefaultCover;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtils;

import app.dialog.action.ActionData;
import app.util.ClickThrottle;
import app.util.MusicSetUtil;
import app.util.ShareHelper;
import media.player.app.util.ShortcutHelper;

import app.data.db.MusicManager;
import app.data.db.TaskRunner;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicSetMenuDialog extends BaseMenuDialog {

    /**
     * Arguments are attached only when set is non-null. With a null set, no bundle is stored and
     * readArguments has nothing to read.
     */
    public static MusicSetMenuDialog newInstance(MusicSet set, boolean fromHome) {
        MusicSetMenuDialog dialog = new MusicSetMenuDialog();
        if (set != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("set", set);
            bundle.putBoolean("fromHome", fromHome);
            dialog.setArguments(bundle);
        }
        return dialog;
    }

    private MusicSet musicSet;

    // Set ids: negative values are the built-in set types, values above 1 are user playlists
    @Override
    protected List<MenuItem> createMenuItems() {
        // Items are appended in display order, and each condition below decides which entries a
        // given id gets. For example, id 2 gets play, play next and add to queue, then rename,
        // artwork, home screen (when pinning is supported), share and list delete, plus edit tags
        // if isSpecialSet accepts it.
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(MenuItem.create(R.string.operation_play, R.drawable.vector_popup_menu_play));
        menuItems.add(MenuItem.create(R.string.play_next_2, R.drawable.vector_popup_menu_play_next));
        menuItems.add(MenuItem.create(R.string.add_to_queue, R.drawable.vector_popup_menu_enqueue));
        if (musicSet.getId() > 1)
            menuItems.add(MenuItem.create(R.string.list_rename, R.drawable.vector_popup_menu_rename));
        // Add to list is offered for the listed negative ids and for id 1, but not for ids above
        // 1.
        if (musicSet.getId() == -5
                || musicSet.getId() == -6
                || musicSet.getId() == -4
                || musicSet.getId() == -8
                || musicSet.getId() == -3
                || musicSet.getId() == -2
                || musicSet.getId() == -11
                || musicSet.getId() == 1)
            menuItems.add(MenuItem.create(R.string.add_to_list, R.drawable.vector_popup_menu_add_to));
        if (MusicSetUtil.isSpecialSet(musicSet))
            menuItems.add(MenuItem.create(R.string.edit_tags, R.drawable.vector_popup_menu_rename));
        // Artwork management is limited to ids -5, -6, -4, -8 and user playlists above 1.
        if (musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4
                || musicSet.getId() == -8 || musicSet.getId() > 1)
            menuItems.add(MenuItem.create(R.string.dlg_manage_artwork, R.drawable.vector_popup_menu_artwork));
        // The home-screen entry needs both a qualifying id (one of the listed negatives, or 1 and
        // above) and launcher support for pinned shortcuts.
        if ((musicSet.getId() == -5 || musicSet.getId() == -3
                || musicSet.getId() == -2 || musicSet.getId() == -11
                || musicSet.getId() == -6 || musicSet.getId() == -4
                || musicSet.getId() == -8 || musicSet.getId() >= 1)
                && ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
                menuItems.add(MenuItem.create(R.string.add_to_home_screen, R.drawable.vector_popup_menu_home_screen));
            } else if (musicSet.getId() == -6) {
                menuItems.add(MenuItem.create(R.string.share, R.drawable.vector_popup_menu_share));
            } else if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8) {
                menuItems.add(MenuItem.create(R.string.rename, R.drawable.vector_popup_menu_rename));
            } else if (musicSet.getId() > 1) {
                menuItems.add(MenuItem.create(R.string.add_to, R.drawable.vector_popup_menu_add_to));
            }
        }
        // Only id -6 gets the hide entry; its click handler marks the set hidden and removes its
        // tracks from the player.
        if (musicSet.getId() == -6)
            menuItems.add(MenuItem.create(R.string.dlg_hide_folder, R.drawable.vector_popup_menu_hide_folder));
        // Share appears for the listed negative ids and every positive id. An empty set is caught
        // later, in shareMusics.
        if (musicSet.getId() == -5 || musicSet.getId() == -6
                || musicSet.getId() == -4 || musicSet.getId() == -8
                || musicSet.getId() == -3 || musicSet.getId() == -2
                || musicSet.getId() == -11 || musicSet.getId() > 0)
            menuItems.add(MenuItem.create(R.string.share, R.drawable.vector_popup_menu_share));
        // List delete and delete open the same confirmation dialog but go to different ids: list
        // delete to ids above 1, delete to -5, -6, -4 and -8.
        if (musicSet.getId() > 1)
            menuItems.add(MenuItem.create(R.string.list_delete, R.drawable.vector_popup_menu_delete));
        if (musicSet.getId() == -5 || musicSet.getId() == -6
                || musicSet.getId() == -4 || musicSet.getId() == -8)
            menuItems.add(MenuItem.create(R.string.delete, R.drawable.vector_popup_menu_delete));
        return menuItems;
    }

    @Override
    protected void bindHeader(ImageView image, ImageView favorite, TextView title, TextView subTitle) {
        // The placeholder drawable is picked from the set id and shows until the real cover is
        // loaded.
        ImageLoader.loadSetCover(image, musicSet, DefaultCover.getDefaultCover(musicSet.getId()));
        // For id -6 the name is handled as a file path. The title shows only its last segment and
        // the subtitle the full path, so /sdcard/Music/Rock gives the title Rock.
        if (musicSet.getId() == -6) {
            title.setText(new File(musicSet.getName()).getName());
            subTitle.setText(musicSet.getName());
        } else {
            title.setText(musicSet.getName());
            subTitle.setText(MusicSetUtil.getSetTitle(musicSet));
        }
        favorite.setVisibility(View.GONE);
    }

    @Override
    public void readArguments(Bundle bundle) {
        // Reads back the set stored by newInstance under the same "set" key.
        musicSet = bundle.getParcelable("set");
        bundle.getBoolean("fromHome");
    }

    @Override
    protected void onMenuItemClick(MenuItem item) {
        // The menu is dismissed first for every item, before the chosen action starts.
        dismiss();
        switch (item.getId()) {
            case R.string.operation_play:
                // The tracks are fetched inside a TaskRunner task. An empty result only shows
                // list_is_empty; otherwise the queue is replaced through a MainHandler post,
                // starting at index 0.
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<Music> musics = MusicManager.getInstance().getMusics(musicSet);
                        if (musics.isEmpty()) {
                            ToastUtils.show(activity, R.string.list_is_empty);
                        } else {
                            MainHandler.getInstance().post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            AudioController.getInstance().setQueueWithMode(musics, 0, 5);
                                        }
                                    }
                            );
                        }
                    }
                });
                break;
            case R.string.play_next_2:
                // Unlike play, there is no empty check here: whatever list is fetched goes to
                // appendAllToNext.
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<Music> musics = MusicManager.getInstance().getMusics(musicSet);
                        MainHandler.getInstance().post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        AudioController.getInstance().appendAllToNext(musics);
                                    }
                                }
                        );
                    }
                });
                break;
            case R.string.add_to_queue:
                // Here the tracks are fetched directly in the click handler, not through
                // TaskRunner, and appended to the end of the queue.
                AudioController.getInstance().appendAllToQueue(MusicManager.getInstance().getMusics(musicSet));
                break;
            case R.string.list_rename:
            case R.string.rename: {
                // Both rename entries open the same NewPlaylistDialog for this set.
                NewPlaylistDialog.newInstanceForSet(musicSet, 1).show(getParentFragmentManager(), null);
                break;
            }
            case R.string.add_to:
            case R.string.add_to_list:
                // The playlist picker opens only when ClickThrottle.isClickAllowed() returns true;
                // otherwise the tap does nothing.
                if (ClickThrottle.isClickAllowed()) {
                    ActivityPlaylistSelect.start(activity, musicSet);
                }
                break;
            case R.string.edit_tags:
                ActivityEditTags.open(activity, musicSet);
                break;
            case R.string.share:
                shareMusics();
                break;
            case R.string.dlg_hide_folder:
                // Both steps run in one task, in order: first the set is marked hidden, then the
                // player drops tracks in the folder named by the set, which for id -6 is the full
                // path.
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicManager.getInstance().setFolderHidden(musicSet, true);
                        AudioController.getInstance().removeMusicInFolder(musicSet.getName());
                    }
                });
                break;
            // Both delete entries build the same ActionData. They differ only in the fragment
            // manager that shows the dialog: the parent's here, the activity's for delete.
            case R.string.list_delete: {
                ActionData actionData = new ActionData();
                actionData.setMusicSet(musicSet);
                CommonDialog.newInstanceWithData(3, actionData).show(getParentFragmentManager(), null);
                break;
            }
            case R.string.delete: {
                ActionData actionData = new ActionData();
                actionData.setMusicSet(musicSet);
                CommonDialog.newInstanceWithData(3, actionData).show(activity.getSupportFragmentManager(), null);
                break;
            }
            case R.string.add_to_home_screen:
                ShortcutHelper.createShortcut(activity, musicSet);
                break;
            case R.string.dlg_manage_artwork:
                ArtworkDialog.newInstance(ArtworkRequest.forMusicSet(musicSet)).show(activity.getSupportFragmentManager(), null);
                break;
        }
    }

    /**
     * Tracks are fetched on the calling thread. An empty set shows a toast instead of sharing, so
     * ShareHelper never receives an empty list from here.
     */
    private void shareMusics() {
        ArrayList<Music> musics = MusicManager.getInstance().getMusics(musicSet);
        if (musics.isEmpty()) {
            ToastUtils.show(activity, R.string.list_is_empty);
        } else {
            ShareHelper.shareMusics(activity, musics);
        }
    }
}
