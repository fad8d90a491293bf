package layout;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.colorpicker.shishank.colorpicker.ColorPicker;
import com.velvetia.retrodb.R;

import other.LabelManager;

import utils.Utils;

/**
 * Shows a full-width color-picker dialog with a live text preview, and reports the chosen color to
 * a listener when the dialog closes. While the user drags, every color change restyles the
 * preview. A final pick stores the color and dismisses the dialog, and onDismiss then passes
 * _color to the OnColorSelected listener set through setOnColorSelectedListener.
 */
public class ColorPickerDialogFragment extends DialogFragment {

    /**
     * This stays 0 unless a final pick happens, so dismissing the dialog any other way reports 0
     * to the listener.
     */
    private int _color;
    private TextView _tvPreview;
    private OnColorSelected _listener;

    public ColorPickerDialogFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // The width comes from the display size, so the dialog spans the screen (for example
            // 1080 px wide on a 1080-pixel display), while the height fits the content.
            Window window = getDialog().getWindow();

            Point size = new Point();
            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);
            int width = size.x;

            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            // A BitmapDrawable with a null bitmap draws nothing, and it replaces the default
            // dialog background.
            window.setBackgroundDrawable(new BitmapDrawable(
                    getContext().getResources(), (Bitmap) null));
            }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);

        // The no-title feature must be requested before the window gets its content, and
        // onCreateDialog runs ahead of onCreateView.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return d;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        final View _view = inflater.inflate(R.layout.fragment_color_picker, container, false);

        _tvPreview = _view.findViewById(R.id.tvColorPickLabelPreview);

        ColorPicker _picker = _view.findViewById(R.id.colorPicker);
        _picker.setGradientView(R.drawable.rainbow2);
        _picker.setColorSelectedListener(new ColorPicker.ColorSelectedListener() {
            @Override
            public void onColorSelected(int color, boolean isFinal) {
                LabelManager.setBackground(_tvPreview, color, color);
                // The text color comes from Utils.getContrastColor applied to the picked color, so
                // the label stays readable against the new background.
                _tvPreview.setTextColor(Utils.getContrastColor(color));

                // Only a final selection (isFinal true) stores the color and closes; other changes just
                // update the preview.
                if(isFinal) {
                    _color = color;
                    dismiss();
                }
            }
        });

        return _view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissal happens both after a final pick and through other ways of closing, and the
        // listener is optional.
        if(_listener != null)
            _listener.ColorSelect(_color);
    }

    public interface OnColorSelected {
        void ColorSelect(int color);
    }

    public void setOnColorSelectedListener(OnColorSelected listener) {
        _listener = listener;
    }
}
