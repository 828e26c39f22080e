package com.hu.zi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

	static Wallpaper.WallpaperEngine engine()
	{
		return (Wallpaper.WallpaperEngine) Robolectric.buildService(Wallpaper.class).create().get().onCreateEngine();
	}

	static Start.Screen show(Wallpaper.WallpaperEngine engine, boolean ready) throws InterruptedException
	{
		Start.Screen screen = new Start.Screen(engine.width, engine.height, 1);
		screen.ready = ready;
		engine.onCreate(screen);
		engine.onSurfaceCreated(screen);
		engine.onVisibilityChanged(true);
		Thread.sleep(200);
		return screen;
	}

	@Test
	public void drawThreadDrawsOnlyWhileVisible() throws Exception
	{
		Wallpaper.WallpaperEngine engine = engine();
		Start.Screen screen = show(engine, true);
		assertTrue(screen.frames > 0);
		engine.onVisibilityChanged(false);
		Thread.sleep(100);
		int frames = screen.frames;
		Thread.sleep(200);
		assertEquals(frames, screen.frames);
		engine.onSurfaceDestroyed(screen);
		assertFalse(engine.viewThread.isAlive());
	}

	@Test
	public void noSurfaceDrawsNothing() throws Exception
	{
		Wallpaper.WallpaperEngine engine = engine();
		Start.Screen screen = show(engine, false);
		assertEquals(0, screen.frames);
		engine.onSurfaceDestroyed(screen);
		assertFalse(engine.viewThread.isAlive());
	}
}
