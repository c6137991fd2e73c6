/*
 * A transparent, focusable popup with three letter buttons that sits over a T9 key. The caller
 * supplies the click and focus listeners. showView sizes the popup to three keys wide, places it
 * over the key, labels the buttons with the key's letters and focuses the middle button.
 */
package com.torvania.vod.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.torvania.vod.R;

import java.util.ArrayList;
import java.util.List;

//! T9键盘选择面板
public class T9SelectorPopupWnd extends PopupWindow {

    /**
     * The order is fixed by initView as middle, left, right, so index 0 is the middle button and
     * takes the first letter.
     */
    private final List<Button> mlistButton = new ArrayList<>(); //! 按钮列表
    private final View.OnClickListener onClickListener;
    private final View.OnFocusChangeListener onFocusChangeListener;

    private final View mView;

    public T9SelectorPopupWnd(Context context, View.OnClickListener onClickListener, View.OnFocusChangeListener onFocusChangeListener) {
        mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_keyboard_t9_selector, null);
        //! 指定View
        setContentView(mView);

        this.onClickListener = onClickListener;
        this.onFocusChangeListener = onFocusChangeListener;
        initView();
    }

    //! 初始化界面
    public void initView () {
        if (mView == null) return;

        Button buttonM = (Button) mView.findViewById(R.id.btn_keyboard_middle);
        mlistButton.add(buttonM);
        Button buttonL = (Button) mView.findViewById(R.id.btn_keyboard_left);
        mlistButton.add(buttonL);
        Button buttonR = (Button) mView.findViewById(R.id.btn_keyboard_right);
        mlistButton.add(buttonR);

        for (int i = 0; i < mlistButton.size(); i++) {
            mlistButton.get(i).setOnClickListener(onClickListener);
            // The middle button gets only the click listener, so only the two side buttons report
            // focus changes.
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
    public void showView(View view, ViewGroup.MarginLayoutParams layoutParams, String strLetter) {
        // The popup is three keys wide and one key high, so a 100x80 key gives a 300x80 popup.
        setWidth(view.getWidth() * 3);
        setHeight(view.getHeight());

        // A drop-down sits below its anchor, so the y offset of minus the height raises it level
        // with the key's top. The x offset also uses the height: an 80 px high key shifts the
        // popup 80 px left.
        showAsDropDown(view, -view.getHeight(), -view.getHeight());

        for (int i = 0; i < mlistButton.size(); i++) {
            // Letters map by index to middle, left and right. "ABC" gives A, B, C. "PQRS" shows
            // only P, Q, R, and missing letters leave a button blank.
            if (strLetter.length() > i) {
                mlistButton.get(i).setText(String.valueOf(strLetter.charAt(i)));
            } else {
                mlistButton.get(i).setText("");
            }
        }

        mlistButton.get(0).requestFocus();
    }
}
