/*
 * Fetches an image with a blocking OkHttp call on the dispatch thread, buffers the whole body in
 * memory and decodes it. Any IOException is logged and becomes a null result.
 */
package com.baidu.vr.phoenix.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.baidu.vr.phoenix.io.IoUtils;
import com.baidu.vr.phoenix.io.StreamUtils;
import com.baidu.vr.phoenix.image.request.ImageRequest;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkLoader extends AbstractLoader {
    private OkHttpClient client = new OkHttpClient();

    @Override
    protected Bitmap decode(ImageRequest request) {
        Bitmap result = null;
        InputStream inputStream = null;
        try {
            String url = request.getUrl();

            Request httpRequest = new Request.Builder().url(url).build();
            Response response = client.newCall(httpRequest).execute();

            inputStream = response.body().byteStream();
            // Buffered into an array so the second decoding pass can start again from the first
            // byte.
            final byte[] bytes = StreamUtils.readBytes(inputStream);

            BitmapDecoder decoder = new BitmapDecoder() {
                @Override
                public Bitmap decode(BitmapFactory.Options options) {
                    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,options);
                }
            };
            // Zero sizes give inSampleSize 1, so no downscaling happens.
            result = decoder.decodeSampled(0,0);
        } catch (IOException e) {
            Log.e("OkHttpLoader", "loading failed, url:" + request.getUrl() + "reason:" + e.getMessage());
        } finally {
            // inputStream is still null here when the call threw before the body was read.
            IoUtils.closeQuietly(inputStream);
        }
        return result;
    }
}
