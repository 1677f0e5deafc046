/*
 * Saves the gallery bitmap mBitmap as a JPEG in DCIM/Camera, then asks the media scanner to index
 * it. The outcome is reported through the callback as a code. 0 means success and comes with a
 * path and uri. 2 means there is no image, 1 a naming or write failure, 705 a directory that
 * cannot be created, 708 storage that is not mounted, and 709 a file that cannot be opened.
 * Success is delivered only if the fragment is still added when the scan finishes.
 */
package com.melvoto.android.core.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class OfferFragment extends GalleryImageViewFragment {

	public void saveToCameraRoll(Activity act, OfferFragmentCallback callback) {
		if (mBitmap == null) {
			Logger.d("Image is null");
			reportResult(callback, 2, null, null);
			return;
		}
		if (isExternalStorageWritable()) {
			File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Camera");
			if (directory.isDirectory() || directory.mkdir()) {
				File newFile = null;
				// The base name is IMG_<app scheme>_<current millis>.
				String filename = String.format("IMG_%s_%s",
						CoreApplication.getInstance().getAppScheme(), String.valueOf(System.currentTimeMillis()));
				File testFile = new File(directory, filename + ".jpg");
				// On a clash, suffixes are tried from 2: if base.jpg exists, base2.jpg is tried,
				// then base3.jpg, up to base99.jpg. Reaching c == 100 nulls the file and reports
				// code 1.
				int c = 1;
				while (testFile.exists() && c < 100) {
					testFile = new File(directory, filename + String.valueOf(++c) + ".jpg");
					if (c == 100) { // Too many files error.
						testFile = null;
						break;
					}
				}
				newFile = testFile;
				if (newFile == null) {
					Logger.e("Error generating filename for image.");
					reportResult(callback, 1, null, null);
					return;
				}

				try {
					FileOutputStream fOut = new FileOutputStream(newFile);
					// The image is written at JPEG quality 85.
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
					fOut.close();
				} catch (FileNotFoundException e) {
					Logger.logException(e);
					reportResult(callback, 709, null, null);
					return;
				} catch (IOException e) {
					Logger.logException(e);
					reportResult(callback, 1, null, null);
					return;
				}

				MediaScannerConnection.scanFile(act, new String[] { newFile.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
					@Override public void onScanCompleted(final String path, final Uri uri) {
						// The scan callback may arrive off the UI thread, so the result is posted
						// to the UI thread, and only while the fragment is still attached.
						if (OfferFragment.this.isAdded()) {
							OfferFragment.this.getActivity().runOnUiThread(new Runnable() {
								@Override public void run() {
									Logger.d("Media scan completed: " + path);
									reportResult(callback, 0, path, uri);
								}
							});
						}
					}
				});
			} else {
				Logger.e("Unable to create DCIM/Camera directory");
				reportResult(callback, 705, null, null);
			}
		} else {
			Logger.e("External storage is not writeable");
			reportResult(callback, 708, null, null);
		}
	}

	/* Checks if external storage is available for read and write */
	private boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	private void reportResult(OfferFragmentCallback callback, int error, String path, Uri uri) {
		callback.onResult(error, path, uri);
	}

	@Override protected int getLayoutResourceId() {
		return R.layout.fragment_gallery_image_view_2;
	}


	public interface OfferFragmentCallback {
		void onResult(int error, String path, Uri uri);
	}
}
