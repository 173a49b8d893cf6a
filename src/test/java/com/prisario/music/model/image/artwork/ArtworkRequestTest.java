/*
 * Sends ArtworkRequest objects through a Bundle written to and read from a Parcel, as a dialog
 * argument travels, and checks the read request keeps its kind, its flags and the song or set it
 * points to. A song request and an album set request are checked, along with a set named like a
 * path that must not support apply-to-all.
 */
package com.prisario.music.model.image.artwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The artwork dialog gets its request through a Bundle; the request must come back whole.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtworkRequestTest {

    /**
     * Rewinding the parcel to position 0 before reading is needed, as writing leaves the position
     * at the end; the ArtworkRequest class loader lets the Bundle rebuild the request classes.
     */
    private static ArtworkRequest throughBundle(ArtworkRequest request) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_ARTWORK_REQUEST", request);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(ArtworkRequest.class.getClassLoader());
        parcel.recycle();
        return read.getParcelable("KEY_ARTWORK_REQUEST");
    }

    @Test
    public void songRequestSurvivesTheBundle() {
        Music music = new Music(7);
        music.setTitle("Song");
        music.setArtist("Singer");
        ArtworkRequest request = ArtworkRequest.create(music);
        // Turning auto-save off makes needsDatabaseUpdate false after the round trip.
        request.setAutoSave(false);
        ArtworkRequest read = throughBundle(request);
        assertTrue(read.isMusicRequest());
        assertFalse(read.isMusicSetRequest());
        assertFalse(read.needsDatabaseUpdate());
        assertEquals(music, ((MusicArtworkRequest) read).getMusic());
        // The search name joins title and artist with a space: "Song" and "Singer" give "Song
        // Singer".
        assertEquals("Song Singer", read.getSearchName());
    }

    @Test
    public void setRequestKeepsApplyToAllWhereSupported() {
        MusicSetArtworkRequest album = (MusicSetArtworkRequest) ArtworkRequest.forMusicSet(new MusicSet(-5, "Album", 3));
        // A set request with apply-to-all on must keep it through the Bundle, and still need a
        // database update.
        album.setApplyToAll(true);
        MusicSetArtworkRequest read = (MusicSetArtworkRequest) throughBundle(album);
        assertTrue(read.isMusicSetRequest());
        assertTrue(read.needsDatabaseUpdate());
        assertTrue(read.isApplyToAll());
        assertTrue(read.isApplyToAllSupported());
        assertEquals("Album", read.getMusicSet().getName());
        // A set whose name is a path does not support apply-to-all.
        assertFalse(((MusicSetArtworkRequest) ArtworkRequest.forMusicSet(new MusicSet(-6, "/sdcard/Music", 3))).isApplyToAllSupported());
    }
}
