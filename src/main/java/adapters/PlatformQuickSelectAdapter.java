/*
 * Shows a list of platforms as single-line rows and turns a tap into a platform filter stored in
 * FilterSettings. The adapter binds each Platform's name into a MyViewHolder and hands the holder
 * a listener. The holder forwards taps on its row with the row's current position. The listener
 * builds the chosen platform IDs, passes them to the settings and then dismisses the fragment that
 * hosts the list.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvetia.retrodb.R;

import java.util.ArrayList;

import layout.PlatformQuickSelectFragment;

import model.Platform;

import settings.FilterSettings;

import utils.ItemClickListener;

public class PlatformQuickSelectAdapter extends RecyclerView.Adapter<PlatformQuickSelectAdapter.MyViewHolder> {
    private FilterSettings _fs;
    private ArrayList<Platform> _allPlatforms;

    private PlatformQuickSelectFragment _fragment;

    public PlatformQuickSelectAdapter(Context context, PlatformQuickSelectFragment fragment, ArrayList<Platform> platforms) {
        super();
        _allPlatforms = platforms;
        _fs = FilterSettings.getSettings(context);
        _fragment = fragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View _view = LayoutInflater.from(parent.getContext()).inflate(R.layout.one_string_search_item, parent, false);

        return new MyViewHolder(_view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // p is read here only for the label; the click handler looks the platform up again by the
        // position the holder reports at tap time.
        final Platform p = _allPlatforms.get(position);

        holder.CreateView(p);

        holder.setClickListener(new ItemClickListener() {

            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                ArrayList<Integer> ids = new ArrayList<>();

                Platform p = _allPlatforms.get(position);
                // An ID of -1 stands for "all platforms"
                if(p.getGamesDBID() == -1) {
                    for(Platform p1 : _allPlatforms) {
                        // Only IDs above zero are kept, so the -1 row itself is left out; for rows
                        // with IDs [-1, 3, 7], tapping the first row stores [3, 7].
                        if(p1.getGamesDBID() > 0)
                            ids.add(p1.getGamesDBID());
                    }
                } else {
                    ids.add(p.getGamesDBID());
                }

                _fs.setSelectedPlatformIDs(ids);

                // The fragment may be null; then the selection is still stored but nothing is
                // closed.
                if(_fragment != null) {
                    _fragment.dismiss();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return _allPlatforms.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView _tvName;

        private ItemClickListener clickListener;

        MyViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            _tvName = itemLayoutView.findViewById(R.id.tvOneStringItem);

            itemLayoutView.setOnClickListener(this);
        }

        void CreateView(Platform p) {
            _tvName.setText(p.getPlatformName());
        }

        void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // Passes the holder's current position and false for isLongClick, since only plain
            // clicks are registered; clickListener must be set by onBindViewHolder before any tap
            // reaches here.
            clickListener.onClick(view, getPosition(), false);
        }
    }
}
