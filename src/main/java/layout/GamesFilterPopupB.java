/*
 * Shows a list of platforms inside a filter popup, with a search box and buttons to close the
 * popup, select all and select none. onCreate starts a background loader that calls
 * PlatformsEntry.GetAllPlatformsNameAndID. onLoadFinished keeps the full result in _allPlatforms
 * and binds it to a new adapter. Each text change filters _allPlatforms into a fresh adapter, so
 * the adapter on screen may hold only a subset. The public Reset method resets the current adapter
 * and clears the search text.
 */
package layout;

import adapters.PopupFilterPlatformsAdapter;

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

import data.PlatformsEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import model.Platform;

public class GamesFilterPopupB extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<Platform>> {
    private RecyclerView _rv;
    private EditText _et;
    private TextWatcher _etTextWatcher;
    private PopupFilterPlatformsAdapter _adapter;
    /**
     * Unfiltered result of the loader. Every search filters from this list, never from the
     * adapter's current rows. Null until onLoadFinished runs.
     */
    private ArrayList<Platform> _allPlatforms;
    private Context _context;
    /**
     * True only between onStart and onStop. Being static, one value is shared by every instance of
     * this class, so it reflects whichever instance started or stopped last.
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
        // initLoader reuses an existing loader with ID 0 if the LoaderManager still has one. The
        // loader class below does not override onStartLoading, so forceLoad is what starts the
        // background query.
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_popup_b, container, false);
        _rv = view.findViewById(R.id.rvFilterPopupB);
        _et = view.findViewById(R.id.etFilterPopupB);

        _context = getContext();
        _rv.setLayoutManager(new LinearLayoutManager(_context));
        _rv.setHasFixedSize(true);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider));
        _rv.addItemDecoration(itemDecorator);

        // set listeners on buttons
        Button btnClose = view.findViewById(R.id.btnFilterPopupBClose);
        Button btnSelectAll = view.findViewById(R.id.btnFilterPopupBSelectAll);
        Button btnSelectNone = view.findViewById(R.id.btnFilterPopupBSelectNone);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses through the static FilterPopupFragment.Instance, so that field must be
                // set while this fragment is on screen.
                FilterPopupFragment.Instance.dismiss();
            }
        });
        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // _adapter is null until onLoadFinished runs, so pressing this before the
                // platforms load does nothing.
                if(_adapter == null)
                    return;
                // Acts on whichever adapter is attached now, which after a search holds only the
                // filtered platforms. notifyDataSetChanged makes the RecyclerView rebind every
                // row.
                _adapter.SelectAllPlatforms();
                _adapter.notifyDataSetChanged();
            }
        });
        btnSelectNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_adapter == null)
                    return;
                _adapter.SelectNoPlatforms();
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
        // Drops the view and adapter references and detaches both EditText listeners. _et is used
        // here without a null check, so this expects onCreateView to have run.
        _adapter = null;
        _rv = null;
        _et.removeTextChangedListener(_etTextWatcher);
        _et.setOnFocusChangeListener(null);
        _et = null;
    }

    /**
     * Let user search platforms list.
     */
    private void AddSearchTextListeners() {
        // filter the list while the user types
        _etTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // _adapter being non-null doubles as the sign that loading finished, so typing
                // before then changes nothing in the list.
                if(_allPlatforms != null && _rv != null && _context != null && s != null && _adapter != null) {
                    String s1 = s.toString().toLowerCase(Locale.US);
                    ArrayList<Platform> filteredPlats = new ArrayList<>();

                    // filter list based on User input
                    Platform p;
                    for (int i = 0; i < _allPlatforms.size(); i++) {
                        p = _allPlatforms.get(i);
                        // Case-insensitive substring match, lowercased with Locale.US so the
                        // result does not depend on the device locale. Example: the query "nes"
                        // keeps "Sega Genesis" as well as "NES". An empty query matches every
                        // name, so clearing the box restores the full list.
                        if (p.getPlatformName().toLowerCase(Locale.US).contains(s1)) {
                            filteredPlats.add(p);
                        }
                    }

                    // update adapter source data
                    _rv.setLayoutManager(new LinearLayoutManager(_context));
                    // Each keystroke builds a new layout manager and a new adapter from the
                    // filtered list. Any state held only inside the previous adapter object is not
                    // carried over by this code.
                    _adapter = new PopupFilterPlatformsAdapter(_context, filteredPlats);
                    _rv.setAdapter(_adapter);
                    _adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // Kept in _etTextWatcher so onDestroy can remove this exact instance.
        _et.addTextChangedListener(_etTextWatcher);

        // hide keyboard when losing focus on editText
        _et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    // Uses the EditText's window token to close the soft keyboard once focus moves
                    // elsewhere.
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
        // Resets the current adapter first. If the box held text, clearing it below fires
        // onTextChanged with an empty query, which rebuilds the full list from _allPlatforms in a
        // new adapter.
        if (_adapter != null) {
            _adapter.Reset();
        }
        if (_et != null) {
            _et.getText().clear();
        }
    }

    @Override
    public Loader<ArrayList<Platform>> onCreateLoader(int id, Bundle args) {
        // Called by initLoader only when no loader with this ID exists yet.
        return new getPlatformsAsync(getContext());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Platform>> loader, ArrayList<Platform> data) {
        // Stores the full list for later searches and shows all of it. Uses _rv and _context from
        // onCreateView, so the view must exist before results are delivered.
        _allPlatforms = data;

        // create adapter and set layout for each individual model
        _adapter = new PopupFilterPlatformsAdapter(_context, data);
        _rv.setAdapter(_adapter);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Platform>> loader) {
    }

    // get all platforms async
    private static class getPlatformsAsync extends AsyncTaskLoader<ArrayList<Platform>> {
        /**
         * Static nested class, so it holds no hidden reference to the fragment. The context is
         * reached only through this weak reference.
         */
        WeakReference<Context> _context;

        getPlatformsAsync(Context context) {
            super(context);
            _context = new WeakReference<>(context);
        }

        @Override
        public ArrayList<Platform> loadInBackground() {
            // Runs on a background thread. get() returns null once the context has been collected,
            // and that null is passed on unchanged.
            return PlatformsEntry.GetAllPlatformsNameAndID(_context.get());
        }
    }
}
