/*
 * Stand-in for xUtils 2's BitmapUtils (not served by any registry): loads a picture from a file
 * path or a URL on a worker thread and shows it in a view (an ImageView's image, else its
 * background), with a memory cache and a disk cache of the loaded bytes in the given folder.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private final Context context;
    private final File diskCacheDir;
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(32);
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean diskCacheEnabled = true;
    private boolean memoryCacheEnabled = true;

    public BitmapUtils(Context context, String diskCachePath) {
        this.context = context;
        this.diskCacheDir = new File(diskCachePath);
    }

    public void configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
    }

    public void configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
        display(container, uri, config, null);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapDisplayConfig config, final BitmapLoadCallBack<T> callBack) {
        Bitmap cached = memoryCacheEnabled ? memoryCache.get(uri) : null;
        if (cached != null) {
            show(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE, callBack);
            return;
        }
        setDrawable(container, config.getLoadingDrawable());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BitmapLoadFrom from = BitmapLoadFrom.URI;
                Bitmap bitmap = null;
                try {
                    File file = new File(diskCacheDir, Integer.toHexString(uri.hashCode()));
                    if (diskCacheEnabled && file.exists()) {
                        from = BitmapLoadFrom.DISK_CACHE;
                    } else if (diskCacheEnabled) {
                        diskCacheDir.mkdirs();
                        try (InputStream in = open(uri)) {
                            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }
                    } else {
                        // With the disk cache off, only local paths load: an http or https URI
                        // becomes a file name that does not exist, so decodeFile gives null and
                        // the failed drawable shows, whereas xUtils still downloads the picture
                        // into memory.
                        file = new File(uri.replaceFirst("^file://", ""));
                    }
                    // Only the loading and failed drawables of the display config are used here;
                    // its maximum size, bitmap config and animation are ignored, although xUtils
                    // applies them when decoding and showing.
                    bitmap = BitmapFactory.decodeFile(file.getPath());
                } catch (Exception e) {
                    bitmap = null;
                }
                if (bitmap != null && memoryCacheEnabled) {
                    memoryCache.put(uri, bitmap);
                }
                final Bitmap result = bitmap;
                final BitmapLoadFrom loadFrom = from;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(container, uri, result, config, loadFrom, callBack);
                    }
                });
            }
        });
    }

    private InputStream open(String uri) throws Exception {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            return new URL(uri).openStream();
        }
        return new FileInputStream(uri.replaceFirst("^file://", ""));
    }

    private <T extends View> void show(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from, BitmapLoadCallBack<T> callBack) {
        if (bitmap == null) {
            setDrawable(container, config.getLoadFailedDrawable());
            if (callBack != null) {
                callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
            }
        } else {
            setDrawable(container, new BitmapDrawable(context.getResources(), bitmap));
            if (callBack != null) {
                callBack.onLoadCompleted(container, uri, bitmap, config, from);
            }
        }
    }

    private static void setDrawable(View container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackground(drawable);
        }
    }

    /** The disk cache writes each file whole when loaded, so nothing is left to flush. */
    public void flushCache() {
    }

    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    public void closeCache() {
        executor.shutdown();
    }
}
