/*
 * Feeds a RecyclerView of skin themes, with a fixed "add picture" tile in front. Adapter position
 * 0 is the tile and theme i sits at position i + 1, so every list index is shifted by one when
 * binding or notifying. ThemeHolder binds a theme's preview and shows a check mark on the row
 * equal to currentTheme. For type 2 themes it also follows downloads through DownloadManager
 * listener callbacks keyed by the theme URL. setCurrentTheme refreshes the theme rows with an
 * "updateState" payload, which the payload-aware bind routes to updateCheck instead of a full
 * bind.
 */
package app.music.adapter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.download.DownloadHelper;
import com.prisario.music.model.download.DownloadProgressView;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.image.palette.AlbumArtUtils;
import com.prisario.music.view.recycle.RecycleHolders;
import com.lb.library.CollectionUtils;
import com.lb.library.ColorUtils;
import com.lb.library.DimenUtil;
import com.lb.library.Logger;
import com.lb.library.ObjectUtils;
import com.lb.library.ToastUtils;
import com.lb.library.ViewBackgroundUtils;

import app.core.download.DownloadManager;
import app.core.download.DownloadTaskListener;
import app.dialog.SkinMenuDialog;
import app.core.music.model.theme.DefaultTheme;
import app.core.music.model.theme.GradientTheme;
import app.core.music.model.theme.SkinTheme;
import app.music.util.ErrorHandler;
import app.core.theme.skin.SkinAwareListener;
import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;

import free.download.mp3.audio.music.R;

import java.util.List;

