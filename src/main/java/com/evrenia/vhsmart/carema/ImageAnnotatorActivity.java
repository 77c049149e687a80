/*
 * Opens a photo in AnnotatorSurfaceView for marking up with circles, rectangles, clouds, text and
 * left rotation, then writes the result to editFilePath. The paths come from the launching intent
 * on first start, from the saved bundle after recreation, or from a gallery pick when either path
 * is missing. Every tool button goes through buttonSelectedStatus, which keeps the pencil, delete
 * and hand selections consistent with the surface view's modes. Stroke colour and size are stored
 * in shared preferences and applied on each onCreate. The current drawing survives a configuration
 * change as the retained non-configuration instance.
 */
package com.evrenia.vhsmart.carema;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evrenia.mobile.vhsmart.annotatorlib.AnnotatorSurfaceView;
import com.evrenia.mobile.vhsmart.annotatorlib.StyleDialog;
import com.evrenia.mobile.vhsmart.annotatorlib.StyleIconDrawable;
import com.evrenia.mobile.vhsmart.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

	public class ImageAnnotatorActivity extends FragmentActivity {

		// the filePath saves the full absolute path of the photo to be edited.
		// the editFilePath saves the full absolute path with file name for the saved file.
		// If the filePath is the same as editFilePath, then it is overwrite to the original file.
		// If editFilePath is null, then the save button will not work.
		// If filePath is null, then it selects the photo from the gallery.
		private String filePath;
		/**
		 * The untouched source photo; the back button reloads the surface from this path.
		 */
		private String originalFilePath;
		private String editFilePath;
		
		private ImageButton saveButton;

		private ImageButton cloudButton;
		private ImageButton circleButton;
		private ImageButton rectangleButton;
		private ImageButton textButton;
		private ImageButton backButton;
		private ImageButton styleButton;
		private ImageButton arrowButton;
		private ImageButton rotateButton;
		private ImageButton pencilButton;
		private ImageButton deleteButton;
		private ImageButton handButton;
		

		/**
		 * Never assigned, so it keeps Java's default of 0; onActivityResult matches the pick
		 * result against this same value.
		 */
		private int PICK_IMAGE_FOR_EDIT;

		/**
		 * Set to the path that rotateLeft90 returns; while it is non-null, save first rewrites
		 * editFilePath from this image, and the back button resets it to null.
		 */
		private String pngFilePath;
		private int strokeColor;
		private int strokeSize;
		private ImageView ivStylePreview;
		AnnotatorSurfaceView annotatorSurfaceView;

		SharedPreferences preferences;
		public static final String PREF_FILE_NAME = "StylePreFile";
		private static final int STROKE_SIZE_DEFAULT = 8;
		private static final int STROKE_COLOR_DEFAULT = Color.RED;

		/**
		 * Width of the style preview icon, passed as is, while its height is scaled by screen
		 * density.
		 */
		private static final int STROKE_DEFAULT_WIDTH = 36;	

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			setContentView(R.layout.activity_image_annotator);

			//if savedInstanceState is not null, then it is due to the activity is destroyed.
			if (savedInstanceState != null) {
				originalFilePath = savedInstanceState.getString("originalFilePath");
				filePath = savedInstanceState.getString("filePath");
				editFilePath = savedInstanceState.getString("editFilePath");
				strokeColor = savedInstanceState.getInt("strokeColor", STROKE_COLOR_DEFAULT);
				strokeSize = savedInstanceState.getInt("strokeSize", STROKE_SIZE_DEFAULT);
			} else {
				originalFilePath = getIntent().getStringExtra("originalFilePath");
				filePath = getIntent().getStringExtra("filePath");
				editFilePath = getIntent().getStringExtra("editFilePath");
			}	

			// These preference reads come after the bundle branch, so the stored preference
			// values, or the defaults, are what reach the surface view.
			preferences = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
			strokeSize = preferences.getInt("STROKESIZE", STROKE_SIZE_DEFAULT);  
			strokeColor = preferences.getInt("STROKECOLOR", STROKE_COLOR_DEFAULT);

			annotatorSurfaceView = (AnnotatorSurfaceView) findViewById(R.id.annotatorSurfaceView);
			annotatorSurfaceView.setStrokeColor(strokeColor);
			annotatorSurfaceView.setStrokeWidth(strokeSize);


			// After recreation, the photo is set first and then the drawing retained from the
			// destroyed instance is reattached to it.
			if (filePath != null && editFilePath != null){
				if (savedInstanceState != null) {
					File photoForEdit = new File(filePath);
					File photoFileEdit = new File(editFilePath);
					annotatorSurfaceView.setPhotoForEdit(photoForEdit, photoFileEdit);
					annotatorSurfaceView.setPhotoDrawing((AnnotatorSurfaceView.Drawing) getLastCustomNonConfigurationInstance());
				} else {
					File photoForEdit = new File(filePath);
					File photoFileEdit = new File(editFilePath);
					annotatorSurfaceView.setPhotoForEdit(photoForEdit, photoFileEdit);	
				}
			}
			else { // no photo given, so pick one from the gallery
				// The chosen image comes back through onActivityResult; until then both paths stay
				// null.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_IMAGE_FOR_EDIT);
			}

			saveButton = (ImageButton) findViewById(R.id.saveButton);
			saveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buttonSelectedStatus(saveButton);
					// No photo yet, e.g. the gallery pick was cancelled: save does nothing.
					if (filePath == null || editFilePath == null) {
						return;
					}

					// After a rotation, the rotated image is written as PNG to editFilePath before
					// saveDrawing runs; the quality value 100 has no effect on lossless PNG.
					if (pngFilePath != null){
						Bitmap bmp = BitmapFactory.decodeFile(pngFilePath, null);
						FileOutputStream fOut;
						try {
							fOut = new FileOutputStream(new File(editFilePath));
							bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
							fOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					File photoForEdit = new File(filePath);
					File photoFileEdit = new File(editFilePath);

					// If it (filePath) is not the same as the original photo to be edited, then set the original photo to be edited to filePath
					if (! annotatorSurfaceView.isEditOriginal(photoForEdit))
						annotatorSurfaceView.setPhotoForEdit(photoForEdit, photoFileEdit);

					// The caller reads the saved image location from the "editFilePath" extra of
					// the RESULT_OK intent.
					Intent intent = new Intent();
					intent.putExtra("editFilePath", editFilePath);
					annotatorSurfaceView.saveDrawing(1);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});

			circleButton = (ImageButton) findViewById(R.id.circleButton);
			circleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buttonSelectedStatus(circleButton);
					annotatorSurfaceView.addCircle();
				}
			});

			rectangleButton = (ImageButton) findViewById(R.id.rectangleButton);
			rectangleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buttonSelectedStatus(rectangleButton);
					annotatorSurfaceView.addRectangle();
				}
			});

			// Delete and hand only switch selection and surface modes through
			// buttonSelectedStatus.
			deleteButton = (ImageButton) findViewById(R.id.deleteButton);
			deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buttonSelectedStatus(deleteButton);

				}
			});

			handButton = (ImageButton) findViewById(R.id.handButton);
			handButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buttonSelectedStatus(handButton);

				}
			});

			cloudButton = (ImageButton) findViewById(R.id.cloudButton);
			cloudButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buttonSelectedStatus(cloudButton);
					annotatorSurfaceView.addCloudPath();

				}
			});

			// Arrow only clears the other tools' selections and modes; pencil toggles pencil mode.
			arrowButton = (ImageButton) findViewById(R.id.arrowButton);
			arrowButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buttonSelectedStatus(arrowButton);
				}
			});

			pencilButton = (ImageButton) findViewById(R.id.pencilButton);
			pencilButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buttonSelectedStatus(pencilButton);
				}
			});

			textButton = (ImageButton) findViewById(R.id.textButton);
			textButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buttonSelectedStatus(textButton);
					annotatorSurfaceView.addTextPath();
				}
			});

			backButton = (ImageButton) findViewById(R.id.backButton);
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buttonSelectedStatus(backButton);
					// With both paths known, the original photo is reloaded, the rotation output
					// and temp file are dropped, and later saves start from the original;
					// otherwise only the drawings are cleared.
					if (originalFilePath != null && editFilePath !=null) {
						File photoForEdit = new File(originalFilePath);
						File photoFileEdit = new File(editFilePath);
						annotatorSurfaceView.setPhotoForEdit(photoForEdit, photoFileEdit);
						annotatorSurfaceView.loadPhotoBitmap(photoForEdit);
						pngFilePath = null;

						//set temp file null after backButton is on clicked
						annotatorSurfaceView.setTempFile(null);
					}
					else
						annotatorSurfaceView.clearDrawings();
				}
			});

			styleButton = (ImageButton) findViewById(R.id.styleButton);
			ivStylePreview = (ImageView) findViewById(R.id.ivStylePreview);
			// Shows the preference-loaded stroke before any dialog is opened.
			setStrokePreview(strokeColor, strokeSize);

			styleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FragmentManager fm = getSupportFragmentManager();

					StyleDialog styleDialog = new StyleDialog();

					styleDialog.setStrokeColor(strokeColor);
					styleDialog.setStrokeSize(strokeSize);
					// Confirming applies the new stroke to the surface, stores it with a
					// synchronous commit so the next onCreate reads it, and redraws the preview.
					styleDialog.setOnClickListener(new StyleDialog.OnClickListener() {
						@Override
						public void onPositiveClick(StyleDialog dialog) {
							strokeColor = dialog.getSelectedColor();
							strokeSize = dialog.getStrokeSize();
							annotatorSurfaceView.setStrokeColor(strokeColor);
							annotatorSurfaceView.setStrokeWidth(strokeSize);

							SharedPreferences.Editor pe = preferences.edit();
							pe.putInt("STROKECOLOR", strokeColor);  
							pe.putInt("STROKESIZE", strokeSize);		
							pe.commit();		

							setStrokePreview(strokeColor, strokeSize);
						}

						@Override
						public void onNegativeClick(StyleDialog dialog) {
							dialog.dismiss();
						}
					});

					styleDialog.show(fm, "StyleDialog");
				}
			});

			rotateButton = (ImageButton) findViewById(R.id.rotateButton);
			rotateButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The returned path is kept for the save step; the hand tool is then selected
					// and pencil and delete modes are turned off.
					pngFilePath = annotatorSurfaceView.rotateLeft90();
					
					buttonSelectedStatus(handButton);
				}
			});
		}

		/**
		 * Height is strokeSize / 2 in integer division, then scaled by density: with strokeSize 8
		 * or 9 and a density factor of 2.0, both give 4 * 2.0 = 8 pixels.
		 */
		private void setStrokePreview(int strokeColor, int strokeSize) {
			StyleIconDrawable styleIconDrawable = new StyleIconDrawable();
			styleIconDrawable.setWidth(STROKE_DEFAULT_WIDTH);
			styleIconDrawable.setHeight((int) (strokeSize / 2 * ScreenDensityUtils.getDensityFactor(this)));
			styleIconDrawable.setColor(strokeColor);

			ivStylePreview.setImageDrawable(styleIconDrawable);
		}

		/**
		 * Clears the selection of the main tool buttons; style and rotate are not touched. Pencil
		 * and delete toggle: a press on an unselected pencil selects it and turns pencil mode on,
		 * and a second press turns it off. Turning either one on clears the other and hand. Any
		 * other button turns both modes off, and only hand stays selected afterwards.
		 */
		private void buttonSelectedStatus(ImageButton buttonSelected){

			saveButton.setSelected(false);
			circleButton.setSelected(false);
			rectangleButton.setSelected(false);
			cloudButton.setSelected(false);
			arrowButton.setSelected(false);
			textButton.setSelected(false);
			backButton.setSelected(false);
			handButton.setSelected(false);

			if (buttonSelected.equals(pencilButton)){

				Log.w("ImageAnnotator", "pencilStatus = " + pencilButton.isSelected());
				// Reads the state before the change, so false becomes true and true becomes false.
				final boolean pencilStatus = pencilButton.isSelected() ? false : true;
				pencilButton.setSelected(pencilStatus);

				deleteButton.setSelected(false);
				handButton.setSelected(false);
				annotatorSurfaceView.setPencilMode(pencilStatus);
			}
			else if (buttonSelected.equals(deleteButton)){

				final boolean deleteStatus = deleteButton.isSelected() ? false : true;
				deleteButton.setSelected(deleteStatus);

				pencilButton.setSelected(false);
				handButton.setSelected(false);
				annotatorSurfaceView.setDeleteMode(deleteStatus);

			}else { 

				pencilButton.setSelected(false);
				deleteButton.setSelected(false);

				annotatorSurfaceView.setPencilMode(false);
				annotatorSurfaceView.setDeleteMode(false);

				if (buttonSelected.equals(handButton))
					buttonSelected.setSelected(true);
			}
		}

		/**
		 * Queries the media store's DATA column for the URI and returns the first row's file path;
		 * getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks that column.
		 */
		public static String convertImageUriToStringPath(Uri uri, Context context) {
			String result = null;

			String[] proj = { MediaStore.Images.Media.DATA };
			CursorLoader loader = new CursorLoader(context, uri, proj, null, null, null);
			// loadInBackground runs the query on the calling thread here. The method returns null
			// when no cursor or no row comes back.
			Cursor cursor = loader.loadInBackground();

			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst())
					result = cursor.getString(column_index);
				cursor.close();
				return result;
			}
			return result;
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) 
		{
			super.onActivityResult(requestCode, resultCode, data);

			// A cancelled pick leaves filePath and editFilePath null, so the save button does
			// nothing.
			if (requestCode == PICK_IMAGE_FOR_EDIT)
				if (resultCode == Activity.RESULT_OK) {
					Uri uri = data.getData();
					String photoPath = convertImageUriToStringPath(uri, this);
					// A pick with no path in the media store is ignored like a cancelled one.
					if (photoPath == null)
						return;
					File photoFile = new File(photoPath);
					// The edited copy goes into the app folder under external storage, under the
					// name produced by addEditedString.
					File folderPath = FileUtils.createFolderIfNotExist(Environment.getExternalStorageDirectory(), getString(R.string.app_folder));
					File photoFileEdit =null;
					if (folderPath != null)
						photoFileEdit = new File(folderPath, addEditedString(photoFile.getName()));

					// Right after a pick, the original and the working photo are the same file.
					originalFilePath = photoFile.getAbsolutePath();
					filePath = photoFile.getAbsolutePath();
					editFilePath = photoFileEdit.getAbsolutePath();
					annotatorSurfaceView.setPhotoForEdit(photoFile, photoFileEdit);
				}
		}
		/**
		 * "IMG_1.jpg" becomes "IMG_1_edited.jpg"; a name without ".jpg", such as "a.JPG" or
		 * "a.png", is returned unchanged.
		 */
		public String addEditedString(String fileName){
			return fileName.replace(".jpg", "_edited.jpg");
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Marks the result as cancelled before the default key handling runs.
			if (keyCode == KeyEvent.KEYCODE_BACK){
				setResult(Activity.RESULT_CANCELED);
			}
			return super.onKeyDown(keyCode, event);
		}

		@Override
		public Object onRetainCustomNonConfigurationInstance() {
			return annotatorSurfaceView.getPhotoDrawing();
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString("originalFilePath", originalFilePath);
			outState.putString("filePath", filePath);
			outState.putString("editFilePath", editFilePath);
			outState.putInt("strokeColor", strokeColor);
			outState.putInt("strokeSize", strokeSize);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch(item.getItemId()) {

			// Up navigation finishes without calling setResult here.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		}
		@Override
		public void onBackPressed() {
			// Nothing was saved, so the caller gets a cancel with no editFilePath extra.
			Intent intent = new Intent();
    		setResult(Activity.RESULT_CANCELED, intent);
    		finish();
		}
	}
