package vn.alleren.ioffice.schedule;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Pager adapter over three fragments supplied by the caller; their order in the array defines the
 * tab order.
 */
public class Tab_Schedule extends FragmentStateAdapter {

	private Fragment[] arr_fragment = new Fragment[3];

	public Tab_Schedule(Fragment f, Fragment[] arr) {
		super(f);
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
	 * Assumes the fragment at pos is a Fragment_Schedule_List. It reloads the list from page 0; a
	 * page not yet resumed loads itself in its onResume.
	 */
	public void updateData(int pos) {
		if (arr_fragment[pos].isResumed())
			((Fragment_Schedule_List) arr_fragment[pos]).cmdReloadData();
	}
}
