/*
 * Contract each widget type meets: report a size, take a context in init, then redraw for a song.
 */
package com.prisario.music.model.player.widget;

import android.content.Context;

import com.prisario.music.entity.Music;
import com.prisario.music.model.image.palette.PaletteColors;

public interface AppWidget {

    int getSize();

    int getSizeHint();

    void init(Context context);

    void updateWidget(Music music, PaletteColors paletteColors);

}
