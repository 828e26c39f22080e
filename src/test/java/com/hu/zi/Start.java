/*
 * Runs as a plain program: main hands Start to JUnit so its one test runs under Robolectric with
 * native graphics, prints failure traces and exits 0 or 1. The test picks type and time in the
 * settings activity as a user would, presses back and saves a shot of the settings window. It then
 * builds the wallpaper engine and feeds it the lifecycle calls in order: create, surface created,
 * surface changed, visible, then the reverse to finish. Screen is the SurfaceHolder the engine
 * draws on, and its lock is shared by the thread drawing a frame and the test saving one.
 */
package com.hu.zi;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.preference.ListPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: no test. It plays Android's part under Robolectric. It picks -Dtype and -Dtime in the
 * settings screen, then runs the wallpaper for -Dseconds and saves a frame each second in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	public static void main(String[] args)
	{
		// runClasses uses the class's RunWith runner, so the Android environment is set up even
		// though main is a plain JVM entry.
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception
	{
		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		// A property value that is not among the list's entry values gives index -1 from
		// findIndexOfValue in pick.
		pick(settings, "type", System.getProperty("type", "1"));
		pick(settings, "time", System.getProperty("time", "1000"));
		pressBack(settings);
		View view = settings.getWindow().getDecorView();
		// createBitmap throws when the decor view's width or height is zero, so the window must
		// already be laid out.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		save(shot, "settings.png");
		System.out.println("type " + Preferences.type + ", time " + Preferences.time + " ms");

		Wallpaper.WallpaperEngine engine = engine();
		// A frame time of 16 ms makes lockCanvas sleep about 16 ms before each frame, near 62
		// frames a second (1000 / 16 = 62.5).
		Screen screen = new Screen(engine.width, engine.height, 16);
		engine.onCreate(screen);
		engine.onSurfaceCreated(screen);
		engine.onSurfaceChanged(screen, 0, engine.width, engine.height);
		engine.onVisibilityChanged(true);
		// Integer.getInteger reads a system property with default 5, so -Dseconds=3 saves
		// frame-1.png to frame-3.png.
		int seconds = Integer.getInteger("seconds", 5);
		for (int i = 1; i <= seconds; i++)
		{
			Thread.sleep(1000);
			// Holding the lock waits out any frame between lockCanvas and unlockCanvasAndPost, so
			// the saved bitmap is not mid-draw.
			screen.lock.lock();
			try
			{
				save(screen.bitmap, "frame-" + i + ".png");
			}
			finally
			{
				screen.lock.unlock();
			}
		}
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(screen);
		engine.onDestroy();
		System.out.println(screen.frames + " frames drawn");
	}

	/** Creates the service and asks it for an engine, as Android does. */
	static Wallpaper.WallpaperEngine engine()
	{
		return (Wallpaper.WallpaperEngine) Robolectric.buildService(Wallpaper.class).create().get().onCreateEngine();
	}

	/** Opens the list of the setting key and clicks the entry of value, as a user does. */
	static void pick(Preferences settings, String key, String value)
	{
		ListPreference list = (ListPreference) settings.findPreference(key);
		settings.getListView().performItemClick(null, list.getOrder(), 0);
		// Idling runs the posted work so the list dialog is showing before one of its rows is
		// clicked.
		ShadowLooper.idleMainLooper();
		((AlertDialog) list.getDialog()).getListView().performItemClick(null, list.findIndexOfValue(value), 0);
		// Idling again lets the click's work finish, storing the value and dismissing the dialog,
		// before the next pick.
		ShadowLooper.idleMainLooper();
	}

	static void pressBack(Preferences settings)
	{
		// Both events are sent because Activity's default back handling acts on the up event after
		// a matching down.
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static void save(Bitmap bitmap, String name) throws Exception
	{
		// The target folder must exist already, or FileOutputStream throws FileNotFoundException.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}

	/**
	 * Stands in for the screen, the host's part: lockCanvas hands a canvas on a bitmap once a
	 * frame, or null while ready is false (no surface yet).
	 */
	static class Screen implements SurfaceHolder
	{
		final Bitmap bitmap;
		final ReentrantLock lock = new ReentrantLock();
		final long frameMillis;
		/**
		 * Both fields are volatile because the test thread sets ready and reads frames while the
		 * drawing thread does the opposite.
		 */
		volatile boolean ready = true;
		volatile int frames;

		Screen(int width, int height, long frameMillis)
		{
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			this.frameMillis = frameMillis;
		}

		public Canvas lockCanvas()
		{
			try
			{
				// The sleep paces the drawing loop at frameMillis per frame; an interrupt gives
				// null, as when there is no surface.
				Thread.sleep(frameMillis);
			}
			catch (InterruptedException e)
			{
				return null;
			}
			// Here the lock is not taken, so a null canvas must not reach unlockCanvasAndPost,
			// whose unlock would then throw IllegalMonitorStateException.
			if (!ready)
				return null;
			// The lock stays held until unlockCanvasAndPost, which must run on this same thread
			// because a ReentrantLock is released only by its owner.
			lock.lock();
			return new Canvas(bitmap);
		}

		public void unlockCanvasAndPost(Canvas canvas)
		{
			// frames is counted while the lock is still held, so two drawing threads cannot lose a
			// count between them.
			frames++;
			lock.unlock();
		}

		public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
		public Surface getSurface() { return null; }
	}
}
