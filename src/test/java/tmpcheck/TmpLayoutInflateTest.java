package tmpcheck;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import free.download.mp3.audio.music.R;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// temporary check by the layouts helper; deleted after use
@RunWith(RobolectricTestRunner.class)
public class TmpLayoutInflateTest {
    @Test
    public void all() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextThemeWrapper ctx = new ContextThemeWrapper(app, R.style.AppTheme);
        StringBuilder out = new StringBuilder();
        for (Field f : R.layout.class.getFields()) {
            if (!new File("src/main/res/layout/" + f.getName() + ".xml").exists()) continue;
            try {
                LayoutInflater.from(ctx).inflate(f.getInt(null), new FrameLayout(ctx), false);
                out.append("OK ").append(f.getName()).append('\n');
            } catch (Throwable t) {
                Throwable c = t;
                while (c.getCause() != null) c = c.getCause();
                out.append("FAIL ").append(f.getName()).append(": ").append(c).append('\n');
            }
        }
        java.nio.file.Files.write(new File("/tmp/lay/inflate.txt").toPath(), out.toString().getBytes());
    }
}
