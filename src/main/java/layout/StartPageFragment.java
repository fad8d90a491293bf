/*
 * Runs the start page: onCreateView wires up the views and navigation, and every onResume starts
 * loader 99. That loader is a static AsyncTaskLoader which, off the main thread, reads counts and
 * totals and, on a full load, a cursor of recently updated games. onLoadFinished shows the
 * statistics and binds the cursor to a horizontal snapping carousel, or offers to quit when the
 * database check fails. It then destroys the loader so the next resume builds a fresh one. The
 * fragment owns that cursor and any unpack progress dialog, and dispose releases both, together
 * with the view references, when the view is destroyed.
 */
package layout;

import adapters.GamesCursorAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.pixplicity.generate.Rate;
import com.velvetia.gamersdatabase.MainActivity;
import com.velvetia.gamersdatabase.MyApp;
import com.velvetia.retrodb.R;

import data.DatabaseHelper;
import data.GameSettingEntry;
import data.GamesEntry;
import data.PlatformsEntry;

import dto.StartPageDTO;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import settings.FilterSettings;

import utils.Utils;

/**
 * The start page
 */
public class StartPageFragment extends Fragment implements LoaderManager.LoaderCallbacks<StartPageDTO>
{
    public static final String TAG = "START";
    private RecyclerView _rv;
    /**
     * Cursor taken from the loader result; the fragment owns it and closes it in dispose.
     */
    private Cursor _cursor;
    /**
     * Also serves as a flag: non-null means the carousel already has data, so onResume asks only
     * for statistics.
     */
    private GamesCursorAdapter _adapter;
    private Context _context;
    private View _view;

    /**
     * Shown only while the database is first being unpacked; dismissed when the load finishes or
     * the view is destroyed.
     */
    private ProgressDialog _dialog;

    private TextView _tvTotalPlats, _tvTotalGames, _tvGamesYouOwn, _tvTotalCost, _tvTotalValue;
    private ProgressBar _pbRndGameLoading;

    /**
     * Picks the title from MyApp.PRO_VERSION. The cast requires an attached host that is a
     * MainActivity.
     */
    private void SetToolBarTitle(){
        String title;
        if(MyApp.PRO_VERSION) {
            title = "Gamers Database Pro";
        }else{
            title = "Gamers Database";
        }
        ((MainActivity)getActivity()).SetToolbarTitle(title);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // _context and _view are kept in fields because rateMe, loadNavigation and
        // tryLoadGoAdFreeLink read them later; dispose clears both.
        _view = inflater.inflate(R.layout.fragment_start_page, container, false);
        _context = getContext();

        _tvTotalPlats = _view.findViewById(R.id.tvStartFragStatsTotalPlats);
        _tvTotalGames = _view.findViewById(R.id.tvStartFragStatsTotalGames);
        _tvGamesYouOwn = _view.findViewById(R.id.tvStartFragStatsGamesOwned);
        _tvTotalCost = _view.findViewById(R.id.tvStartFragStatsCost);
        _tvTotalValue = _view.findViewById(R.id.tvStartFragStatsValue);

        _rv = _view.findViewById(R.id.rvStartFragRndGames);
        _rv.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(_context, LinearLayoutManager.HORIZONTAL,false);
        _rv.setLayoutManager(layoutManager);

        SnapHelper snapHelper = new PagerSnapHelper();
        // attachToRecyclerView throws if the RecyclerView already has an OnFlingListener, so any
        // existing one is cleared first. PagerSnapHelper then makes the horizontal list settle on
        // one item per fling.
        _rv.setOnFlingListener(null);
        snapHelper.attachToRecyclerView(_rv);

        _pbRndGameLoading = _view.findViewById(R.id.pbStartFrag);

        // No data is loaded here; loading starts in onResume, which follows this and also runs on
        // every return to the fragment.
        SetToolBarTitle();
        loadNavigation();
        rateMe();
        return _view;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Drops the references to the destroyed view, so a later onCreateView starts again with a
        // null adapter and a full load.
        dispose();
    }

