/*
 * Maps a tab index from 0 to 4 to a new fragment for that tab. Any other index, such as -1 or 5,
 * falls back to a new MyHomeFragment, the same as index 3, so the result is never null.
 */
package com.evdatra.cassiopeia.fragment;

import android.support.v4.app.Fragment;

public class FragmentFactory {

	public static Fragment getInstanceByIndex(int index) {
		Fragment fragment = null;
		switch (index) {

		case 0:
			fragment = new FirstFragment();
			break;
		case 1:
			fragment = new InformationFragment();
			break;
		case 2:
			fragment = new ServiceFragment();
			break;
		case 3:
			fragment = new MyHomeFragment();
			break;
		case 4:
			fragment = new MoreFragment();
			break;
		default:
			break;
		}
		if (fragment == null) {
			fragment = new MyHomeFragment();
		}
		return fragment;

	}

	public void replaceFragmentContent(Fragment fragment, String tag) {
	}

}
