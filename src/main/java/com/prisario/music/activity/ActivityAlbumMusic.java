/*
 * Hosts a MusicSetDetailFragment for the MusicSet passed in the intent, in the shared fragment
 * container layout. The KEY_COLLAPSE flag asks the fragment to collapse its app bar once it is
 * showing.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.fragment.MusicSetDetailFragment;
import com.prisario.music.entity.MusicSet;

import free.download.mp3.audio.music.R;

/**
 * The songs of one album, artist, genre, folder or playlist, shown by MusicSetDetailFragment.
 * Opened from the player, the header starts collapsed.
 */
public class ActivityAlbumMusic extends BaseActivity {

    public static void start(Activity activity, MusicSet set, boolean collapse) {
        Intent intent = new Intent(activity, ActivityAlbumMusic.class);
        intent.putExtra("KEY_MUSIC_SET", set);
        intent.putExtra("KEY_COLLAPSE", collapse);
        activity.startActivity(intent);
    }

    @Override
    protected boolean parseIntent(Bundle bundle) {
        // A true result stands for the case where there is nothing to show, which includes an
        // intent without a music set.
        return super.parseIntent(bundle) || getIntent().getParcelableExtra("KEY_MUSIC_SET") == null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_host;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // On recreation the fragment manager restores the fragment it already holds, so adding a
        // new one here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        final MusicSetDetailFragment fragment = MusicSetDetailFragment.newInstance((MusicSet) getIntent().getParcelableExtra("KEY_MUSIC_SET"));
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        if (getIntent().getBooleanExtra("KEY_COLLAPSE", false)) {
            // commit() only schedules the transaction, so the collapse is posted to run after the
            // fragment has been attached and has its views.
            view.post(fragment::collapseAppBar);
        }
    }
}
