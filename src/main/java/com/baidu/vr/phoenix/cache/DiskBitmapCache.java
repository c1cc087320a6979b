/*
 * Stores encoded bitmaps in a size-bounded LRU directory under the app's cache dir, through one
 * process-wide instance. That instance is built with the first context passed in. Opening the
 * cache uses one value per entry, and put and get both use index 0. put picks PNG or JPEG from the
 * URL path's suffix and commits only a complete write. get decodes the stored bytes back into a
 * bitmap.
 */
package com.baidu.vr.phoenix.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.baidu.vr.phoenix.io.IoUtils;
import com.baidu.vr.phoenix.image.request.ImageRequest;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskBitmapCache implements ImageCache {
    private DiskLruCache diskCache;
    /**
     * Volatile so double-checked locking in getInstance publishes a fully constructed cache.
     */
    private static volatile DiskBitmapCache instance;

    private String cacheDirName = "phoenix";
    /**
     * Passed in bytes: 400 * 1024 * 1024 = 419,430,400, which still fits in an int.
     */
    private int maxSizeMb = 400;

    private DiskBitmapCache(Context context) {
      initDiskCache(context);
    }

    /** Returns singleton class instance */
    public static DiskBitmapCache getInstance(Context context) {
        if (instance == null) {
            synchronized (DiskBitmapCache.class) {
                if (instance == null) {
                    // The context is used only here, so contexts passed to later calls have no
                    // effect.
                    instance = new DiskBitmapCache(context);
                }
            }
        }
        return instance;
    }

    /** 初始化 disk cache */
    private void initDiskCache(Context context){
        File cacheDir = resolveDir(cacheDirName, context);

        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }

        try {
            // DiskLruCache drops existing entries when the app version passed differs from the
            // stored one, so an app version change empties the cache.
            diskCache = DiskLruCache.open(cacheDir, IoUtils.getVersionCode(context), 1, maxSizeMb * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** get the cache dir */
    private File resolveDir(String dirName, Context context) {
        String dirPath = context.getCacheDir().getPath();
        // Resolves to a phoenix folder inside the app's private cache dir.
        return new File(dirPath + File.separator + dirName);
    }

    /** 把 bitmap 写入到 outputStream */
    private boolean writeBitmap(Bitmap src, OutputStream outputStream, boolean isPNG) {
        BufferedOutputStream os = new BufferedOutputStream(outputStream);
        boolean written;
        if (isPNG) {
            // PNG is lossless and ignores the quality argument. JPEG at 100 keeps the most detail.
            written = src.compress(Bitmap.CompressFormat.PNG, 100, os);
        } else {
            written = src.compress(Bitmap.CompressFormat.JPEG, 100, os);
        }

        try {
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
            written = false;
        } finally {
            // Closing the buffered stream also closes the editor's stream, which commit or abort
            // then finalizes.
            IoUtils.closeQuietly(os);
        }

        // False when compress or flush failed, so put aborts instead of committing a broken entry.
        return written;
    }

    @Override
    public void put(ImageRequest request, Bitmap bitmap) {
        boolean isPng = false;
        // getPath excludes the query, so "/a/Pano.PNG?x=1" becomes "/a/Pano.PNG" and is stored as
        // PNG. Anything else is stored as JPEG.
        String path = Uri.parse(request.getUrl()).getPath();
        if (path != null && path.toLowerCase().endsWith("png")) {
            isPng = true;
        }

        try {
            DiskLruCache.Editor editor = diskCache.edit(request.getKey());
            if (writeBitmap(bitmap, editor.newOutputStream(0), isPng)) {
                // Only a committed entry becomes visible to get. abort discards the partial file.
                editor.commit();
            } else {
                editor.abort();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Bitmap get(ImageRequest request) {
        try {
            DiskLruCache.Snapshot snapshot = diskCache.get(request.getKey());
            if(snapshot == null)
            {
                // A null snapshot means no committed entry exists for this key.
                return null;
            }
            final InputStream in = snapshot.getInputStream(0);
            // decodeStream returns null if the stored bytes cannot be decoded, and that null
            // passes straight to the caller.
            final Bitmap bitmap = BitmapFactory.decodeStream(in);
            snapshot.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
