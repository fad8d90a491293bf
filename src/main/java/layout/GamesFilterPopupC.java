/*
 * Shows a searchable list of genres inside a filter popup, with buttons to close it, select all
 * and select none. A background loader started in onCreate fetches the genres through
 * GenreEntry.GetAllGenres. onLoadFinished keeps them in _allGenres and binds them to a new
 * adapter. Typing replaces the adapter with one built from the matching genres, so the adapter on
 * screen can hold a subset. Reset swaps in an adapter over the full list and clears the search
 * box.
 */
package layout;

import adapters.PopupFilterGenresAdapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.velvetia.retrodb.R;

import data.GenreEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import model.Genre;

public class GamesFilterPopupC extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<Genre>> {
    private RecyclerView _rv;
    private EditText _et;
    private PopupFilterGenresAdapter _adapter;
    /**
     * Full loader result and the only source for searches and Reset. Null before loading finishes
     * and again after onDestroy.
     */
    private ArrayList<Genre> _allGenres;
    private Context _context;
    private TextWatcher _etTextWatcher;
    /**
     * Static, so one value is shared by all instances. It is true only from onStart until onStop.
     */
    public static boolean active = false;

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the ID 0 loader already present, initLoader returns it instead of calling
        // onCreateLoader. forceLoad is needed because the loader does not start itself in
        // onStartLoading.
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_popup_c, container, false);
        _rv = view.findViewById(R.id.rvFilterPopupC);
        _et = view.findViewById(R.id.etFilterPopupC);

        _context = getContext();
        _rv.setLayoutManager(new LinearLayoutManager(_context));
        _rv.setHasFixedSize(true);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider));
        _rv.addItemDecoration(itemDecorator);

        // set listeners on buttons
        Button btnClose = view.findViewById(R.id.btnFilterPopupCClose);
        Button btnSelectAll = view.findViewById(R.id.btnFilterPopupCSelectAll);
        Button btnSelectNone = view.findViewById(R.id.btnFilterPopupCSelectNone);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the static FilterPopupFragment.Instance being set while this popup is
                // shown.
                FilterPopupFragment.Instance.dismiss();
            }
        });
        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing if pressed before onLoadFinished has created _adapter.
                if(_adapter == null)
                    return;
                // Applies to the adapter in place, which holds only the matching genres if a
                // search is active. The RecyclerView then redraws every row.
                _adapter.SelectAllGenres();
                _adapter.notifyDataSetChanged();
            }
        });
        btnSelectNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_adapter == null)
                    return;
                _adapter.SelectNoGenres();
                _adapter.notifyDataSetChanged();
            }
        });

        // add listeners for handling EditText (search)
        AddSearchTextListeners();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter, the genre list, the watcher and both EditText listeners. Calling
        // removeTextChangedListener on _et assumes onCreateView created it.
        _adapter = null;
        _allGenres = null;
        _et.setOnFocusChangeListener(null);
        _et.removeTextChangedListener(_etTextWatcher);
        _etTextWatcher = null;
        _et = null;
    }

    /**
     * Let user search genres list.
     */
    private void AddSearchTextListeners() {
        // filter the list while the user types
        _etTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing happens until loading has produced _adapter, so early typing leaves the
                // list untouched.
                if(_allGenres != null && _rv != null && _context != null && s != null && _adapter != null) {
                    String s1 = s.toString().toLowerCase(Locale.US);
                    ArrayList<Genre> filteredGenres = new ArrayList<>();

                    // filter list based on User input
                    Genre g;
                    for (int i = 0; i < _allGenres.size(); i++) {
                        g = _allGenres.get(i);
                        // Substring match after lowercasing both sides with Locale.US. Example:
                        // "act" keeps "Action" and "Action Adventure". An empty string is
                        // contained in every name, so an empty box shows all genres.
                        if (g.getName().toLowerCase(Locale.US).contains(s1)) {
                            filteredGenres.add(g);
                        }
                    }

                    // update adapter source data
                    _rv.setLayoutManager(new LinearLayoutManager(_context));
                    // A new layout manager and adapter are created per keystroke. No state from
                    // the previous adapter object is copied across here.
                    _adapter = new PopupFilterGenresAdapter(_context, filteredGenres);
                    _rv.setAdapter(_adapter);
                    _adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // Stored in a field so onDestroy can detach this same watcher.
        _et.addTextChangedListener(_etTextWatcher);

        // hide keyboard when losing focus on editText
        _et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    // Closes the soft keyboard for the EditText's window when it loses focus.
                    InputMethodManager imm = (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Reset this popupFragment
     */
    public void Reset() {
        // A fresh adapter reads the reset settings, so later ticks change those.
        if (_adapter != null) {
            // Built from _allGenres rather than the filtered rows, so the full list returns even
            // during a search. If the box held text, clearing it below fires onTextChanged, which
            // builds the full list once more.
            _adapter = new PopupFilterGenresAdapter(_context, _allGenres);
            _rv.setAdapter(_adapter);
        }
        if (_et != null) {
            _et.getText().clear();
        }
    }

    @Override
    public Loader<ArrayList<Genre>> onCreateLoader(int id, Bundle args) {
        // Only reached when the LoaderManager has no loader with this ID.
        return new loadGenresAsync(getContext());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Genre>> loader, ArrayList<Genre> data) {
        // Keeps the complete list for searching and shows it all. _rv and _context come from
        // onCreateView, so the view must already exist when this runs.
        _allGenres = data;

        // create adapter and set layout for each individual model
        _adapter = new PopupFilterGenresAdapter(_context, data);
        _rv.setAdapter(_adapter);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Genre>> loader) {
    }

    // get all genres async class
    private static class loadGenresAsync extends AsyncTaskLoader<ArrayList<Genre>> {
        /**
         * The loader is a static class and keeps the context only weakly, so it holds no implicit
         * link to the fragment.
         */
        WeakReference<Context> _context;

        public loadGenresAsync(Context context) {
            super(context);
            _context = new WeakReference<>(context);
        }

        @Override
        public ArrayList<Genre> loadInBackground() {
            // Called on a background thread. If the context has been collected, get() yields null
            // and that is what GenreEntry receives.
            return GenreEntry.GetAllGenres(_context.get());
        }
    }
}
