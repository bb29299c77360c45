package com.evlatro.livewallpaper.halloween;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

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
        // A new process: its bitmap pool starts empty, and every sound file plays for 100 s.
        setField(null, BitmapPool.class, "mInstance", new BitmapPool());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100000, 0));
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

    Scene scene() throws Exception {
        return (Scene) getField(engine, "scene");
    }

    /** Lets the main looper run, and so the engine's frames, for the given time. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Object getField(Object target, String name) throws Exception {
        return getField(target, target.getClass(), name);
    }

    static Object getField(Object target, Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void setField(Object target, Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
