/*
 * Shows a dialog for picking a stroke color from a grid and a stroke size from a seek bar, with a
 * live preview of the result. Callers set the starting color and size with setStrokeColor and
 * setStrokeSize before the dialog is created, because onCreateDialog builds the views from those
 * fields. Tapping a color moves the adapter's selected index and rebuilds the preview. Moving the
 * seek bar updates strokeSize, the size label and the preview. OK and Cancel forward to the
 * registered OnClickListener, which can read the choice back through getSelectedColor and
 * getStrokeSize.
 */
package com.evrenia.mobile.vhsmart.annotatorlib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrenia.mobile.vhsmart_annotator_lib.R;

import java.util.ArrayList;

public class StyleDialog extends DialogFragment {

    /**
     * Size of each color cell in dp, converted to pixels by dpToPx when a cell view is created.
     */
    private static final int COLOR_GRID_WIDTH = 36; /*dp*/
    private static final int COLOR_GRID_HEIGHT = 36; /*dp*/
    private static final int STROKE_COLOR_DEFAULT = Color.RED;
    private static final int STROKE_SIZE_DEFAULT = 8;
    /**
     * Allowed stroke sizes run from 5 to 20. The seek bar counts from 0, so its progress is the
     * size minus 5 and its maximum is 15.
     */
    private static final int STROKE_SIZE_MINIMUM = 5;
    private static final int STROKE_SIZE_MAXIMUM = 20;
    private static final int MAX_SEEK_BAR_SIZE = STROKE_SIZE_MAXIMUM - STROKE_SIZE_MINIMUM;

    /**
     * Current stroke size, seeded by setStrokeSize and overwritten by every seek bar change.
     */
    private int strokeSize = STROKE_SIZE_DEFAULT;
    /**
     * Starting color only: it picks the first selected grid cell, while the current choice lives
     * in the adapter's selected index.
     */
    private int strokeColor = STROKE_COLOR_DEFAULT;

    // Color picker
    private ColorAdapter colorAdapter = new ColorAdapter();

    // Size picker
    private TextView strokeSizeTextView;

    // Tool preview
    private ImageView strokePreviewImageView;

    private Button okButton;
    private Button cancelButton;

    private OnClickListener dialogOnClickListener = null;

