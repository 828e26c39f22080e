// Stand-in for the ad service that Wallpaper starts; the real one is not available here.
// It does nothing: no ads are fetched or shown.
package com.pls;

import android.content.Context;

public class Service
{
	public static void ready(Context context)
	{
	}
}
