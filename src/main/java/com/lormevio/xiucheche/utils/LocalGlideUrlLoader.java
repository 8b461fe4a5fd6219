/*
 * Glide model loader that sends every GlideUrl request to the backend set in the app.backend
 * system property. install replaces Glide's GlideUrl-to-InputStream loaders with this class once
 * per Glide instance. Each load then rewrites the address with UrlFactory.local and fetches it
 * with Glide's HttpUrlFetcher.
 */
package com.lormevio.xiucheche.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

/**
 * Glide 自己下载图片，不经过 XConnect：设置了 app.backend 时，图片的 http(s) 地址也改到那里（UrlFactory.local）
 */
public class LocalGlideUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    /**
     * The Glide instance already patched; a different instance, such as one created after Glide is
     * torn down, is patched again on the next install.
     */
    private static Glide installed;

    /** 每个 Glide 实例装一次；没有设置 app.backend 时什么也不做 */
    public static void install(Context context) {
        if (System.getProperty("app.backend") == null) {
            return;
        }
        Glide glide = Glide.get(context);
        if (glide != installed) {
            installed = glide;
            // replace drops the loaders registered for this model and data pair, so every GlideUrl
            // goes through this class from then on.
            glide.getRegistry().replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
                @Override
                public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
                    return new LocalGlideUrlLoader();
                }

                @Override
                public void teardown() {
                }
            });
        }
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
        // The rewritten address also becomes the cache key, so images are cached under their
        // backend address.
        GlideUrl local = new GlideUrl(UrlFactory.local(url.toStringUrl()));
        // 2500 is the fetch timeout in milliseconds.
        return new LoadData<>(local, new HttpUrlFetcher(local, 2500));
    }

    @Override
    public boolean handles(GlideUrl url) {
        // Accepting every URL is what lets it stand in for the default loader it replaced.
        return true;
    }
}
