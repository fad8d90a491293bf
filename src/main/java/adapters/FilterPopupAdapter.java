/*
 * Holds the filter popup's pages for a view pager: addFragment appends a title and a fragment to
 * two parallel lists, and getItem, getCount and getPageTitle read them back by position.
 */
package adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The filter popup's tabs: each fragment with the title its tab shows.
 */
public class FilterPopupAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> _fragments = new ArrayList<>();
    private final ArrayList<String> _titles = new ArrayList<>();

    public FilterPopupAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Both lists grow together, so index i in each always names the same page; adding the same
     * fragment twice gives two pages.
     */
    public void addFragment(String title, Fragment fragment) {
        _titles.add(title);
        _fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return _fragments.get(position);
    }

    @Override
    public int getCount() {
        return _fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return _titles.get(position);
    }
}
