/*
 * Shows one image from a URL in a zoomable ImageViewTouch, loaded with Glide. The URL travels in
 * the fragment arguments under "imgURL", so it is restored if the framework recreates the
 * fragment.
 */
package layout;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvetia.gamersdatabase.GlideApp;
import com.velvetia.retrodb.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ImageViewTouchFragment extends Fragment {
    public static ImageViewTouchFragment newInstance(String imgURL) {
        ImageViewTouchFragment imageViewTouchFrag = new ImageViewTouchFragment();

        Bundle bundle = new Bundle();
        bundle.putString("imgURL", imgURL);

        imageViewTouchFrag.setArguments(bundle);
        return imageViewTouchFrag;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.preview_image, container, false);
        ImageViewTouch ivPreview = _view.findViewById(R.id.iv_preview_image);

        // try to get passed String img
        if (super.getArguments() != null) {
            // With no arguments or no URL, the view is returned empty and nothing is loaded.
            String img = super.getArguments().getString("imgURL");

            // try to load the image
            if (img != null) {
                // While loading, Glide shows the progress drawable, and the error icon if the load
                // fails. The image is scaled to fit inside the view.
                GlideApp.with(getContext())
                        .load(img)
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.ic_error_outline_white_36px)
                        .fitCenter()
                        .into(ivPreview);
            }
        }

        return _view;
    }
}
