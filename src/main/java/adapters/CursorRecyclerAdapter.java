package adapters;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over a Cursor: each position binds the row the cursor is moved to.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Cursor mCursor;

    /**
     * The cursor may be null; getItemCount then reports no rows, so nothing is bound.
     */
    public CursorRecyclerAdapter(Cursor cursor) {
        mCursor = cursor;
    }

    /**
     * Called with the cursor already moved to the holder's row.
     */
    public abstract void onBindViewHolder(@NonNull VH holder, @NonNull Cursor cursor);

    @Override
    public final void onBindViewHolder(@NonNull VH holder, int position) {
        // A failed move means the item count and the cursor disagree, and binding would read the
        // wrong row.
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        onBindViewHolder(holder, mCursor);
    }

    @Override
    public int getItemCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /**
     * Swaps in a new cursor and returns the old one, which is not closed.
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Passing the same cursor again returns null, so the caller does not close the cursor
        // still in use.
        if (newCursor == mCursor) {
            return null;
        }

        Cursor oldCursor = mCursor;
        mCursor = newCursor;
        notifyDataSetChanged();
        return oldCursor;
    }
}
