/*
 * Binds platform rows from a database cursor. Each row is parsed into a Platform and shown with
 * its name, formatted game count and a thumbnail loaded through Glide, and a tap opens
 * PlatformDetailsActivity for that platform. The adapter holds the activity and the Glide request
 * manager built from it, and each holder reaches the manager only through a weak reference.
 * dispose releases both references and closes the cursor, after which taps start nothing.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvetia.gamersdatabase.GlideApp;
import com.velvetia.gamersdatabase.GlideRequests;
import com.velvetia.gamersdatabase.PlatformDetailsActivity;
import com.velvetia.retrodb.R;

import data.PlatformsEntry;

import java.lang.ref.WeakReference;

import model.Platform;

import utils.ItemClickListener;
import utils.Utils;

public class PlatformsCursorAdapter extends CursorRecyclerAdapter<PlatformsCursorAdapter.MyViewHolder> {
    private Activity _activity;
    private GlideRequests _glide;

    public PlatformsCursorAdapter(Cursor c, Activity activity) {
        super(c);
        _activity = activity;
        _glide = GlideApp.with(activity);
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        return super.swapCursor(c);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.platform_list_item, parent, false);
        return new MyViewHolder(v, _glide);
    }

    @Override
    public void onBindViewHolder(MyViewHolder view, Cursor cursor) {
        // The Platform parsed from the cursor's current row is captured final, so the click lambda
        // opens the same platform the row shows.
        final Platform p = PlatformsEntry.ParseCursor(cursor);

        view.Populate(p);

        view.setClickListener((v, position, isLongClick) -> {
            if(_activity != null) {
                Intent intent = new Intent(_activity, PlatformDetailsActivity.class);
                // The whole Platform goes along as the "platform" extra; REORDER_TO_FRONT brings
                // an existing details activity forward instead of stacking a new one.
                intent.putExtra("platform", p);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                _activity.startActivity(intent);
                // The slide animation is set right after startActivity so it applies to this
                // transition.
                _activity.overridePendingTransition(R.animator.slide_from_right, R.animator.slide_to_left);
            }
        });
    }

    /**
     * Call once, when the list is finished with: it drops the activity and Glide references and
     * closes the cursor, and a second call would throw because mCursor is then null.
     */
    public void dispose() {
        _activity = null;
        _glide = null;

        mCursor.close();
        mCursor = null;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView _tvName;
        private TextView _tvGameCount;
        private ImageView _ivIcon;

        /**
         * A weak reference, so a pooled holder does not by itself keep the Glide manager
         * reachable.
         */
        private WeakReference<GlideRequests> _glide;
        private ItemClickListener clickListener;

        MyViewHolder(View itemLayoutView, final GlideRequests glide) {
            super(itemLayoutView);

            _glide = new WeakReference<>(glide);

            _tvName = itemLayoutView.findViewById(R.id.tvPlatformListItemTitle);
            _tvGameCount = itemLayoutView.findViewById(R.id.tvPlatformListItemNumGames);
            _ivIcon = itemLayoutView.findViewById(R.id.ivPlatformListItemIcon);

            itemLayoutView.setOnClickListener(this);
        }

        void Populate(Platform p) {
            _tvName.setText(p.getPlatformName());

            // The count text is the number formatted by Utils.GetFormattedInt followed by "
            // Games".
            String s = Utils.GetFormattedInt(p.getGameCount()) + " Games";
            _tvGameCount.setText(s);

            // The image URL is Platform.BaseURL joined with the thumbnail path; the progress
            // drawable shows while loading and the error icon if the load fails.
            _glide.get()
                    .load(Platform.BaseURL + p.GetThumbImg())
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.ic_error_outline_white_36px)
                    .fitCenter()
                    .into(_ivIcon);
        }

        void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getPosition(), false);
        }
    }
}
