/*
 * Shows the help screen. It logs a custom analytics event when created, turns one TextView into an
 * underlined link that opens a web page, and sets the action bar title each time it resumes.
 */
package layout;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.velvetia.retrodb.R;

public class HelpFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts this fragment into options menu callbacks from its activity.
        setHasOptionsMenu(true);

        // Sent from onCreate, so it is logged again whenever the fragment is created anew.
        Answers.getInstance().logCustom(new CustomEvent("Help frag loaded"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        TextView tvGamesDBLink = view.findViewById(R.id.tvHelpFragGamesDBLink);
        // ORs in the underline flag so the existing paint flags are kept.
        tvGamesDBLink.setPaintFlags(tvGamesDBLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // open web link when clicking link
        tvGamesDBLink.setOnClickListener(v -> {
            String url = "http://thegamesdb.net/";
            // ACTION_VIEW with a web URI hands the address to whichever installed app handles it,
            // typically a browser.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar ab = null;
        // Done in onResume so the title is set again each time this fragment returns to the front.
        // The cast assumes the host is an AppCompatActivity.
        if (getActivity() != null) {
            ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        }

        if (ab != null) {
            ab.setTitle("Help");
        }
    }
}
