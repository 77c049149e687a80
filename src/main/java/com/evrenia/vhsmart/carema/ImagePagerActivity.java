/*
 * Shows the photos at the intent's "modifiedFilePath" paths in a swipeable full-screen pager. Each
 * page has three buttons: one returns to the caller, one asks the caller to delete that photo, and
 * one opens ImageAnnotatorActivity to edit it. onCreate reads both path lists and the start
 * position, then restores the shown page and selectedIndex after recreation. An edit stores the
 * page index in selectedIndex and starts request 0; when that returns OK, onActivityResult builds
 * a fresh adapter and reselects that page. Each page's image view gets a touch listener that
 * drives drag and pinch zoom through matrix state shared on the adapter.
 */
package com.evrenia.vhsmart.carema;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerActivity extends Activity {
	/**
	 * Array copy of modified_photoPath taken once in onCreate; every adapter, including ones
	 * rebuilt after an edit, pages over this same array.
	 */
	private String[] imageUrls;
	/**
	 * Integer so it stays null until an edit button is pressed.
	 */
	private Integer selectedIndex;
	/**
	 * Indexed by page position like modified_photoPath; the edit button reads both lists at the
	 * same index.
	 */
	private ArrayList<String> original_photoPath;
	private ArrayList<String> modified_photoPath;
	private ViewPager pager;
	private Context context;
	private static final String STATE_POSITION = "STATE_POSITION";
	private static final String STATE_SELECTED_INDEX = "STATE_SELECTED_INDEX";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_pager);
		// Application context, used later to build the edit intent.
		context = getApplicationContext();
		Bundle bundle = getIntent().getExtras();
		assert bundle != null;
		original_photoPath = bundle
				.getStringArrayList("originalFilePath");
		modified_photoPath = bundle
				.getStringArrayList("modifiedFilePath");
		// Falls back to page 0 when the intent has no "position".
		int pagerPosition = bundle.getInt("position", 0);
		// A saved position overrides the intent's "position", so recreating the activity keeps the
		// page that was shown and the page that is being edited.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
			selectedIndex = (Integer) savedInstanceState.getSerializable(STATE_SELECTED_INDEX);
		}

		// Page order and page count come from this array, not from original_photoPath.
		imageUrls = modified_photoPath.toArray(new String[modified_photoPath
				.size()]);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		// Called after setAdapter so the pager has pages to move to.
		pager.setCurrentItem(pagerPosition);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// selectedIndex is stored as a Serializable so a null value comes back as null.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
		outState.putSerializable(STATE_SELECTED_INDEX, selectedIndex);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes and reports handled; every other item goes to the superclass.
		boolean returnValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	/**
	 * The gesture fields live on the adapter, so every page shares one matrix and one gesture
	 * mode; each gesture starts from the touched page's own transform.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * One file path per page; a null entry gives a page whose buttons work but whose image is
		 * left unset.
		 */
		private String[] images;
		private LayoutInflater inflater;

		/**
		 * NONE between gestures, DRAG for one finger, ZOOM once a second finger lands more than
		 * 10px from the first.
		 */
		static final int NONE = 0;
		static final int DRAG = 1;
		static final int ZOOM = 2;

		// Current transformation of the image
		Matrix matrix = new Matrix();

		// Transformation at the start of a gesture
		Matrix savedMatrix = new Matrix();

		// Initial touch position
		PointF startPoint = new PointF();

		// Midpoint between the two fingers
		PointF midPoint = new PointF();

		// Distance between the two fingers when zooming starts
		float oldDist = 1f;

		// Current gesture mode
		int mode = NONE;

		ImagePagerAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the layout returned by instantiateItem, which is also what
			// isViewFromObject compares against.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			// Inflated without attaching, because the layout is added explicitly at index 0 before
			// returning.
			View imageLayout = inflater.inflate(R.layout.partial_ui_image_pager_view, view,
					false);
			assert imageLayout != null;
			ImageViewTouch pagerImage = (ImageViewTouch) imageLayout
					.findViewById(R.id.pager_image);
			Button btn_back_camera = (Button) imageLayout
					.findViewById(R.id.btn_back_camera);
			Button btn_image_delete = (Button) imageLayout
					.findViewById(R.id.btn_image_delete);
			Button btn_image_edit = (Button) imageLayout
					.findViewById(R.id.btn_image_edit);

			String photoUri = null;
			if(images[position] != null){
				File file = new File(images[position]);
			    photoUri = Uri.fromFile(file).toString();
			}
			
			btn_back_camera.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					backToCamera();

				}
			});

			btn_image_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Bundle bundle = new Bundle();
					// position is the final page index captured when this page was built, so the
					// caller receives an index into its own lists.
					bundle.putInt("selected_delete_photo", position);
					Intent returnIntent = new Intent();
					returnIntent.putExtras(bundle);
					// The caller is left to perform the deletion; this activity closes at once.
					setResult(Activity.RESULT_OK, returnIntent);
					finish();
				}

			});

			btn_image_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Recorded before launching so onActivityResult can return to this page.
					selectedIndex = position;

					Intent imageIntent = new Intent(context,
							ImageAnnotatorActivity.class);
					// "filePath" and "editFilePath" both get the modified path; only
					// "originalFilePath" comes from the other list.
					imageIntent.putExtra("filePath",
							modified_photoPath.get(position));
					imageIntent.putExtra("editFilePath",
							modified_photoPath.get(position));
					imageIntent.putExtra("originalFilePath",
							original_photoPath.get(position));
					// Request code 0 is the case matched in onActivityResult.
					startActivityForResult(imageIntent, 0);

				}
			});

			if (photoUri != null) {
				pagerImage.setImageURI(Uri.parse(photoUri));
			}
			pagerImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			// Set touchEvent
			pagerImage.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					ImageView view = (ImageView) v;

					// Masking strips the pointer index bits, so POINTER_DOWN and POINTER_UP match
					// whichever finger caused them.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {

					case MotionEvent.ACTION_DOWN:

						// A gesture starts from the touched page's own transform. Each move is
						// applied to the matrix saved at gesture start rather than added on per
						// event, so rounding errors do not build up.
						matrix.set(view.getImageMatrix());
						savedMatrix.set(matrix);

						startPoint.set(event.getX(), event.getY());

						mode = DRAG;

						break;

					case MotionEvent.ACTION_POINTER_DOWN:

						// Distance between pointers 0 and 1; fingers beyond the second are
						// ignored.
						oldDist = spacing(event);

						// Under 10px the gesture stays a drag, so a very small starting spacing
						// cannot turn slight finger movement into a huge scale ratio.
						if (oldDist > 10f){

							// The base for zooming includes any drag done so far in this gesture.
							savedMatrix.set(matrix);

							midPoint(midPoint, event);

							mode = ZOOM;

						}

						break;

					case MotionEvent.ACTION_UP:

					case MotionEvent.ACTION_POINTER_UP:

						// Either finger lifting ends the gesture; moves by the remaining finger do
						// nothing until a new ACTION_DOWN.
						mode = NONE;

						break;

					case MotionEvent.ACTION_MOVE:

						if (mode == DRAG) {

							matrix.set(savedMatrix);

							// Offset is measured from the gesture's start point; for example, a
							// start of (100,200) and a current point of (130,180) translate the
							// saved matrix by (30,-20).
							matrix.postTranslate(

									event.getX() - startPoint.x,

									event.getY() - startPoint.y);

						}

						else if (mode == ZOOM) {

							float newDist = spacing(event);

							if (newDist > 10f) {

								matrix.set(savedMatrix);

								// Ratio of current to starting spacing; fingers moving from 100px
								// to 150px apart give 1.5, scaled about the midpoint fixed when
								// the zoom began.
								float tScale = newDist / oldDist;

								matrix.postScale(tScale, tScale, midPoint.x,

								midPoint.y);

							}

						}

						break;

					}

					// Applied on every event, including ACTION_DOWN, where the matrix equals the
					// view's own.
					view.setImageMatrix(matrix);

					// Returning true consumes every event, so the view's own onTouchEvent is not
					// called and this listener alone moves the image.
					return true;

				}

				@SuppressLint("FloatMath")
				private float spacing(MotionEvent event) {

					float x = event.getX(0) - event.getX(1);

					float y = event.getY(0) - event.getY(1);

					// Euclidean distance; deltas of 30 and 40 give 50.
					return FloatMath.sqrt(x * x + y * y);

				}

				/** @param point To store the middle value */

				private void midPoint(PointF point, MotionEvent event) {

					float x = event.getX(0) + event.getX(1);

					float y = event.getY(0) + event.getY(1);

					// For example, (100,200) and (300,400) give (200,300).
					point.set(x / 2, y / 2);

				}

			});
			
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches only its own layout object.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved; the activity keeps the page position itself.
			return null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed edits leave the pager as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// A new adapter makes the pager build every page again from the same paths, so the
				// edited file is loaded afresh.
				pager.setAdapter(new ImagePagerAdapter(imageUrls));
				// selectedIndex is set only by the edit button, which is the only path to request
				// code 0, and is kept in the saved state.
				pager.setCurrentItem(selectedIndex);
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The back key behaves exactly like the back-to-camera button.
		backToCamera();
	}

	public void backToCamera() {
		// An empty intent, with no "selected_delete_photo" extra, is how the caller tells this
		// apart from a delete.
		Intent returnIntent = new Intent();
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}
}
