/*
 * Shows each label as a checkbox in a filter list and writes the choices straight into the
 * selected-ID list of the FilterSettings object. The entry with ID -1 acts as "all". Checking it
 * fills the list with every label ID, -1 included. Unchecking it empties the list. Unchecking any
 * other label removes both that ID and -1. Each change calls notifyDataSetChanged so that every
 * box is rebound from the settings.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.velvetia.retrodb.R;

import java.util.ArrayList;

import model.Label;

import settings.FilterSettings;

import utils.ItemClickListener;

public class LabelsFilterAdapter extends RecyclerView.Adapter<LabelsFilterAdapter.MyViewHolder> {

    private ArrayList<Label> _allLabels;
    private FilterSettings _fs;

    /**
     * The settings are fetched once, and each change goes into the list they return.
     */
    public LabelsFilterAdapter(Context context, ArrayList<Label> allLabels){
        this._allLabels = allLabels;
        this._fs = FilterSettings.getSettings(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View _view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkbox_filter_item, parent, false);

        return new MyViewHolder(_view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position)
    {
        final Label label = _allLabels.get(position);
        holder.PopulateValues(label);

        holder._cbSelected.setOnCheckedChangeListener(null);
        // The listener is detached first so that rebinding after notifyDataSetChanged cannot fire
        // it again. For example, with 5 entries including "all" and 4 selected IDs, 5 - 1 equals
        // 4, so "all" shows as checked. Only the counts are compared.
        holder._cbSelected.setChecked(FilterContainsLabel(label));
        // The "all" entry (ID -1) is checked when every other label is selected
        if((_allLabels.size() - 1 == _fs.getSelectedLabelIDs().size()) & label.ID == -1){
            holder._cbSelected.setChecked(true);
        }

        holder._cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    // The list is rebuilt from scratch so each ID appears once. For example,
                    // labels with IDs -1, 3 and 7 give [-1, 3, 7].
                    if(label.ID == -1){
                        _fs.getSelectedLabelIDs().clear();
                        for (Label l: _allLabels) {
                            _fs.getSelectedLabelIDs().add(l.ID);
                        }
                    } else {
                        if(!FilterContainsLabel(label)) {
                            _fs.getSelectedLabelIDs().add(label.ID);
                        }
                    }
                } else {
                    if(label.ID == -1){
                        _fs.getSelectedLabelIDs().clear();
                    } else {
                        if(FilterContainsLabel(label)) {
                            // Integer.valueOf makes this remove by value; a plain int would be
                            // taken as a list index. "all" (-1) no longer holds either.
                            _fs.getSelectedLabelIDs().remove(Integer.valueOf(label.ID));
                            _fs.getSelectedLabelIDs().remove(Integer.valueOf(-1));
                        }
                    }
                }

                // A full rebind so that the "all" entry and the other boxes reflect the change
                // together.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A linear scan of the selected IDs, unboxing each Integer. It returns false when the list is
     * empty.
     */
    private boolean FilterContainsLabel(Label label) {
        boolean returnValue = false;

        for (int i : _fs.getSelectedLabelIDs()) {
            if(label.ID == i){
                returnValue = true;
                break;
            }
        }

       return returnValue;
    }

    @Override
    public int getItemCount() {
        return _allLabels.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ItemClickListener _clickListener;
        CheckBox _cbSelected;

        MyViewHolder(View itemLayoutView){
            super(itemLayoutView);

            _cbSelected = itemLayoutView.findViewById(R.id.cbCheckBoxFilterItem);

            // A tap anywhere on the row flips the checkbox, which fires the listener attached in
            // onBindViewHolder.
            itemLayoutView.setOnClickListener(this);

            setClickListener(new ItemClickListener() {
                @Override
                public void onClick(View view, int position, boolean isLongClick) {
                    _cbSelected.setChecked(!_cbSelected.isChecked());
                }
            });
        }

        /**
         * The label name becomes the checkbox's own text, so the row has no separate title view.
         */
        void PopulateValues(Label label){
            _cbSelected.setText(label.Name);
        }

        public void setClickListener(ItemClickListener itemClickListener){
            this._clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view){
            _clickListener.onClick(view, getPosition(), false);
        }
    }
}
