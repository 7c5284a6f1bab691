/*
 * Supplies a ViewPager2 with two fixed pages, a tag chooser then an agency chooser, built once in
 * the constructor and returned by position, with null past the array.
 */
package vn.alleren.ioffice.schedule;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class Tab_Schedule_Create extends FragmentStateAdapter {

	private Fragment[] arr_fragment = new Fragment[2];

	public Tab_Schedule_Create(FragmentActivity fa) {
		super(fa);

		arr_fragment[0] = new Fragment_Schedule_ChooseTag();
		arr_fragment[1] = new Fragment_Schedule_ChooseAgency();
	}

	@Override
	public Fragment createFragment(int pos) {
		return pos < arr_fragment.length ? arr_fragment[pos] : null;
	}

	@Override
	public int getItemCount() {
		return arr_fragment.length;
	}
}
