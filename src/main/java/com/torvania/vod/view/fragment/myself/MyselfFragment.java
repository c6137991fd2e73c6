/*
 * Drives the "mine" page: up to four slots for logged-in users, the current user's name, avatar
 * and collect/opus counts, and one container that holds three child fragments (collect list, opus
 * list, profile), swapped with hide/show transactions. Field pageKey records which child is
 * showing, and curUserid records whose info is on screen. Both are compared before reloading, and
 * both are reset when the page is shown fresh. Button clicks, child count callbacks and EventBus
 * messages (including voice commands) all lead into gotoFragment, showPageView and showUserInfo.
 * initView, run from onCreateView, must come first: it registers on the bus and fills the dialogs,
 * child fragments and four-slot view lists that the other methods use.
 */
package com.torvania.vod.view.fragment.myself;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.constants.PageKeyEnum;
import com.torvania.vod.data.entity.WechatUser;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.data.eventbusmsg.EventMsgPage;
import com.torvania.vod.data.eventbusmsg.EventMsgSong;
import com.torvania.vod.data.eventbusmsg.EventMsgVoiceCmd;
import com.torvania.vod.data.eventbusmsg.EventMsgWechat;
import com.torvania.vod.manager.AppUpdateManager;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.WechatLoginManager;
import com.torvania.vod.record.RecordMp3Manager;
import com.torvania.vod.utils.MultiLanguageUtils;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.QrcodeUtil;
import com.torvania.vod.utils.SPUtil;
import com.torvania.vod.utils.SystemUtil;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.BaseBottomFragment;
import com.torvania.vod.view.custom.BaseFragment;
import com.torvania.vod.view.dialog.GeneralDialog;
import com.torvania.vod.view.dialog.GeneralDialogManager;
import com.torvania.vod.view.dialog.SuggestionDialog;
import com.torvania.vod.view.dialog.WechatLoginDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * pageParams, read and written in the click listener and in onHiddenChanged, is inherited from the
 * base class; this class only sets focusView and reads isPageBack.
 */
public class MyselfFragment extends BaseBottomFragment {


    /**
     * Root view returned by the base onCreateView; while it is null, initView and refreshUserView
     * do nothing.
     */
    private View mView;

    //微信界面资源
    private Button btnBack, btnSetting;
    private TextView tvUserName, tvCollectNum, tvOpusNum;
    private ImageView ivUserImage;
    /**
     * ltUser and ltQrcode are shown in turn by whether any user is logged in; ltContainer and
     * ltNoUser are shown in turn by whether a list child may be visible.
     */
    private View ltUser, ltQrcode, ltNoUser, ltContainer, qrcodeLoading;

    //当前显示的微信用户id
    private String curUserid = "";
    //添加外部用户按钮列表
    private final List<Button> addUserBtnList = new ArrayList<>();
    //已登录的微信用户按钮列表
    private final List<View> userBtnList = new ArrayList<>();
    //用户头像列表
    private final List<ImageView> userIconList = new ArrayList<>();
    //当前指向的子页面
    private PageKeyEnum pageKey = PageKeyEnum.PAGE_MYSELF;

    //收藏、作品、设置子页面
    private FragmentManager fragmentManager;
    /**
     * Created once in initFragment and attached to list_container lazily, the first time
     * gotoFragment shows each one.
     */
    private CollectListFragment collectFragment;
    private OpusListFragment opusFragment;
    private ProfileFragment profileFragment;
    /**
     * Order is collect, opus, profile; gotoFragment finds its target with indexOf on this list and
     * hides every entry before showing one.
     */
    private final List<BaseFragment> fragmentList = new ArrayList<>();

    /**
     * One dialog is shared by all four empty-slot buttons and by the "wechat_login" voice command.
     */
    private WechatLoginDialog loginDialog;

    //意见反馈弹框
    private SuggestionDialog suggestionDialog;

