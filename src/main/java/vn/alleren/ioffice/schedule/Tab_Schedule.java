package vn.alleren.ioffice.schedule;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Pager adapter over three fragments supplied by the caller; their order in the array defines the
 * tab order.
 */
public class Tab_Schedule extends FragmentStateAdapter {

	private Fragment[] arr_fragment = new Fragment[3];

	public Tab_Schedule(FragmentActivity fa, Fragment[] arr) {
		super(fa);
		arr_fragment = arr;
	}

	@Override
	public Fragment createFragment(int pos) {
		// Returns the caller's instance as-is instead of building a new one.
		return pos < arr_fragment.length ? arr_fragment[pos] : null;
	}

	@Override
	public int getItemCount() {
		return 3;
	}

	/**
	 * Assumes the fragment at pos is a Fragment_Schedule_List. It appends the current page without
	 * resetting paging state.
	 */
	public void updateData(int pos) {
		((Fragment_Schedule_List) arr_fragment[pos]).loadData();
	}
}
