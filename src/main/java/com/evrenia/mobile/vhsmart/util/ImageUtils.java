/*
 * Decodes photos into downsampled bitmaps, turns them upright and can write them back over the
 * source file. Each resizeBitmap first decodes only the bounds, passes them to
 * calculateInSampleSize, then decodes again with that sample size.
 * resizeBitmapWithOrientationAndGps chains these steps. It reads the orientation and GPS tags,
 * resizes, rotates with correctImageOrientation, overwrites the JPEG and then puts the GPS back
 * through ExifUtils, because Bitmap.compress writes no EXIF data.
 */
package com.evrenia.mobile.vhsmart.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	public static Bitmap resizeBitmap(String photoFilePath, int photoEditWidth, int photoEditHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options readBoundOption = new BitmapFactory.Options();
		readBoundOption.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoFilePath, readBoundOption);

		// Calculate inSampleSize
		final int sampleSize = ImageUtils.calculateInSampleSize(readBoundOption,
																photoEditWidth,
																photoEditHeight);

		// Decode bitmap with inSampleSize set
		final BitmapFactory.Options photoEditOption = new BitmapFactory.Options();
		// inScaled false stops density scaling, so the size depends only on the sample size.
		photoEditOption.inScaled = false;
		photoEditOption.inSampleSize = sampleSize;
		final Bitmap resizedBitmap = BitmapFactory.decodeFile(photoFilePath, photoEditOption);

		return resizedBitmap;
	}

	/**
	 * Returns null unless the image is larger than the target in both dimensions, and only then
	 * rewrites the file. Tags are read before decoding because the rewritten JPEG loses them. A
	 * photo without GPS gets 0,0 written, with N and E references.
	 */
	public static Bitmap resizeBitmapWithOrientationAndGps(String photoFilePath, int photoEditWidth, int photoEditHeight) {

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;

		File imageFile = new File(photoFilePath);

		Bitmap resizedFileBitmap = null;
		Integer orientation = 0;
		double latitude = 0, longitude = 0;
		try {
			ExifInterface exif = new ExifInterface(photoFilePath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			latitude = ExifUtils.getExifLatitude(exif);
			longitude = ExifUtils.getExifLongitude(exif);

			FileInputStream fis = new FileInputStream(imageFile);
			// Fills only o.outWidth and o.outHeight, without decoding pixels. If EXIF reading
			// throws first, this is skipped, and with positive target sizes the resize below does
			// not run.
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		// Both dimensions must exceed the target: a 4000x1000 image with a 1024x1024 target is
		// left untouched.
		if ((o.outHeight > photoEditHeight) && (o.outWidth > photoEditWidth)) {
			resizedFileBitmap = resizeBitmap(photoFilePath, photoEditWidth, photoEditHeight);
			resizedFileBitmap = correctImageOrientation(orientation, resizedFileBitmap);

			try {
				// Overwrites the source at JPEG quality 70. GPS is written only after the stream
				// is closed, because writeGpsInfo reopens the saved file.
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(photoFilePath));
				resizedFileBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
				out.flush();
				out.close();
				ExifUtils.writeGpsInfo(imageFile, latitude, longitude);
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		return resizedFileBitmap;
	}

	/**
	 * Opens the Uri twice because the bounds pass uses up the first stream. inScaled true here
	 * lets density scaling apply on top of the sample size.
	 */
	public static Bitmap resizeBitmap(ContentResolver contentResolver,
			Uri photoUri,
			int photoEditWidth,
			int photoEditHeight) throws FileNotFoundException {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options readBoundOption = new BitmapFactory.Options();
		readBoundOption.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(contentResolver.openInputStream(photoUri),
									null,
									readBoundOption);

		// Calculate inSampleSize
		final int sampleSize = ImageUtils.calculateInSampleSize(readBoundOption,
																photoEditWidth,
																photoEditHeight);

		// Decode bitmap with inSampleSize set
		final BitmapFactory.Options photoEditOption = new BitmapFactory.Options();
		photoEditOption.inScaled = true;
		photoEditOption.inSampleSize = sampleSize;
		final Bitmap resizedBitmap = BitmapFactory.decodeStream(contentResolver.openInputStream(photoUri),
																null,
																photoEditOption);

		return resizedBitmap;
	}

	/**
	 * Rounds each ratio and takes the larger. For 4000x3000 and 1024x768, 3.906 rounds to 4 for
	 * both, so the result is 4. Rounding down can leave the result above the target: 1500x1000 and
	 * 1024x1024 gives 1.46, so 1. When neither dimension exceeds the target, the result stays 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if ((height > reqHeight) || (width > reqWidth)) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightSampleSize = Math.round((float) height / reqHeight);
			final int widthSampleSize = Math.round((float) width / reqWidth);

			// Choose the larger ratio as inSampleSize value
			inSampleSize = (widthSampleSize >= heightSampleSize) ? widthSampleSize : heightSampleSize;
		}

		return inSampleSize;
	}

	public static Bitmap rotateImage(final Bitmap originalImage, final int rotateAngle) {
		final Matrix matrix = new Matrix();
		// Rotates about the centre. createBitmap sizes the result to the rotated bounds, so 90 and
		// 270 swap width and height.
		matrix.setRotate(rotateAngle,
							(float) originalImage.getWidth() / 2,
							(float) originalImage.getHeight() / 2);
		final Bitmap rotatedBitmap = Bitmap.createBitmap(originalImage,
															0,
															0,
															originalImage.getWidth(),
															originalImage.getHeight(),
															matrix,
															true);

		return rotatedBitmap;
	}

	public static void saveCanvas(final File saveFile, final Bitmap mBitmap) throws IOException {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		final byte[] bitmapdata = bos.toByteArray();

		final FileOutputStream fos = new FileOutputStream(saveFile);
		fos.write(bitmapdata);
		fos.close();
	}

	/**
	 * Only the three plain rotations are applied; any other value, including mirrored
	 * orientations, returns the input bitmap itself.
	 */
	private static Bitmap correctImageOrientation(Integer orientation, Bitmap orgFileBitmap) {
		Bitmap rotateOrgFileBitmap;

		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			rotateOrgFileBitmap = rotateImage(orgFileBitmap, 90);
		}
		else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			rotateOrgFileBitmap = rotateImage(orgFileBitmap, 180);
		}
		else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			rotateOrgFileBitmap = rotateImage(orgFileBitmap, 270);
		}
		else {
			// do nothing
			rotateOrgFileBitmap = orgFileBitmap;
		}

		return rotateOrgFileBitmap;
	}
}
