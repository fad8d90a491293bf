/*
 * Shows a full-screen Dialog with one ListView of folder entries, starting at the external storage
 * root. refresh fills the list for a folder and records it in _currentPath. The click handler
 * resolves the clicked name against that path: a folder or ".." goes back through refresh, and a
 * file goes to the listener before the dialog closes. Callers set the listener, then call
 * showDialog.
 */
package utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A dialog for walking the folders of external storage and picking a file.
 */
public class FileChooser {
    /**
     * The row label for going up one level; listFiles never returns a ".." entry, so this name
     * cannot clash with a real child.
     */
    private static final String PARENT_DIR = "..";

    private final Activity _activity;
    private final Dialog _dialog;
    private final ListView _list;
    /**
     * Written by refresh and read by the click handler, so a clicked name is always resolved
     * against the folder currently listed.
     */
    private File _currentPath;
    private FileSelectedListener _fileListener;

    public interface FileSelectedListener {
        void fileSelected(File file);
    }

    public FileChooser(Activity activity) {
        _activity = activity;
        _dialog = new Dialog(activity);
        _list = new ListView(activity);
        _list.setOnItemClickListener((parent, view, which, id) -> {
            String name = (String) _list.getItemAtPosition(which);
            // List items hold bare names, so the file is rebuilt from the current folder; ".."
            // maps to the parent, e.g. /sdcard/Music with ".." gives /sdcard.
            File chosen = PARENT_DIR.equals(name) ? _currentPath.getParentFile() : new File(_currentPath, name);
            if (chosen.isDirectory()) {
                refresh(chosen);
            } else {
                if (_fileListener != null) {
                    _fileListener.fileSelected(chosen);
                }
                // The dialog closes after a file click even when no listener was set.
                _dialog.dismiss();
            }
        });
        _dialog.setContentView(_list);
        // Sizing the window after setContentView makes the list fill the screen instead of
        // wrapping its rows.
        _dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        refresh(Environment.getExternalStorageDirectory());
    }

    public FileChooser setFileListener(FileSelectedListener fileListener) {
        _fileListener = fileListener;
        return this;
    }

    public void showDialog() {
        _dialog.show();
    }

    /**
     * Lists ".." (when there is a parent), then the sub-folders, then the files, each sorted.
     */
    private void refresh(File path) {
        _currentPath = path;

        ArrayList<String> dirs = new ArrayList<>();
        ArrayList<String> files = new ArrayList<>();
        // listFiles returns null for an unreadable folder or an I/O error; the list then holds
        // only the ".." row, if any.
        File[] children = path.listFiles();
        if (children != null) {
            for (File f : children) {
                if (f.isDirectory()) {
                    dirs.add(f.getName());
                } else {
                    files.add(f.getName());
                }
            }
        }

        // Natural String order is case-sensitive, so "Zed" sorts before "apps".
        Collections.sort(dirs);
        Collections.sort(files);

        ArrayList<String> items = new ArrayList<>();
        // Only a root folder has no parent, so no ".." row is offered there.
        if (path.getParentFile() != null) {
            items.add(PARENT_DIR);
        }
        items.addAll(dirs);
        items.addAll(files);

        _dialog.setTitle(path.getPath());
        _list.setAdapter(new ArrayAdapter<>(_activity, android.R.layout.simple_list_item_1, items));
    }
}