    @Override
    public void onResume(){
        // Runs on every resume and is also called directly after the sync dialog closes.
        super.onResume();

        //Set the title of the fragment
        SetToolBarTitle();

        //Enable or disable the "go ad free" link
        tryLoadGoAdFreeLink();

        //Notify adapter
        if(_adapter != null)
            _adapter.notifyDataSetChanged();

        //Load the data; only the statistics if the adapter already exists
        Bundle bundle = new Bundle();
        // Example: on first show _adapter is null, so statsOnly is false and the full load with
        // the cursor runs. After coming back while the same view still exists, _adapter is set and
        // only counts and totals are reloaded.
        bundle.putBoolean("statsOnly", _adapter != null);
        LoaderManager loaderManager = getLoaderManager();
        // initLoader would hand back an existing loader with its old arguments, so onLoadFinished
        // destroys loader 99 each time. forceLoad starts the work, because an AsyncTaskLoader that
        // does not override onStartLoading does not begin loading by itself.
        loaderManager.initLoader(99, bundle, this).forceLoad();
    }

    /**
     * The adapter is detached from the RecyclerView before that reference is dropped. An unpack
     * dialog still showing is dismissed, and the cursor is closed and nulled, so nothing keeps the
     * old view or cursor alive.
     */
    private void dispose(){
        _adapter = null;
        if(_rv != null) {
            _rv.setOnFlingListener(null);
            _rv.setAdapter(null);
            _rv = null;
        }
        if(_dialog != null)
            _dialog.dismiss();
        _dialog = null;
        _context = null;
        if(_cursor != null){
            _cursor.close();
            _cursor = null;
        }
        _view = null;
    }

    private void rateMe(){
        // The minimum install time is one day, 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits the
        // int cast.
        Rate rate = new Rate.Builder(_context)
                .setTriggerCount(5)
                .setSnackBarParent(_view.findViewById(R.id.clRoot))
                .setSwipeToDismissVisible(false)
                .setMinimumInstallTime((int)TimeUnit.DAYS.toMillis(1))
                .setMessage(R.string.rate_me)
                .setFeedbackAction(Uri.parse("mailto:developer@contact.example"))
                .build();
        // count() records this view creation toward the trigger count of 5 before showRequest()
        // decides whether to show the snackbar under clRoot.
        rate.count();
        rate.showRequest();
    }

    /**
     * Public and rerun on each resume, so the go-pro card follows the current MyApp.AdsDisabled()
     * result. It reads _view, so it only works between onCreateView and onDestroyView.
     */
    public void tryLoadGoAdFreeLink(){

        if(MyApp.AdsDisabled()){
            _view.findViewById(R.id.cvStartFragGoPro).setVisibility(View.GONE);
        }else{
            _view.findViewById(R.id.cvStartFragGoPro).setVisibility(View.VISIBLE);

            TextView _tvGoPro1 = _view.findViewById(R.id.tvStartfragGoPro1);
            TextView _tvGoPro2 = _view.findViewById(R.id.tvStartfragGoPro2);
            ImageView _ivGoPro = _view.findViewById(R.id.ivStartFragGoPro);

            // The two texts and the image all open the same store page; only the second text gets
            // the underline.
            _tvGoPro2.setPaintFlags(_tvGoPro2.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
            _tvGoPro1.setOnClickListener(view -> StartPlayStoreIntent());
            _tvGoPro2.setOnClickListener(view -> StartPlayStoreIntent());
            _ivGoPro.setOnClickListener(view -> StartPlayStoreIntent());
        }
    }

    /**
     * Tries the store app's own URI first. Any exception, not just a missing handler, falls back
     * to the web listing in a browser.
     */
    private void StartPlayStoreIntent(){
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.velvetia.retrodb.pro"));
            startActivity(intent);
        }
        catch (Exception ex)
        {
            StartBrowserActivity("http://play.google.com/store/apps/details?id=com.velvetia.retrodb.pro");
        }
    }

