/*
 * Shows a page of game filter and sort controls and keeps them in step with the shared
 * FilterSettings object. PopulateUI copies stored values into the range bars, check boxes and
 * radio buttons, and the listeners set up in SetupUI write each user change straight back to those
 * settings and refresh the matching summary label. newInstance passes a showMyGames flag through
 * the fragment arguments, and onCreate reads it back. onCreateView then uses it to hide the
 * owned-games section and to skip the views and listeners that belong to it. The static active
 * flag marks whether an instance is between onStart and onStop.
 */
package layout;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.velvetia.retrodb.R;

import settings.FilterSettings;

public class GamesFilterPopupA extends Fragment {
    /**
     * Static, so it is shared by all instances and holds whatever the most recent onStart or
     * onStop of any instance wrote.
     */
    public static boolean active = false;
    /**
     * Root view inflated in onCreateView; SetupUI finds the close and reset buttons through it, so
     * it must be assigned before SetupUI runs.
     */
    private View _view;

    private RangeBar _rbReleaseDate;
    private RangeBar _rbRating;
    private RangeBar _rbPlayers;

    private CheckBox _cbIncNullPlayers;
    private CheckBox _cbIncNullRating;
    private CheckBox _cbIncNullReleaseDate;

    private CheckBox _cbIncPhysicalCopy;
    private CheckBox _cbIncDigitalCopy;

    private RangeBar _rbPaid;
    private RangeBar _rbValue;

    private TextView _tvReleaseDate;
    private TextView _tvRating;
    private TextView _tvPlayers;
    private TextView _tvPaid;
    private TextView _tvValue;

    /**
     * When false, the copy check boxes stay null and the paid and value bars are never populated
     * or given listeners, so every use of those members is guarded by this flag.
     */
    private boolean _showMyGames;

    private RadioButton _rbSortTitle;
    private RadioButton _rbSortRating;
    private RadioButton _rbSortDate;
    private RadioButton _rbSortRnd;
    private RadioButton _rbSortAsc;
    private RadioButton _rbSortDsc;
    private RadioButton _rbSortLastUpdated;

    private CheckBox _cbIncNullGenre;
    /**
     * The sort-field click handlers clear one of these groups by hand, since a RadioGroup only
     * keeps its own buttons exclusive.
     */
    private RadioGroup _rg1;
    private RadioGroup _rg2;

    public GamesFilterPopupA() {
        // Required empty public constructor
    }

