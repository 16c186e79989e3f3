package cm.cheer.hula.utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap (the talk cover) with a stack blur: each pixel becomes the average of its
 * neighbours within the radius, weighted by a triangle that peaks at the pixel. The triangle is
 * got as two running box averages in each direction, so the cost does not grow with the radius.
 */
public class StackBlurManager {
	private final Bitmap image;

	public StackBlurManager(Bitmap image) {
		this.image = image;
	}

	/**
	 * A blurred copy of the image; the original is left as it is. Null when there is no image
	 * (the cover could not be loaded).
	 */
	public Bitmap process(int radius) {
		if (image == null)
			return null;
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		image.getPixels(pixels, 0, width, 0, 0, width, height);

		if (radius > 0) {
			// two boxes of radius/2 each make a triangle of about the radius
			int half = Math.max(1, radius / 2);
			int[] buffer = new int[width * height];
			for (int pass = 0; pass < 2; pass++) {
				boxBlur(pixels, buffer, width, height, half, true);
				boxBlur(buffer, pixels, width, height, half, false);
			}
		}

		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * One box average along rows (horizontal) or columns, from src into dst. Pixels past the edge
	 * count as the edge pixel.
	 */
	private static void boxBlur(int[] src, int[] dst, int width, int height, int radius,
			boolean horizontal) {
		int lines = horizontal ? height : width;
		int length = horizontal ? width : height;
		int step = horizontal ? 1 : width;
		int window = radius * 2 + 1;

		for (int line = 0; line < lines; line++) {
			int start = horizontal ? line * width : line;
			int last = start + (length - 1) * step;
			int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = src[start + Math.max(0, Math.min(length - 1, i)) * step];
				sumA += (p >>> 24);
				sumR += (p >> 16) & 0xFF;
				sumG += (p >> 8) & 0xFF;
				sumB += p & 0xFF;
			}
			for (int i = 0; i < length; i++) {
				dst[start + i * step] = ((sumA / window) << 24) | ((sumR / window) << 16)
						| ((sumG / window) << 8) | (sumB / window);

				int outIndex = i - radius;
				int inIndex = i + radius + 1;
				int pOut = outIndex < 0 ? src[start] : src[start + outIndex * step];
				int pIn = inIndex >= length ? src[last] : src[start + inIndex * step];
				sumA += (pIn >>> 24) - (pOut >>> 24);
				sumR += ((pIn >> 16) & 0xFF) - ((pOut >> 16) & 0xFF);
				sumG += ((pIn >> 8) & 0xFF) - ((pOut >> 8) & 0xFF);
				sumB += (pIn & 0xFF) - (pOut & 0xFF);
			}
		}
	}
}
