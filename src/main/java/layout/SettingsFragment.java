/*
 * Builds the settings screen: each button gets a click handler that either asks for confirmation
 * before wiping saved user data, hands off to the host activity, or starts another activity or
 * dialog. The data-wiping actions run only from the positive button of a cancelable confirm
 * dialog, so backing out or tapping cancel leaves the data untouched. The ad-free button is hidden
 * when MyApp reports ads disabled. The action bar title is set on each resume rather than at
 * creation.
 */
package layout;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velvetia.gamersdatabase.MainActivity;
import com.velvetia.gamersdatabase.MyApp;
import com.velvetia.retrodb.R;

import data.GameSettingEntry;
import data.LabelsEntry;

/**
 * Handles the settings of the program
 */
public class SettingsFragment extends Fragment
{
    public static final String TAG = "SETTINGS";
    private boolean _dialogVisible;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment for options-menu callbacks, so the host includes it when building
        // the menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        Button btnResetMyGames = rootView.findViewById(R.id.btnSettingsResetMyGames);
        Button btnResetLabels = rootView.findViewById(R.id.btnSettingsResetLabels);
        Button btnGetAdFree = rootView.findViewById(R.id.btnSettingsGetAdFree);
        Button btnContactDev = rootView.findViewById(R.id.btnSettingsContactDev);
        Button btnUpdateDB = rootView.findViewById(R.id.btnSettingsUpdateDB);

        //clear games/user data
        btnResetMyGames.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The positive action clears the game settings table and then deletes the
                        // user's own labels. This differs from the labels button below, which
                        // calls DeleteAllLabels instead.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        // Cancelable, so back or a tap outside dismisses the dialog without
                        // deleting anything.
                        builder.setCancelable(true);
                        builder.setTitle("Confirm");
                        builder.setMessage("Remove all Games from My Games?");
                        builder.setPositiveButton("Confirm",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Both deletions run synchronously on the UI thread inside
                                        // the click callback, and no result is shown afterwards.
                                        GameSettingEntry.ClearTable(getContext());
                                        LabelsEntry.DeleteAllOwnLabels(getContext());
                                    }
                                });
                        // The negative button has no action beyond the dialog closing itself.
                        builder.setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Do nothing
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });

        //remove all labels
        btnResetLabels.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same confirm pattern as the reset button above, but the positive action
                        // only calls DeleteAllLabels and leaves the game settings table alone.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setCancelable(true);
                        builder.setTitle("Confirm");
                        builder.setMessage("Remove all Labels?");
                        builder.setPositiveButton("Confirm",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        LabelsEntry.DeleteAllLabels(getContext());
                                    }
                                });
                        builder.setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Do nothing
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });

        //Get the ad free version
        btnGetAdFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // getActivity() is null while the fragment is detached, so the click then does
                // nothing. Otherwise the ad-free flow is left to MainActivity, and the cast
                // requires the host to be one.
                MainActivity activity = (MainActivity) getActivity();
                if(activity != null){
                    activity.HandleAdFreeLinkClicked();
                }
            }
        });

        //Contact dev
        btnContactDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a send intent with the recipient and subject preset.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{"developer@contact.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        "Gamers Database");
                // setType replaces the earlier text/plain type, so the intent goes out as
                // message/rfc822, which narrows the chooser to apps that handle mail.
                emailIntent.setType("message/rfc822");
                try {
                    // Wrapped in a chooser so the user picks the mail app each time.
                    startActivity(Intent.createChooser(emailIntent,
                            "Send email using..."));
                } catch (ActivityNotFoundException ex) {
                    // If no app can take the intent, a short toast tells the user instead of the
                    // click failing with an exception.
                    Toast.makeText(getActivity(),
                            "No email clients installed.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Open sync db fragment dialog
        btnUpdateDB.setOnClickListener(v ->{
            // Any existing fragment tagged updateDB is removed in the same transaction, so tapping
            // twice does not stack two sync dialogs.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("updateDB");
            if (prev != null) {
                ft.remove(prev);
            }
            // Putting the transaction on the back stack lets back pop the dialog; show(ft, tag)
            // commits this transaction.
            ft.addToBackStack("updateDB");
            SyncDatabaseFragment frag = new SyncDatabaseFragment();
            // The dismiss listener is a no-op here, whereas the start page passes one that reloads
            // its statistics.
            frag.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //do nothing
                }
            });

            _dialogVisible = true;
            frag.show(ft, "updateDB");
        });

        //Handle the link to the website
        TextView tvWebsiteLink = rootView.findViewById(R.id.tvSettingsWebsiteLink);
        // ORing in UNDERLINE_TEXT_FLAG keeps the existing paint flags and only adds the underline,
        // so the text reads as a link.
        tvWebsiteLink.setPaintFlags(tvWebsiteLink.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        tvWebsiteLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.website.example/";
                StartBrowserActivity(url);
            }
        });

        //Handle version
        TextView tvVersion = rootView.findViewById(R.id.tvSettingVersion);
        // The version label is a fixed string rather than being read from the package info.
        String version = "Version 1.6.4.6-free";
        tvVersion.setText(version);

        //If ads disabled, hide the get ad free button
        if(MyApp.AdsDisabled())
            btnGetAdFree.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Opens the URL in whichever app handles ACTION_VIEW. If none exists, the exception is only
     * printed and the click has no visible effect.
     */
    private void StartBrowserActivity(String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(){
        // Both the activity and its support action bar can be null, so the title is set only when
        // both exist. The cast assumes the host is an AppCompatActivity.
        super.onResume();
        //Set the title of the fragment
        ActionBar ab = ((getActivity()!=null)?
                ((AppCompatActivity)getActivity()).getSupportActionBar():null);
        if(ab != null)
        {
            ab.setTitle("Settings");
        }
    }
}
