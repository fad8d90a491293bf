/*
 * Shows a popup listing every label together with the labels attached to one game, and lets the
 * user create new labels. newInstance stores the game id in the arguments. onCreateDialog reads it
 * back and starts loader 0. loadLabelsAsync reads all labels and the game's labels into a
 * LabelsDTO, and onLoadFinished wraps them in a LabelPopupAdapter for the RecyclerView. Pressing
 * Done, pressing Enter or tapping the field's right-hand icon calls CreateNewLabel. CreateNewLabel
 * stores the label with a random palette colour and forces a reload so the list shows it.
 */
package layout;

import adapters.LabelPopupAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvetia.retrodb.R;

import data.LabelsEntry;

import dto.LabelsDTO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

import model.Label;

import utils.Utils;

public class LabelPopupFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<LabelsDTO> {

    private Context _context ;
    private RecyclerView _rv;
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int _gamesDBID;
    private EditText _etAddNewLabel;
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * Passing the id through arguments lets it survive the fragment being recreated by the
     * framework, unlike a constructor parameter.
     */
    public static LabelPopupFragment newInstance(int gamesDBID) {

        LabelPopupFragment fragment = new LabelPopupFragment();
        Bundle args = new Bundle();
        args.putInt("gamesDBID",gamesDBID);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE,0);

        if (getArguments() != null) {
            _gamesDBID = getArguments().getInt("gamesDBID");
        }

        // initLoader returns the existing loader 0 if one exists. forceLoad is needed because
        // loadLabelsAsync does not start loading by itself.
        getLoaderManager().initLoader(0,null,this).forceLoad();

