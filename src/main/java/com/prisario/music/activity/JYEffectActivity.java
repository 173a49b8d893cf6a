/*
 * Lists an "off" row followed by one row per effect from EffectProvider, and turns the tapped row
 * into two MusicPreference values before closing. Row 0 only turns effects off; any other row
 * stores its effect index and turns effects on. MusicPlayActivity reads both values in
 * enterEffectMode each time it resumes.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.StatusBarUtil;

import app.model.effect.EffectItem;
import app.util.EffectProvider;
import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the player's visual effect, or turns it off; the player shows it once this closes.
 */
public class JYEffectActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_text_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        final List<EffectItem> effects = EffectProvider.getEffects();
        List<String> names = new ArrayList<>();
        // The "off" row comes first, so every effect sits one row below its EffectProvider index.
        names.add(getString(R.string.effect_off));
        for (EffectItem effect : effects) {
            names.add(getString(effect.nameRes));
        }
        ListView listView = findViewById(R.id.listview);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, v, position, id) -> {
            // Row 0 leaves the stored type as it is. For example, tapping row 3 stores type 2, the
            // third effect from EffectProvider.
            if (position > 0) {
                MusicPreference.getInstance().setEffectType(position - 1);
            }
            MusicPreference.getInstance().setEffectEnabled(position > 0);
            finish();
        });
    }
}
