package app.notification;

import android.content.Context;

import com.prisario.music.model.image.palette.PaletteColors;

import free.download.mp3.audio.music.R;

/**
 * The same buttons as the colour notification on a plain layout, without cover colours.
 */
public class SimpleNotificationBuilder extends ColorNotificationBuilder {

    public SimpleNotificationBuilder(Context context, boolean colored) {
        super(context, colored);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.notification_simple;
    }

    @Override
    protected int getLayoutBackground(PaletteColors palette) {
        return 0;
    }
}
