package tmpcrop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.prisario.crop.CropActivity;
import com.prisario.crop.ImageCropper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropCheckTest {
    @Test
    public void crops() throws Exception {
        com.lb.library.Logger.DEBUG = true; org.robolectric.shadows.ShadowLog.stream = System.out;
        File src = File.createTempFile("src", ".png");
        File dst = File.createTempFile("dst", ".jpg");
        Bitmap b = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xffff0000);
        FileOutputStream o = new FileOutputStream(src);
        b.compress(Bitmap.CompressFormat.PNG, 100, o);
        o.close();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageCropper c = ImageCropper.of(Uri.fromFile(src), Uri.fromFile(dst));
        c.withAspectRatio(1, 1);
        c.withMaxResultSize(200, 200);
        c.withOptions(new ImageCropper.CropOptions());
        c.start(host, 11);
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<CropActivity> ctl = Robolectric.buildActivity(CropActivity.class, started).setup();
        for (int i = 0; i < 100 && !ctl.get().isFinishing(); i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        assertTrue(ctl.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ctl.get()).getResultCode());
        Uri out = ImageCropper.getOutput(shadowOf(ctl.get()).getResultIntent());
        java.io.FileInputStream in = new java.io.FileInputStream(out.getPath()); Bitmap r = BitmapFactory.decodeStream(in); in.close();
        assertEquals(200, r.getWidth());
        assertEquals(200, r.getHeight());
    }
}
