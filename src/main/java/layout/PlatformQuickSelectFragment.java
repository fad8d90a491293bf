/*
 * Shows a title-less dialog listing platforms by name and ID, with an "All Platforms" row first.
 * The list's adapter gets this fragment so it can act on a pick. Whoever opens the dialog can set
 * a dismiss listener, which onDismiss calls after the dialog's own handling.
 */
package layout;

import adapters.PlatformQuickSelectAdapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvetia.retrodb.R;

import data.PlatformsEntry;

import java.util.ArrayList;

import model.Platform;

/**
 * Dialog listing every platform under an "All Platforms" row; the adapter sets the platform
 * filter and dismisses this dialog.
 */
public class PlatformQuickSelectFragment extends DialogFragment {

    /**
     * Cleared in onDestroy, so the listener, often a lambda over the opening fragment, is not held
     * past the dialog's life.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_platform_quick_select, container, false);

        // The list is small, so it is read directly.
        ArrayList<Platform> platforms = PlatformsEntry.GetAllPlatformsNameAndID(getContext());

        // Row with ID -1 stands for all platforms
        Platform all = new Platform();
        all.setGamesDBID(-1);
        all.setPlatformName("All Platforms");
        // Inserted at index 0 so it is always the top row; the list is rebuilt on each
        // onCreateView.
        platforms.add(0, all);

        RecyclerView rv = v.findViewById(R.id.rvPlatformQuickSelect);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(new PlatformQuickSelectAdapter(getContext(), this, platforms));

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Without a listener, dismissal has no further effect.
        if (onDismissListener != null)
            onDismissListener.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onDismissListener = null;
    }
}
