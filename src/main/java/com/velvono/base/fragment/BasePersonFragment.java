/*
 * Empty support-library Fragment subclass with no members of its own.
 */
package com.velvono.base.fragment;

import android.support.v4.app.Fragment;

public class BasePersonFragment extends Fragment {
}
