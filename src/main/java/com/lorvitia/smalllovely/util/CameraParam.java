package com.lorvitia.smalllovely.util;

import android.hardware.Camera.Size;

import java.util.List;

/**
 * Picks camera sizes for a screen of width x height.
 */
public class CameraParam {

	private static CameraParam mCameraParam;

	public static CameraParam getInstance() {
		if (mCameraParam == null) {
			mCameraParam = new CameraParam();
		}
		return mCameraParam;
	}

	/**
	 * The supported preview size closest to the screen's aspect ratio, and among those the one
	 * closest to its height.
	 */
	public Size getOptimalPreviewSize(List<Size> sizes, int width, int height) {
		return closest(sizes, width, height);
	}

	public Size getPictureSize(List<Size> sizes, int width, int height) {
		return closest(sizes, width, height);
	}

	/**
	 * Whether the camera supports exactly this size, in either orientation.
	 */
	public boolean checkPictureSize(List<Size> sizes, int width, int height) {
		for (Size size : sizes) {
			if ((size.width == width && size.height == height) || (size.width == height && size.height == width)) {
				return true;
			}
		}
		return false;
	}

	private Size closest(List<Size> sizes, int width, int height) {
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		double ratio = (double) Math.max(width, height) / Math.min(width, height);
		int target = Math.min(width, height);
		Size best = null;
		double bestRatioDiff = Double.MAX_VALUE;
		int bestSizeDiff = Integer.MAX_VALUE;
		for (Size size : sizes) {
			double sizeRatio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
			double ratioDiff = Math.abs(sizeRatio - ratio);
			int sizeDiff = Math.abs(Math.min(size.width, size.height) - target);
			if (ratioDiff < bestRatioDiff - 0.01 || (Math.abs(ratioDiff - bestRatioDiff) <= 0.01 && sizeDiff < bestSizeDiff)) {
				best = size;
				bestRatioDiff = ratioDiff;
				bestSizeDiff = sizeDiff;
			}
		}
		return best;
	}
}
