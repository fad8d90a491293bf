/*
 * Shows a searchable list of all games, or only the user's games when the "myGames" argument is
 * set. A change to the search text, a resume, or a dismissal of the filter, labels or platform
 * dialog calls LoadGames, which restarts one loader. The loader queries the games cursor off the
 * main thread. onLoadFinished puts the new cursor in the adapter, closes the old one, shows the
 * count and destroys the loader. A barcode scanner fragment can be toggled into a container in the
 * view, and a scan fills the search text, which starts another load.
 */
package layout;

import adapters.GamesCursorAdapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvetia.gamersdatabase.MainActivity;
import com.velvetia.retrodb.R;

import data.GamesEntry;

import dto.SearchResultDTO;

import java.lang.ref.WeakReference;

import model.PriceCharting;

import utils.Utils;

/**
 * The games list: all games (tag "games") or only my games, narrowed by the search field and
 * the filter dialogs.
 */
public class ScrollSearchFragment extends Fragment implements LoaderManager.LoaderCallbacks<SearchResultDTO> {

    /**
     * One loader ID is reused, so restartLoader replaces any search still running.
     */
    private static final int LOADER_ID = 98;
    private static final String BARCODE_TAG = "barcode";

    /**
     * Set once in onCreate from the arguments; it outlives view recreation while the fragment is
     * kept.
     */
    private boolean _myGames;
    private RecyclerView _rv;
    private GamesCursorAdapter _adapter;
    private EditText _etSearch;
    private TextView _tvCount;
    private View _barcodeContainer;

    /**
     * The mode goes into the arguments bundle, which is restored with the fragment, rather than
     * into a constructor parameter.
     */
    public static ScrollSearchFragment newInstance(boolean myGames) {
        ScrollSearchFragment f = new ScrollSearchFragment();

        Bundle args = new Bundle();
        args.putBoolean("myGames", myGames);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _myGames = getArguments().getBoolean("myGames");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scroll_search, container, false);

        _tvCount = v.findViewById(R.id.tvScrollSearchCount);
        _barcodeContainer = v.findViewById(R.id.flScrollSearchBarcode);

        _rv = v.findViewById(R.id.rvScrollSearch);
        _rv.setLayoutManager(new LinearLayoutManager(getContext()));

