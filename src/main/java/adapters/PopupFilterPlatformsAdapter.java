/*
 * Shows every platform as a checkbox row in a filter popup and keeps the selected platform IDs in
 * step with FilterSettings. The selection is loaded from the settings in the constructor, toggled
 * by a tap on the box or on the row, and written back whole after each change. SelectAllPlatforms
 * and SelectNoPlatforms update only the list and the settings, while Reset also reloads the
 * settings and redraws every row.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.velvetia.retrodb.R;

import data.PlatformsEntry;

import java.util.ArrayList;

import model.Platform;

import settings.FilterSettings;

import utils.ItemClickListener;

public class PopupFilterPlatformsAdapter extends RecyclerView.Adapter<PopupFilterPlatformsAdapter.MyViewHolder> {
    private Context _context;
    private ArrayList<Platform> _allPlatforms;

    private FilterSettings _fs;

    private ArrayList<Integer> _selectedPlatformIDs;

    public PopupFilterPlatformsAdapter(Context context, ArrayList<Platform> platforms) {
        _context = context;
        _allPlatforms = platforms;

        _fs = FilterSettings.getSettings(_context);

        _selectedPlatformIDs = _fs.getSelectedPlatformIDs();

        // With no stored selection the adapter starts from an empty list, so every row binds
        // unchecked.
        if(_selectedPlatformIDs == null)
            _selectedPlatformIDs = new ArrayList<>();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View _view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkbox_filter_item, parent, false);

        return new MyViewHolder(_view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Platform p = _allPlatforms.get(position);
        holder.PopulateValues(p);

        holder.CBSelected.setOnCheckedChangeListener(null);
        // The box shows whether the platform's ID is in the list; the checked-change listener is
        // cleared first so setting state on a recycled row fires none.
        holder.CBSelected.setChecked(_selectedPlatformIDs.contains(p.getGamesDBID()));
        holder.CBSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has toggled before this listener runs; checked adds the ID if absent and
                // unchecked removes it if present, so this path adds no duplicate.
                boolean isChecked = holder.CBSelected.isChecked();

                if(isChecked && !_selectedPlatformIDs.contains(p.getGamesDBID())) {
                    _selectedPlatformIDs.add(p.getGamesDBID());
                }
                else if(_selectedPlatformIDs.contains(p.getGamesDBID())) {
                    // Removes by value via Integer.valueOf, not by index.
                    _selectedPlatformIDs.remove(Integer.valueOf(p.getGamesDBID()));
                }

                _fs.setSelectedPlatformIDs(_selectedPlatformIDs);
            }
        });

        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                // A row tap flips membership according to the list, not the box, then makes the
                // box agree: a selected platform becomes unchecked and removed, an unselected one
                // checked and added.
                boolean alreadySelected = _selectedPlatformIDs.contains(p.getGamesDBID());

                if(!alreadySelected) {
                    _selectedPlatformIDs.add(p.getGamesDBID());
                }
                else if(_selectedPlatformIDs.contains(p.getGamesDBID())) {
                    _selectedPlatformIDs.remove(Integer.valueOf(p.getGamesDBID()));
                }

                holder.CBSelected.setChecked(!alreadySelected);

                _fs.setSelectedPlatformIDs(_selectedPlatformIDs);
            }
        });
    }

    @Override
    public int getItemCount() {
        return _allPlatforms.size();
    }

    /**
     * Reset means every platform selected; notifyDataSetChanged redraws the checkboxes, which
     * SelectAllPlatforms alone does not. The reset replaced the settings object, so it is read
     * again.
     */
    public void Reset() {
        _fs = FilterSettings.getSettings(_context);
        SelectAllPlatforms();
        notifyDataSetChanged();
    }

    /**
     * Takes the full ID list from PlatformsEntry as the new selection; unlike Reset it does not
     * redraw rows.
     */
    public void SelectAllPlatforms() {
        _selectedPlatformIDs = PlatformsEntry.GetAllPlatformId(_context);
        _fs.setSelectedPlatformIDs(_selectedPlatformIDs);
    }

    /**
     * Clears the list in place and stores the empty list.
     */
    public void SelectNoPlatforms() {
        _selectedPlatformIDs.clear();
        _fs.setSelectedPlatformIDs(_selectedPlatformIDs);
    }

    /**
     * Each tap on a row's layout is forwarded with the row's current position to the listener set
     * during binding.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CheckBox CBSelected;

        private ItemClickListener clickListener;

        public MyViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            CBSelected = itemLayoutView.findViewById(R.id.cbCheckBoxFilterItem);

            itemLayoutView.setOnClickListener(this);
        }

        public void PopulateValues(Platform p) {
            CBSelected.setText(p.getPlatformName());
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getPosition(), false);
        }
    }
}
