/*
 * Supplies the fragment for each pager position that MainPagerAdapter doesn't build itself.
 */
package com.torberio.locator.map;

import android.support.v4.app.Fragment;

public interface FragmentProvider {

    Fragment getFragment(int position);
}
