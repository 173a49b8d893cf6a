package base.module.music.model.helper;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;
import app.menu.MusicItemMenu;

import free.download.mp3.audio.music.R;

import java.util.List;

/**
 * Navigation helpers shared by several screens: the entry activity, a playlist's song screen,
 * the per-song menu, and the theme and background of the edit and lock screens.
 */
public class PlaylistOpener {

    public static Class<? extends Activity> getLauncherActivity() {
        return MainActivity.class;
    }

    public static int getThemeStyle(Activity activity, SkinConfig skinConfig) {
        return R.style.AppTheme;
    }

    public static void open(Activity activity, MusicSet set) {
        ActivityAlbumMusic.start(activity, set, false);
    }

    public static void showMusicMenu(Activity activity, List<Music> musics, Music music, View anchor) {
        new MusicItemMenu((BaseActivity) activity, music).show(anchor);
    }

    public static void loadBackground(ImageView imageView) {
        imageView.setImageDrawable(SkinManager.getInstance().getCurrentSkin().getBackgroundDrawable());
    }
}
