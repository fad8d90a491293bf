/*
 * Hosts a ViewPager of game images inside a regular fragment, one zoomable page per image.
 * newInstance puts the image list in the arguments, and onCreate copies it into a static field.
 * Both the static pager adapter and the SwipeFragment factory read that field by position. Each
 * page is a SwipeFragment, which reuses ImageViewTouchFragment's view code with an arguments
 * bundle built by ImageViewTouchFragment.newInstance. AddImage separately loads a large image into
 * a preview view through the host MainActivity.
 */
package layout;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvetia.gamersdatabase.MainActivity;
import com.velvetia.retrodb.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;

import model.Game;
import model.GameImage;

public class ImageSwipeFragment extends Fragment {
    /**
     * Static so the static adapter and SwipeFragment.newInstance can reach it. One list is shared
     * by every instance.
     */
    private static ArrayList<GameImage> _gameImages;
    /**
     * Root view saved in onCreateView. AddImage searches it, so AddImage needs the view to exist
     * first.
     */
    private View _view;

    public ImageSwipeFragment() {
    }

    public static ImageSwipeFragment newInstance(ArrayList<GameImage> gameImages) {
        ImageSwipeFragment frag = new ImageSwipeFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("imgURLs", gameImages);

        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // take _gameImages from the arguments, if any; they are set only after the constructor
        Bundle bundle = getArguments();
        if(bundle != null) {
            // A missing "imgURLs" entry yields null here and overwrites any list stored earlier.
            _gameImages = (ArrayList<GameImage>) bundle.getSerializable("imgURLs");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.fragement_image_swipe, container, false);

        // create pager and set to it's view
        ImageFragmentPagerAdapter imageFragmentPagerAdapter = new ImageFragmentPagerAdapter(getChildFragmentManager());
        ViewPager viewPager = _view.findViewById(R.id.vpImageSwipe);
        viewPager.setAdapter(imageFragmentPagerAdapter);

        return _view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Being static, the list is cleared for every instance at once.
        _gameImages = null;
    }

    /**
     * Load a large image into this fragment's preview imageView
     *
     * @param gi - the gameImage to add
     * @param c - context
     */
    public void AddImage(GameImage gi, Context c) {
        ImageViewTouch ivPreview = _view.findViewById(R.id.iv_preview_image);
        // Unlike the pager pages, this uses the large Image field with no thumb fallback. It is
        // skipped when getActivity() is null, and the cast assumes the host is a MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.LoadImage(ivPreview, Game.getBaseImgURL() + gi.Image);
        }
    }

    public static class ImageFragmentPagerAdapter extends FragmentPagerAdapter {
        public ImageFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Throws while _gameImages is null.
            return _gameImages.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Only the position is passed on. The image itself is looked up in the static list
            // inside SwipeFragment.newInstance.
            return SwipeFragment.newInstance(position);
        }
    }

    /**
     * One page of the pager: the image at its position in _gameImages, zoomable.
     */
    public static class SwipeFragment extends ImageViewTouchFragment {
        public static SwipeFragment newInstance(int position) {
            // Reads the static list, so onCreate must have stored it first. The position ranges
            // from 0 to the list size minus one, as getCount reports.
            GameImage gi = _gameImages.get(position);
            SwipeFragment frag = new SwipeFragment();
            // the large image when there is one, else the thumb
            frag.setArguments(ImageViewTouchFragment.newInstance(
                    Game.getBaseImgURL() + (gi.ImageExists() ? gi.Image : gi.Thumb)).getArguments());
            // The temporary ImageViewTouchFragment only supplies its arguments bundle with the
            // "imgURL" key, which SwipeFragment's inherited onCreateView reads.
            return frag;
        }
    }
}
