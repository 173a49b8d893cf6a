package app.core.music.model.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.content.ContextCompat;

import com.lb.library.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;

import app.core.theme.skin.SkinConfig;
import com.prisario.music.model.download.DownloadHelper;

/**
 * One skin: the data it is rebuilt from, and (after {@link #prepare}) the colours and background
 * the views read. Type 2 is an image skin: a bundled picture or the user's photo, darkened by
 * {@code alpha} and blurred by {@code blur}.
 */
public class SkinTheme extends SkinConfig {

    /** Largest side an image skin keeps in memory. */
    private static final int MAX_IMAGE_SIZE = 1080;

    int themeIndex;
    int count;
    int alpha = 30;
    int blur = 10;
    String imagePath;
    String originalImagePath;
    int imageType;
    int imageScale = 100;
    String thumbUrl;
    String url;
    String savePath;
    int drawableRes;
    private Bitmap imageSource;
    private Bitmap blurBackground;

    SkinTheme(int type, int themeIndex, int themeColor) {
        this.type = type;
        this.themeIndex = themeIndex;
        this.themeColor = themeColor;
        this.originalThemeColor = themeColor;
    }

    /** Index of the skin among the built-in ones; 9 or lower is a gradient skin. */
    public int getThemeIndex() {
        return themeIndex;
    }

    /** 0 for built-in skins, which cannot be deleted. */
    public int getCount() {
        return count;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getBlur() {
        return blur;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public void setBlurBackground(Bitmap blurBackground) {
        this.blurBackground = blurBackground;
    }

    /** The decoded, unblurred image, kept after prepare. */
    public Bitmap getImageSource() {
        return imageSource;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setOriginalImagePath(String originalImagePath) {
        this.originalImagePath = originalImagePath;
    }

    /** 1 means {@link #getImagePath()} is a local file. */
    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public void setImageScale(int imageScale) {
        this.imageScale = imageScale;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public void setOriginalThemeColor(int originalThemeColor) {
        this.originalThemeColor = originalThemeColor;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    /** The full image: an asset path, a file path or an http url; also the download key. */
    public String getUrl() {
        return url != null ? url : imagePath;
    }

    public String getSavePath() {
        return savePath;
    }

    /** Preview resource, 0 if none; bundled image skins are also drawn from it. */
    public int getDrawableRes() {
        return drawableRes;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        if (type == TYPE_IMAGE && blurBackground != null) {
            Drawable mask = new ColorDrawable(alpha << 24);
            return new LayerDrawable(new Drawable[]{new BitmapDrawable(null, blurBackground), mask});
        }
        return super.getBackgroundDrawable();
    }

    /** A copy of the same kind; {@code prepared} keeps the decoded images and colours. */
    public SkinTheme copy(boolean prepared) {
        return copyInto(newInstance(type), prepared);
    }

    /** A plain skin of the given type with this skin's values; an image type gets its own index. */
    public SkinTheme copyWithType(int type, boolean prepared) {
        SkinTheme copy = copyInto(new SkinTheme(type, themeIndex, themeColor), prepared);
        if (type == TYPE_IMAGE) {
            // A user picture: deletable, and its image is the file it is given.
            copy.themeIndex = 100;
            copy.count = 1;
            copy.drawableRes = 0;
            copy.url = null;
            copy.thumbUrl = null;
        }
        return copy;
    }

    /**
     * The skin this one switches to: 99 the dark variant, 1 the gradient skin and 2 the image skin
     * at the same index. {@code keepUserValues} keeps the accent the user chose.
     */
    public SkinTheme createTheme(int type, boolean keepUserValues) {
        SkinTheme skin;
        if (type == TYPE_DARK) {
            skin = new DarkTheme(themeIndex, themeColor);
        } else if (type == TYPE_COLOR) {
            skin = ThemeSkinStore.createGradient(themeIndex);
        } else {
            skin = new SkinTheme(type, themeIndex, themeColor);
        }
        copyInto(skin, false);
        skin.type = type;
        if (!keepUserValues) {
            skin.themeColor = originalThemeColor;
        }
        return skin;
    }

    SkinTheme newInstance(int type) {
        return new SkinTheme(type, themeIndex, themeColor);
    }

    SkinTheme copyInto(SkinTheme copy, boolean prepared) {
        copy.themeIndex = themeIndex;
        copy.count = count;
        copy.alpha = alpha;
        copy.blur = blur;
        copy.imagePath = imagePath;
        copy.originalImagePath = originalImagePath;
        copy.imageType = imageType;
        copy.imageScale = imageScale;
        copy.thumbUrl = thumbUrl;
        copy.url = url;
        copy.savePath = savePath;
        copy.drawableRes = drawableRes;
        copy.themeColor = themeColor;
        copy.originalThemeColor = originalThemeColor;
        if (prepared) {
            copy.imageSource = imageSource;
            copy.blurBackground = blurBackground;
            copy.backgroundColor = backgroundColor;
            copy.primaryColor = primaryColor;
            copy.gradientStartColor = gradientStartColor;
            copy.gradientEndColor = gradientEndColor;
            copy.light = light;
        }
        return copy;
    }

    /**
     * Decodes and blurs the image, then derives the colours. Worker thread. False when the image
     * can't be read.
     */
    public boolean prepare(Context context) {
        gradientStartColor = themeColor;
        gradientEndColor = themeColor;
        if (type == TYPE_IMAGE) {
            Bitmap bitmap = decodeImage(context);
            if (bitmap == null) {
                return false;
            }
            imageSource = bitmap;
            blurBackground = BlurUtil.blur(bitmap, imagePath, blur);
            light = false;
            backgroundColor = 0xFF303030;
            primaryColor = 0;
        } else {
            light = true;
            backgroundColor = 0xFFFFFFFF;
            primaryColor = themeColor;
        }
        return true;
    }

    private Bitmap decodeImage(Context context) {
        try {
            Bitmap bitmap = null;
            if (imageType == 1 || (imagePath != null && url == null)) {
                bitmap = decodeFile(imagePath);
            } else if (drawableRes != 0) {
                Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
                int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 360;
                int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 640;
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, w, h);
                drawable.draw(new Canvas(bitmap));
            } else if (url != null && url.startsWith("/")) {
                bitmap = decodeFile(url);
            } else if (url != null && !url.startsWith("http")) {
                InputStream in = context.getAssets().open(url);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } else if (url != null) {
                bitmap = decodeFile(DownloadHelper.getFilePath(savePath, url));
            }
            if (bitmap == null) {
                return null;
            }
            float scale = Math.min(1f, (float) MAX_IMAGE_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
            }
            return bitmap;
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.logException("SkinTheme", e);
            }
            return null;
        }
    }

    private static Bitmap decodeFile(String path) throws Exception {
        InputStream in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("kind", getClass().getSimpleName());
        json.put("type", type);
        json.put("index", themeIndex);
        json.put("count", count);
        json.put("alpha", alpha);
        json.put("blur", blur);
        json.put("imagePath", imagePath);
        json.put("originalImagePath", originalImagePath);
        json.put("imageType", imageType);
        json.put("imageScale", imageScale);
        json.put("thumbUrl", thumbUrl);
        json.put("url", url);
        json.put("savePath", savePath);
        json.put("themeColor", themeColor);
        json.put("originalThemeColor", originalThemeColor);
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        SkinTheme other = (SkinTheme) o;
        return type == other.type && themeIndex == other.themeIndex && drawableRes == other.drawableRes
                && equal(imagePath, other.imagePath) && equal(url, other.url);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return (type * 31 + themeIndex) * 31 + (imagePath != null ? imagePath.hashCode() : 0);
    }
}