    //事件响应
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        // Handles the fixed buttons of the page; ids not listed in the switch are ignored.
        @Override
        public void onClick(View v) {
            // A second click that comes too soon after the first is dropped before anything else
            // runs.
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }
            // Set for every click that passes the guard, even for ids the switch below does not
            // handle.
            pageParams.focusView = v;
            switch (v.getId()) {
                //返回不弹框
                case R.id.btn_back:
                    // Back is posted to the page manager at once, with no confirmation, while the
                    // quit button passes through a dialog.
                    EventBusManager.post(new EventMsgPage(PageKeyEnum.PAGE_BACK, null));
                    break;
                case R.id.btn_user_quit:
                    // False asks for confirmation first; the voice "wechat_logout" command passes
                    // true and removes the user directly.
                    logoutUser(false);
                    break;
                case R.id.btn_wechat_collection:
                    gotoFragment(PageKeyEnum.PAGE_COLLECT_LIST);
                    break;
                case R.id.btn_wechat_opus:
                    gotoFragment(PageKeyEnum.PAGE_OPUS_LIST);
                    break;
                case R.id.btn_function_set:
                    gotoFragment(PageKeyEnum.PAGE_PROFILE);
                    break;
                case R.id.btn_feedback:
                    if (suggestionDialog != null) {
                        suggestionDialog.show();
                    }
                    break;
                case R.id.btn_system_setting:
                    KLog.i("进入系统设置");
                    // Leaves the app's own pages and opens the system settings screen.
                    SystemUtil.startSystemSetting();
                    break;
            }
        }
    };

    /**
     * 用户歌曲列表监听事件
     */
    public interface SongCountListener {
        /**
         * userid tells which user's list produced the count, so a listener can drop results for a
         * user who is no longer current.
         */
        void onFinish(String userid, int count);
    }

    //收藏歌曲数量监听, 更新收藏歌曲数量
    private final SongCountListener collectListener = new SongCountListener() {
        @Override
        public void onFinish(String userid, int count) {
            // A late result for a user already switched away from is ignored; e.g. user A's list
            // finishes after user B was picked, and A's count is not shown under B.
            WechatUser curUser = WechatLoginManager.getInstance().getCurUser();
            if (curUser != null && TextUtils.equals(userid, curUser.userid)) {
                setCollectCount(count);
                KLog.i("当前用户收藏数量 = " + count + " userid = " + userid);
            }
        }
    };

    //作品数量监听, 更新作品数量
    private final SongCountListener opustListener = new SongCountListener() {
        // The count passed in is not used; the opus number is read again from RecordMp3Manager so
        // the label matches the recording database.
        @Override
        public void onFinish(String userid, int count) {
            //从歌曲数据库获取作品数
            refreshOpusCount(userid);
        }
    };

    /**
     * 设置对应的 页面 布局xml
     */
    @Override
    public Object setLayout() {
        // The base fragment inflates this layout inside super.onCreateView.
        return R.layout.fragment_myself;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout from setLayout; initView must run before the view is
        // returned so the listeners and lists exist when the page first shows.
        mView = super.onCreateView(inflater, container, savedInstanceState);
        initView();
        return mView;
    }

    /**
     * 初始化资源
     */
    private void initView() {
        // Without a root view nothing is registered or looked up, so the handlers below would find
        // empty slot lists.
        if (mView == null) {
            return;
        }
        // The subscription starts here and lasts until onDestroy, not just while the view is
        // visible, so each handler checks visibility or the current page itself.
        EventBusManager.register(this);
        // The child fragments must exist before any event or click calls gotoFragment; they are
        // not yet added to the manager.
        initFragment();

        //初始化意见反馈界面资源
        suggestionDialog = new SuggestionDialog(mView.getContext());

        //初始化微信用户登录界面资源
        loginDialog = new WechatLoginDialog(mView.getContext());

        //微信资源
        btnBack = mView.findViewById(R.id.btn_back);
        btnSetting = mView.findViewById(R.id.btn_function_set);
        Button btnSuggest = mView.findViewById(R.id.btn_feedback);
        Button btnSystemSetting = mView.findViewById(R.id.btn_system_setting);
        Button btnQuit = mView.findViewById(R.id.btn_user_quit);
        View btnCollection = mView.findViewById(R.id.btn_wechat_collection);
        View btnOpus = mView.findViewById(R.id.btn_wechat_opus);
        View flOpus = mView.findViewById(R.id.fl_opus);
        // When recording is not supported, the opus entry is hidden from the user card.
        if(!AppConstants.System.SUPPORT_RECORD) {
            flOpus.setVisibility(View.GONE);
        }
        ltUser = mView.findViewById(R.id.layout_user);
        ltQrcode = mView.findViewById(R.id.layout_qrcode);
        tvUserName = mView.findViewById(R.id.wechat_name_tv);
        ivUserImage = mView.findViewById(R.id.wechat_header_iv);
        tvCollectNum = mView.findViewById(R.id.wechat_collect_num_tv);
        tvOpusNum = mView.findViewById(R.id.wechat_opus_num_tv);
        ltNoUser = mView.findViewById(R.id.no_user_ll);
        ltContainer = mView.findViewById(R.id.list_container);
        qrcodeLoading = mView.findViewById(R.id.progress_wechat_qrcode);
        ImageView qrcode = mView.findViewById(R.id.wechat_qrcode_iv);
        // The QR image is loaded once; it is seen only while ltQrcode is visible, that is, while
        // no user is logged in.
        QrcodeUtil.loadWechartQrcode(qrcode);

        // The three lists are aligned by index: slot i has an add button, a user button and an
        // avatar icon. The loops below use a fixed count of 4, so each list must hold exactly four
        // entries.
        addUserBtnList.add((Button) mView.findViewById(R.id.btn_add_user1));
        addUserBtnList.add((Button) mView.findViewById(R.id.btn_add_user2));
        addUserBtnList.add((Button) mView.findViewById(R.id.btn_add_user3));
        addUserBtnList.add((Button) mView.findViewById(R.id.btn_add_user4));
        userBtnList.add(mView.findViewById(R.id.btn_user1));
        userBtnList.add(mView.findViewById(R.id.btn_user2));
        userBtnList.add(mView.findViewById(R.id.btn_user3));
        userBtnList.add(mView.findViewById(R.id.btn_user4));
        userIconList.add(mView.findViewById(R.id.iv_user_icon1));
        userIconList.add(mView.findViewById(R.id.iv_user_icon2));
        userIconList.add(mView.findViewById(R.id.iv_user_icon3));
        userIconList.add(mView.findViewById(R.id.iv_user_icon4));

        //响应事件
        btnBack.setOnClickListener(onClickListener);
        btnSetting.setOnClickListener(onClickListener);
        btnSuggest.setOnClickListener(onClickListener);
        btnSystemSetting.setOnClickListener(onClickListener);
        btnQuit.setOnClickListener(onClickListener);
        btnCollection.setOnClickListener(onClickListener);
        btnOpus.setOnClickListener(onClickListener);

        //微信用户按钮响应
        for (int i = 0; i < 4; i++) {
            // Every empty slot opens the same login dialog.
            addUserBtnList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loginDialog != null) {
                        loginDialog.show();
                    }
                }
            });
            // The tag is the WechatUser that refreshUserView put on this slot; hidden slots have a
            // null tag, so clicks on them do nothing.
            userBtnList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        // Reset first so that showUserInfo takes the MYSELF branch and opens the
                        // collect list of the picked user instead of keeping the old child.
                        pageKey = PageKeyEnum.PAGE_MYSELF;
                        WechatUser user = (WechatUser) v.getTag();
                        //切换到选中的user
                        WechatLoginManager.getInstance().setCurUserById(user.userid);
                        //更新当前用户信息
                        showUserInfo(user);
                    }
                }
            });
        }
    }

    /**
     * When the page becomes visible again after a forward navigation, pageKey and curUserid are
     * cleared. This makes showCurUserInfo reload even the same user and return to the collect
     * list. A return through back navigation keeps both, so the last child and user stay.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (!pageParams.isPageBack) {
                pageKey = PageKeyEnum.PAGE_MYSELF;
                curUserid = "";
            }
            showPageView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
    }

    /**
     * 初始化收藏、作品、设置子页面
     */
    private void initFragment() {
        // The child manager ties the three child fragments to this fragment's lifecycle.
        fragmentManager = getChildFragmentManager();

        collectFragment = new CollectListFragment();
        // The collect child reports its loaded count through collectListener, which updates the
        // badge only for the current user.
        collectFragment.setCollectListener(collectListener);
        opusFragment = new OpusListFragment();
        opusFragment.setOpusListener(opustListener);
        profileFragment = new ProfileFragment();

        fragmentList.add(collectFragment);
        fragmentList.add(opusFragment);
        fragmentList.add(profileFragment);
    }


    /**
     * 显示当前微信界面资源
     */
    private void showPageView() {
        //刷新用户登录view与数量
        refreshUserView();
        //显示用户信息
        showCurUserInfo();
        //焦点置于设置按钮
        ResManager.getInstance().requestFocus(btnSetting);
    }

    /**
     * 刷新用户列表view与数量
     */
    private void refreshUserView() {
        // Called from showPageView; without a root view the slot lists are empty and indexing them
        // would fail.
        if (mView == null) {
            return;
        }
        // The manager may hold more users than there are slots; only the first four are shown.
        // E.g. 6 users gives sizeUser 4, every slot shows a user and no add button is visible.
        int sizeUser = WechatLoginManager.getInstance().getUsersSize();
        if (sizeUser > 4) {
            sizeUser = 4;
        }

        for (int i = 0; i < 4; i++) {

            // E.g. with 2 users, slots 0 and 1 show avatars tagged with users 0 and 1, and slots 2
            // and 3 show add buttons.
            if (i < sizeUser) {
                addUserBtnList.get(i).setVisibility(View.GONE);
                userBtnList.get(i).setVisibility(View.VISIBLE);
                //设置menu tag
                userBtnList.get(i).setTag(WechatLoginManager.getInstance().getUsers().get(i));
                //更新当前用户头像
                loadUserHeader(userIconList.get(i), WechatLoginManager.getInstance().getUsers().get(i).image);

            } else {
                addUserBtnList.get(i).setVisibility(View.VISIBLE);
                userBtnList.get(i).setVisibility(View.GONE);
                // The tag is cleared so a hidden slot never holds a stale user that could be
                // switched to.
                userBtnList.get(i).setTag(null);

            }
        }

        // With any user, the user card and child container show; with none, the QR code takes the
        // card's place.
        if (sizeUser > 0) {
            ltUser.setVisibility(View.VISIBLE);
            ltQrcode.setVisibility(View.GONE);
            //显示收藏列表
            ltContainer.setVisibility(View.VISIBLE);
            ltNoUser.setVisibility(View.GONE);

        } else {
            ltUser.setVisibility(View.GONE);
            ltQrcode.setVisibility(View.VISIBLE);

            // Without users the profile child stays reachable, since it is not tied to a user. Any
            // other child falls back to MYSELF, and the container is covered by the no-user
            // layout.
            if(pageKey != PageKeyEnum.PAGE_PROFILE) {
                //切换到[我的]页面
                pageKey = PageKeyEnum.PAGE_MYSELF;
                ltContainer.setVisibility(View.INVISIBLE);
                ltNoUser.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示当前的[收藏/作品]Fragment页面
     */
    private void showCurUserInfo() {
        // May be null when no one is logged in; that case falls through to showUserInfo(null),
        // which clears the card.
        WechatUser curUser = WechatLoginManager.getInstance().getCurUser();
        //本页用户变更后更新当前微信登录用户信息
        if (curUser != null && TextUtils.equals(curUserid, curUser.userid)) {
            // The same user is already on screen, so the child page and counts are left as they
            // are and nothing is reloaded.
            KLog.e("与当前显示的用户一致 userid = " + curUserid);
            return;
        }

        //加载当前用户信息
        showUserInfo(curUser);
    }

    /**
     * 更新当前用户信息
     */
    private void showUserInfo(WechatUser user) {
        // Clears the card for the no-user case; the count labels are not changed in this branch.
        if (user == null) {
            KLog.i("当前无用户登录");
            // Emptied so that the next real user never matches and is always loaded.
            curUserid = "";

            //设置微信用户名
            tvUserName.setText("");
            //加载默认头像
            ivUserImage.setImageResource(R.drawable.image_singer_list_default_header);

        } else {
            KLog.i("当前登录户: userid = " + user.userid + " name = " + user.name);
            // Recorded so showCurUserInfo can skip a reload for the same user.
            curUserid = user.userid;

            //设置微信用户名
            tvUserName.setText(user.name);
            //加载用户头像
            loadUserHeader(ivUserImage, user.image);

            //显示用户列表数量
            setCollectCount(0);
            //刷新作品列表数量
            refreshOpusCount(curUserid);


            //如果当前处于用户界面, 切换到收藏列表
            if (pageKey == PageKeyEnum.PAGE_MYSELF || pageKey == PageKeyEnum.PAGE_COLLECT_LIST) {
                gotoFragment(PageKeyEnum.PAGE_COLLECT_LIST);

            } else {

                //刷新收藏列表
                refreshClollectList();

                //否则保持当前页面
                gotoFragment(pageKey);
            }
        }
    }

    /**
     * 登出用户
     */
    private void logoutUser(final boolean removeDirectly) {
        // The direct path is used by the voice command; both paths move focus to the settings
        // button after removal.
        if (removeDirectly) {
            WechatLoginManager.getInstance().removeUser();
            ResManager.getInstance().requestFocus(btnSetting);
        } else {
            // Only confirming removes the user; cancel and finish leave everything unchanged.
            GeneralDialogManager.getInstance().show(ResManager.getInstance().getString(R.string.wechat_logout_tips), new GeneralDialog.Callback() {
                @Override
                public void onConfirm() {
                    //移除微信用户
                    WechatLoginManager.getInstance().removeUser();
                    ResManager.getInstance().requestFocus(btnSetting);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onFinish() {
                }
            });
        }
    }

    /**
     * 显示指定的Fragment页面
     */
    private void gotoFragment(PageKeyEnum key) {
        // Null until initFragment has run, so calls before initView are ignored.
        if (fragmentManager == null) {
            return;
        }
        // Stays -1 for any key other than the three children; e.g. PAGE_MYSELF returns below
        // without changing pageKey.
        int index = -1;
        switch (key) {
            case PAGE_COLLECT_LIST:
                // Asking for the child already shown refreshes it rather than running a
                // transaction: collect and opus reload their lists, and profile does nothing.
                if (this.pageKey == key) {
                    //已经在当前页面刷新
                    refreshClollectList();
                    return;
                }
                index = fragmentList.indexOf(collectFragment);
                break;
            case PAGE_OPUS_LIST:
                if (this.pageKey == key) {
                    refreshOpusList();
                    return;
                }
                index = fragmentList.indexOf(opusFragment);
                break;
            case PAGE_PROFILE:
                if (this.pageKey == key) {
                    //已经在当前页面
                    return;
                }
                index = fragmentList.indexOf(profileFragment);
                break;
            default:
                break;
        }
        if (index == -1) {
            return;
        }

        // pageKey changes only once a valid child is found, so a refused key leaves the recorded
        // page as it was.
        pageKey = key;
        KLog.i("显示[我的]子页面===>" + pageKey);

        FragmentTransaction tx = fragmentManager.beginTransaction();
        // Each child is added on its first show; later calls only hide and show it.
        if (!fragmentList.get(index).isAdded()) {
            tx.add(R.id.list_container, fragmentList.get(index));
        }

        // Every child, including the target, is hidden, and the target is then shown; within one
        // transaction the later show wins, so exactly one child is visible.
        for (int i = 0; i < fragmentList.size(); i++) {
            tx.hide(fragmentList.get(i));
        }
        tx.show(fragmentList.get(index));
        // The commit goes through even after the host has saved its state; if the state is later
        // restored, this change may be lost.
        tx.commitAllowingStateLoss();

        //未登录时不显示[收藏]与[作品]页面
        if (WechatLoginManager.getInstance().getUsersSize() == 0 && (pageKey == PageKeyEnum.PAGE_COLLECT_LIST || pageKey == PageKeyEnum.PAGE_OPUS_LIST)) {
            ltContainer.setVisibility(View.INVISIBLE);
            ltNoUser.setVisibility(View.VISIBLE);
        } else {
            ltContainer.setVisibility(View.VISIBLE);
            ltNoUser.setVisibility(View.GONE);
        }
    }

    /**
     * 设置收藏列表数量
     */
    private void setCollectCount(int count) {
        // A zero count hides the number, so showUserInfo's setCollectCount(0) hides the badge
        // until the collect child reports a real count.
        tvCollectNum.setText("" + count);
        //列表数量均为0时不显示
        tvCollectNum.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置作品数量
     */
    private void setOpusCount(int count) {
        tvOpusNum.setText("" + count);
        //列表数量均为0时不显示
        tvOpusNum.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 刷新作品数量
     */
    private void refreshOpusCount(String userid) {
        // An empty or null userid gives 0 without a database query; e.g. after logout, curUserid
        // is "" and the opus badge is hidden.
        int count = 0;
        if (!TextUtils.isEmpty(userid)) {
            count = RecordMp3Manager.getInstance().getSongCountByUserid(userid);
        }
        KLog.i("当前用户作品数量 = " + count + " userid = " + userid);
        //更新当前作品列表的数量
        setOpusCount(count);
    }


    /**
     * 刷新收藏列表
     */
    private void refreshClollectList() {
        // Null only before initFragment has run.
        if (collectFragment != null) {
            collectFragment.refreshCollectList();
        }
    }

    /**
     * 刷新录唱列表
     */
    private void refreshOpusList() {
        if (opusFragment != null) {
            opusFragment.refreshOpusList();
        }
    }


    /**
     * 加载用户头像
     */
    private void loadUserHeader(ImageView ivView, String url) {
        // An empty url sets the default avatar at once. Otherwise Glide center-crops then
        // circle-crops the image, caches both the source and the transformed result on disk, and
        // shows the default avatar while loading.
        if (TextUtils.isEmpty(url)) {
            ivView.setImageResource(R.drawable.image_singer_list_default_header);

        } else {
            Glide.with(ivView.getContext()).load(url)
                    .apply(new RequestOptions().centerCrop().circleCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.image_singer_list_default_header))
                    .into(ivView);
        }
    }


    /**
     * Ignored while hidden, because onHiddenChanged(false) runs showPageView anyway when the page
     * shows again; 266 triggers a full refresh of slots and the user card.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgWechat event) {
        if (isHidden()) {
            return;
        }
        switch (event.what) {
            case 266:
                //通知界面切换
                showPageView();
                break;
        }
    }

    /**
     * Acts only when MyViewManager reports this fragment as the current one, so a hidden instance
     * does not react.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusMsg event) {
        //判断当前页面是否为该Fragment
        if (!MyViewManager.getInstance().isCurrentFragment(this)) {
            return;
        }
        switch (event.what) {
            // Both values re-read the opus count for the current user from the database; with no
            // user logged in there is nothing to update.
            case 518:
            case 522:
                WechatUser curUser = WechatLoginManager.getInstance().getCurUser();
                if (curUser == null) {
                    return;
                }
                //刷新作品数量
                refreshOpusCount(curUser.userid);

                break;


            // The key event goes only to the list child that is showing; on the profile or MYSELF
            // page it is dropped.
            case 1286:
                if (pageKey == PageKeyEnum.PAGE_COLLECT_LIST) {
                    collectFragment.onKeycodeDpad(event);
                } else if ( pageKey == PageKeyEnum.PAGE_OPUS_LIST) {
                    opusFragment.onKeycodeDpad(event);
                }

                break;

        }
    }

    /**
     * No visibility check here: the collect child receives the song code whenever it is the
     * recorded child, even while this page is hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgSong event) {
        switch (event.what) {
            case 770:
            case 771:
                if (pageKey == PageKeyEnum.PAGE_COLLECT_LIST && collectFragment != null) {
                    String curSongCode = (String) event.obj;
                    collectFragment.songChange(curSongCode);
                }
                break;
        }
    }

    /**
     * Voice commands; each VoiceCmd carries a code string and, for some codes, a value string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgVoiceCmd event) {
        switch (event.what) {
            // Global settings commands; unlike 1810, these are not limited to this page being
            // current.
            case 1812: {
                EventMsgVoiceCmd.VoiceCmd obj = (EventMsgVoiceCmd.VoiceCmd)event.obj;
                if (obj != null) {
                    String code = obj.getCode();
                    if(TextUtils.equals(code, "app_update")) {
                        //检查应用升级
                        AppUpdateManager.getInstance().checkUpdate();

                    } else if (TextUtils.equals(code, "screen_mode")) {
                        // Value "2" selects screen mode 2, and any other value, null included,
                        // selects mode 1. If the saved mode already matches, nothing happens;
                        // otherwise it is saved and the app restarts 3000 ms later through
                        // MyApplication.HANDLER.
                        if(TextUtils.equals(obj.getValue(), "2")) {
                            if(SPUtil.getScreenMode() == 2) {
                                return;
                            }
                            SPUtil.setScreenMode(2);
                            //重启应用
                            MyApplication.HANDLER.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //重启应用
                                    SystemUtil.restartApp();
                                }
                            }, 3000);

                        } else {
                            if(SPUtil.getScreenMode() == 1) {
                                return;
                            }
                            SPUtil.setScreenMode(1);
                            //重启应用
                            MyApplication.HANDLER.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //重启应用
                                    SystemUtil.restartApp();
                                }
                            }, 3000);
                        }
                    } else if (TextUtils.equals(code, "language")) {
                        // Outside this page's profile child, an empty value is ignored and any
                        // other value changes the language and restarts 3000 ms later. On the
                        // profile child, a non-empty value is applied the same way; an empty value
                        // opens the language dialog when it is not already showing.
                        String lang = obj.getValue();
                        if (MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_MYSELF || pageKey != PageKeyEnum.PAGE_PROFILE) {
                            if(TextUtils.isEmpty(lang)) {
                                return;
                            }
                            KLog.i("voice_cmd: 当前页面不是[设置], 直接切换界面语言: code = " + code + " value = " + lang);
                            //切换语言
                            MultiLanguageUtils.changeLanguage(MyApplication.getInstance(), lang);
                            MyApplication.HANDLER.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SystemUtil.restartApp();
                                }
                            }, 3000);
                            return;
                        }
                        if (profileFragment != null) {
                            if(profileFragment.isShowLanguageDialog() || !TextUtils.isEmpty(lang)) {
                                KLog.i("voice_cmd: 设置语言弹框显示, 直接切换界面语言: code = " + code + " value = " + obj.getValue());
                                //切换语言
                                MultiLanguageUtils.changeLanguage(MyApplication.getInstance(), obj.getValue());
                                MyApplication.HANDLER.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SystemUtil.restartApp();
                                    }
                                }, 3000);
                            } else {
                                profileFragment.showLanguageDialog();
                            }
                        }
                    }
                }
                break;
            }

            // Page commands are obeyed only while MyViewManager reports PAGE_MYSELF as the current
            // page; each code maps to the same action as its button.
            case 1810: {
                EventMsgVoiceCmd.VoiceCmd obj = (EventMsgVoiceCmd.VoiceCmd)event.obj;
                if (obj != null) {
                    String code = obj.getCode();
                    if (MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_MYSELF) {
                        KLog.e("voice_cmd: 当前页面不是[我的], 不响应该语音指令: code = " + code);
                        return;
                    }

                    if (TextUtils.equals(code, "setting")) {
                        gotoFragment(PageKeyEnum.PAGE_PROFILE);
                    } else if (TextUtils.equals(code, "suggestion")) {
                        if (suggestionDialog != null) {
                            suggestionDialog.show();
                        }
                    } else if (TextUtils.equals(code, "wechat_login")) {
                        if (loginDialog != null) {
                            loginDialog.show();
                        }
                    } else if (TextUtils.equals(code, "wechat_logout")) {
                        // Unlike the quit button, this removes the user without a confirmation
                        // dialog.
                        logoutUser(true);
                    } else if (TextUtils.equals(code, "wechat_collection")) {
                        gotoFragment(PageKeyEnum.PAGE_COLLECT_LIST);
                    } else if (TextUtils.equals(code, "wechat_record")) {
                        gotoFragment(PageKeyEnum.PAGE_OPUS_LIST);
                    }
                }
                break;
            }

            // Removes the item at the position in event.obj, which is unboxed to an int, from
            // whichever list child is showing; on the profile or MYSELF page it does nothing.
            case 1798:
                PageKeyEnum curPageKey = MyViewManager.getInstance().getCurPageKey();
                if (MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_MYSELF) {
                    KLog.e("voice_cmd: 当前页面不是[我的页面], 不响应该语音指令: what = 移除收藏歌曲 page = " + curPageKey);
                    return;
                }
                int pos = (int) event.obj;

                if (pageKey == PageKeyEnum.PAGE_COLLECT_LIST) {
                    if (collectFragment != null) {
                        collectFragment.removeSong(pos);
                    }
                } else if (pageKey == PageKeyEnum.PAGE_OPUS_LIST) {
                    if (opusFragment != null) {
                        opusFragment.removeSong(pos);
                    }
                }
                break;

            // On the collect child the position is selected; on the opus child, selecting plays
            // the song at once.
            case 1796:
                curPageKey = MyViewManager.getInstance().getCurPageKey();
                if (MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_MYSELF) {
                    KLog.e("voice_cmd: 当前页面不是[我的页面], 不响应该语音指令: what = 选择歌曲 page = " + curPageKey);
                    return;
                }
                pos = (int) event.obj;

                if (pageKey == PageKeyEnum.PAGE_COLLECT_LIST) {
                    if (collectFragment != null) {
                        collectFragment.selectSong(pos);
                    }
                } else if (pageKey == PageKeyEnum.PAGE_OPUS_LIST) {
                    if (opusFragment != null) {
                        opusFragment.playSong(pos);
                    }
                }
                break;

            // Plays the song at the given position in the list child that is showing.
            case 1795:
                curPageKey = MyViewManager.getInstance().getCurPageKey();
                if (MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_MYSELF) {
                    KLog.e("voice_cmd: 当前页面不是[我的页面], 不响应该语音指令: what = 点播歌曲" + " page = " + curPageKey);
                    return;
                }
                pos = (int) event.obj;

                if (pageKey == PageKeyEnum.PAGE_COLLECT_LIST) {
                    if (collectFragment != null) {
                        collectFragment.playSong(pos);
                    }
                } else if (pageKey == PageKeyEnum.PAGE_OPUS_LIST) {
                    if (opusFragment != null) {
                        opusFragment.playSong(pos);
                    }
                }
                break;
            // Moves the showing list child forward one page; nothing happens on the profile page.
            case 1793:
                if (MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_MYSELF) {
                    KLog.e("voice_cmd: 当前页面不是[我的页面], 不响应该语音指令: what = 下一页");
                    return;
                }
                if (pageKey == PageKeyEnum.PAGE_COLLECT_LIST) {
                    if (collectFragment != null) {
                        collectFragment.nextPage();
                    }
                } else if (pageKey == PageKeyEnum.PAGE_OPUS_LIST) {
                    if (opusFragment != null) {
                        opusFragment.nextPage();
                    }
                }
                break;
            // Moves the showing list child back one page; nothing happens on the profile page.
            case 1794:
                if (MyViewManager.getInstance().getCurPageKey() != PageKeyEnum.PAGE_MYSELF) {
                    KLog.e("voice_cmd: 当前页面不是[我的页面], 不响应该语音指令: what = 上一页");
                    return;
                }
                if (pageKey == PageKeyEnum.PAGE_COLLECT_LIST) {
                    if (collectFragment != null) {
                        collectFragment.prevPage();
                    }

                } else if (pageKey == PageKeyEnum.PAGE_OPUS_LIST) {
                    if (opusFragment != null) {
                        opusFragment.prevPage();
                    }
                }

                break;
        }
    }
}
