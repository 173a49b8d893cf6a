/*
 * Picks a tag editor from the intent: MusicTagEditor for a song, or whatever
 * MusicSetTagEditor.create returns for a set. The editor builds its own fields in the container,
 * and every received event is passed to it. The OK menu item and the back button both check
 * isModified before saving or closing.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.tagedit.MusicSetTagEditor;
import com.prisario.music.activity.tagedit.MusicTagEditor;
import com.prisario.music.activity.tagedit.TagEditor;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import free.download.mp3.audio.music.R;

/**
 * Edits the tags of a song, or the name (and more, for an album) of an album, artist or genre,
 * through the matching TagEditor; the editor saves and closes the screen.
 */
public class ActivityEditTags extends BaseActivity {

    private TagEditor editor;

    public static void open(Activity activity, Music music) {
        Intent intent = new Intent(activity, ActivityEditTags.class);
        intent.putExtra("KEY_MUSIC", music);
        activity.startActivity(intent);
    }

    public static void open(Activity activity, MusicSet set) {
        Intent intent = new Intent(activity, ActivityEditTags.class);
        intent.putExtra("KEY_MUSIC_SET", set);
        activity.startActivity(intent);
    }

    @Override
    protected boolean parseIntent(Bundle bundle) {
        // A song in the intent takes priority over a set.
        Music music = getIntent().getParcelableExtra("KEY_MUSIC");
        if (music != null) {
            editor = new MusicTagEditor(this, music);
        } else {
            MusicSet set = getIntent().getParcelableExtra("KEY_MUSIC_SET");
            // A null from create is treated the same as a missing extra.
            editor = set == null ? null : MusicSetTagEditor.create(this, set);
        }
        // With no editor, the screen reports it cannot continue.
        return super.parseIntent(bundle) || editor == null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_tags;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Toolbar toolbar = setupToolbar(R.string.edit_tags);
        toolbar.getMenu().add(R.string.ok);
        toolbar.setOnMenuItemClickListener(item -> {
            save();
            return true;
        });
        LinearLayout container = findViewById(R.id.tag_edit_container);
        // The container is emptied first, so the editor inflates into an empty layout.
        container.removeAllViews();
        editor.inflate(container);
    }

    private void save() {
        // Unchanged tags simply close the screen; after saveChanges, closing is left to the
        // editor.
        if (editor.isModified()) {
            editor.saveChanges();
        } else {
            finish();
        }
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        // Every event goes to the editor, which decides whether it concerns the artwork.
        editor.onArtworkChanged(event);
    }

    @Override
    public void onBackPressed() {
        if (editor.isModified()) {
            // OK saves the changes, and Cancel drops them and closes.
            new AlertDialog.Builder(this).setMessage(R.string.edit_tags)
                    .setPositiveButton(R.string.ok, (d, w) -> save())
                    .setNegativeButton(R.string.cancel, (d, w) -> finish()).show();
        } else {
            super.onBackPressed();
        }
    }
}
