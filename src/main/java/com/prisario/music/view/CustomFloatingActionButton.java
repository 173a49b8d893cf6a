package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;

/**
 * The shuffle button over a list: shown while attached to a list, hidden while the list scrolls
 * down and shown again when it scrolls up; a click shuffle-plays the set.
 */
public class CustomFloatingActionButton extends FloatingActionButton implements View.OnClickListener {

    private RecyclerView recyclerView;
    private MusicSet musicSet;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (dy > 0) {
                hide();
            } else if (dy < 0) {
                show();
            }
        }
    };

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /** Follows this list and shuffles this set (null: all songs); (null, null) detaches and hides. */
    public void attachToRecyclerView(RecyclerView recyclerView, MusicSet musicSet) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        this.musicSet = musicSet;
        if (recyclerView == null) {
            hide();
            return;
        }
        recyclerView.addOnScrollListener(scrollListener);
        show();
    }

    @Override
    public void onClick(View v) {
        AudioController.getInstance().playSet(musicSet != null ? musicSet : new MusicSet(-1), null);
    }
}
