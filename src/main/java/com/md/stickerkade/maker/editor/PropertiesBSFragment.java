/*
 * Provides a bottom sheet for brush settings that forwards changes to a Properties listener. The
 * caller sets the color, alpha, eraser mode and listener before the view is created, because
 * onViewCreated reads them once. In eraser mode the color slider and its title are hidden, so only
 * the size bar reports changes. Alpha is stored and reported as 255 minus the value, so the slider
 * position and the opacity run in opposite directions.
 */
package com.md.stickerkade.maker.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.md.stickerkade.R;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

public class PropertiesBSFragment extends BottomSheetDialogFragment implements SeekBar.OnSeekBarChangeListener {

    private Properties mProperties;
    private int currentColor;
    /**
     * The slider's alpha position starts at 255 unless setCurrentAlpha changes it.
     */
    private int currentAlpha = 255;
    /**
     * Read once in onViewCreated and again on each size change, so changing it after the sheet is
     * shown affects only how size changes are routed.
     */
    private boolean isEraser = false;

    public PropertiesBSFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_properties_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SeekBar sbBrushSize = view.findViewById(R.id.sb_size);
        final ColorSeekBar colorSlider = view.findViewById(R.id.color_slider_brush);

        if (isEraser) {
            colorSlider.setVisibility(View.GONE);
            TextView title = view.findViewById(R.id.txt_color);
            title.setVisibility(View.GONE);
        } else {
            // The stored color and alpha are applied only once the slider reports that it has
            // finished initializing.
            colorSlider.setOnInitDoneListener(new ColorSeekBar.OnInitDoneListener() {
                @Override
                public void done() {
                    colorSlider.setColor(currentColor);
                    colorSlider.setAlphaBarPosition(currentAlpha);
                }
            });
            colorSlider.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {

                @Override
                public void onColorChangeListener(int progress, int alpha, int color) {
                    if (mProperties != null) {
                        // For example, a slider alpha of 55 is reported as an opacity of 200.
                        mProperties.onOpacityChanged(255 - alpha);
                        mProperties.onColorChanged(color);
                    }
                }
            });
        }

        sbBrushSize.setOnSeekBarChangeListener(this);
    }

    public void setCurrentColor(int color) {
        this.currentColor = color;
    }

    public void setEraser(boolean isEraser) {
        this.isEraser = isEraser;
    }

    public void setCurrentAlpha(int alpha) {
        // For example, an opacity of 200 is stored as a slider position of 55, the inverse of the
        // conversion done in the change listener.
        this.currentAlpha = 255 - alpha;
    }

    public void setPropertiesChangeListener(Properties properties) {
        this.mProperties = properties;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the size bar is registered with this listener, and any other id is ignored.
        switch (seekBar.getId()) {
            case R.id.sb_size:
                if (mProperties != null) {
                    // The same bar sets either the eraser size or the brush size, depending on the
                    // mode.
                    if (isEraser) {
                        mProperties.onBrushEraserSizeChanged(progress);
                    } else {
                        mProperties.onBrushSizeChanged(progress);
                    }
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Receives the sheet's changes; each call is made only while a listener is set.
     */
    public interface Properties {
        void onColorChanged(int colorCode);

        void onOpacityChanged(int opacity);

        void onBrushSizeChanged(int brushSize);

        void onBrushEraserSizeChanged(int brushEraserSize);

    }
}
