package com.prisario.music.model.player.module;

import com.prisario.music.entity.Music;
import com.lb.library.ObjectUtils;

/**
 * Queue entries are the same song when the Music objects are equal.
 */
class PlaylistSource implements QueueHost<Music> {
    @Override
    public boolean areItemsEqual(Music a, Music b) {
        return ObjectUtils.isEqual(a, b);
    }
}
