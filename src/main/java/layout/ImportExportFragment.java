/*
 * Shows a dialog for exporting data to CSV through Logger.WriteToCSV and restoring it from a
 * chosen CSV file through Logger.RestoreMyGamesFromCSV. Each action can be started from its
 * description text or from its button. Export starts ExportToCSV directly. Import first opens a
 * FileChooser and passes the selected path to ImportFromCSV. Each task shows a progress word in
 * its status TextView, runs the Logger call off the main thread, then writes Done or a failure
 * message while the fragment is still reachable. Write-storage permission is requested when the
 * view is built.
 */
package layout;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velvetia.retrodb.R;

import java.io.File;
import java.lang.ref.WeakReference;

import utils.FileChooser;
import utils.Logger;

public class ImportExportFragment extends DialogFragment {

    /**
     * Set in onCreateView and written by both static tasks through their weak references, so a
     * task must not start before the view exists.
     */
    TextView _tvExportStatus, _tvImportStatus;
    /**
     * Optional extra listener, called after the host activity in onDismiss and cleared in
     * onDestroy.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog d = super.onCreateDialog(savedInstanceState);
        setStyle(STYLE_NO_TITLE,0);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.import_export_popup,container,false);

        TextView tvExportDescription = v.findViewById(R.id.tvExportCSVDescription);
        TextView tvImportDescription = v.findViewById(R.id.tvImportCSVDescription);
        Button btnExport = v.findViewById(R.id.btnExportCSV);
        Button btnImport = v.findViewById(R.id.btnImportCSV);
        _tvExportStatus = v.findViewById(R.id.tvExportStatus);
        _tvImportStatus = v.findViewById(R.id.tvImportStatus);
        // Both statuses start empty on each new view, so a previous run's Done is not shown again.
        _tvExportStatus.setText("");
        _tvImportStatus.setText("");


        // The description and the button of each row trigger the same action, so the whole row
        // responds to taps.
        tvExportDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds a new task because an AsyncTask instance can execute only
                // once. With execute(), repeated clicks queue their tasks on the shared serial
                // executor.
                new ExportToCSV(ImportExportFragment.this).execute();
            }
        });

        tvImportDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowFileOpenDialog();
            }
        });

        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ExportToCSV(ImportExportFragment.this).execute();
            }
        });


        btnImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowFileOpenDialog();
            }
        });

        // for exporting to CSV
        checkPermissions();

        return v;
    }

    /**
     * The CSV check and the import both run inside the listener, after the user has picked a file.
     */
    private void ShowFileOpenDialog() {

        new FileChooser(getActivity()).setFileListener(new FileChooser.FileSelectedListener() {
            @Override
            public void fileSelected(File file) {

                // check type csv?
                if (!file.getName().contains("csv"))
                {
                    // The check is a case-sensitive substring match on the name: games.csv passes
                    // and GAMES.CSV is rejected.
                    _tvImportStatus.setText("Invalid file selected");
                    return;
                }

                // The full path is passed as a string and read back as strings[0] in
                // doInBackground.
                new ImportFromCSV(ImportExportFragment.this).execute(file.toString());

            }
        }).showDialog();
    }

    /**
     * Static with a weak reference so a running task does not keep the fragment alive. The work
     * runs on the application context, so it finishes after the dialog is dismissed, and the
     * result is shown only while the fragment is still reachable. Each task keeps its own result.
     */
    private static class ImportFromCSV extends AsyncTask<String,Void,Void>{

        WeakReference<ImportExportFragment> reference;
        Context _context;
        /**
         * Written in doInBackground on the worker thread and read in onPostExecute on the main
         * thread, where AsyncTask makes the write visible.
         */
        boolean _success;

        /**
         * Must run while the fragment is attached, because getContext() supplies the application
         * context kept for the background work.
         */
        ImportFromCSV(ImportExportFragment fragment){reference = new WeakReference<>(fragment); _context = fragment.getContext().getApplicationContext(); }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground starts.
            reference.get()._tvImportStatus.setText("Importing...");
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Gets its result only from the Logger call's boolean.
            _success = Logger.RestoreMyGamesFromCSV(_context, strings[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // If the fragment has been collected, the result is dropped without touching any view.
            if (reference.get() == null) return;
            if (_success) reference.get()._tvImportStatus.setText("Done");
            else reference.get()._tvImportStatus.setText("Import Failed");
        }
    }

    private static class ExportToCSV extends AsyncTask<Void,Void,Void> {

        WeakReference<ImportExportFragment> reference;
        Context _context;
        boolean _success;

        /**
         * Built the same way as ImportFromCSV, so the fragment must be attached when the click
         * creates it.
         */
        ExportToCSV(ImportExportFragment frag){reference = new WeakReference<>(frag); _context = frag.getContext().getApplicationContext(); }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            reference.get()._tvExportStatus.setText("Exporting...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Success is stored on the task because its result type is Void.
            _success = Logger.WriteToCSV(_context);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Same guard as the import task, so a dismissed and collected fragment gets no status
            // update.
            if (reference.get() == null) return;
            if (_success) reference.get()._tvExportStatus.setText("Done");
            else reference.get()._tvExportStatus.setText("Export Failed");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // The host activity is notified first, if it implements the listener. The registered
        // listener is notified afterwards.
        super.onDismiss(dialog);
        Activity activity = getActivity();

        if (activity instanceof DialogInterface.OnDismissListener)
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);

        super.onDismiss(dialog);
        if (onDismissListener != null)
            onDismissListener.onDismiss(dialog);
    }

    /**
     * Asks only when the permission is missing and no rationale is due. When a rationale should be
     * shown, nothing is requested.
     */
    private void checkPermissions() {

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Only ask when no rationale needs to be shown
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            } else {

                // The request code must match the case in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        968);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the code used in checkPermissions is matched. Any other code falls through with no
        // action.
        switch (requestCode) {
            case 968:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                } else {

                    // permission denied
                }
                return;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the caller's listener so the destroyed fragment no longer references it.
        onDismissListener = null ;
    }
}
