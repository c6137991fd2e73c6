/*
 * Gives the app one shared access point for its resources and focus handling. Strings, colors,
 * drawables, dimensions and layouts are fetched either by ID or by name; a name lookup goes
 * through getIdentifier in the app package and then into the matching ID getter. A resource ID of
 * 0 means not found throughout, and each ID getter turns it into an empty, zero or null result
 * instead of calling Resources. init caches a Resources object taken after MultiLanguageUtils is
 * applied; until then the getters read the application's current Resources. The class also holds a
 * shared focus listener for ButtonFocus views and builds a breadcrumb title bar from PageParams.
 */
package com.torvania.vod.manager;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.utils.ConversionsUtil;
import com.torvania.vod.utils.MultiLanguageUtils;
import com.torvania.vod.utils.SystemUtil;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.custom.ButtonFocus;

import java.util.ArrayList;
import java.util.Arrays;

public class ResManager {
    private static ResManager mInstance;

    public static ResManager getInstance() {
        if (mInstance == null) {
            synchronized (ResManager.class) {
                if (mInstance == null) {
                    mInstance = new ResManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Drops the singleton so the next getInstance builds a new instance, which starts with no
     * cached Resources and so runs init again in full.
     */
    public static void unInstance() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /**
     * Set once by init and then kept; while it is null, lookups read MyApplication's Resources on
     * every call.
     */
    private Resources appResources = null;

    /**
     * 控件焦点变化监听
     */
    public final View.OnFocusChangeListener onFocusChangeListener = (view, hasFocus) -> {
        //判断是否ButtonFocus
        if (!(view instanceof ButtonFocus)) {
            return;
        }
        ButtonFocus buttonFocus = (ButtonFocus) view;

        // The focus frame child is found by resource name on each focus change. If the app has no
        // id named image_focus, the listener does nothing, not even the scale reset.
        int id = getId("image_focus");
        if (id == 0) {
            return;
        }
        //取焦点边框
        ImageView imageFocus = (ImageView) buttonFocus.findViewById(id);
        // On focus gain the order is: optional scale animation, show the frame, then bringToFront
        // so the focused view draws above overlapping siblings.
        if (hasFocus) {//焦点变化
            //是否需要放大
            if (buttonFocus.focusIsZoomin) {
                // Runs only for views with focusIsZoomin set, and animates the scale toward 1.0
                // over 100 ms from whatever scale the view has at that moment.
                buttonFocus.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
            }
            //显示取焦边框
            if (imageFocus != null) {
                imageFocus.setVisibility(View.VISIBLE);
            }
            //置顶
            buttonFocus.bringToFront();
        } else {//焦点变化
            //隐藏取焦边框
            if (imageFocus != null) {
                // On focus loss the frame is hidden first. Any running scale animation is then
                // cancelled before the scale is forced to 1.0, so an unfinished animator cannot
                // overwrite the reset.
                imageFocus.setVisibility(View.GONE);
            }
            //取消放大动画
            buttonFocus.animate().cancel();
            //缩放系数为1
            buttonFocus.setScaleX(1.0f);
            buttonFocus.setScaleY(1.0f);
        }
    };

    /**
     * 初始化应用的资源对象
     */
    public void init() {
        // Returns early once Resources are cached, so later calls never re-read them; a new
        // instance after unInstance starts over.
        if (appResources != null) {
            return;
        }
        // MultiLanguageUtils runs on the application before its Resources are read, so the cached
        // object is taken after that step; swapping these lines would cache Resources read before
        // it.
        MultiLanguageUtils.attachBaseContext(MyApplication.getInstance());
        appResources = MyApplication.getInstance().getResources();
        KLog.i("init: locale = " + appResources.getConfiguration().locale);
    }

    /**
     * 请求控件焦点
     *
     * @param v：控件对象
     * @return boolean: true：成功取焦
     */
    public boolean requestFocus(View v) {
        if (v != null) {
            // Returns the view's own requestFocus result; a null view counts as a failed request.
            return v.requestFocus();
        }
        return false;
    }

    /**
     * 判断控件是否取得焦点
     *
     * @param v
     * @return
     */
    public boolean isFocusedView(View v) {
        // Compares against the current focus of the activity in MyApplication.sActivity. With no
        // activity recorded, a null view or no focused view, the answer is false.
        if (MyApplication.sActivity == null || v == null) {
            return false;
        }

        View focus_v = MyApplication.sActivity.getCurrentFocus();
        if (focus_v == null) {
            return false;
        }
        return focus_v.equals(v);
    }

    /**
     * 根据控件 View id设置String下标文本内容
     *
     * @param v
     * @param resId
     */
    public void setText(TextView v, int resId) {
        // Non-positive IDs are ignored, so a 0 from a failed name lookup leaves the text as it
        // was.
        if (resId <= 0) {
            return;
        }

        if (v != null) {
            v.setText(resId);
        }
    }

    /**
     * 根据控件 View id设置String文本内容
     *
     * @param v
     * @param s
     */
    public void setText(TextView v, String s) {
        // Only null is skipped; an empty string still clears the text.
        if (s == null) {
            return;
        }

        if (v != null) {
            v.setText(s);
        }
    }

    /**
     * 获取string下标文本内容
     *
     * @param resId
     * @return
     */
    public String getString(@StringRes int resId) {
        // 0 is the not-found value from getStringId, so getString(name) with an unknown name
        // returns an empty string instead of throwing Resources.NotFoundException.
        if (resId == 0) {
            return "";
        }

        // Uses the cached Resources after init, otherwise the application's current Resources; the
        // getters and name lookups below make the same choice.
        Resources resources = appResources == null ? MyApplication.getInstance().getResources() : appResources;

        return resources.getString(resId);
    }

    /**
     * 获取string下标文本内容
     *
     * @param name
     * @return
     */
    public String getString(String name) {
        int id = getStringId(name);
        return getString(id);
    }

    /**
     * 获取颜色资源
     *
     * @param resId
     * @return
     */
    public int getColor(@ColorRes int resId) {
        if (resId == 0) {
            return 0;
        }

        Resources resources = appResources == null ? MyApplication.getInstance().getResources() : appResources;
        // An unknown color name arrives here as 0 and yields 0, which as an ARGB color is fully
        // transparent.
        return resources.getColor(resId);
    }

    /**
     * 获取颜色资源
     *
     * @param name
     * @return
     */
    public int getColor(String name) {
        int id = getColorId(name);
        return getColor(id);
    }

    /**
     * 获取drawable资源
     *
     * @param resId
     * @return
     */
    public Drawable getDrawable(@DrawableRes int resId) {
        if (resId == 0) {
            // Null is the not-found result, so callers of getDrawable(name) must handle a null
            // drawable.
            return null;
        }

        Resources resources = appResources == null ? MyApplication.getInstance().getResources() : appResources;
        return resources.getDrawable(resId);
    }

    /**
     * 获取drawable资源
     *
     * @param name
     * @return
     */
    public Drawable getDrawable(String name) {
        int id = getDrawableId(name);
        return getDrawable(id);
    }

    /**
     * xml布局文件动态加载成View
     *
     * @param resId
     * @return
     */
    public View getView(@LayoutRes int resId) {
        if (resId == 0) {
            return null;
        }
        // Inflates with the application context and no parent, so the layout_ attributes on the
        // layout's root are not turned into LayoutParams here.
        return LayoutInflater.from(MyApplication.getInstance()).inflate(resId, null);
    }

    /**
     * xml布局文件动态加载成View
     *
     * @param name
     * @return
     */
    public View getView(String name) {
        int id = getLayoutId(name);
        return getView(id);
    }

    /**
     * 获取dimen资源（从资源文件中获取的尺寸均为px转为像素）
     *
     * @param resId
     * @return
     */
    public float getDimen(@DimenRes int resId) {
        if (resId == 0) {
            return 0;
        }

        Resources resources = appResources == null ? MyApplication.getInstance().getResources() : appResources;
        // getDimension converts the resource value to pixels for the current display and keeps the
        // fraction; for example, 10dp at density 1.5 gives 15.0.
        return resources.getDimension(resId);
    }

    /**
     * 获取dimen资源（从资源文件中获取的尺寸均为px转为像素）
     *
     * @param name
     * @return
     */
    public float getDimen(String name) {
        int id = getDimenId(name);
        return getDimen(id);
    }

    /**
     * 读取string内容，xxx替换为sXXX的内容
     *
     * @param resId
     * @param sXXX
     * @return
     */
    public String getStringReplaceXXX(@StringRes int resId, String sXXX) {
        String string = getString(resId);
        // Replaces every lowercase xxx literally, so "Room xxx" with "5" gives "Room 5". With
        // resId 0 the template is empty and the result is an empty string.
        return string.replace("xxx", sXXX);
    }

    /**
     * 读取string内容，xxx替换为sXXX的内容
     *
     * @param resId
     * @param sXXXId
     * @return
     */
    public String getStringReplaceXXX(@StringRes int resId, @StringRes int sXXXId) {
        String string = getString(resId);
        // An unknown replacement ID gives an empty string, so the placeholder is removed rather
        // than kept.
        String sXXX = getString(sXXXId);
        return string.replace("xxx", sXXX);
    }

    /**
     * 设置文本内容string内容，xxx替换为sXXX的内容
     *
     * @param v
     * @param resId
     * @param sXXX
     */
    public void setTextReplaceXXX(View v, @StringRes int resId, String sXXX) {
        // Only the template ID is checked here, and views that are not TextViews are ignored.
        if (resId == 0) {
            return;
        }

        if (v instanceof TextView) {
            ((TextView) v).setText(getStringReplaceXXX(resId, sXXX));
        }
    }

    /**
     * 设置文本内容string内容，xxx替换为sXXX的内容
     *
     * @param v
     * @param resId
     * @param sXXXId
     * @return
     */
    public void setTextReplaceXXX(View v, @StringRes int resId, @StringRes int sXXXId) {
        // Unlike the String variant, a 0 replacement ID also leaves the view untouched.
        if (resId == 0 || sXXXId == 0) {
            return;
        }

        if (v instanceof TextView) {
            ((TextView) v).setText(getStringReplaceXXX(resId, sXXXId));
        }
    }

    /**
     * 获取资源ID
     *
     * @param name
     * @return
     */
    public int getId(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        Resources resources = appResources == null ? MyApplication.getInstance().getResources() : appResources;
        // getIdentifier returns 0 when no resource of that name and type exists in
        // SystemUtil.packageName. The 0 is logged and passed back, so the ID-based getters turn it
        // into an empty result.
        int id = resources.getIdentifier(name, "id", SystemUtil.packageName);
        if (id == 0) {
            KLog.e("获取资源ID为0. name = " + name);
        }
        return id;
    }

    /**
     * 获取string资源ID
     *
     * @param name
     * @return
     */
    public int getStringId(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        Resources resources = appResources == null ? MyApplication.getInstance().getResources() : appResources;
        // Same lookup as getId but for the string type; the other name-to-ID methods below differ
        // only in the type name and the log text.
        int id = resources.getIdentifier(name, "string", SystemUtil.packageName);
        if (id == 0) {
            KLog.e("获取string资源ID为0. name = " + name);
        }
        return id;
    }

    /**
     * 获取color资源ID
     *
     * @param name
     * @return
     */
    public int getColorId(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        Resources resources = appResources == null ? MyApplication.getInstance().getResources() : appResources;
        int id = resources.getIdentifier(name, "color", SystemUtil.packageName);
        if (id == 0) {
            KLog.e("获取color资源ID为0. name = " + name);
        }
        return id;
    }

    /**
     * 获取布局资源ID
     *
     * @param name
     * @return
     */
    public int getLayoutId(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        Resources resources = appResources == null ? MyApplication.getInstance().getResources() : appResources;
        int id = resources.getIdentifier(name, "layout", SystemUtil.packageName);
        if (id == 0) {
            KLog.e("获取layout资源ID为0. name = " + name);
        }
        return id;
    }

    /**
     * 获取dimen资源ID
     *
     * @param name
     * @return
     */
    public int getDimenId(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        Resources resources = appResources == null ? MyApplication.getInstance().getResources() : appResources;
        int id = resources.getIdentifier(name, "dimen", SystemUtil.packageName);
        if (id == 0) {
            KLog.e("获取dimen资源ID为0. name = " + name);
        }
        return id;
    }

    /**
     * 获取drawable资源ID
     *
     * @param name
     * @return
     */
    public int getDrawableId(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        Resources resources = appResources == null ? MyApplication.getInstance().getResources() : appResources;
        int id = resources.getIdentifier(name, "drawable", SystemUtil.packageName);
        if (id == 0) {
            KLog.e("获取drawable资源ID为0. name = " + name);
        }
        return id;
    }

    /**
     * 设置文本框显示语言
     *
     * @param tv
     * @param sLanguage
     */
    public void setTextViewLanguage(TextView tv, String sLanguage) {
        final String prefix = "song_list_db_lang";
        // Index 39 is used for an empty value, and it also replaces any parsed value outside 1..39
        // or equal to 7, 19 or 27. For example, "12" selects song_list_db_lang12, while "7" or
        // "40" select song_list_db_lang39.
        int iLanguage = 39;
        if (!TextUtils.isEmpty(sLanguage)) {
            iLanguage = ConversionsUtil.stringToInteger(sLanguage);
            if (iLanguage < 1 || iLanguage > 39 || iLanguage == 7 || iLanguage == 19 || iLanguage == 27) {
                iLanguage = 39;
            }
        }

        String name = prefix + iLanguage;
        int stringId = getStringId(name);
        // If no string has the built name, the text view keeps its previous text.
        if (stringId == 0) {
            return;
        }

        if (tv != null) {
            tv.setText(stringId);
        }
    }

    /**
     * 设置文本框显示版本
     *
     * @param tv
     * @param sVersion
     */
    public void setTextViewVersion(TextView tv, String sVersion) {
        final String prefix = "song_list_db_version";
        int iVersion = 9;   //中版
        if (!TextUtils.isEmpty(sVersion)) {
            iVersion = ConversionsUtil.stringToInteger(sVersion);
            // Parsed values outside 1..11 fall back to 9, so "12" selects song_list_db_version9
            // and "3" selects song_list_db_version3.
            if (iVersion < 1 || iVersion > 11) {
                iVersion = 9;
            }
        }

        String name = prefix + iVersion;
        int stringId = getStringId(name);
        if (stringId == 0) {
            return;
        }

        if (tv != null) {
            tv.setText(stringId);
        }
    }

    /**
     * 页面标题栏
     *
     * @param layout：父布局1
     * @param param：参数
     */
    public void showPageTitle(LinearLayout layout, PageParams param) {
        if (layout == null) {
            return;
        }

        // Old children are removed before param is checked, so a null param or a null name list
        // leaves the bar empty without changing its visibility.
        layout.removeAllViews();

        if (param != null && param.prePageNameList != null) {
            // Cloned so that appending the current page's segments does not grow the list held by
            // PageParams on each call.
            ArrayList<String> list = (ArrayList<String>) param.prePageNameList.clone();
            if (!param.pageName.isEmpty()) {
                // pageName can hold several levels split on colons. For example, prePageNameList
                // ["Home"] with pageName "Songs:Pop" gives three labels.
                list.addAll(Arrays.asList(param.pageName.split(":")));
            }

            int size = list.size();
            // Label width shrinks with the count: 1 label gets 600, 2 get 300, 3 get 200, and 4 or
            // more get 150, all passed to setMaxWidth in pixels.
            int maxWidth = 150;
            if (size == 1) {
                maxWidth = 600;
            } else if (size == 2) {
                maxWidth = 300;
            } else if (size == 3) {
                maxWidth = 200;
            }

            for (int i = 0; i < size; ++i) {
                TextView tv = newTextView(layout, maxWidth);
                tv.setText(list.get(i));
                layout.addView(tv);

                // A separator follows each label except the last, so n labels get n - 1
                // separators; the three-label example gets two.
                if (i != size - 1) {
                    ImageView iv = newImageView(layout);
                    layout.addView(iv);
                }
            }

            layout.setVisibility(View.VISIBLE);
        }
    }

    private TextView newTextView(View v, int maxWidth) {
        TextView tv = new TextView(v.getContext());
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextColor(getInstance().getColor(R.color.page_title_text));
        // Size 28 is in scaled pixels, the unit setTextSize(float) uses. With a single line and
        // END ellipsis, text wider than maxWidth is cut with an ellipsis.
        tv.setTextSize(28);

        tv.setMaxWidth(maxWidth);
        tv.setLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);

        return tv;
    }

    private ImageView newImageView(View v) {
        ImageView iv = new ImageView(v.getContext());
        iv.setBackgroundResource(R.drawable.page_title_sep);
        // The separator is 13 by 21 units scaled by SystemUtil.scaleX and scaleY and truncated to
        // int, with 10 scaled units on each side. For example, scaleX 1.5 gives width 19 and
        // margins of 15.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (SystemUtil.scaleX * 13),
                (int) (SystemUtil.scaleY * 21));
        params.setMargins((int) (SystemUtil.scaleX * 10), 0, (int) (SystemUtil.scaleX * 10), 0);
        iv.setLayoutParams(params);

        return iv;
    }

}