        _etSearch = v.findViewById(R.id.etScrollSearch);
        _etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                LoadGames();
            }
        });

        Button btnFilter = v.findViewById(R.id.btnScrollSearchFilter);
        btnFilter.setOnClickListener(view -> {
            FilterPopupFragment frag = FilterPopupFragment.newInstance(_myGames);
            // Each dialog reloads the list on dismiss, since it may have changed what the search
            // returns.
            frag.setOnDismissListener(dialog -> LoadGames());
            frag.show(getFragmentManager(), FilterPopupFragment.TAG);
        });

        Button btnLabels = v.findViewById(R.id.btnScrollSearchLabels);
        btnLabels.setOnClickListener(view -> {
            LabelsFilterFragment frag = new LabelsFilterFragment();
            frag.setOnDismissListener(dialog -> LoadGames());
            frag.show(getFragmentManager(), "labelsFilter");
        });

        Button btnPlatform = v.findViewById(R.id.btnScrollSearchPlatform);
        btnPlatform.setOnClickListener(view -> {
            PlatformQuickSelectFragment frag = new PlatformQuickSelectFragment();
            frag.setOnDismissListener(dialog -> LoadGames());
            frag.show(getFragmentManager(), "platformQuickSelect");
        });

        Button btnScan = v.findViewById(R.id.btnScrollSearchScan);
        btnScan.setOnClickListener(view -> ToggleBarcodeScanner());

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).SetToolbarTitle(_myGames ? "My Games" : "Games");

        // Reloaded on every resume, so labels changed on the detail screen show up.
        LoadGames();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The scanner lives in this fragment's view, so it goes with it.
        CloseBarcodeScanner();

        // The cursor is detached and closed before the adapter is dropped, and view fields are
        // cleared after, because the fragment can outlive its view on the back stack.
        if(_adapter != null) {
            Cursor old = _adapter.swapCursor(null);
            if(old != null)
                old.close();
            _adapter = null;
        }
        _rv.setAdapter(null);
        _rv = null;
        _etSearch = null;
        _tvCount = null;
        _barcodeContainer = null;
    }

    /**
     * Searches for the scanned product's name and closes the scanner.
     */
    public void HandleBarcodeScanned(PriceCharting pc) {
        // Setting the text fires afterTextChanged, so this starts a new search for the product
        // name.
        if(_etSearch != null)
            _etSearch.setText(pc.productName);
        CloseBarcodeScanner();
    }

    public void ClearSearchText() {
        if(_etSearch != null)
            _etSearch.setText("");
    }

    private void LoadGames() {
        // With no view there is nowhere to show results, so no load is started.
        if(_etSearch == null)
            return;

        Bundle args = new Bundle();
        args.putString("searchText", _etSearch.getText().toString());
        // Tells onLoadFinished whether an adapter existed when the search began; the first load
        // after a new view builds the adapter instead.
        args.putBoolean("swapCursor", _adapter != null);
        getLoaderManager().restartLoader(LOADER_ID, args, this);
    }

    /**
     * The scanner is added with this fragment's own manager (the activity's), because it finds
     * this list by the tag "games" there; a second tap removes it.
     */
    private void ToggleBarcodeScanner() {
        FragmentManager fm = getFragmentManager();
        // Whether the scanner is showing is read from the fragment manager by tag rather than kept
        // in a field.
        if(fm.findFragmentByTag(BARCODE_TAG) != null) {
            CloseBarcodeScanner();
        } else {
            _barcodeContainer.setVisibility(View.VISIBLE);
            fm.beginTransaction()
                    .add(R.id.flScrollSearchBarcode, new BarcodeFragment(), BARCODE_TAG)
                    .commit();
        }
    }

    private void CloseBarcodeScanner() {
        FragmentManager fm = getFragmentManager();
        if(fm == null)
            return;

        Fragment scanner = fm.findFragmentByTag(BARCODE_TAG);
        if(scanner != null)
            fm.beginTransaction().remove(scanner).commitAllowingStateLoss();

        if(_barcodeContainer != null)
            _barcodeContainer.setVisibility(View.GONE);
    }

    @Override
    public Loader<SearchResultDTO> onCreateLoader(int id, Bundle args) {
        // The search text and swap flag come from the bundle LoadGames passed, so each restart
        // carries its own query.
        return new loadGamesAsync(getContext(), args.getString("searchText"), _myGames,
                args.getBoolean("swapCursor"));
    }

    @Override
    public void onLoadFinished(Loader<SearchResultDTO> loader, SearchResultDTO data) {
        // The live _adapter is checked as well as the flag, because the view and adapter may have
        // been rebuilt since the load started.
        if(data.SwapCursor && _adapter != null) {
            // The old cursor is ours to close once the new one is in.
            Cursor old = _adapter.swapCursor(data.Cursor);
            if(old != null)
                old.close();
        } else {
            if(_adapter != null) {
                Cursor old = _adapter.swapCursor(null);
                if(old != null)
                    old.close();
            }
            // The new adapter takes data.Cursor; any previous adapter has already given up its
            // cursor, which was closed.
            _adapter = new GamesCursorAdapter(data.Cursor, getActivity());
            _rv.setAdapter(_adapter);
        }

        // The singular is used only for exactly one result; any other count, zero included, gets
        // "games".
        String found = Utils.GetFormattedInt(data.Count) + (data.Count == 1 ? " game" : " games");
        _tvCount.setText(found);

        // Kill this loader so a recreated view is not handed this (by then closed) cursor again
        getLoaderManager().destroyLoader(LOADER_ID);
    }

    @Override
    public void onLoaderReset(Loader<SearchResultDTO> loader) {

    }

    /**
     * Static, so it holds no reference to the fragment; the base loader keeps only the application
     * context.
     */
    private static class loadGamesAsync extends AsyncTaskLoader<SearchResultDTO> {

        WeakReference<Context> _context;
        String _searchText;
        boolean _myGames;
        boolean _swapCursor;

        loadGamesAsync(Context context, String searchText, boolean myGames, boolean swapCursor) {
            super(context);
            _context = new WeakReference<>(context);
            _searchText = searchText;
            _myGames = myGames;
            _swapCursor = swapCursor;
        }

        @Override
        protected void onStartLoading() {
            // Always runs the query on start, since no result is cached to deliver instead.
            forceLoad();
        }

        @Override
        public SearchResultDTO loadInBackground() {
            SearchResultDTO dto = new SearchResultDTO();
            dto.Cursor = GamesEntry.GetGamesCursorForBrowse(_context.get(), _searchText, _myGames);
            // getCount fills the cursor window here, off the main thread.
            dto.Count = dto.Cursor.getCount();
            dto.SwapCursor = _swapCursor;
            return dto;
        }

        @Override
        public void onCanceled(SearchResultDTO data) {
            // A superseded search: nobody will show this cursor.
            if(data != null && data.Cursor != null)
                data.Cursor.close();
        }
    }
}
