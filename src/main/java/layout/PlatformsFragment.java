package layout;

import adapters.PlatformsCursorAdapter;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velvetia.gamersdatabase.MainActivity;
import com.velvetia.retrodb.R;

import data.PlatformsEntry;

/**
 * Lists the platforms, narrowed by the text in the search field.
 */
public class PlatformsFragment extends Fragment {
    /**
     * Tag string used when this fragment is added through the fragment manager.
     */
    public static final String TAG = "PLATFORMS";
    /**
     * Set in onCreateView and null after onDestroyView. It is rebuilt with a fresh cursor whenever
     * the view is recreated, e.g. on coming back from the back stack.
     */
    private PlatformsCursorAdapter _adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_platforms, container, false);

        RecyclerView rv = view.findViewById(R.id.rvPlatforms);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        _adapter = new PlatformsCursorAdapter(PlatformsEntry.GetAllPlatformsCursor(getContext()), getActivity());
        rv.setAdapter(_adapter);

        EditText etSearch = view.findViewById(R.id.etPlatformsSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter hands back the old cursor, which is ours to close
                Cursor old = _adapter.swapCursor(PlatformsEntry.GetPlatformNameCursor(getContext(), s.toString()));
                // old is null when there was no cursor before or the same cursor came back.
                if (old != null)
                    old.close();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).SetToolbarTitle("Platforms");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the cursor and drops the activity while the fragment sits on the back stack
        _adapter.dispose();
        _adapter = null;
    }
}
