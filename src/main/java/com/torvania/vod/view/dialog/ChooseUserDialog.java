/*
 * Lets the user pick one of the WeChat accounts held by WechatLoginManager, shown in four fixed
 * slots next to a QR code image, and reports either the chosen user id or a cancel through
 * IChooseUserListener. show(callback) shows the dialog, stores the callback and binds the current
 * user list into the slots. Each slot's button carries its user id as a tag, and a click on a
 * tagged button confirms that id. While the dialog is showing, an EventMsgWechat with what 266
 * binds the slots again.
 */
package com.torvania.vod.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.torvania.vod.R;
import com.torvania.vod.data.entity.WechatUser;
import com.torvania.vod.data.eventbusmsg.EventMsgWechat;
import com.torvania.vod.manager.WechatLoginManager;
import com.torvania.vod.speech.dialog.BaseDialog;
import com.torvania.vod.utils.QrcodeUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseUserDialog extends BaseDialog {

    private IChooseUserListener callback;
    private View noUser;
    /**
     * Slot views in layout order; slot i displays user i of the manager's list.
     */
    private final List<View> userList = new ArrayList<>();
    // 默认显示4个用户
    private int maxSize = 4;
    private View closeBtn;

    public ChooseUserDialog(Context context) {
        super(context);
        setView(LayoutInflater.from(context).inflate(R.layout.dialog_choose_user, null, false));
        initView();
    }

    public interface IChooseUserListener {
        /**
         * 取消
         */
        void onCancel();

        /**
         * 选择用户id
         *
         * @param userid 用户id
         */
        void onConfirm(String userid);
    }

    private void initView() {
        if (mView == null) {
            return;
        }

        noUser = mView.findViewById(R.id.choose_no_user);
        closeBtn = mView.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
            }
        });

        userList.add(mView.findViewById(R.id.choose_item1));
        userList.add(mView.findViewById(R.id.choose_item2));
        userList.add(mView.findViewById(R.id.choose_item3));
        userList.add(mView.findViewById(R.id.choose_item4));
        // maxSize follows the number of slots found, which is 4 here.
        maxSize = userList.size();

        for (int i = 0; i < maxSize; i++) {
            // All four slots share one click listener. Tags start as null so no slot can confirm
            // before data is bound.
            userList.get(i).findViewById(R.id.btn_choose_user_item).setOnClickListener(mBtnOnClickListener);
            userList.get(i).findViewById(R.id.btn_choose_user_item).setTag(null);
            userList.get(i).findViewById(R.id.choose_user_name).setTag(null);
        }

        // The QR code image is loaded once, when the dialog is built, not on each show.
        QrcodeUtil.loadWechartQrcode((ImageView) mView.findViewById(R.id.wechat_qrcode));
    }

    private View.OnClickListener mBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A null tag marks an empty slot, so the click is ignored; otherwise the tag holds the
            // user id string.
            if (view.getTag() == null) {
                return;
            }
            if (callback != null) {
                callback.onConfirm(view.getTag().toString());
            }
            dismiss();
        }
    };


    /**
     * 显示
     *
     * @param callback
     */
    public void show(IChooseUserListener callback) {
        if (mView == null) {
            return;
        }
        super.show();
        this.callback = callback;
        updateUsers();
    }

    private void updateUsers() {
        // Copies the users into a local list so the loop below reads one fixed snapshot.
        List<WechatUser> choosedUserList = new ArrayList<>();
        choosedUserList.addAll(WechatLoginManager.getInstance().getUsers());

        // With no users, the "no user" view is shown and focus goes to the close button; otherwise
        // focus goes to the first slot.
        noUser.setVisibility(choosedUserList.size() == 0 ? View.VISIBLE : View.GONE);
        if (choosedUserList.size() > 0) {
            userList.get(0).findViewById(R.id.btn_choose_user_item).requestFocus();
        } else {
            closeBtn.requestFocus();
        }

        // 数据绑定
        for (int i = 0; i < maxSize; i++) {
            View chooseUserItem = userList.get(i);
            // Users beyond the slot count are not shown. With 6 users, slots 0 to 3 are filled and
            // users 4 and 5 are dropped. With 2 users, slots 2 and 3 are hidden and their tags
            // cleared, so stale ids cannot be confirmed.
            if (i < choosedUserList.size()) {
                WechatUser userItem = choosedUserList.get(i);
                chooseUserItem.setVisibility(View.VISIBLE);
                chooseUserItem.findViewById(R.id.btn_choose_user_item).setTag(userItem.userid);
                ((TextView) chooseUserItem.findViewById(R.id.choose_user_name)).setText(userItem.name);
                loadUserHeader((ImageView) chooseUserItem.findViewById(R.id.choose_user_icon), userItem.image);
            } else {
                chooseUserItem.setVisibility(View.GONE);
                chooseUserItem.findViewById(R.id.btn_choose_user_item).setTag(null);
                ((TextView) chooseUserItem.findViewById(R.id.choose_user_name)).setText("");
                ((ImageView) chooseUserItem.findViewById(R.id.choose_user_icon)).setImageResource(R.drawable.image_singer_list_default_header);
            }
        }
    }

    // 加载用户头像
    private void loadUserHeader(ImageView imageHeader, String url) {
        // The url must not be null, because equals is called on it. An empty url shows the default
        // header image.
        if (url.equals("")) {
            imageHeader.setImageResource(R.drawable.image_singer_list_default_header);
            return;
        }
        // Glide loads the image circle-cropped, shows the default header as a placeholder, and
        // caches on disk.
        Glide.with(imageHeader.getContext()).load(url)
                .apply(new RequestOptions().centerCrop().circleCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.image_singer_list_default_header))
                .into(imageHeader);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgWechat msg) {
        // Ignored while hidden, because the next show rebinds from the manager anyway.
        if (!isShowing()) {
            return;
        }

        switch (msg.what) {
            // Only message code 266 triggers a rebind; all other codes are ignored.
            case 266:
                updateUsers();
                break;
        }
    }
}
