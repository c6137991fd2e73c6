/*
 * Bottom-panel fragment for a numeric keyboard layout; it looks up its first key once the view
 * exists and uses that key for click handling and as the default focus target.
 */
package com.torvania.vod.view.fragment.keyboard;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torvania.vod.R;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.view.custom.BaseBottomFragment;

/**
 * 描述：数字键盘
 */
public class KeyboardT9Fragment extends BaseBottomFragment {
    private View mView;

    /**
     * The only key looked up here; it receives the click listener and is the fallback focus view.
     */
    private Button mbtnKeyboad1;

    private View.OnClickListener onClickListener;

    @Override
    public Object setLayout() {
        return R.layout.layout_keyboard_t9;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);

        // initView reads mView, so it must follow the super call; mbtnKeyboad1 stays null until
        // then.
        initView();
        return mView;
    }

    private void initView() {
        mbtnKeyboad1 = (Button) mView.findViewById(R.id.btn_keyboard_1);
    }

    public void setOnClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
        // Calling this before onCreateView fails, because the button has not been looked up yet.
        this.mbtnKeyboad1.setOnClickListener(this.onClickListener);
    }

    @Override
    public void setPageParams(PageParams pageParams) {
        super.setPageParams(pageParams);

        // The key is used only when no focus view was given and the view already exists; otherwise
        // focus goes to whatever focusView holds, which may still be null.
        if (this.pageParams.focusView == null && mbtnKeyboad1 != null) {
            this.pageParams.focusView = mbtnKeyboad1;
        }
        ResManager.getInstance().requestFocus(this.pageParams.focusView);
    }
}
