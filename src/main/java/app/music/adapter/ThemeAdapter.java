/*
 * Shows a grid of skin themes, each with a preview, a check mark on the current theme and a
 * download-state control. Tapping a usable preview copies the theme and hands it to ThemeApplyTask
 * on the thread pool. ThemeApplyTask prepares the theme and then, on the UI thread,
 * ThemeApplyUiTask applies it and calls setCurrentTheme. That call rebinds every row with the
 * "updateState" payload so only the check marks move. Type 2 themes must first be downloaded: each
 * row registers itself with DownloadManager for its theme URL and updates its progress view from
 * the callbacks.
 */
package app.music.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.model.download.DownloadHelper;
import com.prisario.music.model.download.DownloadProgressView;
import com.prisario.music.model.image.ImageLoader;
import app.util.ClickThrottle;
import com.lb.library.CollectionUtils;
import com.lb.library.ColorUtils;
import com.lb.library.DimenUtil;
import com.lb.library.ObjectUtils;
import com.lb.library.ToastUtils;
import com.lb.library.ViewBackgroundUtils;
import com.lb.library.thread.ThreadPool;

import app.core.theme.skin.SkinAwareListener;
import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;
import app.core.download.DownloadManager;
import app.core.download.DownloadTaskListener;
import app.core.music.model.theme.GradientTheme;
import app.core.music.model.theme.SkinTheme;
import app.music.util.ErrorHandler;

