/*
 * Concrete adapter for the music set edit screen. Its holders load set covers and, when created in
 * edit mode, add a rounded background; the adapter also draws the multi-select checkbox for the
 * current skin. The checkbox drawable is rebuilt whenever the skin is applied to a view tagged
 * "selectBox2". It pairs a theme-tinted selected icon with a layered unselected icon whose tints
 * depend on whether the skin is light.
 */
package app.music.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.DefaultCover;
import com.prisario.music.model.image.ImageLoader;
import com.lb.library.ColorUtil;
import com.lb.library.ColorUtils;
import com.lb.library.DimenUtil;
import com.lb.library.FileUtil;
import com.lb.library.ViewBackgroundUtils;

import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;

import free.download.mp3.audio.music.R;

import java.util.List;

public class MusicSetEditAdapter extends BaseMusicSetAdapter {
    public MusicSetEditAdapter(ActivityMusicSetEdit activityMusicSetEdit, List<MusicSet> musicSets, List<MusicSet> selectedSets) {
        super(activityMusicSetEdit, musicSets, selectedSets);
    }

    @Override
    protected BaseMusicSetHolder createViewHolder(View view) {
        return new MusicSetHolder(view);
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object obj, View view) {
        // Returns true whenever the tag matches, even if the view is not an ImageView and nothing
        // is drawn; any other tag returns false.
        if ("selectBox2".equals(obj)) {
            if (view instanceof ImageView) {
                Drawable unselectedBg = this.activity.getResources().getDrawable(R.drawable.vector_multi_select_unselected_bg);
                Drawable unselectedIcon = this.activity.getResources().getDrawable(R.drawable.vector_multi_select_unselected);
                DrawableCompat.setTintList(unselectedBg, ColorStateList.valueOf(skinConfig.isLight() ? 436207616 : 855638016));
                DrawableCompat.setTintList(unselectedIcon, ColorStateList.valueOf(skinConfig.isLight() ? 855638016 : -855638017));
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{unselectedBg, unselectedIcon});
                Drawable selectedIcon = this.activity.getResources().getDrawable(R.drawable.vector_multi_select_selected);
                DrawableCompat.setTintList(selectedIcon, ColorStateList.valueOf(skinConfig.getThemeColor()));
                // The selected entry is added before the normal one because a StateListDrawable
                // uses the first entry whose states match the view's current states.
                StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(ColorUtil.STATE_SELECTED, selectedIcon);
                int[] normalState = ColorUtil.STATE_NORMAL;
                stateListDrawable.addState(normalState, layerDrawable);
                // Starting in the normal state shows the unselected look until the view is marked
                // selected.
                stateListDrawable.setState(normalState);
                ((ImageView) view).setImageDrawable(stateListDrawable);
            }
            return true;
        }
        return false;
    }

    public class MusicSetHolder extends BaseMusicSetHolder {
        ImageView bgView;

        public MusicSetHolder(View view) {
            super(view);
            // editMode is read when the holder is built, so only holders created while it is set
            // look up the background view; all other holders keep it null.
            if (MusicSetEditAdapter.this.editMode) {
                this.bgView = (ImageView) view.findViewById(R.id.music_item_bg);
            }
        }

        @Override
        public void loadCover(MusicSet musicSet, int i) {
            ImageLoader.loadSetCover(this.imageView, musicSet, DefaultCover.getDefaultCover(musicSet.getId()));
            // The fallback cover depends on the set: for id -6 it is derived from the path parsed
            // from the set's name, and otherwise it is the default cover for the id.
            ImageLoader.loadSetCover(this.imageView, musicSet, musicSet.getId() == -6 ? DefaultCover.getPathCover(FileUtil.parsePath(musicSet.getName())) : DefaultCover.getDefaultCover(musicSet.getId()));
            if (this.bgView != null) {
                // The rounded background has a 4 dp radius and uses one color for light skins and
                // another for dark ones.
                ViewBackgroundUtils.setBackground(this.bgView, ColorUtils.createRoundDrawable(DimenUtil.dpToPx(MusicSetEditAdapter.this.activity, 4.0f), SkinManager.getInstance().getCurrentSkin().isLight() ? 436207616 : 452984831));
            }
        }
    }
}
