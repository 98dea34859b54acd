package com.pridatra.wineratings;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of every screen: shown as a tab of MainActivity's pager or pushed above it.
 */
public class ContentFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    public void pushFragment(Fragment fragment) {
        pushFragment(fragment, false);
    }

    public void pushFragment(Fragment fragment, boolean animate) {
        getMainActivity().pushFragment(fragment, animate);
    }

    /**
     * On tablets a child screen pushes through the screen that holds it.
     */
    public void pushToParent(Fragment fragment) {
        if (getParentFragment() instanceof ContentFragment) {
            ((ContentFragment) getParentFragment()).pushFragment(fragment);
        } else {
            pushFragment(fragment);
        }
    }

    public void fadeFragment(int containerId, Fragment fragment) {
        if (fragment instanceof ContentFragment) getMainActivity().setTitle(((ContentFragment) fragment).getActionBarTitle());
        getMainActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.quick_fade_in, R.anim.quick_fade_out, R.anim.quick_fade_in, R.anim.quick_fade_out)
                .add(containerId, fragment).addToBackStack(null).commit();
    }

    public String getActionBarTitle() {
        return null;
    }

    /**
     * True when the screen handled the back press itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * False for a tab of the pager other than the one shown.
     */
    public boolean pageIsVisible() {
        return getUserVisibleHint() && !isHidden();
    }
}