import free.download.mp3.audio.music.R;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Package-private so ThemeApplyTask can use it as the context for preparing the theme and for
     * toasts.
     */
    BMusicActivity activity;
    private List<SkinTheme> themes;
    private SkinTheme currentTheme;
    /**
     * Indexed by adapter position: positions 0 to 3 always show these bundled images, whatever
     * theme sits there.
     */
    private int[] bgDrawables = new int[4];

    public ThemeAdapter(BMusicActivity activity) {
        this.activity = activity;
        // The first four themes use bundled preview images
        bgDrawables[0] = R.drawable.bg_011_2;
        bgDrawables[1] = R.drawable.bg_012_2;
        bgDrawables[2] = R.drawable.bg_013_2;
        bgDrawables[3] = R.drawable.bg_014_2;
    }

    private void prepareTheme(SkinTheme theme) {
        // Works on a copy, so the bound list item is not the object handed to the background task.
        theme = theme.copy(false);
        ThreadPool.getExecutor().execute(new ThemeApplyTask(this, theme));
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(themes);
    }

    public SkinTheme getCurrentTheme() {
        return currentTheme;
    }

    public int getCurrentIndex() {
        // Looks up the skin currently applied by SkinManager, not the currentTheme field. indexOf
        // returns -1 when that skin is not in the list.
        SkinTheme skinTheme = (SkinTheme) SkinManager.getInstance().getCurrentSkin();
        return themes.indexOf(skinTheme);
    }

    public void setThemes(List<SkinTheme> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    public void setCurrentTheme(SkinTheme skinTheme) {
        // Compares references, so passing the same object again skips the refresh, while an equal
        // copy still triggers it.
        if (currentTheme != skinTheme) {
            currentTheme = skinTheme;
            int itemCount = getItemCount();
            // Skips the notify when the list is empty or not yet set.
            if (itemCount > 0) {
                notifyItemRangeChanged(0, itemCount, "updateState");
            }
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThemeViewHolder viewHolder = (ThemeViewHolder) holder;
        viewHolder.bind(themes.get(position), position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Any non-empty payload only refreshes the check mark. Full binds happen only without
        // payloads.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            ThemeViewHolder viewHolder = (ThemeViewHolder) holder;
            viewHolder.refreshCheck();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(activity.getLayoutInflater().inflate(R.layout.dialog_skin_item, parent, false));
    }


    private class ThemeViewHolder extends RecyclerView.ViewHolder implements SkinAwareListener, View.OnClickListener, DownloadTaskListener {
        SkinTheme theme;
        ImageView imageView;
        ImageView checkView;
        DownloadProgressView progressView;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.theme_image);
            checkView = itemView.findViewById(R.id.theme_check);
            progressView = itemView.findViewById(R.id.theme_progress);
            imageView.setOnClickListener(this);
            progressView.setOnClickListener(this);
        }


        /**
         * Prefers the thumbnail URL, and falls back to the full URL when the thumbnail is empty or
         * the literal text "null". Web addresses map to the local download path under the theme's
         * save path. Relative names get the asset prefix, so "skin/a.jpg" becomes
         * "/android_asset/skin/a.jpg". Absolute paths and null pass through unchanged.
         */
        private String resolveImagePath(SkinTheme skinTheme) {
            String imgUrl = skinTheme.getThumbUrl();
            if (TextUtils.isEmpty(imgUrl) || "null".equals(imgUrl)) {
                imgUrl = skinTheme.getUrl();
            }
            if (imgUrl != null) {
                if (imgUrl.startsWith("http")) {
                    imgUrl = DownloadHelper.getFilePath(skinTheme.getSavePath(), imgUrl);
                } else {
                    if (!imgUrl.startsWith("/")) {
                        imgUrl = "/android_asset/" + imgUrl;
                    }

                }
            }
            return imgUrl;
        }

        @Override
        public void onDownloadProgress(String name, long current, long total) {
            // DownloadManager reports by URL, so each row ignores events for any theme other than
            // the one it currently holds.
            if (ObjectUtils.isEqual(name, theme.getUrl())) {
                progressView.setState(2);
                // Float division gives a fraction of the whole: 512 of 2048 bytes shows 0.25.
                progressView.setProgress(1f * current / total);
            }
        }

        @Override
        public void onDownloadStart(String name) {
            if (ObjectUtils.isEqual(name, theme.getUrl())) {
                progressView.setState(2);
                progressView.setProgress(0);
            }
        }

        @Override
        public void onDownloadEnd(String name, int result) {
            if (ObjectUtils.isEqual(name, theme.getUrl())) {
                // Result 0 marks the theme usable (state 3), result 1 resets the control to state
                // 0 with a failure toast, and any other result resets it and defers to
                // ErrorHandler.
                switch (result) {
                    case 0:
                        progressView.setState(3);
                        ToastUtils.show(activity, R.string.download_succeed);
                        break;
                    case 1:
                        progressView.setState(0);
                        ToastUtils.show(activity, R.string.download_failed);
                        break;
                    default:
                        progressView.setState(0);
                        ErrorHandler.handleDownloadError(activity);
                        break;
                }
            }
        }

        void bind(SkinTheme skinTheme, int position) {
            this.theme = skinTheme;
            // Passes this holder as the skin listener, so views tagged "themeOverlay" are styled
            // by applySkin below.
            SkinManager.getInstance().applySkin(itemView, skinTheme, this);
            ViewBackgroundUtils.setHidden(checkView, !ObjectUtils.isEqual(skinTheme, currentTheme));
            // The position, not the theme, picks the bundled preview. Only rows from index 4
            // onward load their image from the theme itself.
            if (position >= 0 && position < bgDrawables.length) {
                imageView.setImageResource(bgDrawables[position]);
            } else {
                loadThemeImage(imageView, skinTheme, DimenUtil.dpToPx(activity, 4));
            }

            // Type 2 themes have to be downloaded before use
            if (skinTheme.getType() == 2) {
                // The state comes from what is already saved under the theme's save path. The
                // listener is registered on every bind so a recycled row follows its new theme's
                // download.
                progressView.setState(DownloadHelper.getState(skinTheme.getSavePath(), skinTheme.getUrl()));
                DownloadManager.addListener(skinTheme.getUrl(), this);
            } else {
                // Themes that need no download get state 3, which the click handler treats as
                // ready to apply.
                progressView.setState(3);
            }
        }


        public void loadThemeImage(ImageView imageView, SkinTheme theme, int corner) {
            if (theme instanceof GradientTheme) {
                GradientTheme gradientTheme = (GradientTheme) theme;
                // Gradient themes need no image file: the preview is drawn from start to end
                // color, top-right to bottom-left, with rounded corners.
                GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TR_BL, new int[]{gradientTheme.getStartColor(), gradientTheme.getEndColor()});
                drawable.setCornerRadius(corner);
                ImageLoader.loadDrawable(imageView, drawable);
            } else {
                // Other themes load the resolved path with rounded corners, and show the default
                // picture if loading fails.
                ImageLoader.loadRoundedImage(imageView, resolveImagePath(theme), corner, R.drawable.default_pic_v);
            }
        }


        public void refreshCheck() {
            ViewBackgroundUtils.setHidden(checkView, !ObjectUtils.isEqual(theme, currentTheme));
        }

        @Override
        public boolean applySkin(SkinConfig config, Object tag, View view) {
            // Only the "themeOverlay" view is styled here: a rounded fill in the secondary color
            // under a primary-colored stroke, with its icon tinted in the primary color. Any other
            // tag returns false.
            if ("themeOverlay".equals(tag)) {
                int corner = DimenUtil.dpToPx(activity, 4);
                int strokeWidth = DimenUtil.dpToPx(activity, 1.5f);
                int color = config.getPrimaryColor();
                Drawable contentDrawable = ColorUtils.createRoundDrawable(corner, config.getSecondaryColor());
                Drawable strokeDrawable = ColorUtils.createStrokeDrawable(corner, strokeWidth, color, Color.TRANSPARENT);
                ViewBackgroundUtils.setBackground(view, new LayerDrawable(new Drawable[]{contentDrawable, strokeDrawable}));
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(color));
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            if (v == imageView) {
                // Applies only when the progress view is in state 3, the theme is not already
                // checked and ClickThrottle.isClickAllowed allows the click.
                boolean hasDefaultOrDownloaded = progressView.getState() == 3;
                // The check mark's visibility stands in for comparing the theme with currentTheme.
                boolean isCurrent = checkView.getVisibility() == View.VISIBLE;
                if (ClickThrottle.isClickAllowed() && hasDefaultOrDownloaded && !isCurrent) {
                    prepareTheme(theme);
                }
            } else {
                // Only state 0 starts a download. Switching to state 1 first keeps repeated taps
                // from starting it again before the first progress callback arrives.
                if (v == progressView && progressView.getState() == 0) {
                    progressView.setState(1);
                    DownloadHelper.download(theme.getUrl(), this);
                }
            }
        }
    }

}
