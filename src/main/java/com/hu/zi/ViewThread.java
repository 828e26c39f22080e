/*
 * Runs the frame loop: it locks the surface canvas, has the engine animate and then draw, and
 * posts the frame. pauseThread sets a flag that makes the loop wait on this thread's monitor at
 * the top of its next pass. resumeThread and stopThread clear that flag and notify.
 * setRunning(true) must come before start, or the loop ends at once.
 */
package com.hu.zi;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class ViewThread extends Thread
{
	private boolean run;
	Wallpaper.WallpaperEngine mEngine;
	private boolean wait;
	private long mStartTime;
	private SurfaceHolder mHolder;
	Canvas c;
	private long mElapsed;
	ImageSet mImageSet;

    public ViewThread(Wallpaper.WallpaperEngine engine, SurfaceHolder mHolder) {
    	this.mEngine = engine;
        this.mHolder = mHolder;
    }
    
    public void pauseThread()
    {
    	wait = true;
    }
    
    public void resumeThread()
    {
    	wait = false;
    	synchronized (this)
		{
    		this.notify();
		}
    }
    
    public void setRunning(boolean run) 
    {
        this.run = run;
    }
    
    public void stopThread()
    {
    	// Clearing wait as well lets a paused thread wake, see run false and exit, so a join on it
    	// can return.
    	this.run = false;
    	this.wait = false;
    	synchronized (this)
		{
    		this.notify();
		}
    }

    @Override
    public void run()
    {
        c = null;
        while (run)
        { 
            synchronized (this) {
                // Checked once per pass; a notify from resumeThread or stopThread releases the
                // wait.
                if( wait )
                {
                	try
                	{
                		this.wait();
                	}
                	catch(Exception e)
                	{
                		
                	}
                }
            }
            mStartTime = System.currentTimeMillis();
            c = mHolder.lockCanvas();
            // lockCanvas gives null when the surface can't be drawn on; the pass is then skipped.
            if (c != null)
            {
            	mEngine.animate(mElapsed);
            	mEngine.doDraw(c);
	            mElapsed = System.currentTimeMillis() - mStartTime;
                mHolder.unlockCanvasAndPost(c);
            }
        }
    }
}
