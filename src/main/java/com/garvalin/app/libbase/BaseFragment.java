/*
 * Empty subclass of the support-library Fragment that adds no members or behavior of its own.
 */
package com.garvalin.app.libbase;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