    /**
     * The flag goes into the argument Bundle rather than a field, so onCreate reads it from there
     * and it is kept when the framework recreates the fragment.
     */
    public static GamesFilterPopupA newInstance(boolean showMyGames) {
        GamesFilterPopupA fragment = new GamesFilterPopupA();
        Bundle args = new Bundle();
        args.putBoolean("showMyGames", showMyGames);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Looks the settings up through the current Context on every call; getContext returns null
     * when the fragment is not attached, so this is for use while attached, as in the lifecycle
     * callbacks and view listeners here.
     */
    private FilterSettings fs() {
        return FilterSettings.getSettings(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared in onStop while the fragment may still exist, so the flag tracks whether it is
        // started rather than whether it exists.
        active = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment built with the empty constructor and no arguments keeps _showMyGames false,
        // which hides the owned-games section.
        if (getArguments() != null)
           _showMyGames = getArguments().getBoolean("showMyGames");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.fragment_filter_popup_a, container, false);

        _tvReleaseDate = _view.findViewById(R.id.tvFilterPopupAReleaseDate);
        _tvRating = _view.findViewById(R.id.tvFilterPopupARating);
        _tvPlayers = _view.findViewById(R.id.tvFilterPopupAPlayers);
        _tvPaid = _view.findViewById(R.id.tvFilterPopupAPaid);
        _tvValue = _view.findViewById(R.id.tvFilterPopupAValue);

        // These boxes are only looked up for the owned-games page; otherwise the fields stay null.
        if (_showMyGames) {
            _cbIncDigitalCopy = _view.findViewById(R.id.cbFilterPopupAIncDigitalCopy);
            _cbIncPhysicalCopy = _view.findViewById(R.id.cbFilterPopupAIncPhysicalCopy);
        }

        ConstraintLayout _clMyGames = _view.findViewById(R.id.clFilterPopupAMyGames);

        _rbReleaseDate = _view.findViewById(R.id.rbPopupFilterReleaseDate);
        _rbRating = _view.findViewById(R.id.rbPopupFilterRating);
        _rbPlayers = _view.findViewById(R.id.rbPopupFilterPlayers);
        _rbPaid = _view.findViewById(R.id.rbPopupFilterPaid);
        _rbValue = _view.findViewById(R.id.rbPopupFilterPValue);

        _rbSortTitle = _view.findViewById(R.id.rbFilterPopupSortTitle);
        _rbSortRating = _view.findViewById(R.id.rbFilterPopupSortRating);
        _rbSortDate = _view.findViewById(R.id.rbFilterPopupSortReleaseDate);
        _rbSortAsc = _view.findViewById(R.id.rbFilterPopupSortAsc);
        _rbSortDsc = _view.findViewById(R.id.rbFilterPopupSortDesc);
        _rbSortRnd = _view.findViewById(R.id.rbFilterPopupSortRnd);
        _rbSortLastUpdated = _view.findViewById(R.id.rbFilterPopupSortLastUpdated);

        _cbIncNullReleaseDate = _view.findViewById(R.id.cbFilterPopupAReleaseDate);
        _cbIncNullRating = _view.findViewById(R.id.cbFilterPopupARating);
        _cbIncNullPlayers = _view.findViewById(R.id.cbFilterPopupAPlayers);
        _cbIncNullGenre = _view.findViewById(R.id.cbFilterPopupAGenre);

        _rg1 = _view.findViewById(R.id.rgFilterPopupSortGroup);
        _rg2 = _view.findViewById(R.id.rgFilterPopupSortGroup2);

        // GONE removes the section from the layout's space, not just from sight.
        if (_showMyGames == false)
            _clMyGames.setVisibility(View.GONE);

        // Listeners are attached before PopulateUI sets the stored values, so each setChecked that
        // changes a box's state fires its listener, which writes that same value back to the
        // settings.
        SetupUI();

        PopulateUI();

        return _view;
    }

    /**
     * Refreshes the labels from settings first, then moves each control to its stored value; Reset
     * uses the same path to redraw after the settings change.
     */
    private void PopulateUI() {
        UpdatePlayers();
        UpdateRating();
        UpdateReleaseDate();
        UpdatePaid();
        UpdateValue();

        // Stored dates begin with a four-digit year, as the release-date listener writes them
        // (1995 is stored as "1995-01-01"), so the first four characters parse as the year for the
        // pins.
        float left = Float.parseFloat(TextUtils.substring(fs().getGameReleaseDateStart(), 0, 4));
        float right = Float.parseFloat(TextUtils.substring(fs().getGameReleaseDateEnd(), 0, 4));

        // The stored years are clamped to the bar's tick range before setting the pins, since the
        // saved range can lie outside the bar's ticks; for example, a saved start of 1950 on a bar
        // that begins at 1970 becomes 1970, and a range wholly outside it becomes that end.
        left = Math.min(Math.max(left, _rbReleaseDate.getTickStart()), _rbReleaseDate.getTickEnd());
        // The end is capped at the bar's last tick and raised to at least the clamped start, so
        // the pins never cross; a saved end of 2030 on a bar ending at 2020 becomes 2020.
        right = Math.max(Math.min(right, _rbReleaseDate.getTickEnd()), left);

        _rbReleaseDate.setRangePinsByValue(left, right);

        left = fs().getGameNumPlayersMin();
        right = fs().getGameNumPlayersMax();

        _rbPlayers.setRangePinsByValue(left, right);

        // Rating pins are held to the 0 to 10 range; a stored minimum of -1 puts the left pin at
        // 0.
        _rbRating.setRangePinsByValue(Math.max(fs().getGameRatingMin(), 0.0f), Math.min(fs().getGameRatingMax(), 10.0f));

        _cbIncNullReleaseDate.setChecked(fs().getIncNullReleaseDate() == 1);
        _cbIncNullRating.setChecked(fs().getIncNullRating() == 1);
        _cbIncNullPlayers.setChecked(fs().getIncNullPlayers() == 1);
        _cbIncNullGenre.setChecked(fs().getIncNullGenre() == 1);

        // Guarded because the copy boxes are null when owned games are not shown.
        if (_showMyGames) {
            _cbIncDigitalCopy.setChecked(fs().getIncDigitalCopy() == 1);
            _cbIncPhysicalCopy.setChecked(fs().getIncPhysicalCopy() == 1);

            _rbPaid.setRangePinsByValue(fs().getPaidMin(), fs().getPaidMax());
            _rbValue.setRangePinsByValue(fs().getValueMin(), fs().getValueMax());
        }

        _rbSortTitle.setChecked(fs().getSortByTitle() == 1);
        _rbSortRating.setChecked(fs().getSortByRating() == 1);
        _rbSortDate.setChecked(fs().getSortByReleaseDate() == 1);
        _rbSortAsc.setChecked(fs().getSortASC() == 1);
        // Descending mirrors the ascending flag, so exactly one of the two is checked from
        // settings; random is set independently from its own flag.
        _rbSortDsc.setChecked(fs().getSortASC() != 1);
        _rbSortRnd.setChecked(fs().getSortRnd() == 1);
        _rbSortLastUpdated.setChecked(fs().getSortByLastUpdated() == 1);
    }

    private void SetupUI() {
        // Each range bar listener saves both ends and then redraws its label, so the label always
        // shows the stored values.
        _rbReleaseDate.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // The pin value is the year as text; appending a fixed month and day stores a date
                // string whose first four characters UpdateReleaseDate and PopulateUI read back.
                fs().setGameReleaseDateStart(leftPinValue + "-01-01");
                fs().setGameReleaseDateEnd(rightPinValue + "-01-01");

                UpdateReleaseDate();
            }
        });

        _rbRating.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                fs().setGameRatingMin(Float.parseFloat(leftPinValue));
                fs().setGameRatingMax(Float.parseFloat(rightPinValue));

                UpdateRating();
            }
        });

        _rbPlayers.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // Parsed as int, matching the integer getters used for players, while the rating,
                // paid and value bars parse their pin text as float.
                fs().setGameNumPlayersMin(Integer.parseInt(leftPinValue));
                fs().setGameNumPlayersMax(Integer.parseInt(rightPinValue));

                UpdatePlayers();
            }
        });

        // Each null-inclusion box stores its state as 1 or 0, the same encoding PopulateUI
        // compares with 1.
        _cbIncNullPlayers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fs().setIncNullPlayers(isChecked ? 1 : 0);
            }
        });

        _cbIncNullRating.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fs().setIncNullRating(isChecked ? 1 : 0);
            }
        });


        _cbIncNullReleaseDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fs().setIncNullReleaseDate(isChecked ? 1 : 0);
            }
        });

        _cbIncNullGenre.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fs().setIncNullGenre(isChecked ? 1 : 0);
            }
        });

        // The four sort-field handlers each check one button, uncheck the other three, clear a
        // RadioGroup and set exactly one of the four sort flags to 1, so screen and settings agree
        // on a single sort field.
        _rbSortTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _rbSortTitle.setChecked(true);
                _rbSortDate.setChecked(false);
                _rbSortRating.setChecked(false);
                _rbSortLastUpdated.setChecked(false);
                _rg2.clearCheck();

                fs().setSortByTitle(1);
                fs().setSortByReleaseDate(0);
                fs().setSortByRating(0);
                fs().setSortByLastUpdated(0);
            }
        });

        _rbSortDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _rbSortTitle.setChecked(false);
                _rbSortDate.setChecked(true);
                _rbSortRating.setChecked(false);
                _rbSortLastUpdated.setChecked(false);
                _rg2.clearCheck();

                fs().setSortByTitle(0);
                fs().setSortByReleaseDate(1);
                fs().setSortByRating(0);
                fs().setSortByLastUpdated(0);
            }
        });

        _rbSortRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _rbSortTitle.setChecked(false);
                _rbSortDate.setChecked(false);
                _rbSortRating.setChecked(true);
                _rbSortLastUpdated.setChecked(false);
                _rg2.clearCheck();

                fs().setSortByTitle(0);
                fs().setSortByReleaseDate(0);
                fs().setSortByRating(1);
                fs().setSortByLastUpdated(0);
            }
        });

        _rbSortLastUpdated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _rbSortTitle.setChecked(false);
                _rbSortDate.setChecked(false);
                _rbSortRating.setChecked(false);
                _rbSortLastUpdated.setChecked(true);
                // This handler clears _rg1, the reverse of the other three, which clear _rg2.
                _rg1.clearCheck();

                fs().setSortByTitle(0);
                fs().setSortByReleaseDate(0);
                fs().setSortByRating(0);
                fs().setSortByLastUpdated(1);
            }
        });

        // Ascending and descending both turn random off; they differ only in the ASC flag they
        // store.
        _rbSortAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _rbSortAsc.setChecked(true);
                _rbSortDsc.setChecked(false);
                _rbSortRnd.setChecked(false);

                fs().setSortASC(1);
                fs().setSortRnd(0);
            }
        });

        _rbSortDsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _rbSortAsc.setChecked(false);
                _rbSortDsc.setChecked(true);
                _rbSortRnd.setChecked(false);

                fs().setSortASC(0);
                fs().setSortRnd(0);
            }
        });

        _rbSortRnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _rbSortAsc.setChecked(false);
                _rbSortDsc.setChecked(false);
                _rbSortRnd.setChecked(true);

                // Only the random flag is set and the stored ASC value is left as it was, so a
                // later PopulateUI also checks ascending or descending next to random.
                fs().setSortRnd(1);
            }
        });

        // Same guard as in PopulateUI: without the owned-games section these controls get no
        // listeners.
        if (_showMyGames) {

            _cbIncDigitalCopy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    fs().setIncDigitalCopy(isChecked ? 1 : 0);
                }
            });

            _cbIncPhysicalCopy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    fs().setIncPhysicalCopy(isChecked ? 1 : 0);
                }
            });

            _rbPaid.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                @Override
                public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                    // Paid and value pin text is parsed as float and both ends are stored before
                    // the label is redrawn.
                    fs().setPaidMin(Float.parseFloat(leftPinValue));
                    fs().setPaidMax(Float.parseFloat(rightPinValue));

                    UpdatePaid();
                }
            });

            _rbValue.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                @Override
                public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                    fs().setValueMin(Float.parseFloat(leftPinValue));
                    fs().setValueMax(Float.parseFloat(rightPinValue));

                    UpdateValue();
                }
            });
        }

        Button btnClose = _view.findViewById(R.id.btnFilterPopupAClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the static Instance of FilterPopupFragment, so that field
                // must hold the open popup while this page is shown, or this call throws a
                // NullPointerException.
                FilterPopupFragment.Instance.dismiss();
            }
        });

        Button btnReset = _view.findViewById(R.id.btnFilterPopupAReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults are restored by FilterPopupFragment, not here; this page only redraws
                // its controls when Reset is called on it.
                FilterPopupFragment.Instance.ResetToDefaults();
            }
        });
    }

    /**
     * Re-reads every control from the current settings; call only after onCreateView, since
     * PopulateUI uses the view fields it assigns.
     */
    public void Reset() {
        PopulateUI();
    }

    private void UpdateReleaseDate() {
        // Shows the first four characters of each stored date, so "1990-01-01" and "2005-01-01"
        // give "Release Date:  1990 - 2005".
        String yearStart = TextUtils.substring(fs().getGameReleaseDateStart(), 0, 4);
        String yearEnd = TextUtils.substring(fs().getGameReleaseDateEnd(), 0, 4);

        String s = "Release Date:  " + yearStart + " - " + yearEnd;

        _tvReleaseDate.setText(s);
    }

    private void UpdateRating() {
        // Float.toString always prints a decimal part, so a range of 0 to 10 reads "Rating:  0.0 -
        // 10.0".
        String s = "Rating:  " + Float.toString(fs().getGameRatingMin()) + " - " + Float.toString(fs().getGameRatingMax());

        _tvRating.setText(s);
    }

    private void UpdatePlayers() {
        // A maximum of exactly 4 is shown as "4+", so a min of 1 and a max of 4 read "# of
        // Players:  1 - 4+".
        String s = "# of Players:  " + Integer.toString(fs().getGameNumPlayersMin()) + " - " +
                (fs().getGameNumPlayersMax() == 4 ? "4+" : Integer.toString(fs().getGameNumPlayersMax()));

        _tvPlayers.setText(s);
    }

    private void UpdatePaid() {
        // A maximum of exactly 100.0 is shown as "100+", so 0 and 100 read "Paid:  $0.0 - $100+";
        // any other maximum prints as a plain float.
        String s = "Paid:  $" + Float.toString(fs().getPaidMin()) + " - $" +
                (fs().getPaidMax() == 100.0f ? "100+" : Float.toString(fs().getPaidMax()));

        _tvPaid.setText(s);
    }

    private void UpdateValue() {
        // Same format and "100+" cap as UpdatePaid, applied to the value range.
        String s = "Value:  $" + Float.toString(fs().getValueMin()) + " - $" +
                (fs().getValueMax() == 100.0f ? "100+" : Float.toString(fs().getValueMax()));

        _tvValue.setText(s);
    }

}
