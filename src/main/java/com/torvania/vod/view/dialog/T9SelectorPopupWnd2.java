/*
 * A two-button popup, holding buttons 0 and 1, that sits over a keyboard key. The caller supplies
 * the listeners. showView makes it two keys wide, centres it over the key and focuses button 0.
 * hideView dismisses it only while it is showing.
 */
package com.torvania.vod.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.torvania.vod.R;

import java.util.ArrayList;
import java.util.List;

//! T9键盘选择面板
public class T9SelectorPopupWnd2 extends PopupWindow {

    private final List<Button> mlistButton = new ArrayList<>(); //! 按钮列表
    private final View.OnClickListener onClickListener;
    private final View.OnFocusChangeListener onFocusChangeListener;

    private final View mView;

    public T9SelectorPopupWnd2(Context context, View.OnClickListener onClickListener, View.OnFocusChangeListener onFocusChangeListener) {
        mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_keyboard_t9_selector2, null);
        //! 指定View
        setContentView(mView);

        this.onClickListener = onClickListener;
        this.onFocusChangeListener = onFocusChangeListener;
        initView();
    }

    //! 初始化界面
    public void initView () {
        if (mView == null) return;

        Button button0 = (Button) mView.findViewById(R.id.btn_keyboard_0);
        mlistButton.add(button0);
        Button button1 = (Button) mView.findViewById(R.id.btn_keyboard_1);
        mlistButton.add(button1);

        for (int i = 0; i < mlistButton.size(); i++) {
            mlistButton.get(i).setOnClickListener(onClickListener);
            // Only button 1 gets the focus listener, while both buttons get the click listener.
            if (i != 0) {
                mlistButton.get(i).setOnFocusChangeListener(onFocusChangeListener);
            }
        }

        //! 设置可焦点
        setFocusable(true);
        //! 透明背景
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    //! 显示View
    public void showView(View view) {
        // The popup is twice the key's width and the same height.
        setWidth(view.getWidth() * 2);
        setHeight(view.getHeight());

        // The x offset of minus half a key width centres the double-width popup. With a 100 px key
        // the popup is 200 px wide and starts 50 px left of the key. The y offset lifts it from
        // below the key to level with its top.
        showAsDropDown(view, -(view.getWidth() / 2), -view.getHeight());

        mlistButton.get(0).requestFocus();
    }

    //! 隐藏View
    public void hideView() {
        // The guard makes a call while the popup is hidden do nothing.
        if (this.isShowing()) {
            this.dismiss();
        }
    }
}
