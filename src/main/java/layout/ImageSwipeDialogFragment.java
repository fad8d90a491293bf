/*
 * Shows game images full screen in a borderless dialog, one image per swipe page, starting at a
 * given position. newInstance packs the list and start position into the arguments. onCreateDialog
 * copies them into static fields, which onCreateView and the static pager adapter then read. Each
 * page is an ImageViewTouchFragment given the base image URL plus either the large image or its
 * thumb. Because the fields are static, every instance shares them, and onDestroy clears the list
 * for all.
 */
package layout;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.velvetia.retrodb.R;

import java.util.ArrayList;

import model.Game;
import model.GameImage;

public class ImageSwipeDialogFragment extends DialogFragment {
    /**
     * Static so the static nested adapter can read it without a reference to the dialog.
     */
    private static ArrayList<GameImage> _gameImages;
    private static int _position;

    public static ImageSwipeDialogFragment newInstance(ArrayList<GameImage> gameImages, int position) {
        ImageSwipeDialogFragment frag = new ImageSwipeDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("gameImages", gameImages);
        // The start position travels under the key "id". onCreateDialog reads it back with the
        // same key.
        bundle.putInt("id", position);

        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // make the dialog fill the screen with an empty background
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), (Bitmap)null));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); // hide the dialog title

        // try to get passed ArrayList and int for position
        Bundle bundle = this.getArguments();
        // A DialogFragment builds its dialog before onCreateView, so these static fields are
        // filled before the pager is set up. Without a list in the arguments, the fields keep
        // whatever an earlier instance stored.
        if(bundle != null && bundle.getSerializable("gameImages") != null) {
            _gameImages = (ArrayList<GameImage>) bundle.getSerializable("gameImages");
            _position = bundle.getInt("id");
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.fragement_image_swipe, container, false);

        // create pager and set to it's view
        ImageFragmentPagerAdapter imageFragmentPagerAdapter = new ImageFragmentPagerAdapter(getChildFragmentManager());
        ViewPager viewPager = _view.findViewById(R.id.vpImageSwipe);
        // The adapter is attached before setCurrentItem, since the pager has no pages to move to
        // until then.
        viewPager.setAdapter(imageFragmentPagerAdapter);

        // set position
        viewPager.setCurrentItem(_position);


        return _view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is static, so this clears the list for every instance, not only this one.
        _gameImages = null;
    }

    private static class ImageFragmentPagerAdapter extends FragmentPagerAdapter {
        ImageFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows the static list's size.
            return _gameImages.size();
        }

        @Override
        public Fragment getItem(int position) {
            // use Image String if it exists. Else use thumb String
            GameImage gi = _gameImages.get(position);
            // Example: for an entry whose ImageExists returns false, the page URL is
            // Game.getBaseImgURL() followed by its Thumb value.
            return gi.ImageExists() ?
                    ImageViewTouchFragment.newInstance(Game.getBaseImgURL() + gi.Image) :
                    ImageViewTouchFragment.newInstance(Game.getBaseImgURL() + gi.Thumb);
        }
    }
}
