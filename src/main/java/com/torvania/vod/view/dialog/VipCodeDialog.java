/*
 * Collects a VIP redemption code of up to 12 digits, typed on the on-screen number keys or spoken
 * as voice commands, and sends it to the server through ServerManager. All input paths edit the
 * single vipCode string and copy it into tvVipCode after each change. Reaching full length
 * triggers a validity check, while the exchange button or the spoken "exchange" command submits
 * the current code. A successful exchange clears the code, and a separate EventBus message redraws
 * the payment QR image from ServerManager.PAY_URL.
 */
package com.torvania.vod.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvania.vod.R;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.data.eventbusmsg.EventMsgVoiceCmd;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.speech.dialog.BaseDialog;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.QrcodeUtil;
import com.torvania.vod.utils.log.KLog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipCodeDialog extends BaseDialog {

    /**
     * Upper bound on vipCode length: the keypad and voice paths refuse further digits at this
     * length, and reaching it starts checkVipCode.
     */
    private static final int VIP_CODE_LENGTH = 12;
    private final ImageView qrcoeIv;
    private final ProgressBar qrcodeProgress;
    private final TextView tvVipCode;
    private final Button btnExchangeVip;
    /**
     * Code entered so far. It is emptied by show(), by clear and after a successful exchange, and
     * it is shortened by backspace or delete.
     */
    private String vipCode = "";

    public VipCodeDialog(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_vip_code, null, false);
        setView(view);

        qrcoeIv = view.findViewById(R.id.qrcode_iv);
        qrcodeProgress = view.findViewById(R.id.qrcode_progress);
        tvVipCode = view.findViewById(R.id.vip_code_tv);
        Button btnClose = view.findViewById(R.id.btn_close);
        ImageButton btnKeyboardDelete = view.findViewById(R.id.btn_keyboard_delete);
        ImageButton btnKeyboardClear = view.findViewById(R.id.btn_keyboard_clear);
        btnExchangeVip = view.findViewById(R.id.exchange_vip_btn);

        //10个数字键的id
        List<Integer> viewIds = new ArrayList<>();
        viewIds.add(R.id.btn_keyboard_0);
        viewIds.add(R.id.btn_keyboard_1);
        viewIds.add(R.id.btn_keyboard_2);
        viewIds.add(R.id.btn_keyboard_3);
        viewIds.add(R.id.btn_keyboard_4);
        viewIds.add(R.id.btn_keyboard_5);
        viewIds.add(R.id.btn_keyboard_6);
        viewIds.add(R.id.btn_keyboard_7);
        viewIds.add(R.id.btn_keyboard_8);
        viewIds.add(R.id.btn_keyboard_9);
        // A key id missing from the layout yields null and is skipped, so the dialog still builds
        // with fewer keys.
        for (int i = 0; i < viewIds.size(); i++) {
            Button button = view.findViewById(viewIds.get(i));
            if (button != null) {
                // All ten keys share one listener, which appends the button's label text, so each
                // key's label is the digit it enters.
                button.setOnClickListener(onClickListenerKeyboard);
            }
        }

        // These four buttons share a listener that dispatches on the clicked view's id.
        btnClose.setOnClickListener(onClickListener);
        btnKeyboardDelete.setOnClickListener(onClickListener);
        btnKeyboardClear.setOnClickListener(onClickListener);
        btnExchangeVip.setOnClickListener(onClickListener);
    }

    @Override
    public void show() {
        super.show();
        // Each opening starts with an empty code, even if the dialog was closed mid-entry.
        vipCode = "";
        tvVipCode.setText(vipCode);
        // Focus goes to the "1" key so remote or D-pad navigation starts on the keypad; the
        // exchange button is the fallback when mView is null.
        if (mView != null) {
            mView.findViewById(R.id.btn_keyboard_1).requestFocus();
        } else {
            btnExchangeVip.requestFocus();
        }
    }

    /**
     * 校验兑换码
     */
    private void checkVipCode() {
        // Reports only problems: a response whose "code" field is 0 shows nothing, and a non-zero
        // one shows a toast with the server's "message". vipCode is left as entered in every case,
        // so the user can correct it.
        ServerManager.getInstance().checkVipCode(vipCode, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, long id) {
                KLog.e("校验兑换码是否有效失败。onError = " + e.getMessage());
                MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_check_vip_code_fail) + e.getMessage());
            }

            @Override
            public void onResponse(String response, long id) {
                KLog.i("校验兑换码是否有效。onResponse = " + response + ", code = " + vipCode);
                JsonData jsonData = new JsonData(response);
                int code = jsonData.getValueInt("code");
                if (code != 0) {
                    MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_check_vip_code_error) + jsonData.getValueString("message"));
                }

            }
        });
    }

    /**
     * 兑换VIP
     */
    private void exchangeVipCode() {
        // On a network error or a non-zero "code", vipCode is kept so the user can retry. Only a
        // "code" of 0 clears the entry.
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
                    MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_exchange_vip_code_error) + jsonData.getValueString("message"));
                } else {
                    vipCode = "";
                    tvVipCode.setText(vipCode);
                }
            }
        });
    }

    /**
     * EventBus消息, 收到后刷新二维码
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusMsg eventBusMsg) {
        // Only message 265 is acted on; it redraws the QR image from whatever PAY_URL holds at
        // that moment.
        switch (eventBusMsg.what) {
            case 265:
                showQrcode();
                break;
            default:
                break;
        }
    }

    /**
     * 语音指令
     * @param eventBusMsg 语音指令消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgVoiceCmd eventBusMsg) {
        // Message 1813 carries the editing commands "input", "backspace" and "clear", and message
        // 1811 carries "exchange". Other codes and a null payload are ignored.
        switch (eventBusMsg.what) {
            case 1813: {
                EventMsgVoiceCmd.VoiceCmd voiceCmd = (EventMsgVoiceCmd.VoiceCmd) eventBusMsg.obj;
                if (voiceCmd != null) {
                    final String code = voiceCmd.getCode();
                    // A command is dropped and logged unless the current page is PAGE_VIP and this
                    // dialog is showing.
                    if (MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_VIP
                            || !isShowing()) {
                        KLog.e("voice_cmd: 当前页面不是[VIP页面]或不是[VIP兑换页面], 不响应该语音指令: code = " + code);
                        return;
                    }
                    if (TextUtils.equals(code, "input")) {
                        String text = voiceCmd.getValue();
                        if (TextUtils.isEmpty(text)) {
                            return;
                        }
                        // The length is checked before filtering, so a full code ignores further
                        // input. The appended text is cut to fit. For example, 10 digits plus a
                        // spoken "345" keeps only "34", giving 12 characters.
                        if (vipCode.length() == VIP_CODE_LENGTH) {
                            return;
                        }
                        text = filterInput(text);
                        KLog.i("voice_cmd: text = " + text);
                        if (TextUtils.isEmpty(text)) {
                            return;
                        }
                        if (vipCode.length() + text.length() > VIP_CODE_LENGTH) {
                            text = text.substring(0, VIP_CODE_LENGTH - vipCode.length());
                        }
                        vipCode += text;
                        tvVipCode.setText(vipCode);
                        // Voice input that completes the code starts the same validity check as
                        // the keypad.
                        if (vipCode.length() == VIP_CODE_LENGTH) {
                            // 校验兑换码
                            checkVipCode();
                        }
                    } else if (TextUtils.equals(code, "backspace")) {
                        // Backspace on an empty code does nothing; otherwise it drops the last
                        // character, so "123" becomes "12".
                        if (TextUtils.isEmpty(vipCode)) {
                            return;
                        }
                        vipCode = vipCode.substring(0, vipCode.length() - 1);
                        tvVipCode.setText(vipCode);
                    } else if (TextUtils.equals(code, "clear")) {
                        // Clear empties the code whatever its length.
                        vipCode = "";
                        tvVipCode.setText(vipCode);
                    }
                }
                break;
            }
            case 1811: {
                EventMsgVoiceCmd.VoiceCmd voiceCmd = (EventMsgVoiceCmd.VoiceCmd) eventBusMsg.obj;
                if (voiceCmd != null) {
                    final String code = voiceCmd.getCode();
                    if (MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_VIP
                            || !isShowing()) {
                        KLog.e("voice_cmd: 当前页面不是[VIP页面]或不是[VIP兑换页面], 不响应该语音指令: code = " + code);
                        return;
                    }
                    if (TextUtils.equals(code, "exchange")) {
                        // Like the exchange button, this submits any non-empty code, including one
                        // shorter than 12 digits.
                        if (TextUtils.isEmpty(vipCode)) {
                            return;
                        }
                        // 兑换VIP
                        exchangeVipCode();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 过滤输入值
     * @param input 输入值
     * @return 过滤后的值
     */
    private String filterInput(String input) {
        // Keeps only the ASCII digits of the string's default-charset bytes, in order. For
        // example, "a1 b2" gives "12", and text with no digits gives "", which the caller treats
        // as nothing to add.
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        byte[] bytes = input.getBytes();
        // Non-ASCII characters encode to bytes outside '0'..'9', so they are dropped along with
        // letters and spaces.
        for (byte aByte : bytes) {
            if (aByte >= '0' && aByte <= '9') {
                text.append((char) aByte);
            }
        }
        return text.toString();
    }

    /**
     * Keypad handler. Repeated fast clicks are ignored, and so is a press once 12 characters are
     * entered. With 11 digits entered, pressing "7" makes 12 and triggers checkVipCode.
     */
    private final View.OnClickListener onClickListenerKeyboard = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }
            if (vipCode.length() == VIP_CODE_LENGTH) {
                return;
            }
            vipCode += ((Button) v).getText();
            tvVipCode.setText(vipCode);
            if (vipCode.length() == VIP_CODE_LENGTH) {
                // 校验兑换码
                checkVipCode();
            }
        }
    };

    /**
     * Handler for close, exchange, delete and clear. It has the same fast-click guard as the
     * keypad.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.btn_close:
                    dismiss();
                    break;
                case R.id.exchange_vip_btn:
                    // An empty code is not submitted.
                    if (TextUtils.isEmpty(vipCode)) {
                        return;
                    }
                    // 兑换VIP
                    exchangeVipCode();
                    break;
                case R.id.btn_keyboard_delete:
                    // Delete mirrors the spoken backspace: nothing happens when empty, otherwise
                    // the last character is removed.
                    if (TextUtils.isEmpty(vipCode)) {
                        return;
                    }
                    vipCode = vipCode.substring(0, vipCode.length() - 1);
                    tvVipCode.setText(vipCode);
                    break;
                case R.id.btn_keyboard_clear:
                    vipCode = "";
                    tvVipCode.setText(vipCode);
                    break;
                default:
                    break;
            }
        }
    };

    private void showQrcode() {
        // While PAY_URL is empty, a progress spinner takes the QR image's place. Once PAY_URL is
        // set, the image is drawn and the spinner hidden.
        if (TextUtils.isEmpty(ServerManager.PAY_URL)) {
            qrcoeIv.setVisibility(View.GONE);
            qrcodeProgress.setVisibility(View.VISIBLE);
        } else {
            qrcoeIv.setVisibility(View.VISIBLE);
            qrcodeProgress.setVisibility(View.GONE);
            QrcodeUtil.createQrcode(qrcoeIv, ServerManager.PAY_URL, 5);
        }
    }
}
