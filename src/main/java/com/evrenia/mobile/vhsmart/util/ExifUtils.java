/*
 * Reads and writes EXIF metadata of photo files. writeGpsInfo turns signed decimal coordinates
 * into degree/minute/second rationals plus N/S and E/W references, then saves them with a
 * timestamp. getExifLatitude and getExifLongitude do the reverse: they parse the rationals back
 * into signed decimals. findImageOrientation maps the orientation tag to a rotation angle in
 * degrees.
 */
package com.evrenia.mobile.vhsmart.util;

import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ExifUtils {

	public static void writeGpsInfo(File photo, double latitude, double longitude) throws IOException {
		ExifInterface exif = new ExifInterface(photo.getCanonicalPath());
		if (exif != null) {
			double alat = Math.abs(latitude);
			double along = Math.abs(longitude);

			// Each step truncates rather than rounds: 40.7128 gives 0.7128*60 = 42.768 minutes,
			// then 0.768*60 = 46.08 seconds, stored as "40/1,42/1,46/1".
			String stringLati = convertDoubleIntoDegree(alat);
			String stringLongi = convertDoubleIntoDegree(along);

			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, stringLati);
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, stringLongi);

			Log.v("latiString", stringLati + "");
			Log.v("longiString", stringLongi + "");

			// Both date tags get the time of the write, not the time the photo was taken, in EXIF's
			// colon form; the GPS date stamp takes the date alone.
			DateFormat df = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
			Date today = Calendar.getInstance().getTime();
			String reportDate = df.format(today);

			// this line is for "Date Taken"
			exif.setAttribute(ExifInterface.TAG_DATETIME, reportDate);
			// this line is for date
			exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, reportDate.substring(0, 10));

			// the coordinates are stored as absolute values, so the sign goes into the reference
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, (latitude < 0) ? "S" : "N");
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, (longitude < 0) ? "W" : "E");
			exif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, "Google");

			// Writes the changed tags into the file; the reads after it only log what was stored.
			exif.saveAttributes();

			String lati = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			String longi = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);

			Log.v("latiResult", lati + "");
			Log.v("longiResult", longi + "");
		}
	}

	/**
	 * A missing tag counts as normal, so mirrored orientations and absent tags both give 0.
	 */
	public static int findImageOrientation(File imageFile) throws IOException {
		ExifInterface oldexif = new ExifInterface(imageFile.getAbsolutePath());
		int orientationNumber = oldexif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
														ExifInterface.ORIENTATION_NORMAL);

		int rotationAngle = 0;
		switch (orientationNumber) {
		case ExifInterface.ORIENTATION_NORMAL:
			rotationAngle = 0;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotationAngle = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotationAngle = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotationAngle = 270;
			break;
		}

		return rotationAngle;
	}

	/*
	 * converts a non-negative decimal degree into the EXIF "d/1,m/1,s/1" rational format
	 */
	private static String convertDoubleIntoDegree(double num) {
		double num2 = num;
		String DMStempFirst = null;

		// writeGpsInfo passes only absolute values, so this null return is never reached from
		// there.
		if (num2 < 0)
			return null;

		// Holds the fractional degrees, which are scaled to minutes below; the (int) casts drop
		// what is left over.
		double tempMinute = num2 % 1;

		DMStempFirst = String.valueOf((int) num2);

		num2 = tempMinute * 60;
		tempMinute = num2 % 1;

		double tempSecond = tempMinute * 60;
		String DMStempSecond = String.valueOf((int) tempSecond);
		String DMStempMinute = String.valueOf((int) num2);

		String stringDouble = DMStempFirst + "/" + "1," + DMStempMinute + "/" + "1," + DMStempSecond + "/" + "1";
		return stringDouble;
	}

	/**
	 * Parses "n/d,n/d,n/d" as degrees, minutes and seconds: "40/1,42/1,4608/100" gives 40 + 42/60
	 * + 46.08/3600 = 40.7128. A string with fewer than three parts, or with parts that are not
	 * numbers, throws.
	 */
	private static Double convertToDegree(String stringDMS) {
		Double result = 0d;
		String[] DMS = stringDMS.split(",", 3);

		String[] stringD = DMS[0].split("/", 2);
		Double D0 = new Double(stringD[0]);
		Double D1 = new Double(stringD[1]);
		Double doubleD = D0 / D1;

		String[] stringM = DMS[1].split("/", 2);
		Double M0 = new Double(stringM[0]);
		Double M1 = new Double(stringM[1]);
		Double doubleM = M0 / M1;

		String[] stringS = DMS[2].split("/", 2);
		Double S0 = new Double(stringS[0]);
		Double S1 = new Double(stringS[1]);
		Double doubleS = S0 / S1;
		result = doubleD + (doubleM / 60) + (doubleS / 3600);
		return result;
	}

	/**
	 * Returns 0 when either tag is missing; any reference other than "N" makes the value negative.
	 */
	public static Double getExifLatitude(ExifInterface exif) {
		double latitude = 0;
		String LATITUDE = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
		String LATITUDE_REF = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);

		if ((LATITUDE != null) && (LATITUDE_REF != null)) {
			if (LATITUDE_REF.equals("N")) {
				latitude = convertToDegree(LATITUDE);
			}
			else {
				latitude = 0 - convertToDegree(LATITUDE);
			}
		}
		return latitude;
	}

	/**
	 * Returns 0 when either tag is missing; any reference other than "E" makes the value negative.
	 */
	public static Double getExifLongitude(ExifInterface exif) {
		double longitude = 0;
		String LONGITUDE = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
		String LONGITUDE_REF = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
		if ((LONGITUDE != null) && (LONGITUDE_REF != null)) {
			if (LONGITUDE_REF.equals("E")) {
				longitude = convertToDegree(LONGITUDE);
			}
			else {
				longitude = 0 - convertToDegree(LONGITUDE);
			}
		}
		return longitude;
	}

	public static String getExifTag(ExifInterface exifInterface, String tag) {
		// A missing tag becomes "" instead of null.
		return (exifInterface.getAttribute(tag) != null) ? exifInterface.getAttribute(tag) : "";
	}
}
