/*
 * Scans a game barcode with the camera, looks the code up on the price web service, and hands the
 * result to the fragment tagged "games". onCreate asks for camera permission, onCreateView arms
 * the scanner for a single decode, and onResume and onPause start and stop the camera along with
 * the fragment. Each decode runs the callback, which beeps, starts the JSON download and re-arms
 * the scanner one second later, so scanning goes on as a chain of single decodes. A flash button
 * toggles the torch and tracks its state in _torchOn.
 */
package layout;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.velvetia.gamersdatabase.MyApp;
import com.velvetia.retrodb.R;

import data.PriceChartingEntry;

import java.util.List;

import model.PriceCharting;

import networking.JsonAsyncTask;

public class BarcodeFragment extends Fragment{
    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    /**
     * Starts false, and the flash button flips it so that each tap alternates between on and off.
     */
    private boolean _torchOn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPermissions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_barcode_scanner, container, false);

        barcodeView = v.findViewById(R.id.barcodeView);
        // decodeSingle stops after one result, and the callback re-arms it. callback is already
        // non-null here because field initializers run before onCreateView.
        barcodeView.decodeSingle(callback);
        barcodeView.setStatusText("Scan a Game Barcode");

        beepManager = new BeepManager(getActivity());

        final ImageButton btnFlash = v.findViewById(R.id.ivBarcodeFlash);
        btnFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!_torchOn)
                {
                    // The icon shows the action the next tap will take: flash-off while the torch
                    // is on.
                    btnFlash.setImageResource(R.drawable.ic_flash_off_white_24px);
                    barcodeView.setTorchOn();
                    _torchOn = true;
                }
                else
                {
                    btnFlash.setImageResource(R.drawable.ic_flash_on_white_24px);
                    barcodeView.setTorchOff();
                    _torchOn = false;
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    private void checkPermissions() {
        // The request is made only when the camera isn't granted and no rationale is due; request
        // code 5 matches the case in onRequestPermissionsResult.
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED)
                && (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.CAMERA)))
            ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.CAMERA},
                    5);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
        }
    }

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // The raw scanned text also serves as the upc value in the request URL below.
            barcodeView.setStatusText(result.getText());
            beepManager.setVibrateEnabled(true);
            beepManager.playBeepSoundAndVibrate();

            JsonAsyncTask getPriceChart = new JsonAsyncTask();
            getPriceChart.setListener(new JsonAsyncTask.JSONResponseListener() {
                @Override
                public void downloadSuccessful(String jsonString) {
                    if(jsonString != null)
                    {
                        PriceCharting pc = PriceChartingEntry.ParseJson(jsonString);

                        // getFragmentManager returns null once this fragment is detached, and that
                        // can happen before the download finishes.
                        FragmentManager fm = getFragmentManager();
                        if(fm != null)
                        {
                            ScrollSearchFragment gamesFrag = (ScrollSearchFragment)fm.findFragmentByTag("games");
                            if (gamesFrag != null && pc != null)
                            {
                                gamesFrag.HandleBarcodeScanned(pc);
                            }
                        }
                    }
                }
                @Override
                public void downloadFailed() {

                    // On failure the status line reports the miss, and the games fragment's search
                    // text is cleared.
                    barcodeView.setStatusText("Game Not Found");

                    FragmentManager fm = getFragmentManager();
                    if(fm == null)
                        return;

                    ScrollSearchFragment gamesFrag = (ScrollSearchFragment)fm.findFragmentByTag("games");
                    if(gamesFrag != null)
                        gamesFrag.ClearSearchText();
                }
            });
            // The query string carries the key constant from MyApp and the scanned code as the upc
            // parameter.
            String url = "https://www.pricecharting.com/api/product?t=" +
                    MyApp.PRICECHARTING_KEY +
                    "&upc=" +
                    result.getText();
            getPriceChart.execute(url);

            // Re-arming after 1000 ms rather than at once leaves a one-second gap between decodes.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    barcodeView.decodeSingle(callback);
                }
            }, 1000);

        }

        // Candidate points are ignored; only full decode results are acted on.
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };
}
