/*
 * Lists every label in a popup, each with a checkbox showing whether the given game carries it and
 * with controls to rename, recolour and delete it. Each change goes to the database through
 * LabelsEntry as it happens, and _allLabels and _selectedGameLabels are updated in step so that a
 * rebind shows the same state. Label membership is tested by comparing IDs in
 * SelectedGameLabelsContains. The "Own" label cannot be renamed or deleted here, and unchecking it
 * also clears the game setting's Own flag. A rename ends by one of three routes, IME Done, the
 * release of Enter, or a tap on the edit field's right drawable, and each calls EndEditLabel and
 * then UpdateLabel.
 */
package adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velvetia.retrodb.R;

import data.GameSettingEntry;
import data.LabelsEntry;

import java.util.ArrayList;

import layout.ColorPickerDialogFragment;

import model.GameSetting;
import model.Label;

import utils.ItemClickListener;
import utils.Utils;

public class LabelPopupAdapter extends RecyclerView.Adapter<LabelPopupAdapter.MyViewHolder> {

    private ArrayList<Label> _allLabels, _selectedGameLabels;
    private int _gamesDBID;
    private Activity _activity;
    private FragmentManager _fm;

    /**
     * Both lists are kept by reference, so adding and removing labels here also changes the
     * caller's lists.
     */
    public LabelPopupAdapter(ArrayList<Label> allLabels, ArrayList<Label> selectedGameLabels, int gameID, Activity activity, FragmentManager fm){
        this._allLabels = allLabels;
        this._selectedGameLabels = selectedGameLabels;
        this._gamesDBID = gameID;
        this._activity = activity;
        this._fm = fm;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View _view = LayoutInflater.from(parent.getContext()).inflate(R.layout.label_popup_item, parent, false);

        return new MyViewHolder(_view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position)
    {
        // Every listener below is attached again on each bind and captures this position's label,
        // so a recycled holder never acts on the label it showed before.
        final Label label = _allLabels.get(position);
        holder.PopulateValues(label, _activity, _fm);

        // Swaps the name for the edit field and opens the soft keyboard.
        holder._btnEdit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                holder.BeginEditLabel();
                Utils.toggleKeyboard(_activity, true);
            }
        });

        // EndEditLabel copies the field's text into _tvName first, so UpdateLabel reads the new
        // name from _tvName.
        holder._etEditLabel.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    holder.EndEditLabel();
                    UpdateLabel(label, holder._tvName.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        // Enter is consumed on both key down and key up so the field never gets a newline. Editing
        // ends only on ACTION_UP, so one press saves once.
        holder._etEditLabel.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    if(keyEvent.getAction() == KeyEvent.ACTION_UP){
                        holder.EndEditLabel();
                        UpdateLabel(label, holder._tvName.getText().toString());
                    }

                    handled = true;
                }
                return handled;
            }
        });

        // performClick runs on each touch event. Index 2 of getCompoundDrawables is the right-hand
        // drawable. Returning false for any other touch lets the EditText keep its normal cursor
        // and selection handling.
        holder._etEditLabel.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                holder._etEditLabel.performClick();

                boolean handled = false;
                Drawable drawableRight = holder._etEditLabel.getCompoundDrawables()[2];
                if(drawableRight != null){
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Touch released on the right-hand drawable finishes editing
                        if (event.getX() >= (holder._etEditLabel.getWidth() - drawableRight.getBounds().width())) {
                            holder.EndEditLabel();
                            UpdateLabel(label, holder._tvName.getText().toString());
                            handled = true;
                        }
                    }
                }

                return handled;
            }
        });

        // Deleting asks for confirmation first. On confirm, the label is removed from the database
        // and from both lists, and the whole list is rebound because positions shift. Cancel only
        // closes the dialog.
        holder._btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                builder.setCancelable(true);
                builder.setTitle("Confirm");
                builder.setMessage("Delete Label? This cannot be undone.");
                builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        LabelsEntry.DeleteLabel(_activity, label);
                        if(SelectedGameLabelsContains(label)){
                            _selectedGameLabels.remove(label);
                        }
                        _allLabels.remove(label);

                        notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // The listener is detached before the bound state is set, so restoring the checkbox on a
        // recycled holder does not fire the previous listener and write to the database.
        holder._cbSelected.setOnCheckedChangeListener(null);
        holder._cbSelected.setChecked(SelectedGameLabelsContains(label));
        holder._cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The contains checks stop duplicate list entries and repeat database writes when
                // the box is set to the state it already has.
                if(isChecked){
                    if(!SelectedGameLabelsContains(label)) {
                        _selectedGameLabels.add(label);
                        LabelsEntry.AddGameLabel(_activity, _gamesDBID, label);
                    }
                } else {
                    if(SelectedGameLabelsContains(label)) {
                        _selectedGameLabels.remove(label);
                        LabelsEntry.DeleteGameLabel(_activity, _gamesDBID, label);

                        // Unchecking "Own" also clears Own in the stored GameSetting, so the
                        // setting matches the label once it is gone.
                        if(label.Name.equals("Own")){
                            GameSetting gs = GameSettingEntry.GetGameByID(_activity, _gamesDBID);
                            gs.Own = 0;
                            GameSettingEntry.AddOrUpdate(_activity, gs);
                        }
                    }
                }
            }
        });
    }

    private void UpdateLabel(Label label, String name){
        // The old name is put back when the update fails, so notifyDataSetChanged shows the
        // stored name.
        String oldName = label.Name;
        label.Name = name;

        // Any false result is reported to the user as "Duplicate Name".
        if(!LabelsEntry.UpdateLabel(_activity, label)) {
            label.Name = oldName;
            Toast.makeText(_activity,"Duplicate Name", Toast.LENGTH_SHORT).show();
        }

        notifyDataSetChanged();
    }

    /**
     * A linear scan that matches on ID and not on object identity. It returns false for an empty
     * selection.
     */
    private boolean SelectedGameLabelsContains(Label label) {
        boolean returnValue = false;

        for (Label l : _selectedGameLabels) {
            if(l.ID == label.ID){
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
        TextView _tvName;
        CheckBox _cbSelected;
        ImageButton _btnEdit, _btnDelete;
        EditText _etEditLabel;
        View _labelColorPicker;

        /**
         * True while a colour picker opened from this holder is showing.
         */
        boolean _dialogVisible;

        /**
         * A tap anywhere on the row flips the checkbox, which fires the listener set in
         * onBindViewHolder and so writes the change.
         */
        MyViewHolder(View itemLayoutView){
            super(itemLayoutView);

            _tvName = itemLayoutView.findViewById(R.id.tvLabelItemName);
            _cbSelected = itemLayoutView.findViewById(R.id.cbLabelItem);
            _btnEdit = itemLayoutView.findViewById(R.id.ibLabelItemEdit);
            _btnDelete = itemLayoutView.findViewById(R.id.ibLabelItemDelete);
            _etEditLabel = itemLayoutView.findViewById(R.id.etEditLabel);
            _labelColorPicker = itemLayoutView.findViewById(R.id.vlabelColorPicker);

            itemLayoutView.setOnClickListener(this);

            setClickListener(new ItemClickListener() {
                @Override
                public void onClick(View view, int position, boolean isLongClick) {
                    _cbSelected.setChecked(!_cbSelected.isChecked());
                }
            });
        }

        /**
         * The field is prefilled with the current name, focused and fully selected, so typing
         * replaces the old name.
         */
        void BeginEditLabel(){
            _tvName.setVisibility(View.GONE);
            _etEditLabel.setVisibility(View.VISIBLE);
            _etEditLabel.setText(_tvName.getText().toString());
            _etEditLabel.requestFocus();
            _etEditLabel.selectAll();
        }

        /**
         * Copies the edited text back into _tvName, which the callers then pass to UpdateLabel.
         */
        void EndEditLabel(){
            _tvName.setVisibility(View.VISIBLE);
            _etEditLabel.setVisibility(View.GONE);

            _tvName.setText(_etEditLabel.getText().toString());
        }

        /**
         * The colour gets a leading "#" when it has none; for example, "1E88E5" becomes "#1E88E5".
         * A null colour falls back to a fixed swatch.
         */
        void PopulateValues(Label label, Activity activity, FragmentManager fm){
            _tvName.setText(label.Name);

            AddBackgroundColorHandler(label, activity, fm);

            if(label.BackgroundColor != null){
                String color = label.BackgroundColor;
                if(!color.contains("#"))
                    color = "#" + color;

                _labelColorPicker.setBackgroundColor(Color.parseColor(color));
            } else {
                _labelColorPicker.setBackgroundColor(Color.parseColor("#9E9E9E"));
            }

            // The edit and delete buttons are disabled for "Own" and re-enabled for every other
            // label, because holders are recycled between labels.
            if(label.Name.equals("Own")){
                _btnDelete.setEnabled(false);
                _btnDelete.setImageResource(R.drawable.ic_delete_disabled_18px);

                _btnEdit.setEnabled(false);
                _btnEdit.setImageResource(R.drawable.ic_mode_edit_disabled_18px);
            } else {
                _btnDelete.setEnabled(true);
                _btnDelete.setImageResource(R.drawable.ic_delete_18px);

                _btnEdit.setEnabled(true);
                _btnEdit.setImageResource(R.drawable.ic_mode_edit_18px);
            }
        }

        private void AddBackgroundColorHandler(Label label, Activity activity, FragmentManager fm) {
            _labelColorPicker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // _dialogVisible stops repeated taps from opening more than one picker. It is
                    // cleared when the picker closes.
                    if(!_dialogVisible){
                        int[] colors = activity.getResources().getIntArray(R.array.label_colors);
                        int selectedIDX = 0;

                        if(label != null && label.BackgroundColor != null){
                            for (int i = 0, colorsLength = colors.length; i < colorsLength; i++) {
                                String s1 = Integer.toHexString(colors[i]).toLowerCase();
                                String s2 = label.BackgroundColor.toLowerCase().substring(1);
                                if(s2.equals(s1)){
                                    selectedIDX = i;
                                    break;
                                }
                            }
                        }

                        // Any "colorPicker" fragment still attached is removed before the new one
                        // is shown, and the transaction goes on the back stack under that name.
                        FragmentTransaction ft = fm.beginTransaction();
                        Fragment prev = fm.findFragmentByTag("colorPicker");
                        if (prev != null)
                            ft.remove(prev);
                        ft.addToBackStack("colorPicker");

                        ColorPickerDialogFragment picker = new ColorPickerDialogFragment();
                        picker.setOnColorSelectedListener(new ColorPickerDialogFragment.OnColorSelected() {
                            @Override
                            public void ColorSelect(int color) {
                                // A picked colour of 0 changes nothing. Otherwise the ARGB int is
                                // stored as upper-case hex, so 0xFF1E88E5 becomes "#FF1E88E5", and
                                // the swatch and database are updated.
                                if(label != null && color != 0){
                                    label.BackgroundColor = "#" + Integer.toHexString(color).toUpperCase();
                                    _labelColorPicker.setBackgroundColor(color);
                                    LabelsEntry.UpdateLabel(activity, label);
                                }
                                _dialogVisible = false;
                            }
                        });

                        // Set before show so a second tap that arrives while the picker is opening
                        // is ignored.
                        _dialogVisible = true;
                        picker.show(ft, "colorPicker");
                    }
                }
            });
        }

        public void setClickListener(ItemClickListener itemClickListener){
            this._clickListener = itemClickListener;
        }

        /**
         * Forwards the row tap to the current listener, with the holder's position and isLongClick
         * always false.
         */
        @Override
        public void onClick(View view){
            _clickListener.onClick(view, getPosition(), false);
        }
    }
}