    /**
     * Same as the settings screen's helper: a missing browser only prints the stack trace.
     */
    private void StartBrowserActivity(String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void loadNavigation(){
        Button btnBrowsePlats = _view.findViewById(R.id.btnStartFragBrowsePlatforms);
        Button btnBrowseGames = _view.findViewById(R.id.btnStartFragBrowseGames);
        Button btnMyProfile = _view.findViewById(R.id.btnStartFragMyProfile);
        Button btnUpdateDB = _view.findViewById(R.id.btnStartFragUpdateDB);
        TextView tvGamesDBLink = _view.findViewById(R.id.tvStartFragGamesDBLink);

        // The activity is looked up once when the view is built and captured by the lambdas below.
        // Each lambda checks it for null before routing through HandleNavigation with a screen
        // key.
        MainActivity activity = (MainActivity) getActivity();
        btnBrowsePlats.setOnClickListener(v->{
            if(activity != null){
                activity.HandleNavigation("platforms");
            }
        });

        btnBrowseGames.setOnClickListener(v->{
            if(activity != null){
                activity.HandleNavigation("games");
            }
        });

        btnMyProfile.setOnClickListener(v->{
            if(activity != null){
                activity.HandleNavigation("myGames");
            }
        });

        btnUpdateDB.setOnClickListener(v ->{
            // Mirrors the settings screen's update flow: an existing updateDB fragment is removed
            // in the same transaction, so only one sync dialog shows.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("updateDB");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack("updateDB");
            SyncDatabaseFragment frag = new SyncDatabaseFragment();
            // On dismiss, onResume is called directly to reload. Once the adapter exists, only the
            // statistics are refreshed, along with the title and the go-pro card.
            frag.setOnDismissListener(dialogInterface -> onResume());
            frag.show(ft, "updateDB");
        });

        tvGamesDBLink.setPaintFlags(tvGamesDBLink.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        tvGamesDBLink.setOnClickListener(v -> {
            String url = "http://thegamesdb.net/";
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        });

    }

    private void LoadStatistics(StartPageDTO dto){
        // The float cast keeps the fraction. Example: 3 owned of 1,200 gives 0.0025, shown as
        // 0.25%; 1 of 20,000 gives 0.00005, bumped to 0.01%; 5 of 0 gives positive infinity, which
        // passes through ×100 and ends as 100.00.
        float percentGamesOwned = (float) dto.GamesOwnedCount / dto.TotalGamesCount;
        // Values under 0.01% are shown as 0.01 instead of rounding to 0.00; 0.0025 becomes 0.25,
        // and 0.25 becomes 25.
        if (percentGamesOwned < 0.0001 & percentGamesOwned > 0)
            percentGamesOwned = 0.01f;
        else
            percentGamesOwned = percentGamesOwned * 100;

        // Catches division by zero: a nonzero owned count gives infinity, none gives NaN (0%).
        if (percentGamesOwned == Float.NEGATIVE_INFINITY)
            percentGamesOwned = 0.01f;
        else if (percentGamesOwned == Float.POSITIVE_INFINITY)
            percentGamesOwned = 100.00f;
        else if (Float.isNaN(percentGamesOwned))
            percentGamesOwned = 0;

        // Formatting uses the current locale, so the decimal separator can change, for example
        // 12.5 may show as $12,50. The dollar sign is fixed regardless of locale.
        Locale locale = Utils.getCurrentLocale(getContext());
        // Example result: "3  (0.25% of total games)".
        String ownedStr = Integer.toString(dto.GamesOwnedCount) + "  (" + String.format(locale, "%.2f",
                percentGamesOwned) + "% of total games)";

        _tvTotalGames.setText(Utils.GetFormattedInt(dto.TotalGamesCount));
        _tvTotalPlats.setText(Utils.GetFormattedInt(dto.TotalPlatformsCount));
        _tvGamesYouOwn.setText(ownedStr);
        String totalCost = "$" + String.format(locale, "%.2f", dto.TotalPaid);
        String totalValue = "$" + String.format(locale,"%.2f", dto.TotalValue);
        _tvTotalCost.setText(totalCost);
        _tvTotalValue.setText(totalValue);
    }

    @Override
    public Loader<StartPageDTO> onCreateLoader(int id, Bundle args){
        // Created on the main thread before the background work starts, and only while
        // DatabaseHelper reports its first-time init as unfinished. It cannot be cancelled, so it
        // blocks the screen until onLoadFinished or dispose dismisses it.
        if(!DatabaseHelper.databaseInitDone){
            _dialog = new ProgressDialog(getContext());
            _dialog.setMessage("Unpacking the database. This will only happen once. Please wait...");
            _dialog.setCancelable(false);
            _dialog.show();
        }
        // getBoolean returns false when the key is absent, which means a full load with the
        // cursor.
        boolean statsOnly = args.getBoolean("statsOnly");
        return new loadDatabase(getContext(), statsOnly);
    }

    @Override
    public void onLoadFinished(Loader<StartPageDTO> loader, StartPageDTO data){
        // The dialog and spinner are hidden first, so they go away on both success and failure.
        if(_dialog != null)
            _dialog.dismiss();

        if(_pbRndGameLoading != null)
            _pbRndGameLoading.setVisibility(View.GONE);

        if(data.Success){
            if(!data.StatsOnly){
                // Ownership of the cursor passes to the fragment here, and dispose later closes
                // it.
                _cursor = data.Cursor;

                //Construct adapter
                if(_adapter != null)
                    _adapter.swapCursor(_cursor);
                else
                    _adapter = new GamesCursorAdapter(_cursor, getActivity());

                // The adapter is set again even when it already existed and only swapped its
                // cursor.
                _rv.setAdapter(_adapter);
            }
            // Statistics are shown on both full and stats-only loads.
            LoadStatistics(data);
        }else {
            //Report
            Answers.getInstance()
                    .logCustom(new CustomEvent("Database failed to load."));
            //Then offer to quit
            AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
            // On failure, an analytics event has already been logged. This dialog cannot be
            // cancelled, and its only button calls finishAffinity to close this task's activities.
            adb.setTitle("Doh!");
            adb.setMessage("The database failed to open.\n\n" +
                    "This can occur if your device is low on memory or the database is corrupted.\n\n" +
                    "Please try reinstalling the app.");
            adb.setPositiveButton("Quit", (dialogInterface, i) -> getActivity().finishAffinity());
            adb.setCancelable(false);
            adb.show();
        }

        //Kill this loader since it's no longer needed
        getLoaderManager().destroyLoader(99);
    }

    /**
     * Left empty because the cursor is owned and closed by the fragment, not by the loader.
     */
    @Override
    public void onLoaderReset(Loader<StartPageDTO> loader){

    }

    /**
     * Static, so the loader, which can outlive the view, holds no reference to the fragment; the
     * context is kept only through a WeakReference.
     */
    private static class loadDatabase extends AsyncTaskLoader<StartPageDTO>
    {
        WeakReference<Context> _context;
        boolean _statsOnly;

        loadDatabase(Context context, boolean statsOnly) {
            super(context);
            _context = new WeakReference<>(context);
            _statsOnly = statsOnly;
        }

        @Override
        public StartPageDTO loadInBackground() {
            // Runs on a background thread. The existence of the Genre table is the success test;
            // when it fails, no counts are read and every field except StatsOnly and Success keeps
            // its default.
            StartPageDTO dto = new StartPageDTO();
            dto.StatsOnly = _statsOnly;
            dto.Success = DatabaseHelper.GetInstance(_context.get()).tableExists("Genre");
            if(dto.Success){
                // Filter settings are initialized before any of the count queries run.
                FilterSettings.init(_context.get());
                dto.TotalGamesCount = GamesEntry.GetGameCount(_context.get());
                dto.TotalPlatformsCount = PlatformsEntry.GetPlatformCount(_context.get());
                dto.GamesOwnedCount = GameSettingEntry.GetOwnCount(_context.get());
                dto.TotalPaid = GameSettingEntry.TotalPaid(_context.get());
                dto.TotalValue = GameSettingEntry.TotalValue(_context.get());
                // The games cursor is queried only on full loads, with 100 passed as its count.
                if(!_statsOnly)
                    dto.Cursor = GamesEntry.GetRecentlyUpdatedGames(_context.get(),100);
            }
            return dto;
        }
    }
}
