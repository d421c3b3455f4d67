/*
 * Decodes, downsamples, rescales, crops to a circle, rotates, grays and JPEG-encodes bitmaps from
 * file paths, and loads images into views through the Universal Image Loader singleton, with an
 * xUtils BitmapUtils instance kept alongside. The file-processing methods first read only the
 * image bounds, derive an inSampleSize from them, decode with it and pass the result to
 * writeToFile, which compresses to JPEG and recycles the bitmap once its stream has opened. init
 * must run before the display overloads, since it configures the loader and fills the static
 * loading and failure resource ids and cache directory that those overloads fall back on. Display
 * calls turn bare paths into file URIs, build DisplayImageOptions and adapt an optional
 * ImageLoadCallback through ImageLoadListener; non-ImageView targets get images as backgrounds via
 * MyViewAware.
 */
package com.cylanor.myword.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Drawable resource ids stored by init and used as defaults by the display overloads; as
     * static ints they stay 0 until init runs.
     */
    private static int loadingRes;
    private static int failedRes;

    /**
     * Bounds used by the five-argument compressImage; either side above 500 triggers downsampling,
     * but its sample formula divides only IMAGE_MAX_WIDTH by the longer side.
     */
    public static final int IMAGE_MAX_WIDTH = 500;
    public static final int IMAGE_MAX_HEIGHT = 500;
    /**
     * Smallest side, in pixels after sampled decoding, that resampleImage accepts; anything
     * narrower or shorter returns false and writes nothing.
     */
    private final static int IMAGE_MIN_WIDTH = 100;
    /**
     * Created lazily by getBitmapUtil or eagerly by init, and set back to null by resetBitmapUtils
     * so the next request rebuilds it.
     */
    private static BitmapUtils bitmapUtils;

    private static String cacheDir;

    /**
     * Overwrites the source file in place with a downsampled decode; quality is the JPEG quality
     * from 0 to 100.
     */
    public static void compressImage(String filepath, int screenWidth, int screenHeight, int quality) {

        Bitmap bitmap = decodeFile(filepath, screenWidth, screenHeight);

        writeToFile(filepath, bitmap, quality);
    }

    /**
     * Decodes at full resolution with no sampling; a failed decode yields null, which writeToFile
     * logs and rejects, and the boolean result is discarded here.
     */
    public static void compressImage(String inPath, String outPath, int options) {
        Bitmap bitmap = BitmapFactory.decodeFile(inPath);
        writeToFile(outPath, bitmap, options);
    }

    public static String compressImage(String path, String outputPath, int destWidth, int destHeight, int quality) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight; an unreadable file leaves them at -1, so scale stays 1 and the later decode
        // returns null.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);


        int scale = 1;
        if (opts.outWidth > IMAGE_MAX_WIDTH || opts.outHeight > IMAGE_MAX_HEIGHT) {
            // Rounds log2(max side / 500) to the nearest integer and raises 2 to it. Example:
            // 2000x1500 gives 500/2000 = 0.25, log ratio 2, scale 4, decoding 500x375. Rounding
            // can go down: 1200x800 gives a ratio of about 1.26, scale 2, and a 600x400 result.
            scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_WIDTH / (double) Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5)));
        }

        // Decode bitmap with inSampleSize set
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = scale;

        Bitmap bitmap1 = BitmapFactory.decodeFile(path, opts);
        // The output path is returned whether or not the write succeeded, so callers cannot tell
        // failure from the return value.
        writeToFile(outputPath, bitmap1, quality);

        return outputPath;
    }

    /**
     * Same bounds read and decode as compressImage, but scale is 1 on both paths, so the image is
     * decoded at full resolution and only the JPEG quality changes the output.
     */
    public static String compressImage1(String path, String outputPath, int destWidth, int destHeight, int quality) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);


        int scale = 1;
        if (opts.outWidth > IMAGE_MAX_WIDTH || opts.outHeight > IMAGE_MAX_HEIGHT) {
            scale = 1;
        }

        // Decode bitmap with inSampleSize set
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = scale;

        Bitmap bitmap1 = BitmapFactory.decodeFile(path, opts);
        writeToFile(outputPath, bitmap1, quality);

        return outputPath;
    }

    /**
     * Returns the pixel memory of the bitmap in bytes; before API 12 it multiplies bytes per row
     * by rows, the same figure. Example: a 100x50 ARGB_8888 bitmap has 400 bytes per row, giving
     * 20000.
     */
    @SuppressLint("NewApi")
    public static long getBitmapsize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        // Pre HC-MR1
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Returns a power-of-two downsampled decode, or null if the file cannot be decoded. Either
     * side above its screen limit triggers sampling, but the ratio uses only screenWidth against
     * the longer side. Example: 4000x3000 with screenWidth 1080 gives 1080/4000 = 0.27, log2 ratio
     * about 1.89, rounded to 2, so scale 4 and a 1000x750 bitmap.
     */
    public static Bitmap decodeFile(String filepath, int screenWidth, int screenHeight) {
        int scale = 1;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, opts);

        if (opts.outWidth > screenWidth || opts.outHeight > screenHeight) {
            scale = (int) Math.pow(2, (int) Math.round(Math.log(screenWidth / (double) Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5)));
        }

        // Decode bitmap with inSampleSize set
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = scale;
        return BitmapFactory.decodeFile(filepath, opts);
    }

    /**
     * Stretches to exactly w by h without keeping aspect ratio, with bilinear filtering; the
     * source bitmap is not recycled.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) w) / width;
        float scaleHeight = ((float) h) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Crops a square of side min(width, height) and masks it to a circle on a transparent
     * ARGB_8888 bitmap.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        // Portrait or square: the top square is taken, not a vertically centred one. Example:
        // 100x200 uses source rect (0,0,100,100).
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            // Reassigning height here, and width in the other branch, makes the output bitmap
            // square.
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            // Landscape: the square is centred horizontally. clip is computed with integer
            // division, so 300x200 gives clip 50 and source rect (50,0,250,200); 301x200 also
            // gives clip 50, leaving a 201-wide source that is squeezed into the 200-wide
            // destination.
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        // Starts from fully transparent pixels so everything outside the disc stays transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // A round rect whose corner radius is half its side is a full circle; only the alpha of
        // this fill matters, not its colour.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the source pixels only where the disc was drawn, so the disc must be
        // painted before the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);

        return output;
    }

    /**
     * Writes a scaled, EXIF-rotated JPEG copy of the original to imgSearchPath. It returns false
     * when decoding fails or the decoded image is under 100 pixels on a side, otherwise the result
     * of writeToFile.
     */
    public static boolean resampleImage(String imgOriginalpath, String imgSearchPath, int screenWidth, int quality) {

        //------ 写入图像.
        boolean bSave = false;
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        bfo.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgOriginalpath, bfo); //--我们这里仅取大小解码.
        BitmapFactory.Options optsDownSample = new BitmapFactory.Options();
        // Example: a 4000x3000 original with screenWidth 1080 gets sample size 3; the decoder
        // rounds that down to the power of two 2 and returns 2000x1500.
        optsDownSample.inSampleSize = getClosestResampleSize(bfo.outWidth, bfo.outHeight, screenWidth);
        Bitmap bmpt = BitmapFactory.decodeFile(imgOriginalpath, optsDownSample);  //---下采样获取它
        if (bmpt == null) {
            return false;
        }

        Matrix m = new Matrix();
        // The check runs on the sampled size, so a large but very thin image is also rejected.
        if (bmpt.getWidth() < IMAGE_MIN_WIDTH || bmpt.getHeight() < IMAGE_MIN_WIDTH) {
            return false;
        }

        // An image that fits inside screenWidth is scaled so its longer side becomes exactly
        // screenWidth. Example: 800x600 with 1080 gives 1080x810, a factor of 1.35.
        if (bmpt.getWidth() <= screenWidth && bmpt.getHeight() <= screenWidth) {
            BitmapFactory.Options optsScale = getResampling(bmpt.getWidth(), bmpt.getHeight(), screenWidth);
            m.postScale((float) optsScale.outWidth / (float) bmpt.getWidth(), (float) optsScale.outHeight / (float) bmpt.getHeight());
        } else {
            BitmapFactory.Options optsScale = getResampling(bmpt.getWidth(), bmpt.getHeight(), screenWidth);
            // Larger images target 1.2 times the fitted size. Continuing the 2000x1500 example:
            // fitted 1080x810, times 1.2 gives 1296x972, a factor of 0.648.
            m.postScale((float) (optsScale.outWidth * 1.2) / (float) bmpt.getWidth(), (float) (optsScale.outHeight * 1.2) / (float) bmpt.getHeight());
        }

        // postRotate after postScale rotates the scaled image; createBitmap sizes the output to
        // the transformed bounds, so a 90 degree angle swaps width and height.
        int angle = ExifUtils.getExifRotation(imgOriginalpath);

        if (angle != 0) {
            m.postRotate(angle);

        }
        // The scaled and rotated copy is what writeToFile compresses and recycles.
        bSave = writeToFile(imgSearchPath, Bitmap.createBitmap(bmpt, 0, 0, bmpt.getWidth(), bmpt.getHeight(),
                m, true), quality);

        return bSave;
    }

    // Get nearest down-sampling ratio
    private static int getClosestResampleSize(int cx, int cy, int maxDim) {
        // Finds the largest integer n with n * maxDim not above the longer side. Example: 4000 and
        // 1080 stop at n = 4 (4320 > 4000) and return 3; 2160 and 1080 return 2, because equality
        // does not stop the loop.
        int max = Math.max(cx, cy);

        int resample;
        for (resample = 1; resample < Integer.MAX_VALUE; resample++) {
            if (resample * maxDim > max) {
                resample--;
                break;
            }
        }

        // When the image is already smaller than maxDim the loop breaks at 1 and steps down to 0,
        // which is clamped to 1 so decoding is not sampled.
        if (resample <= 0) {
            resample = 1;
        }
        return resample;
    }

    // Get re-sampling ratio
    private static BitmapFactory.Options getResampling(int cx, int cy, int max) {
        // Options serves only as a width and height holder; no decode happens. The longer side
        // maps to max and both sides round to nearest with +0.5; a square uses the width branch,
        // giving the same result.
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        float scaleVal = 1.0F;
        if (cx > cy) {
            scaleVal = ((float) max) / ((float) cx);
        } else if (cy > cx) {
            scaleVal = ((float) max) / ((float) cy);
        } else {
            scaleVal = ((float) max) / ((float) cx);
        }
        bfo.outWidth = (int) (cx * scaleVal + 0.5f);
        bfo.outHeight = (int) (cy * scaleVal + 0.5f);
        return bfo;
    }

    /**
     * Compresses to JPEG at the given quality and returns true if no IOException occurs. Opening
     * the stream creates or truncates the file; an open failure is caught as an IOException and
     * yields false.
     */
    public static boolean writeToFile(String file, Bitmap bitmap, int quality) {
        boolean result = false;
        // A null bitmap is logged and rejected before any stream opens, so an existing file at the
        // path is left untouched.
        if (bitmap == null) {
            LogUtils.d("Can't write file. Bitmap is null.");
            return result;
        }

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            File files = new File(file);

            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            LogUtils.e("Writing file: " + file + ",length:" + files.length() / 1024);
            result = true;
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
        } finally {
            try {
                if (bos != null) {
                    // The recycle is done before the flush. It only happens when the stream
                    // opened, so if the FileOutputStream constructor throws, the bitmap is left
                    // alive. A failed flush still closes the file and fails the write.
                    bitmap.recycle();
                    try {
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                }
            } catch (IOException e) {
                LogUtils.e("Could not close file.");
                result = false;
            }
        }

        return result;
    }

    /**
     * Same write as writeToFile, except the quality drops by 10 when the file already at the path
     * is over 300 KB.
     */
    public static boolean writeToFile1(String file, Bitmap bitmap, int quality) {
        boolean result = false;
        if (bitmap == null) {
            LogUtils.d("Can't write file. Bitmap is null.");
            return result;
        }

        BufferedOutputStream bos = null;

        try {
            // The old file's length is read before the stream below truncates it.
            File files = new File(file);
            long oldLength = files.length();
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // Integer division means the file must reach 301 KB to trigger the lower quality.
            // Example: 308000 bytes gives 300, not above 300, so the full quality is used; 320000
            // bytes gives 312, so quality 80 becomes 70.
            if(oldLength/ 1024 > 300){
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality-10, bos);
            }else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            }
            LogUtils.e("Writing file: " + file + ",length:" + files.length() / 1024);
            result = true;
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
        } finally {
            try {
                if (bos != null) {
                    bitmap.recycle();
                    try {
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                }
            } catch (IOException e) {
                LogUtils.e("Could not close file.");
                result = false;
            }
        }

        return result;
    }

    /**
     * Passing false clears any colour filter on the view, including one set by other code.
     */
    public static void setGray(ImageView imageView, boolean isGrayscal) {
        if (isGrayscal) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
            imageView.setColorFilter(filter);
        } else {
            imageView.setColorFilter(null);
        }
    }

    /**
     * Configures the loader singleton, records the defaults used by the display overloads and
     * builds BitmapUtils in the same directory. The Universal Image Loader keeps its first
     * configuration, so a second call changes the static fields and BitmapUtils but not the loader
     * settings.
     */
    public static void init(Context context, String dir, int loadingRes, int failedRes) {
        // Threads run at priority 3, and LIFO order loads the most recently requested image first.
        // Only one decoded size per URI is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().diskCache(new UnlimitedDiscCache(new File(dir)))//自定义缓存路径
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024)// 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
        ImageUtils.loadingRes = loadingRes;
        ImageUtils.failedRes = failedRes;
        ImageUtils.cacheDir = dir;

        initBitmapUtil(context, dir);
    }

    /**
     * dir is used only when no instance exists yet; otherwise the existing instance is returned
     * whatever directory is passed.
     */
    public static BitmapUtils getBitmapUtil(Context context, String dir) {
        if (bitmapUtils == null) {
            initBitmapUtil(context, dir);
        }

        return bitmapUtils;
    }

    /**
     * The application context is passed so the cache does not hold on to an Activity.
     */
    private static void initBitmapUtil(Context context, String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }

        bitmapUtils = new BitmapUtils(context.getApplicationContext(), dir);
        bitmapUtils.configDiskCacheEnabled(true);
        bitmapUtils.configMemoryCacheEnabled(true);

    }

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /**
     * Pending disk writes are flushed before the memory cache is cleared and the cache closed;
     * nulling the field makes the next getBitmapUtil call build a fresh instance.
     */
    public static void resetBitmapUtils() {
        if (bitmapUtils != null) {
            bitmapUtils.flushCache();
            bitmapUtils.clearMemoryCache();
            bitmapUtils.closeCache();
            bitmapUtils = null;
        }

    }

    public static <T extends View> void displayImageWithDisplayer(Context context, T container, String url, BitmapDisplayer displayer) {
        displayImageWithDisplayer(context, container, url, loadingRes, displayer);
    }

    /**
     * An empty URL is handled without the loader: the loading resource is set directly, as the
     * image of an ImageView or the background of any other non-null view. The same resource also
     * serves for loading, empty URI and failure.
     */
    public static <T extends View> void displayImageWithDisplayer(Context context, T container, String url, int loadingRes, BitmapDisplayer displayer) {
        if (StringUtil.isEmpty(url)) {
            if (container instanceof ImageView) {
                ((ImageView) container).setImageResource(loadingRes);
            } else if (container != null) {
                container.setBackgroundResource(loadingRes);
            }
        } else {
            // A bare path such as /sdcard/a.jpg has no scheme, so the prefix makes the loader read
            // it as a local file.
            if (url != null && !url.contains("://")) {
                url = "file:///" + url;
            }

            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingRes).showImageForEmptyUri(loadingRes)
                    .showImageOnFail(loadingRes).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(displayer)
                    .build();
            if (container instanceof ImageView) {
                getImageLoader().displayImage(url, (ImageView) container, options, null);
            } else {
                // Views that are not ImageViews go through MyViewAware, which sets the image as
                // their background.
                getImageLoader().displayImage(url, new MyViewAware(container), options, null);
            }
        }
    }

    /**
     * Unlike displayImageWithDisplayer, an empty URL shows the failure resource rather than the
     * loading one.
     */
    public static <T extends View> void displayImage(Context context, T container, String url) {
        if (StringUtil.isEmpty(url)) {
            if (container instanceof ImageView) {
                ((ImageView) container).setImageResource(failedRes);
            } else {
                container.setBackgroundResource(failedRes);
            }
        } else {
            if (url != null && !url.contains("://")) {
                url = "file:///" + url;
            }

            // The URL already contains "://" here, so the prefix check in
            // displayImageByImageLoader leaves it unchanged.
            displayImage(context, container, url, failedRes, loadingRes, null);
        }
    }

    public static <T extends View> void displayImage(Context context, T container, String url, int failedRes, int loadingRes) {
        displayImage(context, container, url, failedRes, loadingRes, null);
    }

    public static <T extends View> void displayImage(Context context, T container, String url, ImageLoadCallback<T> callback) {
        displayImage(context, container, url, failedRes, loadingRes, callback);
    }

    public static <T extends View> void displayImage(Context context, T container, String url, int failedRes, int loadingRes, ImageLoadCallback<T> callback) {
        displayImageByImageLoader(context, container, url, failedRes, loadingRes, callback);
    }

    /**
     * Loads through the xUtils BitmapUtils instance in cacheDir instead of the Universal Image
     * Loader.
     */
    private static <T extends View> void displayImageByBitmapUtils(Context context, T iv, String imageurl, int failedRes, int loadingRes,
            ImageLoadCallback<T> callback) {

        final Context applicationContext = context.getApplicationContext();
        BitmapDisplayConfig bdc = new BitmapDisplayConfig();

        if (loadingRes != 0)
            bdc.setLoadingDrawable(applicationContext.getResources().getDrawable(loadingRes));
        else
            bdc.setLoadingDrawable(applicationContext.getResources().getDrawable(loadingRes));
        if (failedRes != 0)
            bdc.setLoadFailedDrawable(applicationContext.getResources().getDrawable(failedRes));
        else
            bdc.setLoadFailedDrawable(applicationContext.getResources().getDrawable(failedRes));

        if (callback != null) {
            // BitmapLoadResult forwards only completion and failure, so the callback's
            // onLoadingStarted is not called on this path.
            getBitmapUtil(applicationContext, cacheDir).display(iv, imageurl, bdc, new BitmapLoadResult(callback));
        } else {
            getBitmapUtil(applicationContext, cacheDir).display(iv, imageurl, bdc);
        }
    }

    /**
     * Uses failedRes for empty and failed loads and a zero-radius MyDisplayer, which shows the
     * bitmap unrounded.
     */
    private static <T extends View> void displayImageByImageLoader(Context context, T iv, String imageurl, int failedRes, int loadingRes,
            ImageLoadCallback<T> callback) {
        if (imageurl != null && !imageurl.contains("://")) {
            imageurl = "file:///" + imageurl;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingRes).showImageForEmptyUri(failedRes)
                .showImageOnFail(failedRes).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new MyDisplayer())
                        .build();
        // With a callback, an empty URL makes the loader show the empty-URI image and report
        // completion with a null bitmap, which ImageLoadListener turns into onLoadFailed after
        // onLoadingStarted.
        ImageLoadListener<T> listener = callback == null ? null : new ImageLoadListener<T>(callback);
        if (iv instanceof ImageView) {
            getImageLoader().displayImage(imageurl, (ImageView) iv, options, listener);
        } else {
            getImageLoader().displayImage(imageurl, new MyViewAware(iv), options, listener);
        }
    }

    /**
     * Adapts xUtils load callbacks to ImageLoadCallback. The wrapped callback must not be null,
     * since calls are forwarded without a check.
     */
    public static class BitmapLoadResult<T extends View> extends BitmapLoadCallBack<T> {

        private ImageLoadCallback<T> callabck;

        public BitmapLoadResult(ImageLoadCallback<T> callabck) {
            this.callabck = callabck;
        }

        @Override
        public void onLoadCompleted(T v, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            callabck.onLoadCompleted(v, url, bitmap, config, from);
        }

        @Override
        public void onLoadFailed(T v, String url, Drawable drawable) {
            callabck.onLoadFailed(v, url, drawable);
        }
    }

    /**
     * Both loading paths report through this interface. On the Universal Image Loader path, config
     * is always null, from is always URI and the drawable passed on failure is null.
     */
    public static interface ImageLoadCallback<T extends View> {

        void onLoadingStarted(String imageuri, View view);

        void onLoadCompleted(T v, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

        void onLoadFailed(T v, String url, Drawable drawable);
    }

    /**
     * Maps the loader's four events onto the three callback methods: failure, cancellation and a
     * completed load with a null bitmap all become onLoadFailed, and the FailReason is dropped.
     */
    private static class ImageLoadListener<T extends View> implements ImageLoadingListener {

        private ImageLoadCallback<T> mCallback;

        public ImageLoadListener(ImageLoadCallback<T> mCallback) {
            this.mCallback = mCallback;
        }

        @Override
        public void onLoadingStarted(String s, View view) {
            if (mCallback != null) {
                mCallback.onLoadingStarted(s, view);
            }
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failreason) {
            if (mCallback != null) {
                mCallback.onLoadFailed((T) view, s, null);
            }
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            if (mCallback != null) {
                if (bitmap != null) {
                    // The actual source (memory, disk or network) is not reported; URI is passed
                    // every time.
                    mCallback.onLoadCompleted((T) view, s, bitmap, null, BitmapLoadFrom.URI);
                } else {
                    mCallback.onLoadFailed((T) view, s, null);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
            if (mCallback != null) {
                mCallback.onLoadFailed((T) view, s, null);
            }
        }
    }

    /**
     * Lets any View receive loaded images: ImageViews get the drawable or bitmap as content, other
     * views as their background.
     */
    static class MyViewAware extends ViewAware {

        public MyViewAware(View imageView) {
            super(imageView);
        }

        @Override
        protected void setImageDrawableInto(Drawable drawable, View view) {
            if (view instanceof ImageView)
                ((ImageView) view).setImageDrawable(drawable);
            else
                view.setBackgroundDrawable(drawable);
        }

        @Override
        protected void setImageBitmapInto(Bitmap bitmap, View view) {
            if (view instanceof ImageView)
                ((ImageView) view).setImageBitmap(bitmap);
            else
                view.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }

    public static <T extends View> void displayImage(Context context, T iv, String imageurl, int radius) {
        displayImage(context, iv, imageurl, radius, null);
    }

    /**
     * The int radius overload is told apart from the callback overload by parameter type; radius
     * is in pixels and the static failure and loading resources are the fallbacks.
     */
    public static <T extends View> void displayImage(Context context, T iv, String imageurl, int radius, ImageLoadCallback<T> callback) {
        displayImageByImageLoader(context, iv, imageurl, radius, failedRes, loadingRes, callback);
    }

    /**
     * Same as the radius-less displayImageByImageLoader, except that the displayer rounds corners
     * by the given radius.
     */
    private static <T extends View> void displayImageByImageLoader(Context context, T iv, String imageurl, int radius, int failedRes, int loadingRes,
            ImageLoadCallback<T> callback) {
        if (imageurl != null && !imageurl.contains("://")) {
            imageurl = "file:///" + imageurl;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingRes).showImageForEmptyUri(failedRes)
                .showImageOnFail(failedRes).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new MyDisplayer(radius))
                        .build();
        ImageLoadListener<T> listener = callback == null ? null : new ImageLoadListener<T>(callback);
        if (iv instanceof ImageView)
            getImageLoader().displayImage(imageurl, (ImageView) iv, options, listener);
        else
            getImageLoader().displayImage(imageurl, new MyViewAware(iv), options, listener);

    }

    /**
     * A radius of zero or less shows a plain BitmapDrawable; a positive radius uses the parent's
     * RoundedDrawable with its margin. The override sets the drawable through any ImageAware, so
     * MyViewAware targets work as well.
     */
    static class MyDisplayer extends RoundedBitmapDisplayer {

        public MyDisplayer() {
            this(0);
        }

        public MyDisplayer(int cornerRadiusPixels) {
            super(cornerRadiusPixels);
        }

        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            if (cornerRadius > 0)
                imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin));
            else
                imageAware.setImageDrawable(new BitmapDrawable(bitmap));
        }
    }

    /**
     * Draws the source through a zero-saturation colour matrix onto a new ARGB_8888 bitmap of the
     * same size. Alpha is kept and the source is neither changed nor recycled.
     */
    public static Bitmap bitmap2Gray(Bitmap bmSrc) {

        int height = bmSrc.getHeight();
        int width = bmSrc.getWidth();

        Bitmap bmpGray = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGray);
        Paint paint = new Paint();

        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmSrc, 0, 0, paint);

        return bmpGray;
    }
}
