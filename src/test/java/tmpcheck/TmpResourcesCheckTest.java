package tmpcheck;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.animation.AnimationUtils;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import free.download.mp3.audio.music.R;
import java.io.BufferedReader;
import java.io.FileReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmpResourcesCheckTest {
    @Test
    public void all() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        ContextThemeWrapper ctx = new ContextThemeWrapper(app, R.style.AppTheme);
        BufferedReader r = new BufferedReader(new FileReader("/work/shared/gaps/resources-by-file.txt"));
        String line;
        int n = 0;
        java.util.Set<String> seen = new java.util.HashSet<>();
        while ((line = r.readLine()) != null) {
            if (!line.startsWith("  ")) continue;
            String[] p = line.trim().split(":? +");
            String type = p[0];
            for (int i = 1; i < p.length; i++) {
                if (!seen.add(type + "/" + p[i])) continue;
                String name = p[i];
                int id = (Integer) Class.forName("free.download.mp3.audio.music.R$" + type).getField(name).get(null);
                switch (type) {
                    case "drawable":
                        Drawable d = AppCompatResources.getDrawable(ctx, id);
                        assertNotNull(name, d);
                        d.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_checked});
                        assertTrue(name + " w=" + d.getIntrinsicWidth(), d.getIntrinsicWidth() > 0);
                        n++;
                        break;
                    case "string":
                        String s = res.getString(id);
                        String f = s.contains("%1$d") ? res.getString(id, 3) : s.contains("%1$s") ? res.getString(id, "X") : s;
                        assertFalse(name + ": " + f, f.contains("%1$"));
                        n++;
                        break;
                    case "anim":
                        assertNotNull(AnimationUtils.loadAnimation(ctx, id));
                        n++;
                        break;
                    case "menu":
                        Toolbar t = new Toolbar(ctx);
                        t.inflateMenu(id);
                        for (int k = 0; k < t.getMenu().size(); k++) {
                            android.view.MenuItem it = t.getMenu().getItem(k);
                            System.out.println(name + " " + res.getResourceEntryName(it.getItemId()) + " title=" + it.getTitle()
                                    + " action=" + it.getActionView() + (it.getActionView() != null ? " aid=" + (it.getActionView().getId() == it.getItemId()) : ""));
                        }
                        n++;
                        break;
                    case "plurals":
                        System.out.println(res.getQuantityString(id, 1) + " / " + res.getQuantityString(id, 5));
                        n++;
                        break;
                    case "array":
                        assertEquals(3, res.getStringArray(id).length);
                        System.out.println(java.util.Arrays.toString(res.getStringArray(id)));
                        n++;
                        break;
                    case "color":
                        res.getColor(id);
                        n++;
                        break;
                    case "style":
                        n++;
                        break;
                }
            }
        }
        assertNotNull(BitmapFactory.decodeResource(res, R.drawable.notify_default_album));
        assertNotNull(BitmapFactory.decodeResource(res, R.drawable.notify_default_album_night));
        System.out.println("checked " + n);
        assertEquals(373, n);
    }
}
