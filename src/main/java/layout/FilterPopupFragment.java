/*
 * Hosts the filter dialog: three tabbed child fragments (General, Platforms, Genres) in a
 * ViewPager, a reset to the default filter settings, and forwarding of the dismiss event.
 * newInstance stores the my-games flag in the arguments, onCreateDialog reads it, and onCreateView
 * then passes it to the General tab. The most recently built instance is published in the static
 * Instance field.
 */
package layout;

import adapters.FilterPopupAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvetia.retrodb.R;

import settings.FilterSettings;

public class FilterPopupFragment extends DialogFragment {

    /**
     * This is assigned each time onCreateView runs, and nothing in this class clears it.
     */
    public static FilterPopupFragment Instance;

    public static final String TAG = "FilterPopupFragment";
    private boolean _showMyGamesTab;

    private GamesFilterPopupA _fragA;
    private GamesFilterPopupB _fragB;
    private GamesFilterPopupC _fragC;

    public FilterPopupFragment() {
    }

    public static FilterPopupFragment newInstance(boolean showMyGamesTab) {
        FilterPopupFragment f = new FilterPopupFragment ();

        Bundle args = new Bundle();
        args.putBoolean("showMyGamesTab", showMyGamesTab);
        f.setArguments(args);

        return f;
    }

    private DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // The flag is read here because onCreateDialog runs before onCreateView, which uses it. A
        // fragment created without newInstance has no arguments, and this line then throws.
        _showMyGamesTab = super.getArguments().getBoolean("showMyGamesTab");

        return d;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.filter_popup, container, false);

        TabLayout _tabLayout = v.findViewById(R.id.tabLayoutFilterPopup);
        ViewPager _viewPager = v.findViewById(R.id.viewPagerFilterPopup);

        // The child fragment manager keeps the tab fragments owned by this dialog.
        FilterPopupAdapter adapter = new FilterPopupAdapter(getChildFragmentManager());

        _fragA = GamesFilterPopupA.newInstance(_showMyGamesTab);
        _fragB = new GamesFilterPopupB();
        _fragC = new GamesFilterPopupC();

        adapter.addFragment("General", _fragA);
        adapter.addFragment("Platforms", _fragB);
        adapter.addFragment("Genres", _fragC);
        _viewPager.setAdapter(adapter);

        _tabLayout.setupWithViewPager(_viewPager);

        Instance = this; //this = FilterPopupFragment

        return v;
    }

    public void ResetToDefaults()
    {
        // The stored settings are reset first. Each tab is then reset only when its reference is
        // set and GamesFilterPopupA.active is true.
        FilterSettings.SetDefaults();

        if(_fragA != null && GamesFilterPopupA.active)
            _fragA.Reset();

        if(_fragB != null && GamesFilterPopupA.active)
            _fragB.Reset();

        if(_fragC != null && GamesFilterPopupA.active)
            _fragC.Reset();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        final Activity activity = getActivity();
        // Both the hosting activity, if it implements the listener, and the registered listener
        // get the same dismiss event, the activity first.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping these references makes ResetToDefaults skip the tabs once this fragment is
        // destroyed.
        _fragA = null;
        _fragB = null;
        _fragC = null;
    }
}
