package com.prisario.music.activity.fragment;

import android.os.Bundle;

/**
 * The folders tab: the set list of folders (set -6).
 */
public class FolderFragment extends MusicSetListFragment {

    public static FolderFragment newInstance() {
        FolderFragment fragment = new FolderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("setId", -6);
        fragment.setArguments(bundle);
        return fragment;
    }
}
