/*
 * Bitmap helpers that limit memory use: decodeBitmapFromFile reads an image's size first and then
 * decodes it subsampled, and bmpToByteArray turns a bitmap into PNG bytes.
 */
package com.evdatra.cassiopeia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理工具类
 */
public class ViewUtility {

	/**
	 * Decodes the image file scaled down by a power of two so that it is still at least
	 * reqWidth x reqHeight. A size of 0 or less leaves the image at full size. Null when the
	 * file cannot be decoded.
	 */
	public static Bitmap decodeBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel memory
		// is taken.
		BitmapFactory.decodeFile(path, options);

		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// E.g. a 4000 x 3000 photo with 800 x 600 requested: halving to 2000 x 1500 and to
			// 1000 x 750 still fits, 500 x 375 does not, so inSampleSize ends at 4 and the result
			// is 1000 x 750.
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 图片转 PNG 字节数组, e.g. a share thumbnail. needRecycle frees the bitmap afterwards.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
