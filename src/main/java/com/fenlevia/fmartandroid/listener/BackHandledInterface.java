/*
 * Receives the BackHandledFragment that has just become the selected one.
 */
package com.fenlevia.fmartandroid.listener;

import com.fenlevia.fmartandroid.fragment.BackHandledFragment;

public interface BackHandledInterface {

	public void setSelectedFragment(BackHandledFragment selectedFragment);
}
