/*
 * Shows a fragment with three category tabs (classic, theatre and dance) and pages their fixed
 * category entries through a custom pager, 12 entries per page. initData fills three constant
 * lists once, and navigateBtnIndex picks which one getPageData slices and searchPageData counts.
 * Tab clicks, tab focus changes and voice commands all go through setNavigateBtnFocused, which
 * updates the title, recounts pages and refreshes the pager. Page state lives in the inherited
 * pageParams, which the prev/next buttons, the pager callbacks and voice commands all update
 * before the page number label is redrawn. Voice commands can also open a song list page for one
 * entry by posting a page event.
 */
package com.torvania.vod.view.fragment.elderlist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvania.vod.R;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.data.eventbusmsg.EventMsgPage;
import com.torvania.vod.data.eventbusmsg.EventMsgVoiceCmd;
import com.torvania.vod.data.eventbusmsg.EventMsgVoiceCmd.VoiceCmd;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.db.SongQuery;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.QrcodeUtil;
import com.torvania.vod.utils.http.SStarSystemUtils;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseBottomFragment;
import com.torvania.vod.view.custom.viewpager.LtViewPager;
import com.torvania.vod.view.custom.viewpager.MyLtViewPager;
import com.torvania.vod.view.fragment.elderlist.ElderListHolder.ElderInfo;
import com.torvania.vod.view.fragment.floatsreen.FloatVideoWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Must be attached before its view is created, because mContext, set in onAttach, is passed to the
 * pager and adapter built in initView.
 */
public class ElderListFragment extends BaseBottomFragment {

    /**
     * Set from the activity in onAttach; initView uses it to build the pager and the adapter.
     */
    private Context mContext = null;
    private View mView = null;
    private LinearLayout ltPageTitle;
    private TextView tvPageNumber;
    /**
     * Created in initView over the list container; every page turn and refresh goes through it, so
     * it is null until the view exists.
     */
    private MyLtViewPager viewPager = null;

    /**
     * Gets this fragment so it can call getPageData for the entries of each page; also tracks item
     * focus for focus restore and last-item paging.
     */
    private ElderListAdapter listAdapter;
    /**
     * The three category lists are final and filled only when empty, so initData can be called
     * again without duplicating entries.
     */
    private final List<ElderInfo> classicList = new ArrayList<>();
    private final List<ElderInfo> theatreList = new ArrayList<>();
    private final List<ElderInfo> danceList   = new ArrayList<>();

