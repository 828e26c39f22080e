/*
 * Live wallpaper service whose engine owns one list of ImageSet objects and one ViewThread that
 * draws them. The engine constructor loads the settings into the Preferences statics and listens
 * for later changes. onCreate builds the images and the thread. Surface creation starts the
 * thread, visibility changes pause or resume it, and surface destruction stops it and waits for it
 * to end. animate and doDraw lock the image list and forward to every entry on it.
 */
package com.hu.zi;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.pls.Service;

import java.util.ArrayList;
import java.util.Random;

public class Wallpaper extends WallpaperService
{
	int x;
	Random rand = new Random();
	
	@Override
	public Engine onCreateEngine() 
	{
		return new WallpaperEngine();
	}
	
	public void onCreate() 
	{
		super.onCreate();
		Service.ready(getApplicationContext());
	}
	
	public void onDestroy() 
	{
		super.onDestroy();
	}
	
	public class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener 
	{
		public int height;
		public int width;
		private SharedPreferences mPrefs; 
		ViewThread viewThread;
		WindowManager mWinMg;
		ArrayList<ImageSet> imgs;
		long time = System.currentTimeMillis();

		WallpaperEngine()
		{
			mPrefs = PreferenceManager.getDefaultSharedPreferences(Wallpaper.this);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// A null key loads every setting once at start, before any frame is drawn.
			onSharedPreferenceChanged(mPrefs, null);
			mWinMg= (WindowManager) getSystemService(WINDOW_SERVICE);
			// The display size becomes the ImageSet width, which is how far each slide travels.
			height = mWinMg.getDefaultDisplay().getHeight();
			width = mWinMg.getDefaultDisplay().getWidth();
		}        
		
		public void onCreate(SurfaceHolder surfaceHolder) 
		{
			super.onCreate(surfaceHolder);
 			// The images must exist before the thread is made, because the thread calls animate
 			// and doDraw, which read imgs.
 			init();
			viewThread = new ViewThread(this, surfaceHolder);
		}
		
		void init()
		{
			imgs = new ArrayList<ImageSet>();
			addImageSet();
		}
		
		public void onDestroy() 
		{
			super.onDestroy();
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			viewThread.setRunning(false);
		}
		
		public void onVisibilityChanged(boolean visible) 
		{
			if(visible)
			{
				viewThread.resumeThread();
			}
			else
			{
				viewThread.pauseThread();
			}
		}
		
		public void onSurfaceCreated(SurfaceHolder holder) 
		{
			super.onSurfaceCreated(holder);
			// A Thread can be started only once, so a surface created again gets a new thread.
			if(viewThread.getState() != Thread.State.NEW)
				viewThread = new ViewThread(this, holder);
			viewThread.setRunning(true);
			viewThread.start();
		}
		
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) 
		{
			super.onSurfaceChanged(holder, format, width, height);
		}
		
		public void onSurfaceDestroyed(SurfaceHolder holder) 
		{
			super.onSurfaceDestroyed(holder);
			boolean retry = true;
			viewThread.stopThread();
			// Retries the join after an interrupt, so this method returns only once the thread has
			// ended and is no longer drawing on the surface.
			while (retry)
			{
				try
				{
					viewThread.join();
					retry = false;
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
		{
			Preferences.read(prefs);
		}
		public void doDraw(Canvas canvas) 
		{
	        synchronized (imgs) 
	        {
				for(int i=0;i<imgs.size();i++)
				{
					imgs.get(i).doDraw(canvas);
				}
			}
		}
		public void animate(long elapsedTime) 
		{
	        synchronized (imgs) 
	        {
				for(int i=0;i<imgs.size();i++)
				{
					// Reads the type on every frame, so a changed setting takes effect on the next
					// frame.
					imgs.get(i).animate(Preferences.type);
				}
			}
		}
	    
	    void addImageSet()
	    {
	    	imgs.add(new ImageSet(Wallpaper.this.getResources(), width, height));
	    }
	    
	    /**
	     * Converts a percentage of the width to pixels, multiplying before dividing so integer
	     * division loses less; with width 480, 25 gives 120.
	     */
	    int scaleX(int proportion)
	    {
	    	return (width*proportion)/100;
	    }	
	    
	    int scaleY(int proportion)
	    {
	    	return (height*proportion)/100;
	    }
	}
}
