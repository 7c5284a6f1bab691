/*
 * Adapter for ViewPager2 that hands out the fragments built in advance by position, reporting the
 * array length as the page count.
 */
package vn.alleren.ioffice.executive;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class Tab_Executive extends FragmentStateAdapter {
    private final Fragment[] arr_fragment;

    public Tab_Executive(Fragment fragment, Fragment[] arr) {
        super(fragment);
        arr_fragment = arr;
    }

    @Override
    public Fragment createFragment(int position) {
        // Hands out the prebuilt fragment for this page
        if (position < arr_fragment.length) {
            return arr_fragment[position];
        } else {
            // ViewPager2 asks only for positions below getItemCount, which equals the array
            // length, so this branch is not reached through the pager.
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return arr_fragment.length;
    }
}
