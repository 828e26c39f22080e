/*
 * Tests the wallpaper engine under Robolectric with native graphics, drawing on a Start.Screen.
 * Each test resets type to 1 and time to 10000, then makes an engine with Start.engine; tests that
 * store preferences do so before that call, since the stored type and time take effect there.
 * Lifecycle tests drive visibility and surface calls and watch the screen's frame count. Drawing
 * tests call animate and doDraw directly and compare pixels with the first pixel of each of the
 * ten pictures.
 */
package com.hu.zi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Drives the service and its engine as Android does, on a Start.Screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest
{
	@Before
	public void defaults()
	{
		Preferences.time = 10000;
		Preferences.type = 1;
	}

	static Start.Screen show(Wallpaper.WallpaperEngine engine, boolean ready) throws InterruptedException
	{
		// A 1 ms frame time lets many frames fit in the 200 ms wait below; with ready false every
		// lockCanvas gives null and frames stays 0.
		Start.Screen screen = new Start.Screen(engine.width, engine.height, 1);
		screen.ready = ready;
		engine.onCreate(screen);
		engine.onSurfaceCreated(screen);
		engine.onVisibilityChanged(true);
		Thread.sleep(200);
		return screen;
	}

	@Test
	public void savedSettingsApplyAtCreation()
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("type", "2").putString("time", "3000").commit();
		Start.engine();
		assertEquals(2, Preferences.type);
		assertEquals(3000, Preferences.time);
	}

	@Test
	public void drawThreadDrawsOnlyWhileVisible() throws Exception
	{
		Wallpaper.WallpaperEngine engine = Start.engine();
		Start.Screen screen = show(engine, true);
		assertTrue(screen.frames > 0);
		engine.onVisibilityChanged(false);
		// This first sleep lets a frame already under way finish; only then is the count taken,
		// and it must not move over the next 200 ms.
		Thread.sleep(100);
		int frames = screen.frames;
		Thread.sleep(200);
		assertEquals(frames, screen.frames);
		engine.onSurfaceDestroyed(screen);
		// The draw thread must have ended by the time onSurfaceDestroyed returns.
		assertFalse(engine.viewThread.isAlive());
	}

	@Test
	public void surfaceCreatedAgainDrawsAgain() throws Exception
	{
		Wallpaper.WallpaperEngine engine = Start.engine();
		Start.Screen screen = show(engine, true);
		engine.onSurfaceDestroyed(screen);
		int frames = screen.frames;
		engine.onSurfaceCreated(screen);
		Thread.sleep(200);
		assertTrue(screen.frames > frames);
		engine.onSurfaceDestroyed(screen);
		assertFalse(engine.viewThread.isAlive());
	}

	@Test
	public void noSurfaceDrawsNothing() throws Exception
	{
		Wallpaper.WallpaperEngine engine = Start.engine();
		Start.Screen screen = show(engine, false);
		assertEquals(0, screen.frames);
		engine.onSurfaceDestroyed(screen);
		assertFalse(engine.viewThread.isAlive());
	}

	/** Makes n frames as ViewThread does, animate then doDraw, and returns the last. */
	static Bitmap frames(Wallpaper.WallpaperEngine engine, int n)
	{
		Bitmap frame = Bitmap.createBitmap(engine.width, engine.height, Bitmap.Config.ARGB_8888);
		// animate runs before every doDraw, as in the draw loop, so n calls advance the picture
		// state by n steps.
		for (int i = 0; i < n; i++)
		{
			engine.animate(0);
			engine.doDraw(new Canvas(frame));
		}
		return frame;
	}

	static int picture(int index)
	{
		int[] drawables = {R.drawable.image01, R.drawable.image02, R.drawable.image03, R.drawable.image04,
				R.drawable.image05, R.drawable.image06, R.drawable.image07, R.drawable.image08,
				R.drawable.image09, R.drawable.image10};
		// Only pixel (0, 0) is compared, so these tests rely on the ten pictures differing there;
		// index 10 wraps to image01.
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
				drawables[index % 10]).getPixel(0, 0);
	}

	@Test
	public void slideShowsEachPictureInTurn() throws Exception
	{
		Wallpaper.WallpaperEngine engine = Start.engine();
		engine.onCreate(new Start.Screen(engine.width, engine.height, 0));
		int right = engine.width - 1;
		assertEquals(picture(0), frames(engine, 1).getPixel(right, 0));
		// Time 0 with a 2 ms sleep makes the next change due at once, where 10000 kept the first
		// picture still.
		Preferences.time = 0;
		Thread.sleep(2);
		// A quarter width of frames leaves the slide part way, picture 0 still at the left edge
		// and picture 1 at the right.
		Bitmap mid = frames(engine, engine.width / 4);
		assertEquals(picture(0), mid.getPixel(0, 0));
		assertEquals(picture(1), mid.getPixel(right, 0));
		Bitmap frame = frames(engine, engine.width / 4);
		// Each further half width of frames completes one move; next reaches 10, which picture()
		// wraps to picture 0, so the slide runs from the last picture back to the first.
		for (int next = 1; next <= 10; next++)
		{
			assertEquals(picture(next), frame.getPixel(0, 0));
			assertEquals(picture(next), frame.getPixel(right, 0));
			Thread.sleep(2);
			frame = frames(engine, engine.width / 2);
		}
	}

	@Test
	public void fadeBringsTheNextPicture() throws Exception
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("type", "2").commit();
		Wallpaper.WallpaperEngine engine = Start.engine();
		engine.onCreate(new Start.Screen(engine.width, engine.height, 0));
		ImageSet set = engine.imgs.get(0);
		assertEquals(picture(0), frames(engine, 1).getPixel(0, 0));
		Preferences.time = 0;
		Thread.sleep(2);
		// Type 2 fades: 255 frames bring the set's opacity to 0, and 255 more bring it back to 255
		// with picture 1 showing.
		frames(engine, 255);
		assertEquals(0, set.opacity);
		Bitmap frame = frames(engine, 255);
		assertEquals(255, set.opacity);
		assertEquals(picture(1), frame.getPixel(0, 0));
	}
}
