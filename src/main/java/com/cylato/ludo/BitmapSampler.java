/*
 * Decodes an image from a file descriptor at reduced resolution. It reads only the bounds first,
 * then decodes with a power-of-two sample size that keeps both sides at least the requested size.
 */
package com.cylato.ludo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

public class BitmapSampler {
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		final int outHeight = options.outHeight;
		final int outWidth = options.outWidth;
		int inSampleSize = 1;
		
		if (outHeight > reqHeight || outWidth > reqWidth)
		{
			final int halfHeight = outHeight / 2;
			final int halfWidth = outWidth / 2;
			
			// Doubles while both halves still exceed the request. For example, a 4000x3000 image
			// requested at 500x500 has halves 2000x1500; sizes 1 and 2 pass, then 375 fails at 4,
			// so 4 is returned.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
				inSampleSize *= 2;
		}
		
		return inSampleSize;
	}
	
	public static Bitmap decodeSampledBitmap(FileDescriptor descriptor, int reqWidth, int reqHeight)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(descriptor, null, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		
		return BitmapFactory.decodeFileDescriptor(descriptor, null, options);
	}
}