        return super.onCreateDialog(savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // No dialog exists when the fragment is shown embedded rather than as a dialog, and then
        // the window setup is skipped.
        if (dialog != null) {
            Window window = getDialog().getWindow();
            Point size = new Point();
            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);
            int width = size.x;
            // Width is 90% of the display: a 1080-pixel-wide screen gives (int)(1080*0.9) = 972.
            // Height follows the content.
            window.setLayout((int) (width*0.9), WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            // A BitmapDrawable with a null bitmap draws nothing, so only the layout's own
            // background shows.
            window.setBackgroundDrawable(new BitmapDrawable(this.getContext().getResources(), (Bitmap)null));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_label_popup, container, false);
        // Kept for CreateNewLabel's database call and toasts, and cleared in onDestroy.
        _context = getContext();
        _rv = view.findViewById(R.id.rvLabelPopup);
        _etAddNewLabel = view.findViewById(R.id.etAddNewLabel);

        _rv.setLayoutManager(new LinearLayoutManager(_context));
        // Tells the RecyclerView that adapter changes do not change its own size.
        _rv.setHasFixedSize(true);

        DividerItemDecoration itemDecorator = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider));
        _rv.addItemDecoration(itemDecorator);

        Button _btnDismiss = view.findViewById(R.id.btnLabelPopupDismiss);
        _btnDismiss.setOnClickListener(view1 -> dismiss());

        AddEditTextListeners();

        return view ;
    }


    /**
     * Three listeners lead to CreateNewLabel: the soft keyboard Done action, the hardware Enter
     * key and a tap on the right-hand drawable.
     */
    private void AddEditTextListeners() {

        // For Soft keyboard detection
        _etAddNewLabel.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                boolean handled = false;

                // Other IME actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    String labelName = textView.getText().toString();
                    CreateNewLabel(labelName);
                    handled = true;
                }

                return handled;
            }
        });

        _etAddNewLabel.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                boolean handled = false;

                // For Hard keyboard detection
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter is consumed on both down and up so no newline is inserted. A label is
                    // created only on ACTION_UP, so one key press creates one label.
                    handled = true;

                    if (keyEvent.getAction() == KeyEvent.ACTION_UP)
                        CreateNewLabel(_etAddNewLabel.getText().toString());
                }

                return handled;
            }
        });


        // for click detection
        _etAddNewLabel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean handled = false;

                // With an empty field the touch is not consumed, so normal focus and cursor
                // handling applies.
                if(_etAddNewLabel.getText().length() == 0)
                    return handled;

                // Calls performClick because this listener handles the touch itself.
                _etAddNewLabel.performClick();
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                // right-hand drawable.
                final int DRAWABLE_RIGHT = 2;
                Drawable[] drawables = _etAddNewLabel.getCompoundDrawables();

                if (drawables != null) {

                    Drawable d = drawables[DRAWABLE_RIGHT];
                    if (d != null && event.getAction() == MotionEvent.ACTION_UP) {

                        // Check tap on the drawable
                        if (event.getX() >= (_etAddNewLabel.getWidth() - d.getBounds().width())) {
                            // A tap counts when x is within the drawable's width from the right
                            // edge. For a 600-pixel field and a 48-pixel icon, that means x ≥ 552.
                            handled = true;
                            CreateNewLabel(_etAddNewLabel.getText().toString());
                        }
                    }
                }

                return handled;
            }
        });

    }

    /**
     * Null or empty text does nothing: no insert, no reload and no keyboard change.
     */
    private void CreateNewLabel(String s) {

        if(s != null && s.length() > 0){

            Label label = new Label(s);
            label.BackgroundColor = GetRandomColor();
            // A false result is reported to the user as a duplicate label.
            boolean success = LabelsEntry.CreateLabel(_context, label);

            if(success)
                Toast.makeText(_context, "Label Added", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(_context, "Error: Duplicate Label", Toast.LENGTH_SHORT).show();

            // Reuses loader 0, and forceLoad queries again, so the adapter is rebuilt with the new
            // label.
            getLoaderManager().initLoader(0,null,this).forceLoad();

            Utils.toggleKeyboard(getActivity(), false);

            // Clear the edit text
            _etAddNewLabel.getText().clear();
            // Disabling the field, clearing selection and focus, then re-enabling it leaves the
            // field empty, unfocused and ready for the next entry.
            _etAddNewLabel.setEnabled(false);
            _etAddNewLabel.setSelected(false);
            _etAddNewLabel.clearFocus();
            _etAddNewLabel.setEnabled(true);

        }
    }


    /**
     * Formats each colour int as "#" plus its hex digits. For example, 0xFF2196F3 becomes
     * "#ff2196f3". A colour whose alpha is 0 loses its leading zeros, so 0x00123456 gives
     * "#123456". The array needs at least one entry, because nextInt(0) throws.
     */
    private String GetRandomColor(){

        int[] colors = this.getResources().getIntArray(R.array.label_colors);

        ArrayList<String> colorsList = new ArrayList<>();

        for(int color:colors)
            colorsList.add("#"+ Integer.toHexString(color));

        Random randomGenerator = new Random();
        int index = randomGenerator.nextInt(colorsList.size());
        return colorsList.get(index);
    }

    public void  setOnDismissListener( DialogInterface.OnDismissListener onDismissListener ) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Forwards the dismiss to the registered listener, if one is set.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (onDismissListener != null)
            onDismissListener.onDismiss(dialog);
    }


    /**
     * Holds the context only weakly. The Loader base class also keeps its own application context
     * from super(context).
     */
    private static class loadLabelsAsync extends AsyncTaskLoader<LabelsDTO>{

        WeakReference<Context> _context;
        int _gamesDBID ;

        loadLabelsAsync(Context context,int gamesDBID){
            super(context);
            _context = new WeakReference<>(context);
            _gamesDBID = gamesDBID ;
        }

        @Override
        public LabelsDTO loadInBackground() {
            // Both queries run on the same background thread, so the adapter receives both lists
            // together.
            LabelsDTO dto = new LabelsDTO();
            dto.AllLabels = LabelsEntry.GetAllLabels(_context.get());
            dto.GameLabels = LabelsEntry.GetGameLabels(_context.get(),_gamesDBID);
            return dto ;
        }
    }

    /**
     * Releases the listener, the adapter and the view references when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        onDismissListener = null ;
        _context = null;
        _rv.setAdapter(null);
        _rv = null ;
        _etAddNewLabel = null ;
    }

    @Override
    public Loader<LabelsDTO> onCreateLoader(int id, Bundle args) {

        // Captures the game id at creation time. A later initLoader call with id 0 reuses this
        // loader rather than calling here again.
        return new LabelPopupFragment.loadLabelsAsync(getContext(),_gamesDBID) ;

    }

    @Override
    public void onLoadFinished(Loader<LabelsDTO> loader, LabelsDTO data) {

        // A detached fragment has no activity, so the result is discarded.
        if(getActivity() == null)
            return;

        // Each load builds a fresh adapter that replaces the previous one.
        LabelPopupAdapter adapter = new LabelPopupAdapter(data.AllLabels, data.GameLabels,_gamesDBID,getActivity(),getActivity().getSupportFragmentManager());
        _rv.setAdapter(adapter);

    }

    /**
     * The adapter holds its own list references, so nothing needs clearing here.
     */
    @Override
    public void onLoaderReset(Loader<LabelsDTO> loader) {
    }
}
