/*
 * Implemented by objects that can return the Fragment they are tied to.
 */
package app.fragment;

import androidx.fragment.app.Fragment;

public interface FragmentOwner {

  Fragment getAssociatedFragment();
}
