/*
 * Cycles through ten picture resources, either sliding each new picture in from the right
 * (Preferences.type 1) or fading the shown picture out and the next one in (any other type). The
 * drawing thread calls animate and then doDraw on each frame. animate changes the offsets, opacity
 * and bitmaps, and doDraw paints whatever that state is now. Both modes wait until
 * Preferences.time milliseconds have passed since `time` before they move.
 */
package com.hu.zi;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

public class ImageSet
{
	int x2;
	int x;
	/**
	 * Start of the current wait. Both modes compare it against Preferences.time, and it is reset
	 * only when a slide or a fade-in finishes.
	 */
	long time = System.currentTimeMillis();
	/**
	 * Added to opacity on each step: -1 while fading out, +1 while fading in.
	 */
	int direction = -1;
	Resources res;
	public int opacity = 255;
	Paint paint = new Paint();
	private Bitmap mBitmap;
	private Bitmap nextBitmap;
	private Bitmap currBitmap;
	
	int[] drawables = new int[]{R.drawable.image01,
								R.drawable.image02,
								R.drawable.image03,
								R.drawable.image04,
								R.drawable.image05,
								R.drawable.image06,
								R.drawable.image07,
								R.drawable.image08,
								R.drawable.image09,
								R.drawable.image10};

	/**
	 * Index of the next picture to load, shared by both modes; it wraps to 0 past the last entry.
	 */
	int currIndx;
	int width;
	int height;
	
	public ImageSet(Resources res, int width, int height)
	{
		this.res = res;
		this.width = width;
		this.height = height;
		mBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(res, drawables[currIndx]));
		currBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(res, drawables[0]));
		nextBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(res, drawables[1]));
		// The incoming picture starts off screen, and currIndx names the picture that comes next.
		x2 = width;
		currIndx = 1;
	}

	public void doDraw(Canvas canvas) 
	{
		if(Preferences.type == 1)
		{
			canvas.drawBitmap(currBitmap, x, 0.0f, null);
			canvas.drawBitmap(nextBitmap, x2, 0.0f, null);
		}
		else
		{
			canvas.drawBitmap(mBitmap, 0.0f, 0.0f, paint);
		}
	}
	
	public void animate(int type)
	{
		long timeDiff = System.currentTimeMillis()-time;
		if(type == 2)
		{
			// Once the wait has passed, each call takes one step, so a full fade out takes 255
			// frames and the fade back in follows at once.
			if(System.currentTimeMillis() - time > Preferences.time)
			{
				opacity += direction;
				paint.setAlpha(opacity);
				if(opacity <= 0)
				{
					Log.i("check", currIndx+"");
					// Wraps before decoding so the index stays in range; after entry 9 is used it
					// becomes 10 and is reset to 0 here.
					if(currIndx >= drawables.length)
						currIndx = 0;
					direction = 1;
					mBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(res, drawables[currIndx]));
					currIndx++;
				}
				else if(opacity >= 255)
				{
					direction = -1;
					time = System.currentTimeMillis();
				}
			}
		}
		else
		{
			if(timeDiff > Preferences.time)
			{
				// Both pictures move 2 px per frame; with width 480 a slide takes 240 frames.
				x = x-2;
				x2 = x2-2;
				if(x2 <= 0)
				{
					currIndx++;
					if(currIndx >= drawables.length)
						currIndx = 0;
					
					time = System.currentTimeMillis();
					x = 0;
					x2 = width;
					
					
					// The picture that just arrived becomes the current one at x 0, and the
					// following one is decoded to wait off screen.
					currBitmap = nextBitmap;
					nextBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(res, drawables[currIndx]));
				
				}
				
			}
		}
	}

}
