/*
 * Turns the subclass's layout choice into the fragment's root view.
 */
package com.torvania.vod.view.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the pages shown in the main fragment container: the subclass names its layout (a layout
 * id or a ready view) in setLayout, and onCreateView returns its root.
 */
public abstract class BaseBottomFragment extends BaseFragment {

    public abstract Object setLayout();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Object layout = setLayout();
        // An Integer is taken as a layout resource id and inflated without attaching, because the
        // fragment manager adds the returned root to container itself.
        if (layout instanceof Integer) {
            return inflater.inflate((Integer) layout, container, false);
        }
        if (layout instanceof View) {
            return (View) layout;
        }
        // Any other value, null included, gives no view, so the fragment shows no UI.
        return null;
    }
}
