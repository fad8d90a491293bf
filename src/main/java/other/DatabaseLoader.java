/*
 * Background loader whose only work is to build the shared filter settings on a worker thread,
 * returning no result.
 */
package other;

import android.content.AsyncTaskLoader;
import android.content.Context;

import settings.FilterSettings;

public class DatabaseLoader extends AsyncTaskLoader<Void> {

    private Context _context;

    public DatabaseLoader(Context context){
        super(context);
        _context = context;
    }

    @Override
    public Void loadInBackground() {
        FilterSettings.init(_context);
        return null;
    }
}
