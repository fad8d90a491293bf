/*
 * Downloads a URL's body as text for a listener. doInBackground sends a GET with 15-second connect
 * and read timeouts, reads the whole body into memory and decodes it as UTF-8. Any failure sets
 * _failed and returns null. onPostExecute then calls exactly one of the listener's two methods.
 */
package networking;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL with an HTTP GET in the background and hands the body to the listener on the
 * main thread. An I/O error or a non-2xx status reaches downloadFailed.
 */
public class JsonAsyncTask extends AsyncTask<String, Void, String> {
    private static final int TIMEOUT_MS = 15000;

    private JSONResponseListener _listener;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask orders the two, so no
     * lock is used.
     */
    private boolean _failed;

    public interface JSONResponseListener {
        void downloadSuccessful(String data);
        void downloadFailed();
    }

    public void setListener(JSONResponseListener listener) {
        _listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection conn = null;
        try {
            // Only the first URL is used; any others passed to execute are ignored.
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);

            int status = conn.getResponseCode();
            // Example: 304 and 404 both count as failures; only statuses 200 to 299 have their
            // body read.
            if (status < 200 || status > 299) {
                _failed = true;
                return null;
            }

            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            _failed = true;
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // With no listener set, the result is dropped.
        if (_listener == null) {
            return;
        }

        if (_failed) {
            _listener.downloadFailed();
        } else {
            _listener.downloadSuccessful(result);
        }
    }
}
