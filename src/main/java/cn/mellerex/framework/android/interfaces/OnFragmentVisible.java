/*
 * Single callback a host calls on a page when showing it; args may be empty.
 */
package cn.mellerex.framework.android.interfaces;

import android.os.Bundle;

/**
 * Implemented by a page that wants to know when its host shows it. args carries what the host
 * asks the page to show, if anything.
 */
public interface OnFragmentVisible {

	void onVisible(Bundle... args);
}
