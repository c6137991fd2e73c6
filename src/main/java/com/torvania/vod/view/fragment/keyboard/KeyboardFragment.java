/*
 * Hosts a FloatKeyboard in the page's fragment container and connects it to the search page
 * through EventBus. The view is inflated first, then the fragment registers for messages and
 * builds the keyboard on that root; it unregisters in onDestroy. Key presses go to whichever
 * listener the last set-listener message delivered, and set-text messages write into the shared
 * pageParams.keyboard.
 */
package com.torvania.vod.view.fragment.keyboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvania.vod.R;
import com.torvania.vod.data.eventbusmsg.EventMsgKeyboard;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.view.custom.BaseBottomFragment;
import com.torvania.vod.view.fragment.floatsreen.FloatKeyboard;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：搜索键盘 (pinyin initials, handwriting, full pinyin, zhuyin), shown beside the search
 * pages. It shares the page's PageParams: the key presses go into pageParams.keyboard and to the
 * listener the page sends with message 1281; message 1282 sets the texts shown.
 */
public class KeyboardFragment extends BaseBottomFragment {

    private View mView;
    private final FloatKeyboard floatKeyboard = new FloatKeyboard();
    private IKeyboardListener onKeyboardListener;
    /** The event codes of this keyboard: set the listener, set the texts. */
    protected int msgSetListener = 1281;
    /**
     * Non-final so a subclass constructor can swap both codes; they are read only when a message
     * arrives, after registration.
     */
    protected int msgSetText = 1282;

    @Override
    public Object setLayout() {
        return R.layout.fragment_keyboard;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        EventBusManager.register(this);
        floatKeyboard.initView(inflater.getContext(), mView);
        // The field is read at press time, so a listener that arrives later still gets presses;
        // presses made before any listener is set are dropped.
        floatKeyboard.setOnKeyboardListener((searchText, pinyinText, hwText, zhuyinText, quanpinText) -> {
            if (onKeyboardListener != null) {
                onKeyboardListener.onClick(searchText, pinyinText, hwText, zhuyinText, quanpinText);
            }
        });
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
    }

    @Override
    public void setPageParams(PageParams params) {
        // Before onCreateView, mView is null and params handed over early are only stored.
        super.setPageParams(params);
        // Shows the keyboard type of the page and focuses its first key.
        if (mView != null) {
            floatKeyboard.setKeyboardByParam(pageParams);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgKeyboard msg) {
        // With ThreadMode.MAIN, EventBus calls this on the main thread whatever thread posted, so
        // touching views here is allowed.
        if (msg.what == msgSetListener) {
            onKeyboardListener = msg.onKeyboardListener;
        } else if (msg.what == msgSetText) {
            // These go into the object the page shares, so the page and the keyboard read the same
            // texts.
            pageParams.keyboard.searchText = msg.searchText;
            pageParams.keyboard.pinyinText = msg.pinyinText;
            pageParams.keyboard.quanpinText = msg.quanpinText;
            pageParams.keyboard.hwText = msg.hwText;
            pageParams.keyboard.zhuyinText = msg.zhuyinText;
            // Hidden, the keyboard redraws when it is shown with these params again.
            if (mView != null && !isHidden()) {
                floatKeyboard.setShowText();
            }
        }
    }
}
