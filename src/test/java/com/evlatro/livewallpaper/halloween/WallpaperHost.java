package com.evlatro.livewallpaper.halloween;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * The wallpaper system's part under Robolectric: binds the service, gives the engine's holder a
 * surface over a bitmap (Robolectric attaches no window, so drawing stays disallowed otherwise)
 * and drives the engine's callbacks as the system does.
 */
class WallpaperHost {
    final Wallpaper.WallpaperEngine engine;
    final Bitmap frame;
    int frames = 0;

    WallpaperHost(Class<? extends WallpaperService> service, int width, int height) throws Exception {
        engine = (Wallpaper.WallpaperEngine) Robolectric.buildService(service).create().get().onCreateEngine();
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ((BaseSurfaceHolder) engine.getSurfaceHolder()).mSurface = new Surface() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas(frame);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                frames++;
            }
        };
        setField(engine, WallpaperService.Engine.class, "mDrawingAllowed", true);
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
        engine.onVisibilityChanged(true);
    }

    static Object getField(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void setField(Object target, Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