    /**
     * Position in this list is the category index: 0 selects classicList, 1 theatreList and 2
     * danceList, in searchPageData, getPageData and the voice handlers alike.
     */
    private final List<View> navigateBtnList = new ArrayList<>();
    /**
     * Index of the selected tab; values other than 1 or 2 fall back to classicList when data is
     * chosen.
     */
    private int navigateBtnIndex = 0;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_elderlist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData runs before initView, so the lists are filled by the time the adapter and pager
        // are set up, though getPageData would also refill an empty list.
        mView = super.onCreateView(inflater, container, savedInstanceState);
        initData();
        initView();
        return mView;
    }


    private void initView() {
        // Without an inflated view no lookups can be done, so the fragment is neither registered
        // on the bus nor wired.
        if (mView == null) {
            return;
        }

        // Registration here is undone in onDestroy; between the two, both getEventBus overloads
        // receive events on the main thread.
        EventBusManager.register(this);

        this.ltPageTitle    = mView.findViewById(R.id.layout_page_title);
        Button btnBack      = mView.findViewById(R.id.btn_back);
        this.tvPageNumber   = mView.findViewById(R.id.page_number_tv);
        Button btnPrev      = mView.findViewById(R.id.page_prev_btn);
        Button btnNext      = mView.findViewById(R.id.page_next_btn);
        // The order of these three add calls fixes the tab-to-list mapping used everywhere else,
        // and the 0/1/2 codes of the category voice command.
        this.navigateBtnList.add(mView.findViewById(R.id.btn_zhangbei_jingdian));
        this.navigateBtnList.add(mView.findViewById(R.id.btn_zhangbei_xiju));
        this.navigateBtnList.add(mView.findViewById(R.id.btn_zhangbei_wuqu));

        View ltVideo         = mView.findViewById(R.id.lt_video);

        ImageView qrcodeIv   = mView.findViewById(R.id.wechat_qrcode_iv);
        QrcodeUtil.loadWechartQrcode(qrcodeIv);

        btnBack.setOnClickListener(onClickListener);
        btnPrev.setOnClickListener(onClickListener);
        btnNext.setOnClickListener(onClickListener);
        ltVideo.setOnClickListener(onClickListener);

        // Tabs react to both clicks and focus, so moving focus onto a tab with the remote already
        // switches category without a click.
        for (View view : navigateBtnList) {
            view.setOnClickListener(onClickListenerNavigate);
            view.setOnFocusChangeListener(onFocusChangeListener);
        }

        RelativeLayout listContainer = mView.findViewById(R.id.list_container);
        this.viewPager = new MyLtViewPager(mContext, listContainer);
        // The adapter pulls its entries back from this fragment through getPageData, so it shares
        // navigateBtnIndex with the tab logic.
        this.listAdapter = new ElderListAdapter(mContext, viewPager, this);
        viewPager.setAdapter(listAdapter);
        // This listener keeps pageParams.nCurPage and nTotalPage in step with the pager and
        // restores item focus after each scroll.
        viewPager.setOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Builds the fixed category entries; each block runs only when its list is empty. Classic
     * entries carry a song_theme code, theatre and dance entries a type code, and these codes are
     * what the voice commands match against.
     */
    private void initData() {
        if (classicList.size() == 0) {
            ElderInfo info0 = new ElderInfo();
            // tag is the entry's position written as a string, so the sixth theatre entry gets
            // "5".
            info0.tag = ""+0;
            info0.song_theme = "6";
            info0.stringId = R.string.fenleidiange_type_zhuti_jingdianlaoge;
            info0.thumbId = R.drawable.btn_jingdiangequ_jingdianlaoge;
            classicList.add(info0);

            ElderInfo info1 = new ElderInfo();
            info1.tag = ""+1;
            info1.song_theme = "14";
            info1.stringId = R.string.fenleidiange_type_zhuti_geminggequ;
            info1.thumbId = R.drawable.btn_jingdiangequ_geminggequ;
            classicList.add(info1);

            ElderInfo info2 = new ElderInfo();
            info2.tag = ""+2;
            info2.song_theme = "3";
            info2.stringId = R.string.fenleidiange_type_zhuti_junlvgequ;
            info2.thumbId = R.drawable.btn_jingdiangequ_junlvgequ;
            classicList.add(info2);
        }

        if (theatreList.size() == 0) {
            ElderInfo info0 = new ElderInfo();
            info0.tag = ""+0;
            // Theatre entries set only type here; language, song_type, song_theme and
            // new_song_theme keep whatever ElderInfo starts with, and are copied as such into a
            // song query.
            info0.type = "1";
            info0.stringId = R.string.fenleidiange_type_xiqu_jingju;
            info0.thumbId = R.drawable.btn_xiju_jingju;
            theatreList.add(info0);

            ElderInfo info1 = new ElderInfo();
            info1.tag = ""+1;
            info1.type = "8";
            info1.stringId = R.string.fenleidiange_type_xiqu_yueju2;
            info1.thumbId = R.drawable.btn_xiju_yueju1;
            theatreList.add(info1);

            ElderInfo info2 = new ElderInfo();
            info2.tag = ""+2;
            info2.type = "3";
            info2.stringId = R.string.fenleidiange_type_xiqu_huangmeixi;
            info2.thumbId = R.drawable.btn_xiju_huangmeixi;
            theatreList.add(info2);

            ElderInfo info3 = new ElderInfo();
            info3.tag = ""+3;
            info3.type = "5";
            info3.stringId = R.string.fenleidiange_type_xiqu_yuju;
            info3.thumbId = R.drawable.btn_xiju_yuju;
            theatreList.add(info3);

            ElderInfo info4 = new ElderInfo();
            info4.tag = ""+4;
            info4.type = "12";
            info4.stringId = R.string.fenleidiange_type_xiqu_pingju;
            info4.thumbId = R.drawable.btn_xiju_pingju;
            theatreList.add(info4);

            ElderInfo info5 = new ElderInfo();
            info5.tag = ""+5;
            info5.type = "15";
            info5.stringId = R.string.fenleidiange_type_xiqu_xiandaijingju;
            info5.thumbId = R.drawable.btn_xiju_xiandaijingju;
            theatreList.add(info5);

            ElderInfo info6 = new ElderInfo();
            info6.tag = ""+6;
            info6.type = "6";
            info6.stringId = R.string.fenleidiange_type_xiqu_yueju1;
            info6.thumbId = R.drawable.btn_xiju_yueju2;
            theatreList.add(info6);

            ElderInfo info7 = new ElderInfo();
            info7.tag = ""+7;
            info7.type = "9";
            info7.stringId = R.string.fenleidiange_type_xiqu_huju;
            info7.thumbId = R.drawable.btn_xiju_huju;
            theatreList.add(info7);

            ElderInfo info8 = new ElderInfo();
            info8.tag = ""+8;
            info8.type = "10";
            info8.stringId = R.string.fenleidiange_type_xiqu_huaguxi;
            info8.thumbId = R.drawable.btn_xiju_huaguxi;
            theatreList.add(info8);

            ElderInfo info9 = new ElderInfo();
            info9.tag = ""+9;
            info9.type = "2";
            info9.stringId = R.string.fenleidiange_type_xiqu_qinqiang;
            info9.thumbId = R.drawable.btn_xiju_qinqiang;
            theatreList.add(info9);

            ElderInfo info10 = new ElderInfo();
            info10.tag = ""+10;
            info10.type = "30";
            info10.stringId = R.string.fenleidiange_type_xiqu_qiongju;
            info10.thumbId = R.drawable.btn_xiju_qiongju;
            theatreList.add(info10);

            ElderInfo info11 = new ElderInfo();
            info11.tag = ""+11;
            info11.type = "27";
            info11.stringId = R.string.fenleidiange_type_xiqu_baizixi;
            info11.thumbId = R.drawable.btn_xiju_baizixi;
            theatreList.add(info11);

            ElderInfo info12 = new ElderInfo();
            info12.tag = ""+12;
            info12.type = "11";
            info12.stringId = R.string.fenleidiange_type_xiqu_minju;
            info12.thumbId = R.drawable.btn_wuqu_minju;
            theatreList.add(info12);

            ElderInfo info13 = new ElderInfo();
            info13.tag = ""+13;
            info13.type = "13";
            info13.stringId = R.string.fenleidiange_type_xiqu_quju;
            info13.thumbId = R.drawable.btn_xiju_quju;
            theatreList.add(info13);

            ElderInfo info14 = new ElderInfo();
            info14.tag = ""+14;
            info14.type = "14";
            info14.stringId = R.string.fenleidiange_type_xiqu_xiju;
            info14.thumbId = R.drawable.btn_xiju_xiju;
            theatreList.add(info14);

            ElderInfo info15 = new ElderInfo();
            info15.tag = ""+15;
            info15.type = "26";
            info15.stringId = R.string.fenleidiange_type_xiqu_dihuagu;
            info15.thumbId = R.drawable.btn_xiju_dihuagu;
            theatreList.add(info15);

            ElderInfo info16 = new ElderInfo();
            info16.tag = ""+16;
            info16.type = "28";
            info16.stringId = R.string.fenleidiange_type_xiqu_chuanju;
            info16.thumbId = R.drawable.btn_xiju_chuanju;
            theatreList.add(info16);

            ElderInfo info17 = new ElderInfo();
            info17.tag = ""+17;
            info17.type = "29";
            info17.stringId = R.string.fenleidiange_type_xiqu_puju;
            info17.thumbId = R.drawable.btn_xiju_puju;
            theatreList.add(info17);

            ElderInfo info18 = new ElderInfo();
            info18.tag = ""+18;
            info18.type = "4";
            info18.stringId = R.string.fenleidiange_type_xiqu_hebeibangzi;
            info18.thumbId = R.drawable.btn_xiju_hebeibangzi;
            theatreList.add(info18);
        }

        // Dance entries are keyed on type, like theatre ones; 17 entries give two pages of 12 and
        // 5.
        if (danceList.size() == 0) {
            ElderInfo info0 = new ElderInfo();
            info0.tag = ""+0;
            info0.type = "56";
            info0.stringId = R.string.fenleidiange_type_wuqu_guangchangwu;
            info0.thumbId = R.drawable.btn_wuqu_guangchangwu;
            danceList.add(info0);

            ElderInfo info1 = new ElderInfo();
            info1.tag = ""+1;
            info1.type = "47";
            info1.stringId = R.string.fenleidiange_type_wuqu_qiaqia;
            info1.thumbId = R.drawable.btn_wuqu_qiaqia;
            danceList.add(info1);

            ElderInfo info2 = new ElderInfo();
            info2.tag = ""+2;
            info2.type = "46";
            info2.stringId = R.string.fenleidiange_type_wuqu_lunba;
            info2.thumbId = R.drawable.btn_wuqu_lunba;
            danceList.add(info2);

            ElderInfo info3 = new ElderInfo();
            info3.tag = ""+3;
            info3.type = "49";
            info3.stringId = R.string.fenleidiange_type_wuqu_tange;
            info3.thumbId = R.drawable.btn_wuqu_tange;
            danceList.add(info3);

            ElderInfo info4 = new ElderInfo();
            info4.tag = ""+4;
            info4.type = "44";
            info4.stringId = R.string.fenleidiange_type_wuqu_mansan;
            info4.thumbId = R.drawable.btn_wuqu_mansan;
            danceList.add(info4);

            ElderInfo info5 = new ElderInfo();
            info5.tag = ""+5;
            info5.type = "45";
            info5.stringId = R.string.fenleidiange_type_wuqu_mansi;
            info5.thumbId = R.drawable.btn_wuqu_mansi;
            danceList.add(info5);

            ElderInfo info6 = new ElderInfo();
            info6.tag = ""+6;
            info6.type = "40";
            info6.stringId = R.string.fenleidiange_type_wuqu_kuaisan;
            info6.thumbId = R.drawable.btn_wuqu_kuaisan;
            danceList.add(info6);

            ElderInfo info7 = new ElderInfo();
            info7.tag = ""+7;
            info7.type = "41";
            info7.stringId = R.string.fenleidiange_type_wuqu_kuaisi;
            info7.thumbId = R.drawable.btn_wuqu_kuaisi;
            danceList.add(info7);

            ElderInfo info8 = new ElderInfo();
            info8.tag = ""+8;
            info8.type = "52";
            info8.stringId = R.string.fenleidiange_type_wuqu_jiluba;
            info8.thumbId = R.drawable.btn_wuqu_jiluba;
            danceList.add(info8);

            ElderInfo info9 = new ElderInfo();
            info9.tag = ""+9;
            info9.type = "51";
            info9.stringId = R.string.fenleidiange_type_wuqu_huaerzi;
            info9.thumbId = R.drawable.btn_wuqu_huaerzi;
            danceList.add(info9);

            ElderInfo info10 = new ElderInfo();
            info10.tag = ""+10;
            info10.type = "42";
            info10.stringId = R.string.fenleidiange_type_wuqu_zhongsan;
            info10.thumbId = R.drawable.btn_wuqu_zhongsan;
            danceList.add(info10);

            ElderInfo info11 = new ElderInfo();
            info11.tag = ""+11;
            info11.type = "43";
            info11.stringId = R.string.fenleidiange_type_wuqu_zhongsi;
            info11.thumbId = R.drawable.btn_wuqu_zhongsi;
            danceList.add(info11);

            ElderInfo info12 = new ElderInfo();
            info12.tag = ""+12;
            info12.type = "53";
            info12.stringId = R.string.fenleidiange_type_wuqu_jiteba;
            info12.thumbId = R.drawable.btn_wuqu_jiteba;
            danceList.add(info12);

            ElderInfo info13 = new ElderInfo();
            info13.tag = ""+13;
            info13.type = "55";
            info13.stringId = R.string.fenleidiange_type_wuqu_hubu;
            info13.thumbId = R.drawable.btn_wuqu_hubu;
            danceList.add(info13);

            ElderInfo info14 = new ElderInfo();
            info14.tag = ""+14;
            info14.type = "48";
            info14.stringId = R.string.fenleidiange_type_wuqu_sangba;
            info14.thumbId = R.drawable.btn_wuqu_sangba;
            danceList.add(info14);

            ElderInfo info15 = new ElderInfo();
            info15.tag = ""+15;
            info15.type = "54";
            info15.stringId = R.string.fenleidiange_type_wuqu_niuzaiwu;
            info15.thumbId = R.drawable.btn_wuqu_niuzaiwu;
            danceList.add(info15);

            ElderInfo info16 = new ElderInfo();
            info16.tag = ""+16;
            info16.type = "50";
            info16.stringId = R.string.fenleidiange_type_wuqu_bolusi;
            info16.thumbId = R.drawable.btn_wuqu_bolusi;
            danceList.add(info16);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Content is laid out again each time the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            showPageView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView so a destroyed fragment no longer receives bus
        // events.
        EventBusManager.unregister(this);
    }

    /**
     * Uses pageParams to tell a fresh open from a return. A fresh open resets to the first tab and
     * asks the pager to refresh. A return keeps the tab, restores item focus in the adapter when
     * the saved focus view is null or belongs to it, then focuses the saved view.
     */
    private void showPageView() {
        if (pageParams == null) {
            return;
        }
        // On a fresh open the first tab is forced, whatever tab was selected before.
        if (!pageParams.isPageBack) {
            this.navigateBtnIndex = 0;

        } else {
            if (pageParams.focusView == null || this.listAdapter.containsView(pageParams.focusView)) {
                this.listAdapter.requestFocus(pageParams.focusFlag);
            }
            ResManager.getInstance().requestFocus(pageParams.focusView);
        }
        // isRefresh is the opposite of isPageBack, so on a return the pager is told not to
        // refresh.
        setNavigateBtnFocused(this.navigateBtnIndex, !pageParams.isPageBack);
    }

    /**
     * Selects one tab, builds the page title and reloads the data for that tab. The index is
     * stored first because searchPageData and getPageData read navigateBtnIndex rather than a
     * parameter. An index outside the list selects no tab and leaves pageParams.pageName
     * unchanged.
     */
    private void setNavigateBtnFocused(int index, boolean isRefresh) {
        this.navigateBtnIndex = index;
        String title = "";
        for (int i = 0; i < navigateBtnList.size(); i++) {
            if (i == index) {
                navigateBtnList.get(i).setSelected(true);
                if (i == 0) {
                    title = ResManager.getInstance().getString(R.string.fenleidiange_btn_type_jingdiangequ);
                } else if (i == 1) {
                    title = ResManager.getInstance().getString(R.string.fenleidiange_btn_type_xiju);
                } else if (i == 2) {
                    title = ResManager.getInstance().getString(R.string.fenleidiange_btn_type_wuqu);
                }
                // The page name is the section string, a colon and the tab title, and
                // showPageTitle below draws it from pageParams.
                pageParams.pageName = ResManager.getInstance().getString(R.string.app_home_navigation_zhangbei) +":"+ title;
            } else {
                navigateBtnList.get(i).setSelected(false);
            }
        }

        ResManager.getInstance().showPageTitle(ltPageTitle, pageParams);
        searchPageData(isRefresh);
    }

    /**
     * Synchronized on this fragment. nTotalSong is set to the number of category entries in the
     * chosen list, not to a song count, and that is what the page count is derived from.
     */
    private synchronized void searchPageData(boolean isRefresh) {
        List<ElderInfo> infoList;
        if (this.navigateBtnIndex == 1) {
            infoList = theatreList;
        }else if (this.navigateBtnIndex == 2) {
            infoList = danceList;
        } else {
            infoList = classicList;
        }

        // Refills the lists if they were ever emptied, so the count below is never taken from an
        // empty list.
        if (infoList.size() == 0) {
            initData();
        }

        pageParams.nTotalSong = infoList.size();
        showPageData(isRefresh);
    }

    /**
     * Returns the slice of the selected list for a zero-based page, at most 12 entries, or null
     * when the page starts past the end. subList gives a view backed by the list, not a copy.
     */
    public List<ElderInfo> getPageData(int nCurrenPage) {
        List<ElderInfo> infoList;
        if (this.navigateBtnIndex == 1) {
            infoList = theatreList;
        }else if (this.navigateBtnIndex == 2) {
            infoList = danceList;
        } else {
            infoList = classicList;
        }

        if (infoList.size() == 0) {
            initData();
        }

        // With theatreList's 19 entries, page 1 starts at 12 and end is clamped from 24 to 19,
        // giving 7 entries; page 2 starts at 24 and returns null.
        int start = nCurrenPage * 12;
        if (start >= infoList.size()) {
            return null;
        }
        int end = start + 12;
        if (end > infoList.size()) {
            end = infoList.size();
        }
        return infoList.subList(start, end);
    }

    private void showPageData(boolean isRefresh) {
        // Ceiling division by the page size of 12: 19 entries give (19 + 11) / 12 = 2 pages, 3
        // entries give 1 page, and 0 entries give 0 pages.
        pageParams.nTotalPage = (pageParams.nTotalSong + 12 - 1) / 12;
        listAdapter.setPageCount(pageParams.nTotalPage);
        // The pager is told the new page count before refreshing, so it asks the adapter for pages
        // within range.
        viewPager.refreshPage(isRefresh);

        updatePageNumberView();
    }

    /**
     * Marks the label as a single page and hides the pager entirely.
     */
    private void showPageEmpty() {
        tvPageNumber.setText("1 / 1");
        viewPager.setVisibility(View.GONE);
    }

    /**
     * Pager callbacks copy its page position into pageParams and redraw the label; this keeps
     * pageParams in step when the pager itself changes the page.
     */
    private final LtViewPager.OnPageChangeListener onPageChangeListener = new LtViewPager.OnPageChangeListener() {
        // Both counts come from the pager here, overriding the values showPageData computed.
        @Override
        public void onTotalPageNumberChange(LtViewPager viewPager, int nCurPage, int nTotalPage) {
            if (pageParams != null) {
                pageParams.nCurPage = nCurPage;
                pageParams.nTotalPage = nTotalPage;
                updatePageNumberView();
            }
        }

        @Override
        public void onCurrentPageNumberChange(LtViewPager viewPager, int nCurPage) {
            if (pageParams != null) {
                pageParams.nCurPage = nCurPage;
                updatePageNumberView();
            }
        }

        @Override
        public void onPageDirectionChange(boolean refreshLeft, boolean refreshRight, boolean refreshUp, boolean refreshDown) {
        }

        // Runs after each animated scroll. It restores item focus on the new page when the saved
        // focus view is null or in the adapter, using focusFlag modulo 4, so a flag of 6 becomes
        // 2.
        @Override
        public void onScrollComplete(LtViewPager viewPager, int nCurPage) {
            if (pageParams.focusView == null || listAdapter.containsView(pageParams.focusView)) {
                listAdapter.requestFocus(pageParams.focusFlag % 4);
            }
            // Turns the tabs focusable again after the last-item paging path made them unfocusable
            // before scrolling.
            setNavigateBtnFocusable(true);
        }
    };

    @SuppressLint("SetTextI18n")
    private void updatePageNumberView() {
        // nCurPage is zero-based, so page 1 of 2 is shown as "2 / 2".
        tvPageNumber.setText((pageParams.nCurPage + 1) + " / " + pageParams.nTotalPage);
        // The adapter recomputes item focusability every time the page number changes.
        listAdapter.setFocusable();
    }

    /**
     * Applies the same focusable flag to all tabs at once.
     */
    private void setNavigateBtnFocusable(boolean isFocusable) {
        for (View view : navigateBtnList) {
            view.setFocusable(isFocusable);
        }
    }

    /**
     * Compares with equals against each tab; a null view is never a tab.
     */
    private boolean isNavigateBtn(View view) {
        if (view == null) {
            return false;
        }

        for (View item : navigateBtnList){
            if (item.equals(view)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tab switches happen on focus gain only; losing focus does nothing.
     */
    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                KLog.d("按钮获取焦点. view = "+ v);
                if (navigateBtnList.contains(v)) {
                    int index = navigateBtnList.indexOf(v);
                    // Focus returning to the current tab ends here, so the pager is not reloaded
                    // and the focus view is not overwritten.
                    if (navigateBtnIndex == index) {
                        return;
                    }
                    // The tab that took focus is stored so that a later return to this page can
                    // focus it again.
                    pageParams.focusView = v;
                    setNavigateBtnFocused(index, true);
                }
            }
        }
    };

    /**
     * Handles back, paging and the video area. Fast repeated clicks are dropped first, and nothing
     * happens while pageParams is null.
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
            // Every handled click records its view in pageParams.focusView, which showPageView and
            // onScrollComplete use to restore focus.
            pageParams.focusView = v;
            int id = v.getId();
            if (id == R.id.page_prev_btn) {
                // nCurPage is changed before the scroll starts and is bounded at both ends: on
                // page 0 prev is ignored, and with 2 pages next is ignored on page 1.
                if (pageParams.nCurPage > 0) {
                    pageParams.nCurPage--;
                    viewPager.scrollToPrevPage(true);
                }

            } else if (id == R.id.page_next_btn) {
                if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
                    pageParams.nCurPage++;
                    viewPager.scrollToNextPage(true);
                }

            } else if (id == R.id.btn_back) {
                // Going back is a bus event with no params; the page switch itself happens in
                // whatever handles PAGE_BACK.
                EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_BACK, null));

            } else if (id == R.id.lt_video) {
                // FloatVideoWindow.get() may return null, and then the click does nothing.
                FloatVideoWindow floatVideoWindow = FloatVideoWindow.get();
                if (floatVideoWindow != null) {
                    floatVideoWindow.setVideoScale(FloatVideoWindow.SCREEN_FULL, true);
                }
            }
        }
    };

    /**
     * Tab click handler doing the same switch as a focus change, behind the fast-click and null
     * guards.
     */
    private final View.OnClickListener onClickListenerNavigate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }
            if (pageParams == null) {
                return;
            }
            // The focus view is recorded even when the clicked tab is already selected and nothing
            // else happens.
            pageParams.focusView = v;
            if (navigateBtnList.contains(v)) {
                int index = navigateBtnList.indexOf(v);
                if (navigateBtnIndex == index) {
                    return;
                }
                setNavigateBtnFocused(index, true);
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusMsg msgBus) {
        // Bus messages are handled only while MyViewManager reports this fragment as current, so a
        // hidden instance does not react.
        if (!MyViewManager.getInstance().isCurrentFragment(this)) {
            return;
        }
        switch (msgBus.what) {
            // Taken and left without any action.
            case 1285:
                break;

            case 1286: {
                // focus moved past the last item: turn to the next page
                if (listAdapter.isLastItemFocused()) {
                    // Paging only happens while a next page exists; on the last page the key event
                    // is ignored.
                    if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
                        // Tabs are made unfocusable until onScrollComplete turns them back on, so
                        // focus cannot land on a tab while the page scrolls.
                        setNavigateBtnFocusable(false);
                        pageParams.nCurPage++;
                        viewPager.scrollToNextPage(true);
                    }
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Unlike the general bus handler, this one checks the page key from MyViewManager inside each
     * case rather than the current fragment. Codes with no case here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgVoiceCmd msgVoiceCmd) {
        switch (msgVoiceCmd.what) {
            case 1794: { // 上一页
                PageKeyEnum pageKey = MyViewManager.getInstance().getCurPageKey();
                if (pageKey != PageKeyEnum.PAGE_ELDER_LIST) {
                    KLog.e("voice_cmd: 当前页面不是[长辈专区], 不响应该语音指令: what = 上一页 page = "+ pageKey);
                    return;
                }

                // Same bounded paging as the prev button, without recording a focus view.
                if (pageParams.nCurPage > 0) {
                    pageParams.nCurPage--;
                    viewPager.scrollToPrevPage(true);
                }
            }
            break;
            case 1793: { // 下一页
                // 只有当前页是[长辈专区]的时候, 该语音指令才会响应
                PageKeyEnum pageKey = MyViewManager.getInstance().getCurPageKey();
                if (pageKey != PageKeyEnum.PAGE_ELDER_LIST) {
                    KLog.e("voice_cmd: 当前页面不是[长辈专区], 不响应该语音指令: what = 下一页 page = "+ pageKey);
                    return;
                }

                if (pageParams.nCurPage < pageParams.nTotalPage - 1) {
                    pageParams.nCurPage++;
                    viewPager.scrollToNextPage(true);
                }
            }
            break;

            case 1807:  { // 点歌-长辈专区-经典
                // Valid only on this page with tab 0 selected. The command code is matched against
                // song_theme of the classic entries, and the first match is opened as a song list.
                VoiceCmd cmdValue = (VoiceCmd) msgVoiceCmd.obj;
                if (cmdValue != null) {
                    String code = cmdValue.getCode();
                    if (MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_ELDER_LIST) {
                        KLog.e("voice_cmd: 当前页面不是[长辈专区], 不响应该语音指令: code = "+ code);
                        return;
                    }
                    // A code is checked only against the list of the selected tab, so a classic
                    // code given while another tab is selected is refused.
                    if (navigateBtnIndex != 0) {
                        KLog.e("voice_cmd: 当前页面不是[经典歌曲], 不响应该语音指令: code = "+ code);
                        return;
                    }
                    // Linear search; the first entry whose code equals the command code wins, and
                    // TextUtils.equals gives false for a null code against a set value.
                    ElderInfo typeInfo = null;
                    for (ElderInfo info : classicList) {
                        if (TextUtils.equals(info.song_theme, code)) {
                            typeInfo = info;
                            break;
                        }
                    }
                    if (typeInfo == null) {
                        KLog.e("voice_cmd: 未找到对应的[经典歌曲]类型 不响应该语音指令: code = "+ code);
                        return;
                    }
                    // A new PageParams is built for the song list page, so this page's own
                    // pageParams is left untouched.
                    PageParams params = new PageParams();
                    params.pageName = ResManager.getInstance().getString(typeInfo.stringId);
                    params.ltType = 1;
                    // Entry fields become query fields: song_type becomes classify, song_theme
                    // becomes theme and new_song_theme becomes variety.
                    params.songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
                    params.songQuery.language = typeInfo.language;
                    params.songQuery.type = typeInfo.type;
                    params.songQuery.classify = typeInfo.song_type;
                    params.songQuery.theme = typeInfo.song_theme;
                    params.songQuery.variety = typeInfo.new_song_theme;

                    EventBusManager.post(new EventMsgPage(
                            PageKeyEnum.PAGE_ELDER_SONG_LIST,
                            params
                    ));
                }
            }
            break;

            case 1808: { // 点歌-长辈专区-戏剧
                // Same flow as the classic case, but it needs tab 1 and matches the code against
                // type; a code of "8" finds the entry whose type is "8" and titles the new page
                // with that entry's string.
                VoiceCmd cmdValue = (VoiceCmd) msgVoiceCmd.obj;
                if (cmdValue != null) {
                    String code = cmdValue.getCode();
                    if (MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_ELDER_LIST) {
                        KLog.e("voice_cmd: 当前页面不是[长辈专区], 不响应该语音指令: code = "+ code);
                        return;
                    }
                    if (navigateBtnIndex != 1) {
                        KLog.e("voice_cmd: 当前页面不是[戏剧], 不响应该语音指令: code = "+ code);
                        return;
                    }
                    ElderInfo typeInfo = null;
                    for (ElderInfo info : theatreList) {
                        if (TextUtils.equals(info.type, code)) {
                            typeInfo = info;
                            break;
                        }
                    }
                    if (typeInfo == null) {
                        KLog.e("voice_cmd: 未找到对应的[戏剧]类型 不响应该语音指令: code = "+ code);
                        return;
                    }
                    PageParams params = new PageParams();
                    params.pageName = ResManager.getInstance().getString(typeInfo.stringId);
                    params.ltType = 1;
                    params.songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
                    params.songQuery.language = typeInfo.language;
                    params.songQuery.type = typeInfo.type;
                    params.songQuery.classify = typeInfo.song_type;
                    params.songQuery.theme = typeInfo.song_theme;
                    params.songQuery.variety = typeInfo.new_song_theme;

                    EventBusManager.post(new EventMsgPage(
                            PageKeyEnum.PAGE_ELDER_SONG_LIST,
                            params
                    ));
                }
            }
            break;

            case 1809: { // 点歌-长辈专区-舞曲
                // Same flow again for tab 2, matching the code against the type of the dance
                // entries.
                VoiceCmd cmdValue = (VoiceCmd) msgVoiceCmd.obj;
                if (cmdValue != null) {
                    String code = cmdValue.getCode();
                    if (MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_ELDER_LIST) {
                        KLog.e("voice_cmd: 当前页面不是[长辈专区], 不响应该语音指令: code = "+ code);
                        return;
                    }
                    if (navigateBtnIndex != 2) {
                        KLog.e("voice_cmd: 当前页面不是[舞曲], 不响应该语音指令: code = "+ code);
                        return;
                    }
                    ElderInfo typeInfo = null;
                    for (ElderInfo info : danceList) {
                        if (TextUtils.equals(info.type, code)) {
                            typeInfo = info;
                            break;
                        }
                    }
                    if (typeInfo == null) {
                        KLog.e("voice_cmd: 未找到对应的[舞曲]类型 不响应该语音指令: code = "+ code);
                        return;
                    }
                    PageParams params = new PageParams();
                    params.pageName = ResManager.getInstance().getString(typeInfo.stringId);
                    params.ltType = 1;
                    params.songQuery = new SongQuery(SStarSystemUtils.URL_SONGLIST);
                    params.songQuery.language = typeInfo.language;
                    params.songQuery.type = typeInfo.type;
                    params.songQuery.classify = typeInfo.song_type;
                    params.songQuery.theme = typeInfo.song_theme;
                    params.songQuery.variety = typeInfo.new_song_theme;

                    EventBusManager.post(new EventMsgPage(
                            PageKeyEnum.PAGE_ELDER_SONG_LIST,
                            params
                    ));
                }
            }
            break;

            case 1803: { // 切换第一分类条件
                // Maps the codes "0", "1" and "2" to tab indexes, and refuses any other code.
                VoiceCmd cmdValue = (VoiceCmd) msgVoiceCmd.obj;
                if (cmdValue != null) {
                    String code = cmdValue.getCode();
                    if (MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_ELDER_LIST) {
                        KLog.e("voice_cmd: 当前页面不是[长辈专区], 不响应该语音指令: code = "+ code);
                        return;
                    }

                    int tag = -1;
                    if (TextUtils.equals(code, "0")) { // 经典歌曲
                        tag = 0;
                    } else if (TextUtils.equals(code, "1")) { // 戏剧
                        tag = 1;
                    } else if (TextUtils.equals(code, "2")) { // 舞曲
                        tag = 2;
                    } else {
                        KLog.e("voice_cmd: 当前页面未找到该分类, 不响应该语音指令: code = " + code);
                        return;
                    }

                    // Only focus is requested; the tab then switches through
                    // onFocusChangeListener, and a tab that is already selected stays as it is.
                    View btnFocus = navigateBtnList.get(tag);
                    ResManager.getInstance().requestFocus(btnFocus);
                }
            }
            break;
        }
    }
}
