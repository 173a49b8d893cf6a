package app.common.music.logic.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.lb.library.AppHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderScannerTest {

    private final List<LrcFolderItem> loaded = new ArrayList<>();

    private void waitFor(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (loaded.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> titles(LrcFolderItem folder) {
        List<String> list = new ArrayList<>();
        for (LrcItem item : folder.getChildren()) {
            list.add(item.getTitle());
        }
        return list;
    }

    @Test
    public void walksFoldersFromTheStorageRootWithFilterAndBack() throws Exception {
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        File root = Environment.getExternalStorageDirectory();
        File music = new File(root, "Music");
        new File(music, "b.lrc").getParentFile().mkdirs();
        new File(music, "b.lrc").createNewFile();
        new File(music, "a.txt").createNewFile();
        new File(music, "Zed").mkdirs();
        new File(music, "empty").mkdirs();
        new File(music, ".hidden").mkdirs();

        FolderScanner scanner = new FolderScanner(new ItemFactory() {
            @Override
            public LrcItem createItem(LrcFolderItem parent, File file) {
                if (file.isHidden() || !(file.isDirectory() || file.getName().endsWith(".lrc"))) {
                    return null;
                }
                LrcItem item = file.isDirectory() ? new LrcFolderItem(parent) : new LrcFileItem(parent);
                item.setTitle(file.getName());
                item.setPath(file.getAbsolutePath());
                return item;
            }
        });
        scanner.setFolderFilter(new FolderScanner.FolderFilter() {
            @Override
            public boolean reject(LrcFolderItem parent, LrcFolderItem folder) {
                return folder.getChildCount() == 0;
            }
        });
        scanner.setListener(new FolderScanListener() {
            @Override
            public void onFolderLoaded(LrcFolderItem folder, boolean restoreScroll) {
                loaded.add(folder);
            }
        });
        scanner.init();
        LrcFolderItem top = loaded.get(0);
        assertTrue(top.isRoot());
        LrcFolderItem storage = (LrcFolderItem) top.getChildren().get(0);
        assertEquals(root.getPath(), storage.getPath());

        scanner.scan(storage, false);
        waitFor(2);
        LrcFolderItem musicItem = (LrcFolderItem) loaded.get(1).getChildren().get(0);
        scanner.scan(musicItem, false);
        waitFor(3);
        assertEquals(Arrays.asList("empty", "Zed", "b.lrc"), titles(scanner.getCurrentFolder()));

        // An empty folder is listed but refused; the current folder stays.
        scanner.scan((LrcFolderItem) musicItem.getChildren().get(0), false);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, loaded.size());
        assertEquals(musicItem, scanner.getCurrentFolder());

        assertTrue(scanner.handleBack());
        waitFor(4);
        assertEquals(storage, scanner.getCurrentFolder());
        assertTrue(scanner.handleBack());
        waitFor(5);
        assertFalse(scanner.handleBack());
    }
}
