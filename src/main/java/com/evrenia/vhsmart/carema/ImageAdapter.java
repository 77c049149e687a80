/*
 * Supplies a Gallery with one 170 by 170 pixel thumbnail per file path, loading each image through
 * the shared Universal Image Loader instance. The caller owns both lists and passes them in. In
 * delete mode, selected_delete_photo is read by the same position as photoPath: "T" marks a photo
 * as selected and "F" as unselected. Each construction clears the loader's memory cache before any
 * view is built.
 */
package com.evrenia.vhsmart.carema;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evrenia.mobile.vhsmart.util.FileUtils;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> photoPath;
	private Boolean isDeleteMode;
	/**
	 * Holds a "T" or "F" flag per photo, indexed like photoPath; in delete mode it needs at least
	 * getCount() entries, or get(position) throws IndexOutOfBoundsException.
	 */
	private ArrayList<String> selected_delete_photo;

	/**
	 * Shows a loading placeholder while decoding, shows the no-image drawable for an empty URI or
	 * a failed load, keeps decoded bitmaps in memory and scales them exactly to the view.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_loading_image)
			.showImageForEmptyUri(R.drawable.ic_no_image)
			.showImageOnFail(R.drawable.ic_no_image).cacheInMemory(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();

	public ImageAdapter(Context context, Boolean isDeleteMode,
			ArrayList<String> photoPath, ArrayList<String> selected_delete_photo) {

		this.context = context;
		this.isDeleteMode = isDeleteMode;
		this.photoPath = photoPath;
		this.selected_delete_photo = selected_delete_photo;

		// The cache belongs to the ImageLoader singleton, so clearing it here drops bitmaps held
		// for every user of the loader, not just this adapter.
		cleanGalleryMemoryCache();
	}

	@Override
	public int getCount() {
		return photoPath.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the path string.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only the field changes; rows show the new mode once the Gallery asks getView for them again.
	 */
	public void setDeleteMode(Boolean isDeleteMode) {
		this.isDeleteMode = isDeleteMode;
	}

	public void cleanGalleryMemoryCache() {
		ImageLoader.getInstance().clearMemoryCache();
	}

	public static class ViewHolder {
		ImageView thumbImageView;
		ImageView itemCheckBox;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		// A new item view is inflated on every call, and the incoming convertView is replaced.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.activity_gallery_item, null);

		holder.thumbImageView = (ImageView) convertView
				.findViewById(R.id.thumbImageView);
		holder.itemCheckBox = (ImageView) convertView
				.findViewById(R.id.itemCheckBox);

		// With delete mode off, or a flag other than "T" or "F", both backgrounds stay as the
		// layout defines them.
		if (isDeleteMode && "T".equals(selected_delete_photo.get(position))) {
			holder.thumbImageView
					.setBackgroundResource(R.drawable.selected_delete_photo_style);
			holder.itemCheckBox
					.setBackgroundResource(R.drawable.selected_delete_photo_checkbox_style);
		} else if (isDeleteMode && "F".equals(selected_delete_photo.get(position))) {
			holder.thumbImageView.setBackgroundResource(0);
			holder.itemCheckBox
					.setBackgroundResource(R.drawable.unselected_delete_photo_checkbox_style);
		}

		ImageLoader.getInstance().displayImage(
				FileUtils.getFileUri(photoPath.get(position)),
				holder.thumbImageView, options);

		// The size is in raw pixels, so it is not scaled by screen density.
		convertView.setLayoutParams(new Gallery.LayoutParams(170, 170));

		return convertView;
	}
}
