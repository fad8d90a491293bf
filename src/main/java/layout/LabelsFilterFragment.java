/*
 * Shows a filter dialog listing all labels, headed by a synthetic Select All row, plus a checkbox
 * for including unlabeled games. onCreateDialog starts loader 0, whose loadLabelsAsync reads every
 * label in the background. onLoadFinished inserts the Select All row and hands the list to
 * LabelsFilterAdapter. The checkbox reads the include-unlabeled flag from FilterSettings and
 * writes it back as 1 or 0 on each change. A registered listener is told when the dialog closes.
 */
package layout;

import adapters.LabelsFilterAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.velvetia.retrodb.R;

import data.LabelsEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import model.Label;

import settings.FilterSettings;

public class LabelsFilterFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<ArrayList<Label>> {

    private Context _context;
    private RecyclerView _rv;
    private DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener( DialogInterface.OnDismissListener onDismissListener ) {
        this.onDismissListener = onDismissListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The loader is started here, and forceLoad is needed because loadLabelsAsync does not
        // begin loading on its own.
        Dialog d = super.onCreateDialog(savedInstanceState);
        setStyle(STYLE_NO_TITLE,0);

        // load labels
        getLoaderManager().initLoader(0,null,this).forceLoad();

        return d;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_filter_labels,container,false);

        // Kept for the loader adapter and for the FilterSettings calls in the checkbox listener.
        _context = getContext();
        _rv = v.findViewById(R.id.rvLabelsFilter);
        _rv.setLayoutManager(new LinearLayoutManager(_context));
        _rv.setHasFixedSize(true);

        //divider
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider));
        _rv.addItemDecoration(itemDecorator);

        Button _btnDismiss = v.findViewById(R.id.btnLabelFilterDismiss);
        _btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        CheckBox cbIncUnlabeled = v.findViewById(R.id.cbLabelsFilterIncUnlabeledGames);
        // Only a stored value of 1 shows as checked. Any other value shows as unchecked.
        cbIncUnlabeled.setChecked( FilterSettings.getSettings(_context).getIncUnlabeled()==1);

        cbIncUnlabeled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Saved on every toggle, so the choice persists however the dialog is closed.
                FilterSettings.getSettings(_context).setIncUnlabeled(isChecked ?1:0);
            }
        });


        return v;
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            Window window = getDialog().getWindow();
            Point size = new Point();
            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);
            int width = size.x;
            // The dialog takes 90% of the display width: 720 pixels gives 648. Height wraps the
            // content.
            window.setLayout((int) (width*0.9), WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            // A null-bitmap drawable draws nothing, so the layout's own background is what shows.
            window.setBackgroundDrawable(new BitmapDrawable(this.getContext().getResources(), (Bitmap)null));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);

        super.onDismiss(dialog);
        // The registered listener runs after the framework's own dismiss handling.
        if (onDismissListener != null)
            onDismissListener.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the caller's listener so the destroyed fragment no longer references it.
        onDismissListener = null ;
    }

    /**
     * Loads every label with no game filter, keeping only a weak reference to the context.
     */
    private static class loadLabelsAsync extends AsyncTaskLoader<ArrayList<Label>>{

        WeakReference<Context> _context ;

        public loadLabelsAsync(Context context){
            super(context);
            _context = new WeakReference<>(context) ;
        }

        @Override
        public ArrayList<Label> loadInBackground() {
            // The returned list is the one onLoadFinished modifies.
            return LabelsEntry.GetAllLabels(_context.get());
        }

        @Override
        public void deliverResult(@Nullable ArrayList<Label> data) {
            // Passes the result through unchanged.
            super.deliverResult(data);
        }
    }

    @Override
    public Loader<ArrayList<Label>> onCreateLoader(int id, Bundle args) {

        // A new loader is built only the first time loader 0 is initialised.
        return new LabelsFilterFragment.loadLabelsAsync(getContext()) ;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Label>> loader, ArrayList<Label> data) {

        // ID -1 marks this row as not being a stored label.
        Label topRow = new Label("Select All");
        topRow.ID = -1 ;

        // Inserted at index 0 of the loaded list itself, so Select All is always the first row.
        data.add(0,topRow);

        // A new adapter is built from the list on every finished load.
        LabelsFilterAdapter _adapter = new LabelsFilterAdapter(_context, data) ;
        _rv.setAdapter(_adapter);

    }

    /**
     * No list is kept outside the adapter, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<Label>> loader) {

    }
}