    /**
     * Multiplies by the screen density and truncates, so 36 dp gives 54 px at density 1.5 and 72
     * px at density 2.0. The fragment must be attached, since this goes through getActivity.
     */
    private int dpToPx(int dpValue) {
        float scale = getActivity().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale);
    }

    /**
     * Callback for the dialog buttons. Each method receives this dialog so the caller can query
     * the chosen color and size.
     */
    public interface OnClickListener {
        void onPositiveClick(StyleDialog dialog);
        void onNegativeClick(StyleDialog dialog);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        dialogOnClickListener = onClickListener;
    }


    /**
     * Boxes each int of the resource array into a list, keeping order and duplicates.
     */
    private static ArrayList<Integer> toArrayList(int[] arr) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i : arr) {
            list.add(i);
        }
        return list;
    }

    /**
     * Linear search that returns the first index whose value equals item, or -1 if there is none.
     * The Integer is unboxed for the comparison, so values are compared, not objects.
     */
    private static int searchItemIndex(ArrayList<Integer> list, int item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Takes effect only if called before onCreateDialog, where the grid selection and the preview
     * are built.
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
    }

    /**
     * Loads the palette from the style_colors array resource and selects the cell matching
     * strokeColor, falling back to the first cell when that color is not in the palette. A tap
     * then selects the tapped cell and refreshes the preview.
     */
    private void initColorPicker(View view) {
        // Select gridview
        GridView colorView = (GridView) view.findViewById(R.id.colorGridView);

        int[] intArray = getActivity().getResources().getIntArray(R.array.style_colors);
        ArrayList<Integer> colorList = toArrayList(intArray);

        colorAdapter.setColorList(colorList);

        int selectedIndex = searchItemIndex(colorList, strokeColor);
        if (selectedIndex < 0) { selectedIndex = 0; }
        colorAdapter.setSelectedIndex(selectedIndex);

        colorView.setAdapter(colorAdapter);

        colorView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Setting the index notifies the adapter, so the grid redraws with the border
                // moved to the tapped cell.
                colorAdapter.setSelectedIndex(position);

                setStrokePreviewColor(getSelectedColor());
            }
        });
    }

    /**
     * The color picker is set up before the preview because initStrokePreview reads the selected
     * color from the adapter.
     */
    private void initView(View view) {
        initColorPicker(view);

        // Select size seek bar
        strokeSizeTextView = (TextView) view.findViewById(R.id.strokeSizeTextView);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.strokeSizeSeekBar);

        seekBar.setMax(MAX_SEEK_BAR_SIZE);
        // Maps size to progress, so the default size 8 gives progress 3. The label is then derived
        // back from that progress.
        seekBar.setProgress(strokeSize - STROKE_SIZE_MINIMUM);
        strokeSizeTextView.setText(String.valueOf((seekBar.getProgress() + STROKE_SIZE_MINIMUM)));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse mapping: progress 0 gives size 5 and progress 15 gives size 20.
                strokeSize = progress + STROKE_SIZE_MINIMUM;
                setStrokePreviewSize(strokeSize);
                strokeSizeTextView.setText(String.valueOf(strokeSize));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Init preview.
        initStrokePreview(view);
    }

    /**
     * Inflates the layout without a parent, wires up the pickers and wraps the view in an
     * AlertDialog. Each button reports to the listener only if one is set.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.style_dialog, null);

        initView(view);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setTitle(getResources().getString(R.string.paint_tools))
               .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       if (dialogOnClickListener != null) {
                           dialogOnClickListener.onPositiveClick(StyleDialog.this);
                       }
                   }
               })
               .setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       if (dialogOnClickListener != null) {
                           dialogOnClickListener.onNegativeClick(StyleDialog.this);
                       }
                   }
               });
        return builder.create();
    }

    /**
     * Grid adapter over the palette colors. The cell at selectedIndex is drawn with a border to
     * mark the current choice.
     */
    private class ColorAdapter extends BaseAdapter {

        private ArrayList<Integer> colorList = new ArrayList<Integer>();
        /**
         * -1 means nothing is selected. initColorPicker sets this to 0 or higher before the grid
         * is shown.
         */
        private int selectedIndex = -1;

        public ColorAdapter() {
        }

        public void setColorList(ArrayList<Integer> list) {
            colorList = list;
            notifyDataSetChanged();
        }

        public ArrayList<Integer> getColorList() {
            return colorList;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        public int getColor(int position) {
            return colorList.get(position);
        }

        @Override
        public int getCount() {
            return colorList.size();
        }

        @Override
        public Object getItem(int position) {
            return colorList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled cell view when one is given, and otherwise creates a square cell sized
         * in pixels from dp. Every call sets a fresh ColorBlockDrawable, with the border on only
         * at the selected position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView colorBlock;

            if (convertView == null) {
                colorBlock = new ImageView(getActivity());
                colorBlock.setLayoutParams(new AbsListView.LayoutParams(dpToPx(COLOR_GRID_WIDTH), dpToPx(COLOR_GRID_HEIGHT)));
            }
            else {
                colorBlock = (ImageView) convertView;
            }

            Integer color = getColor(position);
            ColorBlockDrawable colorBlockDrawable = new ColorBlockDrawable();
            colorBlockDrawable.setFillColor(color);
            if (selectedIndex == position) {
                colorBlockDrawable.setUseBorder(true);
            }
            else {
                colorBlockDrawable.setUseBorder(false);
            }

            colorBlock.setImageDrawable(colorBlockDrawable);

            return colorBlock;
        }
    }

    /**
     * Must run after initColorPicker, since the preview color comes from the adapter's selection.
     */
    private void initStrokePreview(View view) {
        strokePreviewImageView = (ImageView) view.findViewById(R.id.strokePreviewImageView);
        setStrokePreview(getSelectedColor(), strokeSize);
    }

    /**
     * Builds a new preview drawable on each call. setHeight fixes the bar's height to the stroke
     * size in pixels, while its width keeps following the image view's bounds.
     */
    private void setStrokePreview(int color, int height) {
        StyleIconDrawable styleIconDrawable = new StyleIconDrawable();

        styleIconDrawable.setHeight(height);
        styleIconDrawable.setColor(color);

        strokePreviewImageView.setImageDrawable(styleIconDrawable);
    }

    private void setStrokePreviewColor(int color) {
        setStrokePreview(color, strokeSize);
    }

    private void setStrokePreviewSize(int strokeSize) {
        setStrokePreview(getSelectedColor(), strokeSize);
    }

    /**
     * Looks up the palette entry at the adapter's selected index, which holds a valid index once
     * initColorPicker has run.
     */
    public int getSelectedColor() {
        ArrayList<Integer> list = colorAdapter.getColorList();
        return list.get(colorAdapter.getSelectedIndex());
    }

    public int getStrokeSize() {
        return strokeSize;
    }
}
