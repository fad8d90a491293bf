/*
 * Binds each row of a browse-results Cursor to a list item that shows a game's title, platform,
 * reversed release date, genres, box-art thumbnail and label chips. On every bind a holder parses
 * a Game from the cursor. It then reaches the adapter through a weak reference to get the
 * activity, fragment manager and Glide requests. Ownership lives in two places, the "Own" label
 * and the setting's Own flag, and LoadLabels, the quick-add button and the label dialog's dismiss
 * handler each redraw the chips and store the flag through GameSettingEntry. dispose clears the
 * fields that holders read, so it belongs after the list stops binding or handling taps.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvetia.gamersdatabase.GameDetailActivity;
import com.velvetia.gamersdatabase.GlideApp;
import com.velvetia.gamersdatabase.GlideRequests;
import com.velvetia.retrodb.R;

import data.GameSettingEntry;
import data.GamesEntry;
import data.LabelsEntry;

import java.lang.ref.WeakReference;

import layout.LabelPopupFragment;

import model.Game;
import model.Genre;
import model.Label;

import other.LabelManager;

import utils.ItemClickListener;
import utils.Utils;

public class GamesCursorAdapter extends CursorRecyclerAdapter<GamesCursorAdapter.MyViewHolder>
{
    /**
     * Set once in the constructor and cleared by dispose. Holders read them through their weak
     * reference instead of holding their own copies.
     */
    private Activity _activity;
    private FragmentManager _fm;
    private GlideRequests _glide;

    public GamesCursorAdapter(Cursor cursor, Activity context){
        super(cursor);
        this._activity = context;
        // The cast needs an AppCompatActivity; any other Activity throws ClassCastException here.
        this._fm = ((AppCompatActivity)context).getSupportFragmentManager();
        this._glide = GlideApp.with(_activity);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        return super.swapCursor(cursor);
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_search_item, parent, false);
        return new MyViewHolder(v, this);
    }

    /**
     * Rows of view type 2 are left unpopulated. getItemViewType returns 1 for every position, so
     * every row is filled from the cursor.
     */
    @Override
    public void onBindViewHolder(@NonNull GamesCursorAdapter.MyViewHolder holder, @NonNull Cursor cursor) {
           if(holder.getItemViewType() != 2){
               holder.PopulateHolder(cursor);
           }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * The references are cleared before the cursor is closed and nulled. A second call finds
     * mCursor already null, so call it once per adapter.
     */
    public void dispose(){
        _activity = null;
        _fm = null;
        _glide = null;
        mCursor.close();
        mCursor = null;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        /**
         * Weak, so a recycled holder does not keep the adapter alive. Every use calls get() with
         * no null check, so the adapter must still be reachable whenever this holder binds or
         * handles a tap.
         */
        WeakReference<GamesCursorAdapter> _reference;
        TextView
                tvGameTitle,
                tvPlatform,
                tvYear,
                tvGenre;

        ImageView ivBoxArt;
        ItemClickListener clickListener;
        ImageButton ibMore, ibAdd;
        LinearLayout labelLayout;
        /**
         * The Game from the most recent bind. The button and row listeners read this field, so
         * they always act on whichever row the holder shows now.
         */
        Game game;

        MyViewHolder(View itemView, GamesCursorAdapter reference)
        {
            super(itemView);

            this._reference = new WeakReference<>(reference);

            tvGameTitle = itemView.findViewById(R.id.tvGameSearchItemTitle);
            tvPlatform = itemView.findViewById(R.id.tvGameSearchItemPlatform);
            tvYear = itemView.findViewById(R.id.tvGameSearchItemYear);
            tvGenre = itemView.findViewById(R.id.tvGameSearchItemGenre);
            ivBoxArt = itemView.findViewById(R.id.ivGameSearchCoverArt);
            ibMore = itemView.findViewById(R.id.ibGameSearchItemMore);
            ibAdd = itemView.findViewById(R.id.ibGameSearchItemAdd);
            labelLayout = itemView.findViewById(R.id.llGameSearchItemLabels);

            itemView.setOnClickListener(this);
        }

        /**
         * Genres are joined in list order with ", ". For example, [Action, RPG] gives "Action,
         * RPG", and a null or empty list leaves the text empty.
         */
        void PopulateHolder(Cursor cursor){
            game = GamesEntry.ParseBrowseGameCursor(cursor, _reference.get()._activity);

            tvGameTitle.setText(game.getGameTitle());
            tvPlatform.setText(game.getPlatform());
            tvYear.setText(Utils.ReverseDate(game.getReleaseDate()));

            // Cleared first so that a recycled holder does not keep the previous row's genres when
            // this game has none.
            tvGenre.setText("");
            if(game.getGenres() != null){
                for (int i = 0; i < game.getGenres().size(); i++) {
                    Genre gn = game.getGenres().get(i);

                    if(i == 0)
                        tvGenre.setText(gn.getName());
                    else
                        tvGenre.setText(tvGenre.getText() + ", " + gn.getName());
                }
            }

            // The thumbnail URL is the shared base URL plus this game's thumb path.
            // skipMemoryCache(true) makes Glide bypass its in-memory cache for this request, and
            // the placeholder shows until the load ends.
            _reference.get()
                    ._glide
                    .load(Game.getBaseImgURL() + game.getBoxArtFront().Thumb)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.ic_error_outline_white_36px)
                    .fitCenter()
                    .into(ivBoxArt);

            LoadLabels();
            toggleQuickAddIcon();

            // Any "labelsDialog" fragment still attached is removed before a new one is shown, and
            // the transaction goes on the back stack. On dismiss the labels are read again from
            // the database and LoadLabels redraws the chips, which also brings the Own flag back
            // in step with them.
            ibMore.setOnClickListener(view -> {
                FragmentTransaction ft = _reference.get()._fm.beginTransaction();
                Fragment prev = _reference.get()._fm.findFragmentByTag("labelsDialog");
                if (prev != null)
                    ft.remove(prev);
                ft.addToBackStack(null);

                LabelPopupFragment frag = LabelPopupFragment.newInstance(game.getGamesDBID());
                frag.setOnDismissListener(dialog -> {
                    game.setLabels(LabelsEntry.GetGameLabels(_reference.get()._activity, game.getGamesDBID()));
                    LoadLabels();
                });
                frag.show(ft, "labelsDialog");
            });

            ibAdd.setOnClickListener(view -> {
                quickAddOwnGame();
                toggleQuickAddIcon();
            });

            // The listener is replaced on every bind. The detail activity gets the game's ID and
            // whether Own equals 1, and FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing detail
            // activity forward instead of stacking a new one.
            setClickListener(null);
            setClickListener((view, position, isLongClick) -> {

                Intent intent = new Intent(_reference.get()._activity, GameDetailActivity.class);
                intent.putExtra("gamesDBID", game.getGamesDBID());
                intent.putExtra("isMyGame", game.getSettings().Own == 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                _reference.get()._activity.startActivity(intent);
                _reference.get()._activity.overridePendingTransition(R.animator.slide_from_right, R.animator.slide_to_left);
            });
        }

        /**
         * The quick-add button is hidden for owned games and shown with the unselected icon
         * otherwise, so it can only add ownership.
         */
        private void toggleQuickAddIcon() {
            if(game.getSettings().Owned()){
                ibAdd.setVisibility(View.GONE);
            } else {
                ibAdd.setVisibility(View.VISIBLE);
                ibAdd.setImageResource(R.drawable.ic_add_unselected_18px);
            }
        }

        /**
         * Toggles ownership. When the game is not owned, the "Own" label is fetched, drawn as a
         * chip, flagged with Own = 1 and linked to the game. When it is owned, the flag is
         * cleared, the link is deleted and the chip tagged "Own" is removed. Either branch then
         * stores the setting.
         */
        private void quickAddOwnGame() {
            if(!game.getSettings().Owned()){
                Label l = LabelsEntry.GetOwnLabel(_reference.get()._activity);
                addLabelToView(l.Name, l.BackgroundColor);
                game.getSettings().Own = 1;

                LabelsEntry.AddGameLabel(_reference.get()._activity, game.getGamesDBID(), l);
            } else {
                game.getSettings().Own = 0;

                LabelsEntry.DeleteGameOwnLabel(_reference.get()._activity, game.getGamesDBID());

                for (int i = 0; i < labelLayout.getChildCount(); i++) {
                    View v = labelLayout.getChildAt(i);
                    if(v instanceof TextView){
                        if(v.getTag().equals("Own")) {
                            labelLayout.removeViewAt(i);
                        }
                    }
                }
            }
            UpdateGameSetting();
        }

        /**
         * Rebuilds the chip row from game.getLabels() and works out Own from the labels alone,
         * keeping prevState to spot a change. For example, if a stored setting has Own = 1 but no
         * "Own" label is present, Own ends at 0, differs from 1, and the setting is saved.
         */
        private void LoadLabels() {
            labelLayout.removeAllViews();
            labelLayout.invalidate();
            int prevState = game.getSettings().Own;
            game.getSettings().Own = 0;

            for (Label l : game.getLabels()) {
                addLabelToView(l.Name, l.BackgroundColor);

                // The game is owned exactly when an "Own" label is present, whatever the setting
                // said.
                if(l.Name.equals("Own"))
                    game.getSettings().Own = 1;
            }

            // Persist the owned flag when the labels no longer match the stored setting
            if(game.getSettings().Own != prevState){
                UpdateGameSetting();
            }

            toggleQuickAddIcon();
        }

        /**
         * The chip is inflated with no parent, so its layout params are set by hand below. Its tag
         * is the label name, which is what quickAddOwnGame looks for when removing the "Own" chip.
         */
        private void addLabelToView(String name, String hex) {
            TextView t = (TextView) (LayoutInflater.from(_reference.get()._activity)).inflate(R.layout.tv_label_template_gsi, null);
            t.setText(name);
            t.setTag(name);

            // With a null colour the template's own look is kept. Otherwise the hex string must be
            // something Color.parseColor accepts, or it throws IllegalArgumentException. The text
            // colour comes from Utils.getContrastColor for that background.
            if(hex != null){
                LabelManager.setBackground(
                        t,
                        Color.parseColor(hex),
                        Color.parseColor(hex)
                );

                t.setTextColor(Utils.getContrastColor(Color.parseColor(hex)));
            }

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // A 2dp right margin spaces neighbouring chips; new chips are always appended at the
            // end.
            llp.setMargins(0, 0, Utils.GetDP(_reference.get()._activity, 2), 0);
            t.setLayoutParams(llp);

            labelLayout.addView(t, labelLayout.getChildCount());
        }

        void setClickListener(ItemClickListener itemClickListener)
        {
            this.clickListener = itemClickListener;
        }

        /**
         * Forwards a row tap to the listener set in PopulateHolder, with the holder's position and
         * isLongClick always false.
         */
        @Override
        public void onClick(View view)
        {
            clickListener.onClick(view, getPosition(), false);
        }

        /**
         * Writes the whole settings object, Own flag included, through
         * GameSettingEntry.AddOrUpdate.
         */
        private void UpdateGameSetting(){
            GameSettingEntry.AddOrUpdate(_reference.get()._activity, game.getSettings());
        }
    }
}
