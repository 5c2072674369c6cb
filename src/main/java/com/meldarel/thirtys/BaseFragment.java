/*
 * Empty fragment base adding nothing beyond the support-library Fragment.
 */
package com.meldarel.thirtys;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
