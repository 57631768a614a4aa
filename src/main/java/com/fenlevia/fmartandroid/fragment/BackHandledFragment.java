package com.fenlevia.fmartandroid.fragment;

import android.support.v4.app.Fragment;

import com.fenlevia.fmartandroid.listener.BackHandledInterface;

/**
 * Fragment that gets the first go at the Back key. While it is shown it is its activity's
 * selected fragment (BackHandledInterface.setSelectedFragment), so the activity's onBackPressed
 * asks it first; hiding it clears the selection. The activity must implement
 * BackHandledInterface.
 */
public abstract class BackHandledFragment extends Fragment {

    /**
     * Returns true when the fragment used the Back press, false to let the activity handle it.
     */
    public abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        if (!isHidden()) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ((BackHandledInterface) getActivity()).setSelectedFragment(hidden ? null : this);
    }
}
