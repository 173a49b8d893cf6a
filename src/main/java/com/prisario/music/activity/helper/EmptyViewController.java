/*
 * Shows an empty-state view over a list. The view comes from a ViewStub that is inflated only once
 * the list is empty or loading. Each setter stores its value in a field and then calls update,
 * which rewrites every child view from those fields. Settings made before inflation are therefore
 * applied when the stub is finally inflated. While loading, only the spinner shows; when loading
 * ends, the text, image and button come back, each by its own flag.
 */
package com.prisario.music.activity.helper;

import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.theme.skin.SkinManager;

import free.download.mp3.audio.music.R;

/**
 * The empty state of a list: a message, an optional image and action button, and a loading
 * spinner. The view behind the ViewStub is inflated the first time it is needed.
 */
public class EmptyViewController {
    private ViewStub stub;
    private View emptyView;
    private ImageView imageView;
    private TextView textView;
    private TextView button;
    private ProgressBar progressBar;

    /**
     * These fields hold the wanted state; update copies them onto the views, so they survive
     * inflation and repeated show or hide calls.
     */
    private String emptyText;
    private String buttonText;
    private View.OnClickListener buttonListener;
    private int imageRes = R.drawable.music_empty_image;
    private boolean imageVisible;
    private boolean buttonVisible;
    private boolean hintVisible = true;
    private boolean animated = true;
    private boolean loading;
    private boolean empty;

    /**
     * The list is the one this empty state stands in for; the view is the ViewStub (or an
     * inflated view) placed over it.
     */
    public EmptyViewController(RecyclerView recyclerView, View view) {
        // A ViewStub is kept and inflated later by update; any other view is taken as the already
        // inflated layout and bound at once.
        if (view instanceof ViewStub) {
            stub = (ViewStub) view;
            stub.setLayoutResource(R.layout.layout_empty_view);
        } else {
            bind(view);
        }
    }

    /**
     * Looks up the four children by id in the inflated layout and applies the current skin to it;
     * update writes to all four without null checks.
     */
    private void bind(View view) {
        emptyView = view;
        imageView = view.findViewById(R.id.empty_view_image);
        textView = view.findViewById(R.id.empty_view_text);
        button = view.findViewById(R.id.empty_view_button);
        progressBar = view.findViewById(R.id.empty_view_progress);
        SkinManager.getInstance().applySkin(view);
    }

    private void update() {
        if (emptyView == null) {
            // Nothing to show yet, so the stub stays uninflated; for example, setEmptyText on a
            // fresh controller only stores the text.
            if (!empty && !loading) {
                return;
            }
            bind(stub.inflate());
        }
        // Stays visible while loading even after hideEmpty, with only the spinner showing.
        emptyView.setVisibility(empty || loading ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        textView.setVisibility(!loading && hintVisible ? View.VISIBLE : View.GONE);
        textView.setText(emptyText);
        imageView.setVisibility(!loading && imageVisible ? View.VISIBLE : View.GONE);
        imageView.setImageResource(imageRes);
        button.setVisibility(!loading && buttonVisible ? View.VISIBLE : View.GONE);
        button.setText(buttonText);
        button.setOnClickListener(buttonListener);
    }

    public void showEmpty() {
        // The fade runs only when the state changes from hidden to shown, so repeated showEmpty
        // calls do not restart it; because empty is now true, update has already inflated and
        // bound the view.
        boolean wasShown = empty;
        empty = true;
        update();
        if (animated && !wasShown) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(300);
            emptyView.startAnimation(fadeIn);
        }
    }

    public void hideEmpty() {
        empty = false;
        update();
    }

    public void setEmptyText(String text) {
        emptyText = text;
        update();
    }

    public void setHintVisible(boolean visible) {
        hintVisible = visible;
        update();
    }

    public void setButtonVisible(boolean visible) {
        buttonVisible = visible;
        update();
    }

    public void setButtonText(String text) {
        buttonText = text;
        update();
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        buttonListener = listener;
        update();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        update();
    }

    public void setImage(int resId) {
        imageRes = resId;
        imageVisible = true;
        update();
    }

    public void setImageVisible(boolean visible) {
        imageVisible = visible;
        update();
    }

    /**
     * Read only by the next showEmpty, so no update is needed.
     */
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }
}
