/*
 * Shows the singer-category menu, where each of six buttons is bound to a region code and a title
 * and opens the singer list page by posting a page message on the event bus. A voice command with
 * the code "region" does the same, but only while this page is current. onCreateView gets the view
 * from the base class, and initView then registers on the bus, wires the back and video buttons
 * and builds dataList before attaching the per-item listeners. The click path and the voice path
 * build the same PageParams for PAGE_SINGER_LIST.
 */
package com.torvania.vod.view.fragment.singer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvania.vod.R;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.eventbusmsg.EventMsgPage;
import com.torvania.vod.data.eventbusmsg.EventMsgVoiceCmd;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.db.SingerQuery;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.QrcodeUtil;
import com.torvania.vod.utils.http.SStarSystemUtils;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseBottomFragment;
import com.torvania.vod.view.fragment.floatsreen.FloatVideoWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 歌星点歌 */
public class SingerFragment extends BaseBottomFragment {
    /**
     * Root view returned by the base class; initView and initData do nothing while it is null.
     */
    private View mView = null;
    /**
     * Title area, redrawn from pageParams each time the fragment is shown again.
     */
    private LinearLayout ltPageTitle = null;

    @Override
    public Object setLayout() {
        return R.layout.fragment_singer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout returned by setLayout; the view must exist before
        // initView looks up its children.
        mView = super.onCreateView(inflater, container, savedInstanceState);
        initView();
        return mView;
    }

    private void initView() {
        if (mView == null) {
            return;
        }
        // Pairs with the unregister in onDestroy; getEventBus receives voice commands only after
        // this call.
        EventBusManager.register(this);
        ltPageTitle = mView.findViewById(R.id.layout_page_title);

        Button btnBack = mView.findViewById(R.id.btn_back);
        View ltvideo = mView.findViewById(R.id.lt_video);
        ImageView wechatImageView = mView.findViewById(R.id.wechat_qrcode_iv);
        QrcodeUtil.loadWechartQrcode(wechatImageView);

        btnBack.setOnClickListener(onClickListener);
        ltvideo.setOnClickListener(onClickListener);

        // dataList must be filled before the loop below, because each listener reads its entry by
        // index.
        initData();
        for (int i = 0; i < dataList.size(); i++) {
            // A final copy of the index is captured so each listener reads its own entry when
            // clicked; for example, the fourth button posts region "4".
            final int position = i;
            dataList.get(position).view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps that OnclickUtil reports as a fast double click are ignored, so a burst
                    // of taps opens the list only once.
                    if (OnclickUtil.isFastDoubleClick()) {
                        return;
                    }
                    // The title comes from the item's name, and a new SingerQuery on the
                    // singer-list URL is filtered by the item's region code; the voice handler
                    // below builds the same parameters.
                    PageParams params = new PageParams();
                    params.pageName = dataList.get(position).name;
                    params.ltType = 1;
                    params.keyboard.isSinger = true;
                    params.singerQuery = new SingerQuery(SStarSystemUtils.URL_SINGERLIST);
                    params.singerQuery.region_new = dataList.get(position).region_new;
                    EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_SINGER_LIST, params));
                }
            });
        }
    }

    /**
     * One entry per category button, in button order; both the click listeners and the voice
     * handler look entries up here.
     */
    private final List<ItemData> dataList = new ArrayList<>();

    private void initData() {
        // Clears entries from any earlier view so the list is rebuilt against the current view's
        // buttons when the view is created again.
        dataList.clear();

        if (mView == null) {
            return;
        }

        // Region codes run from "1" to "6" in button order; a voice command value must match one
        // of these strings exactly.
        ItemData item0 = new ItemData();
        item0.view = mView.findViewById(R.id.btn_cn_male);
        item0.region_new = "1";
        item0.name = ResManager.getInstance().getString(R.string.gexingdiange_type_huarennanxing);
        dataList.add(item0);

        ItemData item1 = new ItemData();
        item1.view = mView.findViewById(R.id.btn_cn_female);
        item1.region_new = "2";
        item1.name = ResManager.getInstance().getString(R.string.gexingdiange_type_huarennvxing);
        dataList.add(item1);

        ItemData item2 = new ItemData();
        item2.view = mView.findViewById(R.id.btn_cn_group);
        item2.region_new = "3";
        item2.name = ResManager.getInstance().getString(R.string.gexingdiange_type_huarenzuhe);
        dataList.add(item2);

        ItemData item3 = new ItemData();
        item3.view = mView.findViewById(R.id.btn_kr_jp);
        item3.region_new = "4";
        item3.name = ResManager.getInstance().getString(R.string.gexingdiange_type_hanrigexing);
        dataList.add(item3);

        ItemData item4 = new ItemData();
        item4.view = mView.findViewById(R.id.btn_ur);
        item4.region_new = "5";
        item4.name = ResManager.getInstance().getString(R.string.gexingdiange_type_omeigexing);
        dataList.add(item4);

        ItemData item5 = new ItemData();
        item5.view = mView.findViewById(R.id.btn_ur_group);
        item5.region_new = "6";
        item5.name = ResManager.getInstance().getString(R.string.gexingdiange_type_waiguozuhe);
        dataList.add(item5);
    }

    /**
     * Shared by the back button and the video area; it records the tapped view as
     * pageParams.focusView before acting, and does nothing while pageParams is null.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }
            if (pageParams == null) {
                return;
            }
            pageParams.focusView = v;
            int id = v.getId();
            if (id == R.id.btn_back) {//返回
                EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_BACK, null));
            } else if (id == R.id.lt_video) {//大窗口显示
                // get may return null, and then the tap has no effect.
                FloatVideoWindow window = FloatVideoWindow.get();
                if (window != null) {
                    window.setVideoScale(FloatVideoWindow.SCREEN_FULL, true);
                }
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title is redrawn only when the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            ResManager.getInstance().showPageTitle(ltPageTitle, pageParams);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
    }

    /**
     * Runs on the main thread, the same thread that builds dataList in initView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgVoiceCmd event) {
        switch (event.what) {
            // Only event code 1804 is handled; its payload is cast to a VoiceCmd, and other codes
            // are ignored.
            case 1804:
                EventMsgVoiceCmd.VoiceCmd voiceCmd = (EventMsgVoiceCmd.VoiceCmd) event.obj;
                if (voiceCmd != null) {
                    if (TextUtils.equals(voiceCmd.getCode(), "region")) {
                        String value = voiceCmd.getValue();
                        PageKeyEnum cPageKey = MyViewManager.getInstance().getCurPageKey();
                        // The fragment stays registered while hidden, so the command is dropped
                        // unless MyViewManager reports this page as the current one.
                        if (cPageKey != PageKeyEnum.PAGE_SINGER) {
                            KLog.e("voice_cmd: 当前页面不是[歌星点歌], 不响应该语音指令: value = " + value);
                            return;
                        }
                        ItemData item = null;
                        // Linear search by region code; an unknown value leaves item null, and
                        // nothing is posted.
                        for (ItemData data : dataList) {
                            if (TextUtils.equals(data.region_new, value)) {
                                item = data;
                                break;
                            }
                        }
                        if (item != null) {
                            PageParams params = new PageParams();
                            params.pageName = item.name;
                            params.ltType = 1;
                            params.keyboard.isSinger = true;
                            params.singerQuery = new SingerQuery(SStarSystemUtils.URL_SINGERLIST);
                            params.singerQuery.region_new = item.region_new;
                            EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_SINGER_LIST, params));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Holds one category button together with its region code and its page title.
     */
    public static class ItemData {
        public View view;
        public String region_new = "";
        public String name = "";
    }
}
