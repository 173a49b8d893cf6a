/*
 * Creates each widget under Robolectric's ShadowAppWidgetManager against a three-song queue set on
 * AudioController, clicks buttons in the rendered views and reads the player state back. Each
 * click is followed by MusicPlayServiceTest.idle so its effect lands before the assert. Redraws
 * can arrive late, so create and several tests poll the widget view every 20 ms for up to 100
 * tries. The last two tests check which layout the resizable large 4x1 widget picks from its size
 * options, in portrait and in landscape.
 */
package com.prisario.music.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;
import android.widget.FrameLayout;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.widget.WidgetClickEventReceiver;
import com.prisario.music.service.MusicPlayServiceTest;
import com.prisario.music.service.WidgetMusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import app.util.MusicPreference;
import free.download.mp3.audio.music.R;

/**
 * Every home-screen widget shows the current song and its buttons play, pause and skip; the list
 * widget lists the queue and a row plays its song.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetProvidersTest {

    private Application app;
    private List<Music> songs;
    /**
     * Shadow of the app's AppWidgetManager. It creates widgets and returns the view currently
     * shown for a widget id.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MusicPlayServiceTest.fresh();
        songs = MusicPlayServiceTest.queue("One", "Two", "Three");
        // Starting at index 0 makes "One" the current song for every test.
        AudioController.getInstance().setQueue(songs, 0);
        MusicPlayServiceTest.idle();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * Creates the widget, then polls until its title is non-empty, for up to 2 s. It returns the
     * latest view even if the poll runs out, and the caller's assert then fails.
     */
    private View create(Class<? extends AppWidgetProvider> provider, int layout) {
        int id = widgets.createWidget(provider, layout);
        MusicPlayServiceTest.idle();
        // A widget model drawn before skips its first draw until its cover load ends on Glide's threads.
        for (int i = 0; i < 100 && title(widgets.getViewFor(id)).isEmpty(); i++) {
            LockSupport.parkNanos(20_000_000L);
            MusicPlayServiceTest.idle();
        }
        return widgets.getViewFor(id);
    }

    /**
     * Every layout passed to create needs this title view; without it, findViewById returns null
     * and the call throws.
     */
    private static String title(View view) {
        return ((TextView) view.findViewById(R.id.widget_tv_small_music_title)).getText().toString();
    }

    @Test
    public void eachWidgetRendersTheSongAndItsButtonsAct() {
        // Each pair holds a provider class and the layout it is created with, six widgets in all.
        Object[][] all = {{Widget4x1.class, R.layout.widget_4x1}, {Widget4x1Large.class, R.layout.widget_4x1_large},
                {Widget4x2.class, R.layout.widget_4x2}, {Widget4x2Large.class, R.layout.widget_4x2_large},
                {Widget4x4.class, R.layout.widget_4x4}, {WidgetList.class, R.layout.widget_list}};
        for (Object[] widget : all) {
            AudioController.getInstance().setQueue(null, 0);
            MusicPlayServiceTest.idle();
            View view = create((Class<? extends AppWidgetProvider>) widget[0], (Integer) widget[1]);
            // Only the start of the title is checked, and the failure message carries the actual
            // title.
            assertTrue(widget[0] + ": " + title(view), title(view).startsWith("One"));
            // Next moves from song 0 to song 1, and previous then returns to song 0.
            view.findViewById(R.id.btnNext).performClick();
            MusicPlayServiceTest.idle();
            assertEquals(widget[0].toString(), songs.get(1), AudioController.getInstance().getCurrentMusic());
            view.findViewById(R.id.btnPrevious).performClick();
            MusicPlayServiceTest.idle();
            assertEquals(widget[0].toString(), songs.get(0), AudioController.getInstance().getCurrentMusic());
            // The play state is read first because the test only checks that the button flips it,
            // whatever it was.
            boolean playing = AudioController.getInstance().isPlaying();
            view.findViewById(R.id.btnPlay).performClick();
            MusicPlayServiceTest.idle();
            assertEquals(widget[0].toString(), !playing, AudioController.getInstance().isPlaying());
        }
    }

    @Test
    public void listWidgetListsTheQueueAndARowPlaysIt() {
        WidgetMusicService service = Robolectric.setupService(WidgetMusicService.class);
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent());
        // The factory loads the queue here, before getCount reads three rows.
        factory.onDataSetChanged();
        assertEquals(3, factory.getCount());
        // Row 2 is the third song, "Three".
        RemoteViews row = factory.getViewAt(2);
        // The list's host applies rows as collection children; only they keep a fill-in intent.
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View rowView = row.apply(app, new FrameLayout(app));
        assertEquals("Three", ((TextView) rowView.findViewById(R.id.widget_list_item_title)).getText().toString());

        // The row's fill-in intent completes the list's click template and reaches
        // WidgetClickEventReceiver.
        Intent fillIn = ((RemoteViews.RemoteResponse) rowView.getTag(com.android.internal.R.id.fillInIntent)).getLaunchOptions(rowView).first;
        Intent click = new Intent(app, WidgetClickEventReceiver.class);
        // With flags of 0, fillIn sets only the fields the click intent lacks and merges in the
        // row's extras, so the receiver component is kept.
        click.fillIn(fillIn, 0);
        app.sendBroadcast(click);
        MusicPlayServiceTest.idle();
        assertEquals(songs.get(2), AudioController.getInstance().getCurrentMusic());
    }

    @Test
    public void modeFavouriteAndStyleButtonsActAndRedraw() {
        // The index reads as the 1-based position of the current song over the queue size.
        View view = create(Widget4x2.class, R.layout.widget_4x2);
        assertEquals("1 / 3", ((TextView) view.findViewById(R.id.widget_tv_small_music_index)).getText().toString());
        // The random mode is read first so the test only asserts that the button toggles it.
        boolean random = AudioController.getInstance().getAudioMode().isRandom();
        view.findViewById(R.id.btnModeRandom).performClick();
        MusicPlayServiceTest.idle();
        assertEquals(!random, AudioController.getInstance().getAudioMode().isRandom());
        int loop = AudioController.getInstance().getAudioMode().getLoopMode();
        view.findViewById(R.id.btnModeLoop).performClick();
        MusicPlayServiceTest.idle();
        // Any loop mode other than the starting one passes.
        assertTrue(loop != AudioController.getInstance().getAudioMode().getLoopMode());
        view.findViewById(R.id.btnFavourite).performClick();
        MusicPlayServiceTest.idle();
        // This requires song 0 not to be a favourite before the click.
        assertTrue(AudioController.getInstance().getCurrentMusic().isFavorite());

        // The style button steps this widget type's background 3 -> 4 and the widget is redrawn in it.
        view.findViewById(R.id.btnSkin).performClick();
        // AudioController gathers widget updates for 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The stored value under this key, read with a default of 3, must now be 4.
        assertEquals(4, MusicPreference.getInstance().getInt("preference_widget_bg_3", 3));
        // Only one 4x2 widget exists in this test, so the first id is the one created above.
        int id = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, Widget4x2.class))[0];
        // The redraw follows the cover load on Glide's threads.
        for (int i = 0; i < 100 && background(widgets.getViewFor(id)) != 0xFF202020; i++) {
            LockSupport.parkNanos(20_000_000L);
            MusicPlayServiceTest.idle();
        }
        assertEquals(0xFF202020, background(widgets.getViewFor(id)));
    }

    /**
     * Throws a ClassCastException if the widget's root background is not a plain colour.
     */
    private static int background(View widget) {
        return ((ColorDrawable) widget.findViewById(R.id.widget_layout).getBackground()).getColor();
    }

    @Test
    public void theLargeFourByOneTakesTheFourByTwoLayoutWhenResizedTaller() {
        // In these tests, having the index text view marks the 4x2 layout, and lacking it marks
        // the 4x1 layout.
        int id = widgets.createWidget(Widget4x1Large.class, R.layout.widget_4x1_large);
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 60);
        // A new provider instance is called directly with the options. A max height of 60 in
        // portrait gives the layout without the index.
        new Widget4x1Large().onAppWidgetOptionsChanged(app, AppWidgetManager.getInstance(app), id, size);
        // Polls until the index view disappears, for up to 2 s.
        for (int i = 0; i < 100 && widgets.getViewFor(id).findViewById(R.id.widget_tv_small_music_index) != null; i++) {
            LockSupport.parkNanos(20_000_000L);
            MusicPlayServiceTest.idle();
        }
        assertNull(widgets.getViewFor(id).findViewById(R.id.widget_tv_small_music_index));
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 110);
        // A max height of 110 gives the 4x2 layout.
        new Widget4x1Large().onAppWidgetOptionsChanged(app, AppWidgetManager.getInstance(app), id, size);
        for (int i = 0; i < 100 && widgets.getViewFor(id).findViewById(R.id.widget_tv_small_music_index) == null; i++) {
            LockSupport.parkNanos(20_000_000L);
            MusicPlayServiceTest.idle();
        }
        assertNotNull(widgets.getViewFor(id).findViewById(R.id.widget_tv_small_music_index));
    }

    @Test
    public void inLandscapeTheLargeFourByOneReadsTheLandscapeSize() {
        // The qualifier stays in effect for the rest of the test, so the widget reads landscape
        // sizes.
        RuntimeEnvironment.setQualifiers("+land");
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = widgets.createWidget(Widget4x1Large.class, R.layout.widget_4x1_large);
        // Portrait reads min width and max height, landscape max width and min height.
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 110);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 400);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 60);
        // The options are stored in the manager so that onUpdate reads them. In landscape, the min
        // height of 60 gives 4x1, although the max height of 110 would give 4x2 in portrait.
        manager.updateAppWidgetOptions(id, size);
        new Widget4x1Large().onUpdate(app, manager, new int[]{id});
        assertFalse(drawnFourByTwo(id, false));
        // Now the landscape min height is 200 while the portrait max height is 60, so only a
        // landscape reading gives the 4x2 layout.
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 60);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 200);
        new Widget4x1Large().onAppWidgetOptionsChanged(app, manager, id, size);
        assertTrue(drawnFourByTwo(id, true));
    }

    /** Waits up to 2 s for the widget to show the wanted layout; true when it shows the 4x2 one. */
    private boolean drawnFourByTwo(int id, boolean wanted) {
        // Stops early once the shown layout matches the wanted one, and returns the actual layout,
        // so running out of time shows up as the wrong value.
        for (int i = 0; i < 100 && (widgets.getViewFor(id).findViewById(R.id.widget_tv_small_music_index) != null) != wanted; i++) {
            LockSupport.parkNanos(20_000_000L);
            MusicPlayServiceTest.idle();
        }
        return widgets.getViewFor(id).findViewById(R.id.widget_tv_small_music_index) != null;
    }
}
