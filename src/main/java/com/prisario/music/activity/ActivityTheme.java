/*
 * Theme picker screen: a horizontal list of skins loaded in the background, plus alpha and blur
 * seek bars that edit the current skin and reapply it through SkinManager. initView builds the
 * toolbar, fragments, bars and list, then loadData runs doInBackground and onLoadFinished fills
 * the adapter and syncs the bars. onThemeChanged restyles the bars and enables or pins them per
 * skin, keeping the user's values in alphaProgress and blurProgress. A picked image goes through
 * request 1 (crop) and request 2 (build a type-2 skin from the result). deleteSkin and
 * saveSkinCopy hand work to SaveSkinCopyTask and SaveSkinTask, whose UI runnables write back into
 * themeSkin, adapter and layoutManager.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.crop.ImageCropper;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.fragment.LibraryFragment;
import com.prisario.music.activity.fragment.MainControlFragment;
import com.prisario.music.model.image.palette.AlbumArtUtils;
import com.prisario.music.view.CustomSeekBar;
import com.prisario.music.view.ScaleRelativeLayout;
import com.lb.library.AppHolder;
import com.lb.library.DimenUtil;
import com.lb.library.LayoutUtil;
import com.lb.library.StatusBarUtil;
import com.lb.library.ToastUtils;
import com.lb.library.ColorUtil;
import com.lb.library.ViewBackgroundUtils;
import com.lb.library.ObjectUtils;
import com.lb.library.thread.DelayExecutor;
import com.lb.library.thread.ThreadPool;

import app.core.theme.skin.RadiusDrawable;
import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;
import app.core.download.DownloadManager;
import app.core.music.model.theme.BlurUtil;
import app.core.music.model.theme.ThemeSkinStore;
import app.core.music.model.theme.SkinTheme;

import app.music.adapter.ThemeAdapter2;
import app.util.AdManager;
import app.util.MusicPreference;
import app.util.ToolbarUtil;

import free.download.mp3.audio.music.R;

import java.util.List;

public class ActivityTheme extends BaseActivity implements CustomSeekBar.SeekBarListener {
    /**
     * Package-private, like themeSkin and layoutManager, because the task runnables in this
     * package read and update it directly.
     */
    ThemeAdapter2 adapter;
	/**
	 * The skin the bars edit. It is replaced by onLoadFinished, by the crop result and by the UI
	 * runnables of both tasks.
	 */
	SkinTheme themeSkin;
	private CustomSeekBar alphaSeekBar, blurSeekBar;
    /**
     * The user's last values, kept while a bar is disabled and pinned at its max, and put back
     * when the bar is enabled again.
     */
    private int alphaProgress, blurProgress;
	/**
	 * This is the config last handled in onThemeChanged. An equal config is skipped, so the bars
	 * are not restyled and their remembered values are not overwritten twice.
	 */
	private SkinConfig lastSkin;
    LinearLayoutManager layoutManager;

	/**
	 * Builds a two-layer bar drawable: a background track that is always drawn, and a progress
	 * layer that shows progressColor when enabled and disabledColor otherwise. Each
	 * GradientDrawable uses the same color at both ends, so it is a solid rounded bar.
	 */
	private Drawable createProgressDrawable(int backgroundColor, int progressColor, int disabledColor, int radius) {
		GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[]{backgroundColor, backgroundColor});
		bgDrawable.setCornerRadius(radius);

		GradientDrawable proDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[]{progressColor, progressColor});
		proDrawable.setCornerRadius(radius);

		GradientDrawable disabledDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[]{disabledColor, disabledColor});
		disabledDrawable.setCornerRadius(radius);

		StateListDrawable stateListDrawable = new StateListDrawable();
		// StateListDrawable uses the first matching entry, so the enabled entry must come before
		// the default one, which matches any state.
		stateListDrawable.addState(ColorUtil.STATE_ENABLED, proDrawable);
		stateListDrawable.addState(ColorUtil.STATE_DEFAULT, disabledDrawable);

		LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bgDrawable, stateListDrawable});
		// ProgressBar finds its track and fill by these standard ids; without them the progress
		// layer would not be clipped to the current level.
		layerDrawable.setId(0, android.R.id.background);
		layerDrawable.setId(1, android.R.id.progress);
		return layerDrawable;
	}

	private Drawable createThumbDrawable(int color, int borderColor) {
		// The thumb resource is wrapped and tinted with a selector from ColorUtil built from the
		// fill color and the border color.
		Drawable thumbDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.seekbar_thumb_skin_selector));
		DrawableCompat.setTintList(thumbDrawable, ColorUtil.createSelector(color, color, borderColor));
		return thumbDrawable;
	}

	/**
	 * Restore action for image skins (type 2) only; other types do nothing. After 50 ms under the
	 * "updateBlur" key it resets blur to 10 and alpha to 30, rebuilds the blurred background, then
	 * on the UI thread moves both bars and applies the skin. The click view v is not read.
	 */
	private void restoreSkinEffects(View v) {
		if (themeSkin.getType() == 2) {
			DelayExecutor.execute("updateBlur", new Runnable() {
				@Override
				public void run() {
					themeSkin.setBlur(10);
					themeSkin.setAlpha(30);
					themeSkin.setBlurBackground(BlurUtil.blur(themeSkin.getImageSource(), themeSkin.getImagePath(),themeSkin.getBlur()));
					runOnUiThread(() -> {
						alphaSeekBar.setProgress(themeSkin.getAlpha());
						// Example with max 50: blur 10 gives 10 / 50 = 0.2, and 50 * 0.2 sets
						// progress 10.
						float progress = (float) themeSkin.getBlur() / blurSeekBar.getMax();
						blurSeekBar.setProgress((int) (blurSeekBar.getMax() * progress));
						SkinManager.getInstance().applySkin(themeSkin);
					});
				}
			}, 50);
		}
	}

	/**
	 * Crops the picked image into a new file from AlbumArtUtils.createOutputFile at the screen's
	 * aspect ratio. Example on a 1080x2340 screen: ratio 1080:2340, result capped at 2340x2340,
	 * bitmap size capped at 2340. Request code 2 brings the crop back to onActivityResult.
	 */
	private void cropPickedImage(Intent data) {
		int outWidth = LayoutUtil.getScreenWidth(this);
		int outHeight = LayoutUtil.getScreenHeight(this);
		ImageCropper.CropOptions cropOptions = new ImageCropper.CropOptions();
		cropOptions.setMaxBitmapSize(outHeight);
		Uri input = data.getData();
		ImageCropper imageCropper = ImageCropper.of(input, Uri.fromFile(AlbumArtUtils.createOutputFile()));
		imageCropper.withAspectRatio(outWidth, outHeight);
		imageCropper.withMaxResultSize(outHeight, outHeight);
		imageCropper.withOptions(cropOptions);
		imageCropper.start(this, 2);
	}

    private void applySeekBarStyle(CustomSeekBar bar, SkinConfig skinConfig) {
        // Translucent black track on light skins, translucent white otherwise; the fill uses the
        // theme color and a disabled bar shows grey.
        int trackColor = skinConfig.isLight() ? 0x1a000000 : 0x29FFFFFF;
		int progressColor = skinConfig.getThemeColor();
        int radiusSize = DimenUtil.dpToPx(AppHolder.getInstance().getApplication(), 4.0F);
		if (bar != null) {
			bar.setProgressDrawable(createProgressDrawable(trackColor, progressColor, 0xFFAEAEAE, radiusSize));
			bar.setThumb(createThumbDrawable(0xffffffff, 0xFFC3C3C3));
		}
    }

    /**
     * Records the skin's values as the remembered progress, but moves only enabled bars to them; a
     * disabled bar stays at its max, matching how onThemeChanged pins it.
     */
    final void syncSeekBars(SkinTheme skin) {
		alphaProgress = skin.getAlpha();
		blurProgress = skin.getBlur();
		alphaSeekBar.setProgress(alphaSeekBar.isEnabled() ? skin.getAlpha() : alphaSeekBar.getMax());
		blurSeekBar.setProgress(blurSeekBar.isEnabled() ? skin.getBlur() : blurSeekBar.getMax());
	}

	@Override
	protected Object doInBackground(Object tag) {
		// Runs off the UI thread through loadData; its list becomes the result in onLoadFinished.
		return ((ThemeSkinStore) SkinManager.getInstance().getSkinStore()).loadSkins(this);
	}

	@Override
	protected void onLoadFinished(Object tag, Object result) {
		// Unchecked cast that depends on doInBackground returning the store's skin list.
		List<SkinTheme> themeList = (List<SkinTheme>) result;
		adapter.setThemes(themeList);
		themeSkin = (SkinTheme) SkinManager.getInstance().getCurrentSkin();
		adapter.setCurrentTheme(themeSkin);

		syncSeekBars(themeSkin);

        // One-shot flag: when set, the scroll is skipped once and the flag cleared; otherwise the
        // current skin is scrolled to the start of the list.
        if (MusicPreference.getInstance().isSkipThemeScroll()) {
            MusicPreference.getInstance().setSkipThemeScroll(false);
        } else {
            layoutManager.scrollToPositionWithOffset(adapter.getCurrentPosition(), 0);
        }
	}

	@Override
	public void onThemeChanged(final SkinConfig newSkinConfig) {
		super.onThemeChanged(newSkinConfig);
		// Skips while the blur bar is being dragged, so a live drag is not overwritten, and skips
		// a config equal to the last one handled.
		if (blurSeekBar.isPressed() || newSkinConfig.equals(lastSkin)) {
			return;
		}
		lastSkin = newSkinConfig;
        applySeekBarStyle(alphaSeekBar, newSkinConfig);
        applySeekBarStyle(blurSeekBar, newSkinConfig);

        // Light and pure-color skins get no alpha control. The progress is saved before the bar is
        // pinned, and only while it is enabled; a pinned bar would store the max instead of the
        // user's value.
        if (newSkinConfig.isLight() || newSkinConfig.isColorSkin()) {
            if (alphaSeekBar.isEnabled()) {
                alphaProgress = alphaSeekBar.getProgress();
            }
            alphaSeekBar.setProgress(alphaSeekBar.getMax());
			alphaSeekBar.setEnabled(false);
        } else {
            alphaSeekBar.setProgress(alphaProgress);
			alphaSeekBar.setEnabled(true);
		}

        // Blur is offered only for type-2 skins whose alpha bar is enabled, so light and
        // pure-color skins lose blur as well. Example: moving from a light skin to a dark type-2
        // skin restores alphaProgress, then blurProgress, and enables both bars.
        if (alphaSeekBar.isEnabled() && newSkinConfig.getType() == 2) {
			blurSeekBar.setProgress(blurProgress);
			blurSeekBar.setEnabled(true);
        } else {
            if (blurSeekBar.isEnabled()) {
                blurProgress = blurSeekBar.getProgress();
            }
            blurSeekBar.setProgress(blurSeekBar.getMax());
			blurSeekBar.setEnabled(false);
        }
	}

	/**
	 * Removes the skin and persists the remaining list. If the removed skin was selected, the
	 * store's default skin takes over with the current alpha and blur, and it is prepared on
	 * ThreadPool.
	 */
	public void deleteSkin(SkinTheme skin) {
		adapter.removeTheme(skin);
		ThemeSkinStore store = (ThemeSkinStore) SkinManager.getInstance().getSkinStore();
		store.saveSkins(adapter.getThemes());

		// Checked after removal, against the adapter's current theme.
		if (ObjectUtils.isEqual(skin, adapter.getCurrentTheme())) {
			SkinTheme skinCopy = store.getDefaultSkin();
			// Alpha and blur come from themeSkin, the skin being edited, so the default skin keeps
			// the user's effect values.
			skinCopy.setAlpha(themeSkin.getAlpha());
			skinCopy.setBlur(themeSkin.getBlur());
			// The config current at this moment goes to the task, which treats type 99
			// differently.
			SkinConfig currentConfig = SkinManager.getInstance().getCurrentSkin();
			ThreadPool.getExecutor().execute(new SaveSkinCopyTask(this, currentConfig, store, skinCopy));
		}
	}

	/**
	 * Saves a copy of the given skin with its image path and type and the current alpha and blur.
	 * SaveSkinTask prepares it on ThreadPool and ApplySkinOnUiRunnable applies it, carrying over
	 * the theme color of currentSkin when it differs from its original.
	 */
	public void saveSkinCopy(SkinTheme skin) {
		SkinTheme copy = skin.copy(false);
		copy.setImagePath(skin.getImagePath());
		copy.setImageType(skin.getImageType());
		copy.setAlpha(themeSkin.getAlpha());
		copy.setBlur(themeSkin.getBlur());
		SkinConfig currentSkin = SkinManager.getInstance().getCurrentSkin();
		ThreadPool.getExecutor().execute(new SaveSkinTask(this, copy, currentSkin));
	}

	@Override
	public void onStartTrackingTouch(CustomSeekBar bar) {

	}

	@Override
	public void onProgressChanged(CustomSeekBar bar, final int progress, boolean fromUser) {
		// Progress set from code in syncSeekBars, onThemeChanged and restore returns here, so it
		// never queues another update.
		if (!fromUser) {
			return;
		}
		Runnable runnable = null;
		String key = null;
		boolean changed = false;
		// Each bar has its own DelayExecutor key and a 200 ms delay; onDestroy removes both keys.
		// The runnable stores the value on themeSkin and applies the skin on the UI thread, and
		// the blur one also rebuilds the blurred background first.
		if (bar == alphaSeekBar) {
			changed = true;
			key = "updateAlpha";
			runnable = new Runnable() {
				@Override
				public void run() {
					themeSkin.setAlpha(progress);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SkinManager.getInstance().applySkin(themeSkin);
						}
					});
				}
			};
		} else if (bar == blurSeekBar) {
			changed = true;
			key = "updateBlur";
			runnable = new Runnable() {
				@Override
				public void run() {
					themeSkin.setBlur(progress);
					themeSkin.setBlurBackground(BlurUtil.blur(themeSkin.getImageSource(), themeSkin.getImagePath(),themeSkin.getBlur()));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SkinManager.getInstance().applySkin(themeSkin);
						}
					});
				}
			};
		}
		if (changed) {
			DelayExecutor.execute(key, runnable, 200);
		}
	}

	@Override
	public boolean applySkin(SkinConfig newConfig, Object targetTag, View view) {
		// Handles two view tags and returns true for them; any other tag returns false and is left
		// unhandled here.
		if ("activityBackgroundColor".equals(targetTag)) {
			RadiusDrawable drawable = new RadiusDrawable(newConfig.getBackgroundColor());
			drawable.setOverlayColor(0x16000000);
			ViewBackgroundUtils.setBackground(view, drawable);
			return true;
		} else if ("fragmentContainer".equals(targetTag)) {
			((ImageView) view).setImageDrawable(newConfig.getBackgroundDrawable());
			return true;
		}
		return false;
	}

	@Override
	public void onStopTrackingTouch(CustomSeekBar bar) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 delivers a picked image to crop, request 2 delivers the cropped image.
		if (requestCode == 1) {
			// A picked image goes on to cropping only on RESULT_OK with data; request 2 checks
			// only that data is present.
			if (resultCode == RESULT_OK && data != null) {
				runOnUiThread(() -> cropPickedImage(data));
			}
		} else if (requestCode == 2) {
			if (data != null) {
				Uri resultUri = ImageCropper.getOutput(data);
				// A missing crop result gives a null path, which the pool task reports with a
				// toast.
				final String path = resultUri != null ? resultUri.getPath() : null;
				ThreadPool.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						if (path == null) {
							ToastUtils.show(getApplicationContext(), R.string.skin_result_null);
							return;
						}
						final SkinTheme currentSkin = (SkinTheme) SkinManager.getInstance().getCurrentSkin();
						// The new skin is a type-2 copy of the current one. If the current theme
						// color differs from its original, that color is kept, otherwise the fixed
						// 0xFF0CCF8D is used; the original is set to the same fixed color so later
						// comparisons notice user changes.
						final SkinTheme newSkin = currentSkin.copyWithType(2, false);
						newSkin.setImageScale(100);
						newSkin.setOriginalImagePath(path);
						newSkin.setImagePath(path);
						newSkin.setImageType(1);
						newSkin.setThemeColor(currentSkin.getThemeColor() != currentSkin.getOriginalThemeColor() ? currentSkin.getThemeColor() : 0xFF0CCF8D);
						newSkin.setOriginalThemeColor(0xFF0CCF8D);
						newSkin.setAlpha(currentSkin.getAlpha());
						newSkin.setBlur(currentSkin.getBlur());

						// prepare runs on the pool thread; on failure a toast is shown and nothing
						// is applied or saved.
						if (!newSkin.prepare(ActivityTheme.this)) {
							ToastUtils.show(getApplicationContext(), R.string.failed);
							return;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								themeSkin = newSkin;
								syncSeekBars(newSkin);
								SkinManager.getInstance().applySkin(newSkin);

								// The list gets its own copy, so the adapter entry and the applied
								// skin are separate objects; the list, with the new entry, is then
								// saved.
								SkinTheme copySkinTheme = newSkin.copy(false);
								adapter.addTheme(copySkinTheme);
								adapter.setCurrentTheme(copySkinTheme);
								layoutManager.scrollToPositionWithOffset(0, 0);
								((ThemeSkinStore) SkinManager.getInstance().getSkinStore()).saveSkins(adapter.getThemes());
							}
						});
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pending delayed alpha and blur updates are removed so they cannot run after the activity
		// is gone.
		DelayExecutor.remove("updateAlpha");
		DelayExecutor.remove("updateBlur");
		DownloadManager.release();
		super.onDestroy();
	}

	@Override
	protected void initView(View contentView, Bundle savedInstanceState) {
		StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
		Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.theme);
		toolbar.setNavigationIcon(R.drawable.vector_menu_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		toolbar.inflateMenu(R.menu.menu_activity_theme);
		View restoreView = toolbar.getMenu().findItem(R.id.menu_restore).getActionView();
		if (restoreView != null) {
			restoreView.setOnClickListener(this::restoreSkinEffects);
		}
		ToolbarUtil.applyToolbar(toolbar);
		ScaleRelativeLayout scaleRelativeLayout = (ScaleRelativeLayout) contentView.findViewById(R.id.scale_relative_layout);
		scaleRelativeLayout.setInterceptTouchEvent(true);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.main_fragment_container, LibraryFragment.newInstance(), LibraryFragment.class.getSimpleName());
		transaction.replace(R.id.main_control_container, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName());
		transaction.commit();
        // The bars must be ready before loadData below, because onLoadFinished and onThemeChanged
        // use them.
        alphaSeekBar = (CustomSeekBar) findViewById(R.id.alpha_seek);
        blurSeekBar = (CustomSeekBar) findViewById(R.id.blur_seek);
		// Alpha runs 0 to 255 and blur 0 to 50; these maxima are where disabled bars are pinned.
		alphaSeekBar.setMax(255);
		blurSeekBar.setMax(50);
		alphaSeekBar.setOnSeekBarChangeListener(this);
		blurSeekBar.setOnSeekBarChangeListener(this);

		RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
		recyclerView.setAdapter(adapter = new ThemeAdapter2(this));

		// Runs after the adapter and layoutManager exist, since onLoadFinished uses both.
		loadData(null);

		if (savedInstanceState == null) {
			AdManager.showFeaturesAd(this, false);
		}
	}

    @Override
	protected int getLayoutId() {
		return R.layout.activity_theme;
	}
}
