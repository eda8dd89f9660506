package com.valvoria.nmusic.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

	/**
	 * Scales the part of an ARGB pixel buffer from (srcLeft, srcTop) to its right and bottom edges
	 * (srcWidth, srcHeight) to dstWidth x dstHeight, then blurs it with three box blur passes,
	 * which together come close to a Gaussian blur of the given radius.
	 *
	 * @param pixels the ARGB pixels
	 * @param offset the index of the image's first pixel
	 * @param stride the number of pixels between two rows
	 * @return a new mutable ARGB_8888 bitmap; the caller recycles it
	 */
	public static final Bitmap scaleAndApplyFastGaussianBlur(int[] pixels, int offset, int stride, int srcWidth, int srcHeight,
			int srcLeft, int srcTop, int dstWidth, int dstHeight, int radius) {
		final Bitmap src = Bitmap.createBitmap(pixels, offset + srcTop * stride + srcLeft, stride,
				srcWidth - srcLeft, srcHeight - srcTop, Bitmap.Config.ARGB_8888);
		final Bitmap scaled = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
		if (scaled != src)
			src.recycle();

		final int[] dst = new int[dstWidth * dstHeight];
		final int[] tmp = new int[dstWidth * dstHeight];
		scaled.getPixels(dst, 0, dstWidth, 0, 0, dstWidth, dstHeight);
		scaled.recycle();

		// Three passes of a box of a third of the radius each.
		final int box = Math.max(1, radius / 3);
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(dst, tmp, dstWidth, dstHeight, box, 1, dstWidth);
			boxBlur(tmp, dst, dstHeight, dstWidth, box, dstWidth, 1);
		}

		final Bitmap result = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		result.setPixels(dst, 0, dstWidth, 0, 0, dstWidth, dstHeight);
		return result;
	}

	/**
	 * Averages each pixel with the r pixels on each side along one direction (step apart), with
	 * the edge pixels repeated; lines are lineStep apart.
	 */
	private static void boxBlur(int[] in, int[] out, int length, int lines, int r, int step, int lineStep) {
		final int size = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			final int base = line * lineStep;
			int a = 0, red = 0, green = 0, blue = 0;
			for (int i = -r; i <= r; i++) {
				final int c = in[base + Math.max(0, Math.min(length - 1, i)) * step];
				a += c >>> 24; red += (c >> 16) & 0xFF; green += (c >> 8) & 0xFF; blue += c & 0xFF;
			}
			for (int i = 0; i < length; i++) {
				out[base + i * step] = ((a / size) << 24) | ((red / size) << 16) | ((green / size) << 8) | (blue / size);
				final int cOut = in[base + Math.max(0, i - r) * step];
				final int cIn = in[base + Math.min(length - 1, i + r + 1) * step];
				a += (cIn >>> 24) - (cOut >>> 24);
				red += ((cIn >> 16) & 0xFF) - ((cOut >> 16) & 0xFF);
				green += ((cIn >> 8) & 0xFF) - ((cOut >> 8) & 0xFF);
				blue += (cIn & 0xFF) - (cOut & 0xFF);
			}
		}
	}
}
