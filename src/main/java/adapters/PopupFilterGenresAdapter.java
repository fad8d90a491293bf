/*
 * Shows every genre as a checkbox row in a filter popup and keeps a list of selected genre IDs in
 * step with FilterSettings. The list is read from the settings once in the constructor, changed by
 * taps on the checkbox or on the row, and written back whole after each change. SelectAllGenres
 * and SelectNoGenres change the list and the settings in one step without redrawing rows.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.velvetia.retrodb.R;

import data.GenreEntry;

import java.util.ArrayList;

import model.Genre;

import settings.FilterSettings;

import utils.ItemClickListener;

public class PopupFilterGenresAdapter extends RecyclerView.Adapter<PopupFilterGenresAdapter.MyViewHolder> {
    private Context _context;
    private ArrayList<Genre> _allGenres;

    private FilterSettings _fs;

    private ArrayList<Integer> _selectedGenreIDs;

    public PopupFilterGenresAdapter(Context context, ArrayList<Genre> allGenres) {
        _context = context;
        _allGenres = allGenres;

        _fs = FilterSettings.getSettings(_context);

        _selectedGenreIDs = _fs.getSelectedGenresIDs();

        // Settings with no stored genres give an empty list, so contains, add and clear below
        // never meet null.
        if(_selectedGenreIDs == null)
            _selectedGenreIDs = new ArrayList<>();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View _view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkbox_filter_item, parent, false);

        return new MyViewHolder(_view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Genre g = _allGenres.get(position);
        holder.PopulateValues(g);

        // Clears any checked-change listener before setChecked, so restoring a recycled row's
        // state fires none; selection changes come only through the click listeners below.
        holder.CBSelected.setOnCheckedChangeListener(null);
        holder.CBSelected.setChecked(_selectedGenreIDs.contains(g.getGenreID()));
        holder.CBSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox has already toggled itself when its click listener runs, so isChecked
                // is the new state.
                boolean isChecked = holder.CBSelected.isChecked();

                if(isChecked && !_selectedGenreIDs.contains(g.getGenreID())) {
                    _selectedGenreIDs.add(g.getGenreID());
                }
                else if(_selectedGenreIDs.contains(g.getGenreID())) {
                    // Integer.valueOf makes remove match by value: with IDs [5, 12], remove on an
                    // int 5 would take index 5, while this removes the element 5.
                    _selectedGenreIDs.remove(Integer.valueOf(g.getGenreID()));
                }

                _fs.setSelectedGenresIDs(_selectedGenreIDs);
            }
        });

        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                // A tap on the row outside the box flips the genre's membership from the list,
                // then sets the box to match.
                boolean alreadySelected = _selectedGenreIDs.contains(g.getGenreID());

                if(!alreadySelected) {
                    _selectedGenreIDs.add(g.getGenreID());
                }
                else if(_selectedGenreIDs.contains(g.getGenreID())) {
                    _selectedGenreIDs.remove(Integer.valueOf(g.getGenreID()));
                }

                holder.CBSelected.setChecked(!alreadySelected);

                _fs.setSelectedGenresIDs(_selectedGenreIDs);
            }
        });
    }

    @Override
    public int getItemCount() {
        return _allGenres.size();
    }

    /**
     * Replaces the list with every genre ID from GenreEntry; rows already on screen keep their
     * boxes until they are bound again.
     */
    public void SelectAllGenres() {
        _selectedGenreIDs = GenreEntry.GetAllGenreIDs(_context);
        _fs.setSelectedGenresIDs(_selectedGenreIDs);
    }

    /**
     * Empties the list in place and stores it; as with SelectAllGenres, visible boxes are not
     * redrawn here.
     */
    public void SelectNoGenres() {
        _selectedGenreIDs.clear();
        _fs.setSelectedGenresIDs(_selectedGenreIDs);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        public CheckBox CBSelected;

        private ItemClickListener clickListener;

        public MyViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            CBSelected = itemLayoutView.findViewById(R.id.cbCheckBoxFilterItem);

            itemLayoutView.setOnClickListener(this);
        }

        public void PopulateValues(Genre genre) {
            CBSelected.setText(genre.getName());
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
