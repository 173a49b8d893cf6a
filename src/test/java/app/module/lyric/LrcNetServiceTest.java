/*
 * Checks LrcNetService against a local search server. The links on the search page are followed
 * until one serves text with time tags, and that text is returned. isValidLyric then compares it
 * with a line of the song. The static searchUrl is pointed at the local server for the test and
 * restored in tearDown, so other tests see the default.
 */
package app.module.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prisario.music.entity.Music;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import lib.search.LocalSearchServer;

@RunWith(RobolectricTestRunner.class)
public class LrcNetServiceTest {
    private static final String LRC = "[ti:Song]\n[00:01.00]Hello from the local page\n[00:04.00]Second line\n";
    private LocalSearchServer server;
    /**
     * Captured when the test object is built, before the test overwrites the static field, so
     * tearDown can put it back.
     */
    private final String defaultUrl = LrcNetService.searchUrl;

    @After
    public void tearDown() throws Exception {
        LrcNetService.searchUrl = defaultUrl;
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void fetchFollowsTheFirstResultServingLrcAndKeepsItOnlyWhenItMatches() throws Exception {
        Map<String, String> pages = new HashMap<>();
        server = new LocalSearchServer(pages);
        // Three links: a site-relative one, a page with no time tags, and a /url?q= redirect-style
        // link whose target serves the lyric. The test expects fetch to return that lyric's body.
        pages.put("/search", "<html><a href=\"/settings\">x</a>"
                + "<a href=\"" + server.getUrl("/page.html") + "\">a page</a>"
                + "<a href=\"/url?q=" + server.getUrl("/song.lrc") + "&amp;sa=U\">the lrc</a></html>");
        pages.put("/page.html", "<html>no timed lines</html>");
        pages.put("/song.lrc", LRC);
        LrcNetService.searchUrl = server.getUrl("/search?q=");

        String content = LrcNetService.fetch(new Music(), "Song");
        assertEquals(LRC, content);
        assertTrue(LrcNetService.isValidLyric("Hello from the local page", content));
        assertFalse(LrcNetService.isValidLyric("Words of another song", content));

        // With the lyric page gone, no link serves timed lines, so fetch is expected to give null.
        pages.remove("/song.lrc");
        assertNull(LrcNetService.fetch(new Music(), "Song"));
    }
}
