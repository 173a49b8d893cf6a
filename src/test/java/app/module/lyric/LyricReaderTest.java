package app.module.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prisario.music.entity.Lyric;
import com.prisario.music.entity.Music;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LyricReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, byte[] bytes) throws Exception {
        File file = new File(folder.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    @Test
    public void parsesTimeTagsSortedWithTheOffsetApplied() throws Exception {
        File file = write("song.lrc", ("[ti:Song]\n[ar:Someone]\n[offset:+500]\n"
                + "[00:12.30][01:02.5]Chorus\n[00:05.00]First\nno time here\n[00:20]Plain\n").getBytes("UTF-8"));
        Lyric lyric = LyricReader.parse(file, Lyric.STATUS_LOADED);
        assertEquals(4, lyric.size());
        assertEquals(4500, lyric.get(0).getTime());
        assertEquals("First", lyric.get(0).getText());
        assertEquals(11800, lyric.get(1).getTime());
        assertEquals(19500, lyric.get(2).getTime());
        assertEquals(62000, lyric.get(3).getTime());
        assertEquals("Chorus", lyric.get(3).getText());
        assertEquals(-1, lyric.findIndex(4000));
        assertEquals(1, lyric.findIndex(15000));
        assertEquals(3, lyric.findIndex(99000));

        File late = write("late.lrc", "[offset:-250]\n[00:01.00]x\n".getBytes("UTF-8"));
        assertEquals(1250, LyricReader.parse(late, 0).get(0).getTime());
    }

    @Test
    public void readsUtf8WithBomAndFallsBackToGbk() throws Exception {
        File bom = write("bom.lrc", new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, '[', '0', '0', ':', '0', '1', ']', 'A'});
        Lyric lyric = new Lyric(0, bom.getPath(), null);
        assertEquals("[00:01]A", LyricReader.read(lyric));
        File gbk = write("gbk.lrc", "[00:01]\u4f60\u597d".getBytes("GBK"));
        assertEquals("\u4f60\u597d", LyricReader.parse(gbk, 0).get(0).getText());
        assertNull(LyricReader.read(new Lyric(0, new File(folder.getRoot(), "none.lrc").getPath(), null)));
    }

    @Test
    public void searchPrefersTheStoredPathThenTheFileBesideTheSong() throws Exception {
        File audio = write("track.mp3", new byte[1]);
        write("track.lrc", "[00:01]beside".getBytes("UTF-8"));
        Music music = new Music(7);
        music.setPath(audio.getPath());
        music.setTitle("Track");
        Lyric found = LrcSearchManager.find(music);
        assertEquals(Lyric.STATUS_SEARCHED, found.getStatus());
        assertEquals("beside", found.get(0).getText());

        music.setLyricPath(write("chosen.lrc", "[00:02]chosen".getBytes("UTF-8")).getPath());
        assertEquals(Lyric.STATUS_LOADED, LrcSearchManager.find(music).getStatus());
        music.setLyricPath("NONE");
        assertEquals(Lyric.STATUS_NOT_FOUND, LrcSearchManager.find(music).getStatus());
    }
}
