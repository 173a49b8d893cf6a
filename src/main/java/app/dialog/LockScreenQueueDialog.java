/*
 * Shows the playback queue as a fullscreen dialog with the current track's cover, a position
 * counter and a scrollable list of queued tracks. onCreateView builds the views and the
 * QueueAdapter. onViewCreated then registers this dialog with AudioController, loads the queue,
 * shows the current track and scrolls to it, and onDestroyView unregisters it. onMusicChanged
 * refreshes the counter, the highlighted row and the cover. Row taps go through onItemClick to
 * remove a track, toggle a favourite or call setQueue.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.theme.skin.SkinConfig;
import app.music.adapter.QueueAdapter;
import base.module.music.model.helper.PlaylistOpener;
import app.util.RippleHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.base.ActivityReference;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.CoverImageTarget;
import com.prisario.music.model.image.option.ImageOptions;
import com.prisario.music.model.image.palette.AlbumArtUtils;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.DimenUtil;
import com.lb.library.LayoutUtil;
import com.lb.library.listener.OnItemClickListener;

import free.download.mp3.audio.music.R;

import java.util.List;

public class LockScreenQueueDialog extends BaseDialogFragment<BaseActivity> implements OnItemClickListener<Music>, ActivityReference {
    /**
     * Target for the cover image loaded in onMusicChanged.
     */
    private ImageView coverView;
    private TextView countText;
    private RecyclerView recycler;
    private LinearLayoutManager layoutManager;

    /**
     * Created in onCreateView; reloadQueue and onMusicChanged use it, so neither may run before
     * the view exists.
     */
    private QueueAdapter adapter;

    public static LockScreenQueueDialog newInstance() {
        return new LockScreenQueueDialog();
    }

    /**
     * Click handler for the back button; it only closes the dialog.
     */
    private void onBackClick(View view) {
        dismiss();
    }

    /**
     * Shows a one-based position: for example, playing index 2 in a queue of 10 reads "(3/10)",
     * and index -1 with an empty queue reads "(0/0)".
     */
    @SuppressLint({"SetTextI18n"})
    private void updateCountText() {
        int playingIndex = AudioController.getInstance().getPlayingIndex();
        int queueSize = AudioController.getInstance().getQueueSize();
        this.countText.setText("(" + (playingIndex + 1) + "/" + queueSize + ")");
    }

    /**
     * Supplies the base dialog with a solid colour drawable as its background.
     */
    protected Drawable createBackground() {
        return new ColorDrawable(-7829368);
    }

    /**
     * Updates the counter, moves the adapter's playing highlight to this track and then loads its
     * cover at 60 dp square into coverView. The load is skipped for a destroyed activity, since
     * Glide refuses to start a load for one.
     */
    public void onMusicChanged(Music music) {
        updateCountText();
        this.adapter.setPlayingMusic(music);
        if (!AlbumArtUtils.isActivityDestroyed(this.activity)) {
            int size = DimenUtil.dpToPx(this.activity, 60.0f);
            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(this.activity)
                    .load(AlbumArtUtils.getMusicArtUrl(music)).override(size, size)).format(DecodeFormat.PREFER_ARGB_8888))
                    .transform(ImageOptions.DEFAULT)).into(new CoverImageTarget(this.coverView));
        }
    }

    /**
     * Returned to the base dialog as the fraction of height it should take.
     */
    protected float getHeightRatio() {
        return 0.6f;
    }

    /**
     * Width is 72% of the screen height in landscape and 60% of the screen width in portrait; for
     * example, a 1080 px wide portrait screen gives 648 px.
     */
    protected int getDialogWidth(Configuration configuration) {
        float ratio;
        float screenSize;
        if (LayoutUtil.isLandscape(configuration)) {
            screenSize = LayoutUtil.getScreenHeight(this.activity);
            ratio = 0.72f;
        } else {
            screenSize = LayoutUtil.getScreenWidth(this.activity);
            ratio = 0.6f;
        }
        return (int) (screenSize * ratio);
    }

    /**
     * Replaces the adapter's list with AudioController's queue, then refreshes the counter;
     * onViewCreated calls it once.
     */
    public void reloadQueue() {
        List<Music> queue = AudioController.getInstance().getMusicList(false);
        this.adapter.setMusics(queue);
        updateCountText();
    }

    public void onThemeChanged(SkinConfig skinConfig) {
    }

    /**
     * Tells the base dialog to keep the screen on while this dialog shows.
     */
    protected boolean keepScreenOn() {
        return true;
    }

    /**
     * The clicked view picks the action. The remove icon drops the track at position i. The
     * favourite icon toggles the favourite and plays a ripple only when toggleFavorite returns
     * true. Any other view in the row calls setQueue with no list and position i.
     */
    public void onItemClick(Music music, View view, int i) {
        AudioController controller;
        if (view.getId() == R.id.music_item_remove) {
            AudioController.getInstance().removeMusicAt(i);
        } else if (view.getId() == R.id.music_item_favorite) {
            controller = AudioController.getInstance();
            if (controller.toggleFavorite(music)) {
                RippleHelper.getInstance().play(view);
            }
        } else {
            controller = AudioController.getInstance();
            controller.setQueue(null, i);
        }
    }

    /**
     * Changes the window of the dialog that the base class created before returning it; on API 28
     * and later it also sets a display cutout mode.
     */
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog onCreateDialog = super.onCreateDialog(bundle);
        Window window = onCreateDialog.getWindow();
        window.requestFeature(1);
        View decorView = window.getDecorView();
        // hide the navigation bar and lay out fullscreen; immersive mode where supported
        int systemUiVisibility = decorView.getSystemUiVisibility() | 2 | 1024;
        if (Build.VERSION.SDK_INT >= 19) {
            systemUiVisibility |= 2048;
        }
        decorView.setSystemUiVisibility(systemUiVisibility);
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = 1;
            window.setAttributes(attributes);
        }
        return onCreateDialog;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.dialog_lock_screen_queue, (ViewGroup) null);
        inflate.findViewById(R.id.dialog_back).setOnClickListener((View.OnClickListener) view -> {
            onBackClick(view);
        });
        PlaylistOpener.loadBackground((ImageView) inflate.findViewById(R.id.dialog_background));
        this.coverView = (ImageView) inflate.findViewById(R.id.dialog_image);
        this.countText = (TextView) inflate.findViewById(R.id.dialog_count);
        this.recycler = (RecyclerView) inflate.findViewById(R.id.dialog_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity, 1, false);
        // Kept in a field so onViewCreated can scroll to the playing row.
        this.layoutManager = linearLayoutManager;
        this.recycler.setLayoutManager(linearLayoutManager);
        QueueAdapter queueAdapter = new QueueAdapter(this.activity, layoutInflater);
        this.adapter = queueAdapter;
        this.recycler.setAdapter(queueAdapter);
        // Row clicks come back to onItemClick.
        this.adapter.setClickListener(this);
        return inflate;
    }

    /**
     * Unregisters before the views go away, so no callback touches views that were dropped.
     */
    public void onDestroyView() {
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    public void onPlayStateChanged(boolean z) {
    }

    public void onPositionChanged(int i) {
    }

    public void onQueueChanged() {
    }

    public void onEventReceived(Object obj) {
    }

    /**
     * Registration happens here, after onCreateView has assigned the adapter and views. The scroll
     * is bounded by the adapter's count, so an index of -1, or one past a shorter list, is
     * ignored.
     */
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        AudioController.getInstance().addListener(this);
        reloadQueue();
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        int playingIndex = AudioController.getInstance().getPlayingIndex();
        if (playingIndex >= 0 && playingIndex < this.adapter.getItemCount()) {
            this.layoutManager.scrollToPosition(playingIndex);
        }
    }
}
