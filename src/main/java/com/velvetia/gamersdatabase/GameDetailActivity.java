/*
 * Shows one game's full record and lets the user edit their own copy's paid price, value,
 * digital-copy flag, notes and labels. onCreate starts a loader whose background task reads the
 * game, its settings, labels and stored price data. onLoadFinished then fills the screen in a
 * fixed order, because the price query needs the refresh button that loadMyGame looks up. Edits
 * are written into the settings object held by _game, and that object is saved to storage in
 * onDestroy. Six collapsible cards, image thumbnails, similar-game links, outside search links and
 * a banner ad complete the screen.
 */
package com.velvetia.gamersdatabase;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextWatcher;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velvetia.retrodb.R;

import data.GameSettingEntry;
import data.GamesEntry;
import data.LabelsEntry;
import data.PriceChartingEntry;

import dto.GameDetailDTO;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import layout.FlowLayout;
import layout.LabelPopupFragment;

import model.Game;
import model.GameImage;
import model.Label;
import model.PriceCharting;
import model.SimilarGame;

import networking.JsonAsyncTask;

import other.LabelManager;

import utils.ImageViewClick;
import utils.NumberTextWatcher;
import utils.Utils;
import utils.ViewAnimationUtils;

/**
 * Receives the loaded GameDetailDTO through the LoaderCallbacks methods at the end of the class.
 */
public class GameDetailActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<GameDetailDTO> {

    /**
     * Price data read from storage at load time, replaced by the parsed network answer when a
     * price query succeeds; a pcID of 0 means there is no product to query.
     */
    PriceCharting _priceCharting;
    ImageButton _ibRefreshPC;
    Game _game;
    /**
     * Id of the game shown, taken from the "gamesDBID" extra (0 when the extra is missing); used
     * by the loader, the labels dialog and label reloads.
     */
    int _gamesDBID;
    /**
     * _dialogOpen stops a second labels dialog from opening while one is showing; _isMyGame, from
     * the "isMyGame" extra, makes the automatic price query on load be skipped.
     */
    boolean _dialogOpen, _isMyGame;
    FlowLayout _llLabels;
    EditText _etPaid;
    EditText _etValue;
    /**
     * Set to null in onDestroy, after which LoadImage does nothing.
     */
    private GlideRequests _glide;
    /**
     * Kept as fields only so that onDestroy can remove the same watcher instances that loadMyGame
     * added.
     */
    private TextWatcher _etValueWatcher, _etPaidWatcher;

