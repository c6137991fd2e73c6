/*
 * VIP purchase page. It shows the member status, up to four price packages, a payment QR code and
 * a 12-digit numeric keypad for redeeming a VIP code, and it polls the server for the payment
 * result while the page is visible. Data arrives through EventBus: a package-list event fills the
 * price slots and the QR code from static ServerManager fields, and a VIP event redraws the status
 * header. The payment poll writes the new expiry back into those shared fields and posts the
 * events this class also receives. initView must run before any event or visibility change,
 * because every handler uses the views it looks up.
 */
package com.torvania.vod.view.fragment.vip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvania.vod.R;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.data.entity.VipPackages;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.data.eventbusmsg.EventMsgPage;
import com.torvania.vod.data.eventbusmsg.EventMsgPayResult;
import com.torvania.vod.data.eventbusmsg.EventMsgVip;
import com.torvania.vod.data.eventbusmsg.EventMsgVoiceCmd;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.QrcodeUtil;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseBottomFragment;
import com.torvania.vod.view.dialog.MyToast;
import com.torvania.vod.view.dialog.VipCodeDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subscriptions are registered in initView and removed in onDestroy. The poll timer is stopped on
 * hide and on destroy, so background polling runs only between showPageView and the next hide.
 */
public class VipFragment extends BaseBottomFragment {
    private Context mContext = null;
    private View mView = null;

    /**
     * Maximum length of keypad input. Reaching exactly this length triggers a server-side validity
     * check.
     */
    private static final int VIP_CODE_LENGTH = 12;
    private static final int MAX_ITEM_COUNT = 4;
    /**
     * Becomes true only when a pay-result event reports an expiry that sorts after the previous
     * one. Reset on every showPageView.
     */
    private boolean mbPayed = false;

    private View mPayListView;
    private ImageView mivSelectQrcode;
    private ProgressBar mProgressBar;
    private TextView mTitleTv;
    private TextView mPayVipTip;

    private Button mbtnVipCode;
    private TextView tvVipCode;
    /**
     * Digits typed on the on-screen keypad; tvVipCode is kept in step after every change.
     */
    private String vipCode = "";
    private ImageView mivVipCodeImg;
    private ImageView mivVipImg;
    private TextView mtvVipPrivilege;
    private TextView mtvVipCodePrivilege;
    /**
     * View references for one price slot, plus the package id shown in it, refilled by
     * refreshPlayList.
     */
    private static class PriceHolder{
        public View vItem;
        public TextView tvJiage;
        public TextView tvYuanjia;
        public TextView tvTag;
        public TextView tvDanwei;
        public String strID = "";
    }
    private boolean listIsInit = false;
    /**
     * Holds one entry per slot layout that was found, so it can have fewer than MAX_ITEM_COUNT
     * entries.
     */
    private List<PriceHolder> listComboList = new ArrayList<>();