public class ThemeAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final BaseActivity activity;
    private List<SkinTheme> themes;
    private SkinTheme currentTheme;

    public ThemeAdapter2(BaseActivity activity) {
        this.activity = activity;
    }
    public List<SkinTheme> getThemes() {
        return this.themes;
    }

    // Position 0 holds the "add picture" item when there are themes.
    @Override
    public int getItemCount() {
        // Three themes give 4 items. A null or empty list gives 0, so the tile appears only
        // alongside themes.
        int count = CollectionUtils.size(themes);
        return count > 0 ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public void addTheme(SkinTheme theme) {
        if (themes != null) {
            // Inserting at list index 0 places the new theme at adapter position 1, right after
            // the tile.
            themes.add(0, theme);
            notifyDataSetChanged();
        }
    }

    public SkinTheme getCurrentTheme() {
        return currentTheme;
    }

    public int getCurrentPosition() {
        // Reads the active skin from SkinManager rather than currentTheme. A skin missing from the
        // list gives -1 + 1 = 0, the tile's position; themes must already be set.
        SkinTheme theme = (SkinTheme) SkinManager.getInstance().getCurrentSkin();
        return themes.indexOf(theme) + 1;
    }

    public void removeTheme(SkinTheme theme) {
        if (themes != null) {
            int position = themes.indexOf(theme);
            if (position >= 0) {
                themes.remove(position);
                // The removed list index is shifted by one to get its adapter position.
                notifyItemRemoved(position + 1);
            }
        }
    }

    public void setThemes(List<SkinTheme> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    public void setCurrentTheme(SkinTheme theme) {
        // Themes are compared by reference. The range starting at position 1 covers every theme
        // row and skips the tile, and the payload lets those rows update only their check mark.
        if (currentTheme != theme) {
            currentTheme = theme;
            int itemCount = getItemCount();
            if (itemCount > 1) {
                notifyItemRangeChanged(1, itemCount - 1, "updateState");
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Theme rows read their theme at position - 1 because of the tile at position 0.
        if (holder.getItemViewType() == 1) {
            ((ThemeHolder) holder).bind(themes.get(position - 1));
        } else {
            ((AddThemeHolder) holder).bind();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Tile rows and calls without a payload take the full bind path through super.
        if (holder.getItemViewType() != 1 || payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            ((ThemeHolder) holder).updateCheck();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new AddThemeHolder(this.activity.getLayoutInflater().inflate(R.layout.activity_theme_item_add, parent, false));
        }
        return new ThemeHolder(this.activity.getLayoutInflater().inflate(R.layout.activity_theme_item, parent, false));
    }

    private class AddThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;

        public AddThemeHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.theme_image);
            itemView.setOnClickListener(this);
        }

        void bind() {
            AlbumArtUtils.loadRoundedImage(image, R.drawable.th_music_large, DimenUtil.dpToPx(activity, 4.0f));
        }

        @Override
        public void onClick(View v) {
            try {
                // Opens an image picker on external images, and the result comes back to the
                // activity under request code 1. Any exception while starting the picker shows the
                // failed toast.
                Intent intent = new Intent("android.intent.action.PICK", null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, 1);
            } catch (Exception e) {
                ToastUtils.show(activity, R.string.failed);
                if (Logger.DEBUG) {
                    Logger.logException("AddHolder", e);
                }
            }
        }
    }

    private class ThemeHolder extends RecycleHolders.ItemViewHolder implements SkinAwareListener, View.OnClickListener, View.OnLongClickListener, DownloadTaskListener {
        ImageView check;
        ImageView image;
        DownloadProgressView progress;
        SkinTheme theme;

        ThemeHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.theme_image);
            check = (ImageView) itemView.findViewById(R.id.theme_check);
            progress = (DownloadProgressView) itemView.findViewById(R.id.theme_progress);
            image.setOnLongClickListener(this);
            image.setOnClickListener(this);
            progress.setOnClickListener(this);
        }
        // Remote images resolve to their downloaded copy; relative paths point into the assets.
        private String getImageSource(SkinTheme theme) {
            // The thumbnail is used unless it is empty or the text "null", in which case the main
            // URL is used. A relative "th/a.jpg" becomes "/android_asset/th/a.jpg", and an http
            // source maps to a path under the theme's save path via DownloadHelper.
            String source = theme.getThumbUrl();
            if (TextUtils.isEmpty(source) || "null".equals(source)) {
                source = theme.getUrl();
            }
            if (source == null) {
                return source;
            }
            if (!source.startsWith("http")) {
                return !source.startsWith("/") ? "/android_asset/" + source : source;
            } else {
                return DownloadHelper.getFilePath(theme.getSavePath(), source);
            }
        }

        void bind(SkinTheme theme) {
            this.theme = theme;
            SkinManager.getInstance().applySkin(this.itemView, theme, this);
            // The check stays hidden whenever the current theme is a DefaultTheme, even on that
            // theme's own row.
            boolean hidden = ThemeAdapter2.this.currentTheme instanceof DefaultTheme || !ObjectUtils.isEqual(theme, ThemeAdapter2.this.currentTheme);
            ViewBackgroundUtils.setHidden(this.check, hidden);
            loadThemeImage(this.image, theme, DimenUtil.dpToPx(ThemeAdapter2.this.activity, 4.0F));
            if (theme.getType() == 2) {
                // Type 2 rows take their state from DownloadHelper and register for updates on
                // their URL. Every other row gets state 3, the same state a status-0 download end
                // sets.
                this.progress.setState(DownloadHelper.getState(theme.getSavePath(), theme.getUrl()));
                DownloadManager.addListener(theme.getUrl(), this);
                return;
            }
            this.progress.setState(3);
        }

        public void loadThemeImage(ImageView imageView, SkinTheme theme, int cornerRadius) {
            // Gradient themes draw a two-color gradient from top-right to bottom-left with rounded
            // corners, and themes with a drawable resource load it directly. All others load a
            // rounded image from getImageSource, with default_pic_v as the placeholder.
            if (theme instanceof GradientTheme) {
                GradientTheme gradientTheme = (GradientTheme) theme;
                GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TR_BL, new int[]{gradientTheme.getStartColor(), gradientTheme.getEndColor()});
                drawable.setCornerRadius(cornerRadius);
                ImageLoader.loadDrawable(imageView, drawable);
            } else if (theme.getDrawableRes() != 0) {
                ImageLoader.loadResource(this.image, theme.getDrawableRes());
            } else {
                ImageLoader.loadRoundedImage(imageView, getImageSource(theme), cornerRadius, R.drawable.default_pic_v);
            }
        }

        @Override
        public void onDownloadProgress(String filePath, long updateSize, long totalSize) {
            // Each callback is matched against the bound theme's URL, because a recycled holder
            // may now show another theme. Progress is the downloaded fraction, so 250 of 1000
            // bytes gives 0.25.
            if (ObjectUtils.isEqual(filePath, this.theme.getUrl())) {
                this.progress.setState(2);
                this.progress.setProgress((float) updateSize / totalSize);
            }
        }

        @Override
        public void onDownloadStart(String filePath) {
            if (ObjectUtils.isEqual(filePath, this.theme.getUrl())) {
                this.progress.setState(2);
                this.progress.setProgress(0.0f);
            }
        }

        @Override
        public void onDownloadEnd(String filePath, int status) {
            if (ObjectUtils.isEqual(filePath, this.theme.getUrl())) {
                // Status 0 ends in state 3 with a success toast. Status 1 and any other status
                // reset to state 0; status 1 shows a failed toast, and other statuses go to
                // ErrorHandler instead.
                if (status == 0) {
                    this.progress.setState(3);
                    ToastUtils.show(ThemeAdapter2.this.activity, R.string.download_succeed);
                } else if (status == 1) {
                    this.progress.setState(0);
                    ToastUtils.show(ThemeAdapter2.this.activity, R.string.download_failed);
                } else {
                    this.progress.setState(0);
                    ErrorHandler.handleDownloadError(ThemeAdapter2.this.activity);
                }
            }
        }

        public void updateCheck() {
            boolean hidden = ThemeAdapter2.this.currentTheme instanceof DefaultTheme || !ObjectUtils.isEqual(this.theme, ThemeAdapter2.this.currentTheme);
            ViewBackgroundUtils.setHidden(this.check, hidden);
        }

        @Override
        public boolean applySkin(SkinConfig skinConfig, Object tag, View view) {
            // For the "themeOverlay" tag, layers a rounded fill of a fixed color under a 1.5 dp
            // stroke in the theme color, both with 4 dp corners, and tints the image in the theme
            // color; the view must be an ImageView. Any other tag returns false.
            if ("themeOverlay".equals(tag)) {
                int radius = DimenUtil.dpToPx(ThemeAdapter2.this.activity, 4.0f);
                int strokeWidth = DimenUtil.dpToPx(ThemeAdapter2.this.activity, 1.5f);
                int color = skinConfig.getThemeColor();
                Drawable overlay = ColorUtils.createRoundDrawable(radius, 855638016);
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{overlay, ColorUtils.createStrokeDrawable(radius, strokeWidth, color, 0)});
                ViewBackgroundUtils.setBackground(view, layerDrawable);
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(color));
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            // Clicking the progress view in state 0 moves it to state 1 and starts the download,
            // with this holder as the listener. Clicking the image in state 3 while the check is
            // hidden saves a copy of the skin through the activity, which must be an
            // ActivityTheme.
            if (v != this.image) {
                if (v == this.progress && this.progress.getState() == 0) {
                    this.progress.setState(1);
                    DownloadHelper.download(this.theme.getUrl(), this);
                }
            } else if (this.progress.getState() == 3 && check.getVisibility() != View.VISIBLE) {
                ((ActivityTheme) ThemeAdapter2.this.activity).saveSkinCopy(this.theme);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Only picture themes (type 2) open the menu. Returning false leaves the long press
            // unconsumed.
            if (this.theme.getType() == 2) {
                SkinMenuDialog.newInstance(this.theme).show(ThemeAdapter2.this.activity.getSupportFragmentManager(), null);
            }
            return false;
        }
    }
}