    /**
     * Created lazily by LoadAd on the first onResume; stays null while ads are disabled.
     */
    AdView _adView;
    ImageView _ivTopImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_details);

        Intent intent = getIntent();
        _gamesDBID = intent.getIntExtra("gamesDBID", 0);
        _isMyGame = intent.getBooleanExtra("isMyGame", false);

        _glide = GlideApp.with(this);

        // AsyncTaskLoader starts no work on its own when started, so forceLoad is needed to run
        // loadInBackground; the result arrives in onLoadFinished on the main thread.
        getSupportLoaderManager().initLoader(0, null, this).forceLoad();

        _llLabels = findViewById(R.id.llGameDetailLabels);
        // Tapping the label strip opens the same labels dialog as the labels button.
        _llLabels.setOnClickListener(view -> ShowLabelsPopup());

        // The cards are wired before any data arrives, so their headers work while the load is
        // still running.
        loadPanelToggles();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(_adView != null) {
            _adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume has no ad yet, so it builds one; later resumes only restart the
        // existing ad. An AndroidRuntimeException from the ad code is swallowed so the screen
        // still opens.
        try {
            if(_adView != null) {
                _adView.resume();
            } else {
                LoadAd();
            }
        } catch (AndroidRuntimeException e) {
            // Ignored
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Persists the edited settings before _game is cleared below. Moving this after the
        // nulling would lose the user's edits. _game is still null when the load never delivered.
        if(_game != null)
            UpdateGameSetting();

        _glide = null;
        _game = null;
        _priceCharting = null;
        _llLabels = null;

        // The ad view is detached from its container before it is destroyed.
        if(_adView != null) {
            ((ViewGroup)_adView.getParent()).removeAllViews();
            _adView.destroy();
        }

        // Both fields are assigned together in loadMyGame, so checking both tells whether its
        // listeners were ever set; clearing them leaves the views with no listeners that refer
        // back to this activity.
        if(_etValue != null && _etPaid != null) {
            _etValue.setOnTouchListener(null);
            _etPaid.setOnTouchListener(null);
            _etPaid.setOnFocusChangeListener(null);
            _etValue.setOnFocusChangeListener(null);
            _etPaid.setOnEditorActionListener(null);
            _etValue.setOnEditorActionListener(null);

            _etValue.removeTextChangedListener(_etValueWatcher);
            _etPaid.removeTextChangedListener(_etPaidWatcher);

            _etValueWatcher = null;
            _etPaidWatcher = null;
        }
    }

    @Override
    public void finish() {
        // The slide-back transition applies to every finish, including the one made before opening
        // a similar game.
        super.finish();
        overridePendingTransition(R.animator.slide_from_left, R.animator.slide_to_right);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.animator.slide_from_right, R.animator.slide_to_left);
    }

    /**
     * Fetches current price data for _priceCharting.pcID and shows it through setGameValue. With
     * forceOverride false (the automatic call on load) it does nothing for a game in the user's
     * collection, so a stored value is left alone; the refresh button calls it with true.
     */
    private void QueryPriceCharting(final boolean forceOverride) {
        if ((_priceCharting != null) && (_priceCharting.pcID != 0)) {
            // forceOverride true always queries; forceOverride false queries only when _isMyGame
            // is false.
            if (!(!forceOverride & _isMyGame)) {
                // Spins the refresh button around its centre; a repeat count of 1 plays the turn
                // twice, 2 x 1250 ms = 2.5 s, however long the download takes. Uses _ibRefreshPC,
                // which loadMyGame assigns.
                RotateAnimation _anim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                _anim.setInterpolator(new LinearInterpolator());
                _anim.setRepeatCount(1);
                _anim.setDuration(1250);
                _ibRefreshPC.startAnimation(_anim);

                JsonAsyncTask getPriceChart = new JsonAsyncTask();
                getPriceChart.setListener(new JsonAsyncTask.JSONResponseListener() {
                    @Override
                    public void downloadSuccessful(String result) {
                        // A null result changes nothing on screen.
                        if(result != null) {
                            _priceCharting = PriceChartingEntry.ParseJson(result);
                            // A refresh the user asked for replaces the stored value.
                            if(forceOverride) {
                                _game.getSettings().Value = 0;
                            }
                            // With Value at 0, setGameValue falls back to the new loose price,
                            // e.g. 2599 shows as 25.99, and saves it into the settings; without an
                            // override a non-zero owned value is kept.
                            setGameValue();

                            if(forceOverride) {
                                Toast.makeText(GameDetailActivity.this, "Value Updated", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void downloadFailed() {
                        // Only a refresh the user asked for reports failure; the automatic query
                        // fails with just the debug log.
                        if(forceOverride) {
                            Toast.makeText(GameDetailActivity.this, "No Value Found.", Toast.LENGTH_SHORT).show();
                        }
                        Log.d("tag1", "json download failed");
                    }
                });
                // The product id is appended as a decimal string and the key comes from MyApp.
                String url = "https://www.pricecharting.com/api/product?t=" + MyApp.PRICECHARTING_KEY + "&id=" + Integer.toString(_priceCharting.pcID);
                getPriceChart.execute(url);
            }
        }
    }

    /**
     * Inflates the banner into its container and requests an ad, unless MyApp reports ads
     * disabled, in which case the container keeps the visibility its layout gives it.
     */
    private void LoadAd() {
        if(! MyApp.AdsDisabled()) {
        /* Ads */
            ViewGroup adviewContainer = findViewById(R.id.adview_container_game_detail);
            adviewContainer.setVisibility(View.VISIBLE);
            // With attachToRoot true, inflate returns the container, so findViewById is needed to
            // reach the ad view itself.
            _adView = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.adview_game_detail_layout, adviewContainer, true)
                    .findViewById(R.id.adViewGameDetail);

            // Requests from the registered test device are marked as test requests.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(MyApp.ADMOB_TEST_DEVICE_ID)
                    .build();
            try {
                _adView.loadAd(adRequest);
            } catch (AndroidRuntimeException e) {
                // Ignored
            }
        }
    }

    /**
     * Loads url into iv, fit-centred, with an error icon on failure; showPlaceholder adds a
     * progress drawable while loading. The top image is loaded without the placeholder and the
     * thumbnails with it.
     */
    public void LoadImage(ImageView iv, String url, boolean showPlaceholder) {
        if(_glide != null) {
            if(showPlaceholder) {
                _glide
                        .load(url)
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.ic_error_outline_white_36px)
                        .fitCenter()
                        .into(iv);
            } else {
                _glide
                        .load(url)
                        .error(R.drawable.ic_error_outline_white_36px)
                        .fitCenter()
                        .into(iv);
            }
        }
    }

    private void loadImages() {
        _ivTopImage = findViewById(R.id.ivGameDetailTopImage);
        // The top image uses the front box art's thumbnail path appended to the base image URL.
        LoadImage(_ivTopImage, Game.getBaseImgURL() + _game.getBoxArtFront().Thumb, false);

        // idCtr counts every image, including ones without a thumbnail, so each view's id is its
        // index in getAllImages(), the list ImageViewClick receives. Example: images A (no
        // thumbnail), B and C add two views with ids 1 and 2.
        int idCtr = 0;
        LinearLayout layout = findViewById(R.id.llGameDetailImages);
        for(GameImage gi : _game.getAllImages()) {
            if(gi.ThumbExists()) {
                AddImageToHorizontalScroller(layout, gi.Thumb, idCtr);
            }
            idCtr++;
        }
    }

    private void AddImageToHorizontalScroller(LinearLayout layout, String imgURL, int id) {
        ImageView imageView = new ImageView(this);

        // Thumbnails are 96 dp squares, converted to pixels for this device's density.
        int height = Utils.GetDP(this, 96);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(height, height, 1);
        params.gravity = Gravity.CENTER;

        int margin = Utils.GetDP(this, 10);
        // Only the left margin is converted from dp; the top and bottom values are 10 raw pixels.
        params.setMargins(margin, 10, 0, 10);

        imageView.setLayoutParams(params);
        // The click handler gets the full image list and this image's index within it.
        ImageViewClick.RegisterClick(imageView, getSupportFragmentManager(), _game.getAllImages(), id);

        LoadImage(imageView, Game.getBaseImgURL() + imgURL, true);

        layout.addView(imageView);
    }

    /**
     * Fills the text fields, toolbar and link buttons from _game; does nothing while _game is
     * null.
     */
    private void loadDetails() {
        if(_game != null) {
            TextView tvTitle            = findViewById(R.id.tvGameDetailTitle);
            TextView tvPlatform         = findViewById(R.id.tvGameDetailPlatform);
            TextView tvReleaseDate      = findViewById(R.id.tvGameDetailReleaseDate);
            TextView tvESRB             = findViewById(R.id.tvGameDetailESRB);
            TextView tvPlayers          = findViewById(R.id.tvGameDetailPlayers);
            TextView tvCoOp             = findViewById(R.id.tvGameDetailCoOp);
            TextView tvPublisher        = findViewById(R.id.tvGameDetailPublisher);
            TextView tvDeveloper        = findViewById(R.id.tvGameDetailDeveloper);
            TextView tvRating           = findViewById(R.id.tvGameDetailRating);
            TextView tvOverview         = findViewById(R.id.tvGameDetailOverview);
            TextView tvYouTube          = findViewById(R.id.tvGameDetailYoutube);
            TextView tvGenre            = findViewById(R.id.tvGameDetailGenres);
            TextView tvLastUpdated      = findViewById(R.id.tvGameDetailLastUpdated);

            tvTitle.setText(_game.getGameTitle());
            tvPlatform.setText(_game.getPlatform());
            tvReleaseDate.setText(Utils.ReverseDate(_game.getReleaseDate()));
            tvESRB.setText(_game.getESRB());
            tvPlayers.setText(_game.getPlayers());
            tvCoOp.setText(_game.getCoOp());
            tvPublisher.setText(_game.getPublisher());
            tvDeveloper.setText(_game.getDeveloper());

            // LastUpdated is in seconds; multiplying by the long 1000L gives milliseconds and
            // keeps the product in long arithmetic even if LastUpdated is an int.
            Date date = new Date(_game.LastUpdated*1000L);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z"); // the format of your date
            // The date is shown in the device's time zone, with the zone name appended.
            sdf.setTimeZone(TimeZone.getDefault()); // local time
            String formattedDate = "Data Last Updated " + sdf.format(date);
            tvLastUpdated.setText(formattedDate);


            // A rating of exactly 0.0 counts as no rating and leaves the view's layout text;
            // otherwise it shows two decimals in the default locale, e.g. 7.456 becomes 7.46.
            if (_game.getRating() != 0.0) {
                String rating = String.format("%.2f", _game.getRating());
                tvRating.setText(rating);
            }

            tvOverview.setText(_game.getOverview());
            tvYouTube.setText(_game.getYoutube());

            Toolbar toolbar = findViewById(R.id.gameDetailToolbar);
            // setSupportActionBar applies the activity's own title to the toolbar, so the game
            // title is set again after it.
            if (toolbar != null) {
                toolbar.setTitle("");
                setSupportActionBar(toolbar);
                toolbar.setTitle(_game.getGameTitle());
            }

            // Genres are joined with ", " by appending to the view's text, e.g. Action and RPG
            // give "Action, RPG"; a null list leaves the text empty.
            tvGenre.setText("");
            if(_game.getGenres() != null) {
                for (int i = 0; i < _game.getGenres().size(); i++) {
                    String genreName = _game.getGenres().get(i).getName();
                    if (i == 0) {
                        tvGenre.setText(genreName);
                    } else {
                        tvGenre.setText(tvGenre.getText() + ", " + genreName);
                    }
                }
            }

            // The video text is underlined and clickable only when the link is non-empty, and it
            // is opened exactly as stored.
            if (_game.getYoutube() != null && !_game.getYoutube().isEmpty()) {
                tvYouTube.setPaintFlags(tvYouTube.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tvYouTube.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = _game.getYoutube();
                        StartBrowserActivity(url);
                    }
                });
            }

            Button btnBuy       = findViewById(R.id.btnGameDetailBuy);
            Button btnIGDB      = findViewById(R.id.btnGameDetailIGDB);
            Button btneBay      = findViewById(R.id.btnGameDetaileBay);
            Button btnROM       = findViewById(R.id.btnGameDetailROM);
            Button btnGameFAQs  = findViewById(R.id.btnGameDetailGameFAQs);
            Button btnYouTube   = findViewById(R.id.btnGameDetailYouTube);

            // Each link button builds its URL at click time from the current _game. Most pass
            // title and platform through Utils.RemoveSpecialCharacters, the FAQ search passes the
            // title alone, and the database link uses the numeric id.
            btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "https://www.google.com/search?q=Buy " + Utils.RemoveSpecialCharacters(_game.getGameTitle() + " " + _game.getPlatform());
                    StartBrowserActivity(url);
                }
            });

            btnIGDB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "http://thegamesdb.net/game/" + Integer.toString(_game.getGamesDBID());
                    StartBrowserActivity(url);
                }
            });

            btneBay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "http://www.ebay.com/sch/" + Utils.RemoveSpecialCharacters(_game.getGameTitle() + " " + _game.getPlatform());
                    StartBrowserActivity(url);
                }
            });

            btnROM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "https://www.google.com/search?q=" + Utils.RemoveSpecialCharacters(_game.getGameTitle() + " " + _game.getPlatform()) + " ROM";
                    StartBrowserActivity(url);
                }
            });

            btnGameFAQs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "https://www.gamefaqs.com/search?game=" + Utils.RemoveSpecialCharacters(_game.getGameTitle());
                    StartBrowserActivity(url);
                }
            });

            btnYouTube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "https://www.youtube.com/results?search_query=" + Utils.RemoveSpecialCharacters(_game.getGameTitle() + " " + _game.getPlatform());
                    StartBrowserActivity(url);
                }
            });
        }
    }

    /**
     * Wires the My Game card: price refresh, digital copy, paid, value, notes and price link. It
     * is skipped entirely when the game has no settings, which leaves _etPaid, _etValue and
     * _ibRefreshPC null.
     */
    private void loadMyGame() {
        if(_game.getSettings() != null) {
            TextView tvPriceCharting = findViewById(R.id.tvGameDetailPriceCharting);
            TextView tvDigitalCopyHeader = findViewById(R.id.tvGameDetailsDigitalCopyHeader);

            _ibRefreshPC = findViewById(R.id.ibGameDetailRefreshPriceCharting);

            final CheckBox cbDigitalCopy    = findViewById(R.id.cbGameDetailDigitalCopy);
            final EditText etNotes          = findViewById(R.id.etGameDetailNotes);

            _etPaid = findViewById(R.id.etGameDetailPaid);
            _etValue = findViewById(R.id.etGameDetailValue);

            _ibRefreshPC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No price data or a pcID of 0 means there is nothing to query, so a toast is
                    // shown instead.
                    if ((_priceCharting != null) && (_priceCharting.pcID != 0)) {
                        QueryPriceCharting(true);
                    } else {
                        Toast.makeText(GameDetailActivity.this, "No Value Found", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Tapping the header flips the box relative to the stored flag; setChecked then fires
            // the listener below, which stores the new flag.
            tvDigitalCopyHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cbDigitalCopy.setChecked(_game.getSettings().DigitalCopy != 1);
                }
            });

            // The initial state is set before the listener is attached, so loading writes nothing
            // back.
            cbDigitalCopy.setChecked(_game.getSettings().DigitalCopy == 1);
            cbDigitalCopy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    _game.getSettings().DigitalCopy = isChecked ? 1 : 0;
                }
            });

                /* Representing currency */
            _etPaidWatcher = new NumberTextWatcher(_etPaid);
            _etValueWatcher = new NumberTextWatcher(_etValue);

            _etPaid.addTextChangedListener(_etPaidWatcher);
            _etValue.addTextChangedListener(_etValueWatcher);

            float paid = _game.getSettings().Paid;

            // Runs now that _etValue exists, so the value field is filled and its number saved
            // into the settings.
            setGameValue();

            // Set after the watchers are attached, so this text also passes through
            // NumberTextWatcher; Locale.US keeps a period as the decimal separator, e.g. 12.5
            // becomes "12.50".
            _etPaid.setText(String.format(Locale.US, "%.2f", paid));

            // Paid is saved when the field loses focus or when the keyboard's Done action fires;
            // other actions return false so default handling goes on.
            _etPaid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) { // Lost focus
                        SavePricePaid();
                    }
                }
            });
            _etPaid.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        SavePricePaid();
                        handled = true;
                    }
                    return handled;
                }
            });

            // The value field is saved on the same two triggers as the paid field.
            _etValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) { // Lost focus
                        SaveGameValue();
                    }
                }
            });
            _etValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        SaveGameValue();
                        handled = true;
                    }
                    return handled;
                }
            });

            // Null notes leave the field with its layout text.
            if (_game.getSettings().Notes != null) {
                etNotes.setText(_game.getSettings().Notes);
            }

            // The done icon sits at the right edge only while the notes field has focus; the touch
            // listener below treats it as the save button.
            etNotes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        etNotes.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_done_selected_24, 0);
                    } else {
                        etNotes.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            });

            etNotes.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    etNotes.performClick();
                    // Index 2 of getCompoundDrawables() is the right drawable, in the order left,
                    // top, right, bottom.
                    final int DRAWABLE_RIGHT = 2;

                    // Without the icon, that is while the field is unfocused, touches reach the
                    // field as usual.
                    if (etNotes.getCompoundDrawables()[DRAWABLE_RIGHT] == null) {
                        return false;
                    }

                    Drawable drawable = etNotes.getCompoundDrawables()[DRAWABLE_RIGHT];
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // A release within the icon's width from the right edge counts as a tap on
                        // it, e.g. a 400 px field with a 48 px icon accepts x from 352. Notes
                        // reach the settings only through this tap.
                        if (event.getX() >= (etNotes.getWidth() - drawable.getBounds().width())) {
                            // Save data
                            _game.getSettings().Notes = etNotes.getText().toString();
                            Utils.toggleKeyboard(GameDetailActivity.this, false);

                            // Remove focus
                            etNotes.setEnabled(false);
                            // Disabling the field before clearFocus keeps it from taking focus
                            // straight back; it is enabled again afterwards.
                            etNotes.setSelected(false);
                            etNotes.clearFocus();
                            etNotes.setEnabled(true);

                            return true;
                        }
                    }
                    return false;
                }
            });

            // The price link searches by the stored product name when the price data has both
            // product and console names, otherwise by the game title; both are URI-encoded.
            tvPriceCharting.setPaintFlags(tvPriceCharting.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            tvPriceCharting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url;
                    if ((_priceCharting == null) || (_priceCharting.productName == null) || (_priceCharting.consoleName == null)) {
                        url = "https://www.pricecharting.com/search-products?q=" + Uri.encode(_game.getGameTitle()) + "&type=videogames";
                    } else {
                        url = "https://www.pricecharting.com/search-products?type=videogames&q=" + Uri.encode(_priceCharting.productName);
                    }
                    StartBrowserActivity(url);
                }
            });
        }
    }

    /**
     * Shows the similar-games card only when the list has entries; a null or empty list leaves the
     * header and list as the layout sets them.
     */
    private void loadSimilarGames() {
        ConstraintLayout clSimilarGamesHeader = findViewById(R.id.chGameDetailsSimilarGames);
        LinearLayout holder = findViewById(R.id.llGameDetailsSimilarGames);

        if(_game.getSimilarGames() != null) {
            if(_game.getSimilarGames().size() == 0) {
                return;
            }

            clSimilarGamesHeader.setVisibility(View.VISIBLE);
            holder.setVisibility(View.VISIBLE);

            for (SimilarGame sg : _game.getSimilarGames()) {

                ConstraintLayout cl = (ConstraintLayout) getLayoutInflater().inflate(R.layout.similar_game_layout, null);

                TextView title = cl.findViewById(R.id.tvSimilarGameTitle);
                TextView platform = cl.findViewById(R.id.tvSimilarGamePlatform);

                // Each entry is refreshed from local storage, on the main thread, before its name
                // and platform are shown.
                sg = GamesEntry.UpdateSimilarGame(GameDetailActivity.this, sg);

                title.setText(sg.GameName);
                platform.setText(sg.PlatformName);

                // Copied into a final local so the click lambda captures this entry's id.
                final int gameID = sg.GameID;

                // Opens the similar game as a non-owned game and finishes this screen first, so
                // back does not return here; FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
                // instance forward instead of adding another.
                cl.setOnClickListener(view -> {
                    Intent intent = new Intent(GameDetailActivity.this, GameDetailActivity.class);
                    intent.putExtra("gamesDBID", gameID);
                    intent.putExtra("isMyGame", false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    // close activity
                    finish();

                    startActivity(intent);
                });

                holder.addView(cl);
            }
        }
    }

    /**
     * Chooses the value to show and store. A non-zero stored Value wins when the game is owned;
     * otherwise the price data's loose price divided by 100 is used, or 0 without price data.
     * Example: not owned with loosePrice 1999 gives 19.99. SaveGameValue then reads the text back
     * into settings.Value.
     */
    private void setGameValue() {
        if(_game != null) {
            float value = 0;

            if(_game.getSettings() != null) {
                if (_game.getSettings().Owned()) {
                    value = _game.getSettings().Value;
                }
            }

            if(value == 0) {
                if (_priceCharting != null) {
                    value = _priceCharting.loosePrice/100f;
                }
            }

            if(_etValue != null) {
                _etValue.setText(String.format(Locale.US, "%.2f", value));
            }

            // Runs even when _etValue is null, because SaveGameValue checks for that itself.
            SaveGameValue();
        }
    }

    /**
     * Strips dollar signs and commas, parses the rest into settings.Paid and drops focus from the
     * field, e.g. "$1,234.50" stores 1234.5. Empty text leaves Paid unchanged.
     */
    private void SavePricePaid() {
        String currText = _etPaid.getText().toString().replaceAll("[$,]", "");
        if (currText != null) {
            if (!currText.isEmpty()) {
                _game.getSettings().Paid = Float.parseFloat(currText);

                // Remove focus
                _etPaid.setEnabled(false);
                _etPaid.setSelected(false);
                _etPaid.clearFocus();
                _etPaid.setEnabled(true);
            }
        }
    }

    /**
     * Parses the value field into settings.Value the same way; it needs both the field and the
     * settings to exist.
     */
    private void SaveGameValue() {
        if (_etValue != null & _game.getSettings() != null) {
            String currText = _etValue.getText().toString().replaceAll("[$,]", "");
            if (currText != null) {
                if (!currText.isEmpty()) {
                    _game.getSettings().Value = Float.parseFloat(currText);

                    // Remove focus
                    _etValue.setEnabled(false);
                    _etValue.setSelected(false);
                    _etValue.clearFocus();
                    _etValue.setEnabled(true);
                }
            }
        }
    }

    /**
     * Opens s in any app that handles ACTION_VIEW; when none exists the exception is only printed
     * and nothing changes on screen.
     */
    private void StartBrowserActivity(String s) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void LoadLabelsPopupBtn() {
        ImageButton btn = findViewById(R.id.ibGameDetailLabels);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowLabelsPopup();
            }
        });
    }

    /**
     * Opens LabelPopupFragment for this game unless one is already open. An old fragment with the
     * same tag is removed in the same transaction, which also goes on the back stack. On dismissal
     * the labels are read again from storage and redrawn, and the guard is cleared.
     */
    private void ShowLabelsPopup() {
        if (!_dialogOpen) {
            _dialogOpen = true;
            // DialogFragment.show() will take care of adding the fragment
            // in a transaction. We also want to remove any currently showing
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("labelsDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // Create and show the dialog.
            LabelPopupFragment frag = LabelPopupFragment.newInstance(_gamesDBID);
            frag.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    _game.setLabels(LabelsEntry.GetGameLabels(GameDetailActivity.this, _gamesDBID));
                    LoadLabels();
                    _dialogOpen = false;
                }
            });
            frag.show(ft, "labelsDialog");
        }
    }

    /**
     * Rebuilds the label strip from _game.getLabels() and derives the Own flag: 1 only when a
     * label is named exactly "Own" (case-sensitive), otherwise 0. Needs the settings to be
     * non-null.
     */
    private void LoadLabels() {
        _llLabels.removeAllViews();
        _game.getSettings().Own = 0;

        for (Label l : _game.getLabels()) {
            TextView t = LabelManager.createLabel(this, l);
            _llLabels.addView(t);
            if (l.Name.equals("Own")) {
                _game.getSettings().Own = 1;
            }
        }
    }

    /**
     * Gives each of the six cards its header text and collapse behaviour; all of them start
     * expanded.
     */
    private void loadPanelToggles() {

        // Description
        ConstraintLayout clDescriptionHeader = findViewById(R.id.chGameDetailsDescription);
        LinearLayout llDescription = findViewById(R.id.llGameDetailDescription);
        setupCollapsingCard(clDescriptionHeader, "DESCRIPTION", llDescription);

        // Game Details
        ConstraintLayout clDetailsHeader = findViewById(R.id.chGameDetailsDetails);
        LinearLayout llDetails = findViewById(R.id.llGameDetailsDetails);
        setupCollapsingCard(clDetailsHeader, "GAME DETAILS", llDetails);

        // My Game Details
        ConstraintLayout chMyGameHeader = findViewById(R.id.chGameDetailsMyGame);
        ConstraintLayout clMyGame = findViewById(R.id.clGameDetailsMyGame);
        setupCollapsingCard(chMyGameHeader, "MY GAME", clMyGame);

        // Image gallery
        ConstraintLayout chArtHeader = findViewById(R.id.chGameDetailsArt);
        HorizontalScrollView svArt = findViewById(R.id.svGameDetailsArt);
        setupCollapsingCard(chArtHeader, "BOX ART / SCREENSHOTS / FAN ART", svArt);

        // Similar Games
        ConstraintLayout clSimilarGamesHeader = findViewById(R.id.chGameDetailsSimilarGames);
        LinearLayout llSimilarGames = findViewById(R.id.llGameDetailsSimilarGames);
        setupCollapsingCard(clSimilarGamesHeader, "SIMILAR GAMES", llSimilarGames);

        // Links
        ConstraintLayout clLinksHeader = findViewById(R.id.chGameDetailsLinks);
        LinearLayout llLinks = findViewById(R.id.clGameDetailLinks);
        setupCollapsingCard(clLinksHeader, "LINKS", llLinks);
    }

    /** Required on a Card Header view
     *  - R.id.tvCardHeaderText
     *  - R.id.ivCardHeaderToggle
     */
    private void setupCollapsingCard(ConstraintLayout header, String headerText, ViewGroup layout) {
        TextView tvHeader = header.findViewById(R.id.tvCardHeaderText);
        ImageView ivToggleArrow = header.findViewById(R.id.ivCardHeaderToggle);
        tvHeader.setText(headerText);
        // The tag records the card's state, 1 expanded and 0 collapsed; every card starts at 1.
        header.setTag(1);

        // A one-element array lets the lambda store the height measured before collapsing and
        // reuse it when expanding.
        final int[] height = new int[1];

        header.setOnClickListener(view -> {
            float rotDegrees = 180f;

            // The arrow turns to 180 degrees, or back to 0 when already there, separately from the
            // tag.
            if (ivToggleArrow.getRotation() == 180f) {
                rotDegrees = 0f;
            }

            ivToggleArrow.animate()
                    .rotation(rotDegrees)
                    .setInterpolator(new AccelerateDecelerateInterpolator());

            // Collapsing saves the current measured height and animates to 0 over 350 ms;
            // expanding animates back to that saved height.
            if ((int) header.getTag() == 1) {
                header.setTag(0);

                height[0] = layout.getMeasuredHeight();
                ViewAnimationUtils.collapseAnim(layout,350,0);
            } else {
                header.setTag(1);

                ViewAnimationUtils.expandAnim(layout, 350, height[0]);
            }
        });

    }

    /**
     * Writes the settings as an add-or-update; it is called only from onDestroy.
     */
    private void UpdateGameSetting() {
        GameSettingEntry.AddOrUpdate(GameDetailActivity.this, _game.getSettings());
    }

    @Override
    public Loader<GameDetailDTO> onCreateLoader(int id, Bundle args) {
        return new loadGameDetails(GameDetailActivity.this, _gamesDBID);
    }

    @Override
    public void onLoadFinished(Loader<GameDetailDTO> loader, GameDetailDTO data) {
        // The order below matters: loadMyGame assigns _ibRefreshPC and _etValue, which
        // QueryPriceCharting and setGameValue then use.
        _game = data.Game;
        _priceCharting = data.PriceCharting;

        loadDetails();
        loadMyGame();
        QueryPriceCharting(false);
        loadImages();
        LoadLabelsPopupBtn();
        loadSimilarGames();

        // Labels are drawn only when present; with none, settings.Own keeps its loaded value.
        if (_game.getLabels().size() > 0) {
            LoadLabels();
        }
    }

    @Override
    public void onLoaderReset(Loader<GameDetailDTO> loader) { }

    /**
     * Reads every part of the detail screen off the main thread and packs it into one
     * GameDetailDTO.
     */
    private static class loadGameDetails extends AsyncTaskLoader<GameDetailDTO> {
        /**
         * Holds the application context, so a background load does not keep the activity alive
         * and outlives its re-creation.
         */
        WeakReference<Context> _context;
        int _gamesDBID;

        loadGameDetails(@NonNull Context context, int gamesDBID) {
            super(context);
            _context = new WeakReference<>(context.getApplicationContext());
            _gamesDBID = gamesDBID;
        }

        @Nullable
        @Override
        public GameDetailDTO loadInBackground() {
            GameDetailDTO dto = new GameDetailDTO();
            dto.Game = GamesEntry.GetGameByID(_context.get(), _gamesDBID);
            // Settings and labels are attached to the game object, so onLoadFinished reaches them
            // through _game; price data travels in its own field.
            dto.Game.setSettings(GameSettingEntry.GetGameByID(_context.get(), _gamesDBID));
            dto.Game.setLabels(LabelsEntry.GetGameLabels(_context.get(), _gamesDBID));
            dto.PriceCharting = PriceChartingEntry.GetGame(_context.get(), _gamesDBID);
            return dto;
        }
    }
}
