/*
 * Builds a 64 dp tall horizontal RecyclerView in code that lists MusicSet names as tappable 120 dp
 * wide cells. The adapter reads the sets field directly. setSets replaces that list, notifies the
 * adapter and hides the view when the list is empty. Tapping a cell opens ActivityAlbumMusic for
 * that set, and getView hands the list to the caller to place.
 */
package com.prisario.music.view;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.core.theme.skin.SkinManager;

/**
 * The header row of an artist's page: a sideways list of the artist's albums; a tap opens one.
 */
public class HeaderView {

    private final Activity activity;
    private final RecyclerView recyclerView;
    /**
     * Replaced whole by setSets and never null, because a null argument becomes an empty list.
     */
    private List<MusicSet> sets = new ArrayList<>();

    public HeaderView(Activity activity) {
        this.activity = activity;
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(64)));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView text = new TextView(parent.getContext());
                text.setLayoutParams(new RecyclerView.LayoutParams(dp(120), ViewGroup.LayoutParams.MATCH_PARENT));
                text.setGravity(Gravity.CENTER);
                text.setMaxLines(2);
                text.setPadding(dp(8), 0, dp(8), 0);
                return new RecyclerView.ViewHolder(text) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                TextView text = (TextView) holder.itemView;
                final MusicSet set = sets.get(position);
                text.setText(set.getName());
                // A new listener on each bind captures the set bound now, so a recycled cell opens
                // its new set.
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityAlbumMusic.start(HeaderView.this.activity, set, false);
                    }
                });
                // The colour is read from the current skin at bind time, so a skin change shows
                // only after the cells are bound again, for example after setSets.
                text.setTextColor(SkinManager.getInstance().getCurrentSkin().getTextColor());
            }

            @Override
            public int getItemCount() {
                return sets.size();
            }
        });
    }

    private int dp(float value) {
        // The result is truncated: 8 dp at density 1.33125 is 10.65 px, which becomes 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    public void setSets(List<MusicSet> sets) {
        this.sets = sets != null ? sets : new ArrayList<MusicSet>();
        // The adapter set in the constructor is never replaced, so getAdapter is non-null here.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.setVisibility(this.sets.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public View getView() {
        return recyclerView;
    }
}