    private VipCodeDialog vipCodeDialog;
    /**
     * Non-null while polling is active. The pay-result callbacks check it to decide whether to
     * schedule the next poll.
     */
    private CountDownTimer requestResultCD;//请求结果的定时器

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_vip;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        // Views must exist before initView registers for events, since handlers touch them.
        initView();
        return mView;
    }

    private void initView() {
        if(null == mView) {
            return;
        }

        // Registered here and unregistered in onDestroy; the event handlers below depend on this.
        EventBusManager.register(this);

        mView.findViewById(R.id.lt_feature);
        mPayListView = mView.findViewById(R.id.paylist_ll);

        List<Integer> listIds = new ArrayList<>();
        listIds.add(R.id.item_layout_pay_combo0);
        listIds.add(R.id.item_layout_pay_combo1);
        listIds.add(R.id.item_layout_pay_combo2);
        listIds.add(R.id.item_layout_pay_combo3);

        // Slots start hidden and stay hidden until a package-list event shows the ones that have
        // data.
        for(int i = 0; i < MAX_ITEM_COUNT; i++){
            PriceHolder holder = new PriceHolder();
            holder.vItem = mView.findViewById(listIds.get(i));
            // Missing slot layouts are skipped, so refreshPlayList only iterates slots that really
            // exist.
            if(null != holder.vItem) {
                holder.vItem.setVisibility(View.GONE);
                holder.tvJiage = holder.vItem.findViewById(R.id.tv_jiage);
                holder.tvYuanjia = holder.vItem.findViewById(R.id.tv_yuanjia);
                holder.tvTag = holder.vItem.findViewById(R.id.tv_tag);
                holder.tvDanwei = holder.vItem.findViewById(R.id.tv_danwei);
                holder.vItem.setTag(i);
                // The original price is drawn struck through, next to the current price.
                holder.tvYuanjia.setPaintFlags(holder.tvYuanjia.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                listComboList.add(holder);
            }
        }

        mTitleTv = mView.findViewById(R.id.tv_pay_title);
        mivVipImg = mView.findViewById(R.id.iv_pay_vip_img);
        mtvVipPrivilege = mView.findViewById(R.id.tv_pay_vip_privilege);
        mivSelectQrcode = mView.findViewById(R.id.pay_image_select_combo_qrcode);
        mProgressBar = mView.findViewById(R.id.record_share_progress);
        mPayVipTip = mView.findViewById(R.id.tv_pay_vip_tip);
        mView.findViewById(R.id.btn_close).setOnClickListener(onClickListener);

        mbtnVipCode = mView.findViewById(R.id.vip_code_btn);
        mbtnVipCode.setOnClickListener(onClickListener);

        final View viplogin = mView.findViewById(R.id.vip_qrcode_rl);
        final View vipcode = mView.findViewById(R.id.vip_code_rl);
        tvVipCode = mView.findViewById(R.id.vip_code_tv);
        mivVipCodeImg = mView.findViewById(R.id.iv_code_vip_img);
        mtvVipCodePrivilege = mView.findViewById(R.id.tv_code_vip_privilege);
        mView.findViewById(R.id.btn_keyboard_delete).setOnClickListener(onClickListener);
        mView.findViewById(R.id.btn_keyboard_clear).setOnClickListener(onClickListener);
        mView.findViewById(R.id.exchange_vip_btn).setOnClickListener(onClickListener);
        List<Integer> keys = new ArrayList<>();
        keys.add(R.id.btn_keyboard_0);
        keys.add(R.id.btn_keyboard_1);
        keys.add(R.id.btn_keyboard_2);
        keys.add(R.id.btn_keyboard_3);
        keys.add(R.id.btn_keyboard_4);
        keys.add(R.id.btn_keyboard_5);
        keys.add(R.id.btn_keyboard_6);
        keys.add(R.id.btn_keyboard_7);
        keys.add(R.id.btn_keyboard_8);
        keys.add(R.id.btn_keyboard_9);
        // Every digit key shares one listener that appends the button's own text, so the label
        // text is what is typed.
        for(int i = 0; i < keys.size(); i++){
            Button button = mView.findViewById(keys.get(i));
            if(null != button){
                button.setOnClickListener(onClickListenerKeyboard);
            }
        }
        // Chooses which entry panel is visible: either the keypad panel, or the QR-code panel with
        // a button that opens VipCodeDialog.
        if(AppConstants.isJhzTv()) {
            mbtnVipCode.setVisibility(View.GONE);
            viplogin.setVisibility(View.GONE);
            vipcode.setVisibility(View.VISIBLE);
        }else{
            mbtnVipCode.setVisibility(View.VISIBLE);
            viplogin.setVisibility(View.VISIBLE);
            vipcode.setVisibility(View.GONE);
        }

        vipCodeDialog = new VipCodeDialog(getContext());

        // The header first renders the renew state until an EventMsgVip delivers the real status.
        refreshMember(true);
    }

    public boolean isPayed(){
        return mbPayed;
    }

    public boolean isVipCodeDialogShow(){
        return vipCodeDialog != null && vipCodeDialog.isShowing();
    }

    private void showVipCodeDialog(){
        if(null != vipCodeDialog){
            vipCodeDialog.show();
        }
    }
    public void hideVipCodeDialog(){
        if(null != vipCodeDialog){
            vipCodeDialog.dismiss();
        }
    }

    /**
     * Showing the page restarts the package request and the poll; hiding it cancels only the poll.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden) {
            showPageView();
        }else{
            closeReauestPayResult();
        }
    }

    /**
     * Stops polling first, so a late callback finds requestResultCD null and does not reschedule.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeReauestPayResult();
        EventBusManager.unregister(this);
    }

    private void showPageView(){
        // The list and QR code are hidden until the package-list event arrives and shows them
        // again.
        mPayListView.setVisibility(View.GONE);
        mivSelectQrcode.setVisibility(View.GONE);
        mbPayed = false;
        vipCode = "";
        tvVipCode.setText(vipCode);
        requestQrcodeInfo();
        requestResultInfo();
        // The default focus target is chosen only once and then reused every time the page is
        // shown.
        if(pageParams.focusView == null) {
            if(AppConstants.isJhzTv()){
                pageParams.focusView = mView.findViewById(R.id.btn_keyboard_1);
            }else {
                pageParams.focusView = mbtnVipCode;
            }
        }
        ResManager.getInstance().requestFocus(pageParams.focusView);
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks arriving too soon after the previous one are dropped, which also prevents
            // double submission of an exchange.
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }

            int id = view.getId();
            if (id == R.id.btn_close) {
                EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_BACK, null));
            } else if (id == R.id.vip_code_btn) {
                showVipCodeDialog();
            } else if (id == R.id.exchange_vip_btn) {
                // Exchange is sent for any non-empty input, even when it is shorter than
                // VIP_CODE_LENGTH.
                if(TextUtils.isEmpty(vipCode)){
                    return;
                }
                exchangeVipCode();
            } else if (id == R.id.btn_keyboard_delete) {
                if(TextUtils.isEmpty(vipCode)){
                    return;
                }
                // Removes the last digit. For example, "1234" becomes "123"; empty input returns
                // early above.
                vipCode = vipCode.substring(0, vipCode.length()-1);
                tvVipCode.setText(vipCode);
            } else if (id == R.id.btn_keyboard_clear) {
                vipCode = "";
                tvVipCode.setText(vipCode);
            }
        }
    };

    private final View.OnClickListener onClickListenerKeyboard = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }

            // Input is capped: once 12 digits are present, further key presses are ignored.
            if(vipCode.length() == VIP_CODE_LENGTH){
                return;
            }
            Button button = (Button)view;
            vipCode += button.getText();
            tvVipCode.setText(vipCode);
            // The check fires only on the press that reaches exactly 12 digits. Typing the 12th
            // digit of "12345678901" plus "2" sends the check once.
            if(vipCode.length() == VIP_CODE_LENGTH){
                checkVipCode();
            }
        }
    };

    /**
     * Only failures are reported, as a toast; a valid code produces no feedback, and the user
     * still has to press exchange.
     */
    private void checkVipCode(){
        ServerManager.getInstance().checkVipCode(vipCode, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, long id) {
                KLog.e("校验兑换码是否有效失败。onError = " + e.getMessage());
                MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_check_vip_code_fail)+e.getMessage());
            }
            @Override
            public void onResponse(String response, long id) {
                KLog.i("校验兑换码是否有效。onResponse = " + response + ", code = " + vipCode);
                JsonData jsonData = new JsonData(response);
                int code = jsonData.getValueInt("code");
                // A non-zero "code" in the JSON reply means invalid, and the server's "message" is
                // appended to the toast.
                if (code != 0) {
                    MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_check_vip_code_error)+jsonData.getValueString("message"));
                }
            }
        });
    }
    /**
     * Submits the current input. On success (code 0) the input is cleared; the VIP status itself
     * is updated through the payment poll or other events.
     */
    private void exchangeVipCode(){
        ServerManager.getInstance().exchangeVipCode(vipCode, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, long id) {
                KLog.e("兑换VIP失败。onError = " + e.getMessage() + ", code = " + vipCode);
                MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_exchange_vip_code_fail) + e.getMessage());
            }
            @Override
            public void onResponse(String response, long id) {
                KLog.i("兑换VIP。onResponse = " + response + ", code = " + vipCode);
                JsonData jsonData = new JsonData(response);
                int code = jsonData.getValueInt("code");
                if (code != 0) {
                    MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_exchange_vip_code_error) + jsonData.getValueString("message"));// 非0则兑换失败 具体错误：message，兑换成功部分code=0
                }else{
                    vipCode = "";
                    tvVipCode.setText(vipCode);
                }
            }
        });
    }
    /**
     * 充值二维码
     */
    private void requestQrcodeInfo() {
        //请求套餐列表更新
        ServerManager.getInstance().requestPayList();
    }

    /**
     * 定时轮询充值结果
     */
    private void requestResultInfo(){
        // Polls once about every ten seconds plus request time. Each finished timer sends one
        // pay-result request, and that request's callback starts a new timer while requestResultCD
        // is still non-null. Any existing timer is cancelled first, so calling this again never
        // runs two chains at once.
        if(null != requestResultCD){
            requestResultCD.cancel();
            requestResultCD = null;
        }
        int intervalTime = 10;
        // The timer is 10000 ms long with 1000 ms ticks; ticks do nothing, and only onFinish
        // matters.
        requestResultCD = new CountDownTimer(intervalTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) { }

            @Override
            public void onFinish() {
                /**
                 * 充值结果
                 */
                ServerManager.getInstance().requestPayResult(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, long id) {
                        KLog.e("请求vip支付结果失败：err="+e.getMessage());
                        // Errors also reschedule, so a failed request does not end polling while
                        // the page is shown.
                        if (null != requestResultCD) {
                            requestResultInfo();
                        }
                    }

                    @Override
                    public void onResponse(String response, long id) {
                        KLog.i("请求VIP支付结果. onResponse: " + response);
                        JsonData jsonData = new JsonData(response);
                        int code = jsonData.getValueInt("code");
                        if(0==code) {
                            // The lock and timestamp are shared with other code through
                            // ServerManager, so concurrent updates of the VIP fields are
                            // serialized.
                            synchronized (ServerManager.vipLock) {
                                        /*记录接口返回的结果，一段时间只处理一次*/
                                if (System.currentTimeMillis() - ServerManager.getVipStatusTime > 8000) {
                                    ServerManager.getVipStatusTime = System.currentTimeMillis();

                                    // The previous expiry is kept so the pay-result handler can
                                    // tell whether the expiry moved forward.
                                    String lastExpiredAt = ServerManager.EXPIRED_TIME;
                                    ServerManager.EXPIRED_TIME = jsonData.getSection("result").getSection("vip_status").getValueString("expired_at");
                                    ServerManager.REMAINING_DAYS = jsonData.getSection("result").getSection("vip_status").getValueInt("remaining_days");
                                    // VIP status is derived only from remaining days: 0 or less
                                    // means not VIP.
                                    ServerManager.IS_VIP = ServerManager.REMAINING_DAYS > 0;
                                            /*发送到vip界面，更新vip信息*/
                                    EventBusManager.post(new EventMsgVip(true));
                                    /*查询结果，页面关闭提示*/
                                    EventBusManager.post(new EventMsgPayResult(true, lastExpiredAt));
                                } else {
                                    KLog.i("刚刚收到wss的支付通知.本次接口查询不处理");
                                }
                            }
                        }else{
                            KLog.e("返回的vip支付结果错误");
                        }
                        // Rescheduling happens after every reply, whatever its code, as long as
                        // polling has not been closed.
                        if (null != requestResultCD) {
                            requestResultInfo();
                        }
                    }
                });
            }
        };
        requestResultCD.start();
    }

    /**
     * Nulling the field is what stops a pending callback from restarting the chain.
     */
    private void closeReauestPayResult(){
        if(null != requestResultCD){
            requestResultCD.cancel();
            requestResultCD = null;
        }
    }

    /**
     * 刷新套餐列表显示
     */
    @SuppressLint("SetTextI18n")
    private void refreshPlayList(){
        // Slot i shows package i. With 2 packages and 4 slots, slots 0 and 1 are filled and slots
        // 2 and 3 are hidden. If the list is null, the slots keep their previous state.
        mPayListView.setVisibility(View.VISIBLE);
        if (null != ServerManager.VIP_PACKAGE_LIST) {
            int size = ServerManager.VIP_PACKAGE_LIST.size();
            for (int i = 0; i < listComboList.size(); i++) {
                if (i < size) {
                    VipPackages item = ServerManager.VIP_PACKAGE_LIST.get(i);
                    listComboList.get(i).strID = item.getId() + "";
                    listComboList.get(i).vItem.setVisibility(View.VISIBLE);
                    ResManager.getInstance().setTextReplaceXXX(listComboList.get(i).tvJiage, AppConstants.isJhzTv() ? R.string.pay_price_yuan_tw : R.string.pay_price_yuan, ""+item.getPrice());
                    // The original price appears only when it is positive and differs from the
                    // price. A cost price of 30 with a price of 20 is shown; a cost price of 20
                    // with a price of 20 is hidden.
                    if(item.getCostPrice() > 0 && item.getCostPrice() != item.getPrice()) {
                        ResManager.getInstance().setTextReplaceXXX(listComboList.get(i).tvYuanjia, AppConstants.isJhzTv() ? R.string.pay_price_yuan_tw : R.string.pay_price_yuan, ""+item.getCostPrice());
                        listComboList.get(i).tvYuanjia.setVisibility(View.VISIBLE);
                    }else{
                        listComboList.get(i).tvYuanjia.setVisibility(View.GONE);
                    }
                    if(!TextUtils.isEmpty(item.getShowTag())) {
                        listComboList.get(i).tvTag.setText(item.getShowTag());
                        listComboList.get(i).tvTag.setVisibility(View.VISIBLE);
                    }else{
                        listComboList.get(i).tvTag.setVisibility(View.GONE);
                    }
                    // Unit values 1 to 4 pick the day, month, season or year label for the package
                    // value. Any other unit leaves the label text unchanged.
                    switch (item.getUnit()){
                        case 1:
                            ResManager.getInstance().setTextReplaceXXX(listComboList.get(i).tvDanwei, R.string.pay_price_day, ""+item.getValue());
                            break;
                        case 2:
                            ResManager.getInstance().setTextReplaceXXX(listComboList.get(i).tvDanwei, R.string.pay_price_month, ""+item.getValue());
                            break;
                        case 3:
                            ResManager.getInstance().setTextReplaceXXX(listComboList.get(i).tvDanwei, R.string.pay_price_season, ""+item.getValue());
                            break;
                        case 4:
                            ResManager.getInstance().setTextReplaceXXX(listComboList.get(i).tvDanwei, R.string.pay_price_year, ""+item.getValue());
                            break;
                    }
                } else {
                    listComboList.get(i).vItem.setVisibility(View.GONE);
                }
            }
        }

        // Focus is restored because refilling and showing the slots can move it.
        if(null != pageParams && null != pageParams.focusView) {
            ResManager.getInstance().requestFocus(pageParams.focusView);
        }
    }

    /**
     * 刷新会员显示状态
     */
    private void refreshMember(boolean vipStatus){
        // The same text and logo are written to whichever panel initView made visible.
        String vipOrUse;// vip会员显示信息使用
        String vipTip;
        int bg;
        int title;
        // Renew state shows the expiry string from ServerManager.EXPIRED_TIME; the other state
        // shows the open-VIP texts with the gray logo.
        if (vipStatus) {
            vipTip = ResManager.getInstance().getString(R.string.pay_renew_vip);
            vipOrUse = ResManager.getInstance().getString(R.string.pay_vip_endtime) + " " + ServerManager.EXPIRED_TIME;
            bg = R.drawable.my_vip_logo_colour;
            title = R.string.pay_title_renew;
        } else {
            vipTip = ResManager.getInstance().getString(R.string.pay_open_vip);
            vipOrUse = ResManager.getInstance().getString(R.string.app_home_vip);
            bg = R.drawable.my_vip_logo_gray;
            title = R.string.pay_title_open;
        }
        mPayVipTip.setText(vipTip);

        mTitleTv.setText(title);

        if(AppConstants.isJhzTv()) {
            mtvVipCodePrivilege.setText(vipOrUse);
            mivVipCodeImg.setBackgroundResource(bg);
        }else{
            mtvVipPrivilege.setText(vipOrUse);
            mivVipImg.setBackgroundResource(bg);
        }
    }

    /**
     * 显示二维码
     */
    private void showQrcode(){
    //显示二维码
        if (TextUtils.isEmpty(ServerManager.PAY_URL)) {
            // An empty PAY_URL shows the spinner instead of the QR code, for example before the
            // package request has filled it.
            mivSelectQrcode.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mivSelectQrcode.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            // The QR code encodes PAY_URL directly into mivSelectQrcode; 5 is passed through to
            // QrcodeUtil.createQrcode as given.
            QrcodeUtil.createQrcode(mivSelectQrcode, ServerManager.PAY_URL, 5);
        }
    }
    /**
     * All subscribers run on the main thread, so they may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusMsg event) {
        switch (event.what) {
            default:
                break;
            // This message fills the price slots and the QR code once the package request has
            // updated ServerManager.
            case 265:
                listIsInit = true;
                refreshPlayList();
                showQrcode();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgVip event) {
        KLog.i("getEventBus: vip = " + event.vipStatus);
        refreshMember(event.vipStatus);
    }

    /**
     * The expiry strings are compared lexicographically with compareTo, so a later expiry counts
     * as paid only when its text sorts after the old one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgPayResult event) {
        KLog.i( "showPayResult: last_is_vip = " + event.lastIsVip + " last_expired_at =" + event.lastExpiredTime + " expired_at = " + ServerManager.EXPIRED_TIME + " is_vip = " + true);
        if (ServerManager.EXPIRED_TIME.compareTo(event.lastExpiredTime) > 0 && true) {
            mbPayed = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgVoiceCmd event) {
        // Voice commands are ignored unless the VIP page is the current page; only the "vipcode"
        // command is handled, and it opens the code dialog.
        if (event.what == 1811) {
            EventMsgVoiceCmd.VoiceCmd voiceCmd = (EventMsgVoiceCmd.VoiceCmd) event.obj;
            if(null == voiceCmd) {
                return;
            }
            String code = voiceCmd.getCode();
            if(MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_VIP) {
                KLog.e( "voice_cmd: 当前页面不是[VIP页面], 不响应该语音指令: code = " + code);
                return;
            }

            if(TextUtils.equals(code, "vipcode")) {
                showVipCodeDialog();
            }
        }
    }

}
