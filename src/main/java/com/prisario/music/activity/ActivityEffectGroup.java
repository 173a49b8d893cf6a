/*
 * A list of sound effect presets, shown by EffectAdapter under a plain text header. When an
 * EqualizerUpdateEvent arrives, only the header is refreshed.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;
import com.lb.library.StatusBarUtil;

import app.event.EqualizerUpdateEvent;
import app.music.adapter.EffectAdapter;

import free.download.mp3.audio.music.R;

/**
 * The sound effect presets, each with a "use" button.
 */
public class ActivityEffectGroup extends BaseActivity {

    private EffectAdapter adapter;

    public static void startEffectGroup(Context context) {
        AndroidUtil.start(context, ActivityEffectGroup.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.sound_effects);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        TextView header = new TextView(this);
        header.setText(R.string.sound_effects);
        // setPadding takes pixels, so the header gets 32 px on every side whatever the screen
        // density.
        header.setPadding(32, 32, 32, 32);
        MusicRecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The header view is handed to the adapter, which places it in the list.
        adapter = new EffectAdapter(getLayoutInflater(), header);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        // Only equalizer updates touch the header; every other event goes just to the base class.
        if (event instanceof EqualizerUpdateEvent) {
            adapter.refreshHeader();
        }
    }
}
