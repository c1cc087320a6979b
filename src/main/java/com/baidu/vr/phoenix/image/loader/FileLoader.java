/*
 * Decodes the local file named by a URL's path. It opens a FileInputStream into a field that the
 * anonymous BitmapDecoder reads for both passes, then closes the stream when done.
 */
package com.baidu.vr.phoenix.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.baidu.vr.phoenix.io.IoUtils;
import com.baidu.vr.phoenix.image.request.ImageRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileLoader extends AbstractLoader {
    private FileInputStream fileStream;

    // Synchronized: one loader serves every dispatch thread, and they share fileStream.
    @Override
    protected synchronized Bitmap decode(ImageRequest request) {
        Bitmap result = null;
        try {
            String path = Uri.parse(request.getUrl()).getPath();
            File file = new File(path);
            // A missing file yields null, which load reports through onFailure.
            if (!file.exists())
                return null;

            fileStream = new FileInputStream(path);

            BitmapDecoder decoder = new BitmapDecoder() {
                @Override
                public Bitmap decode(BitmapFactory.Options options) {
                    try {
                        return BitmapFactory.decodeFileDescriptor(fileStream.getFD(), null, options);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            // Zero sizes make computeSampleSize return 1, so files decode at full resolution.
            result = decoder.decodeSampled(0, 0);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fileStream);
        }
        return result;
    }
}
