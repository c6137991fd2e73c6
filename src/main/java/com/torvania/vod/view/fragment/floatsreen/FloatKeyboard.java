/*
 * Drives an on-screen search keyboard with four input modes (letter keys, a letter-and-symbol
 * board, handwriting candidates and zhuyin symbols), all reading and writing the shared strings in
 * pageParams.keyboard. initView looks up the panels and keys and attaches one click listener per
 * mode. setKeyboardByParam must then supply the PageParams before any key is pressed, because
 * every handler reads it. Each key handler appends to searchText, mirrors the result into its own
 * mode string and clears the other mode strings, so typing in a different mode starts a fresh
 * search. sendKeyClickEvent passes all five strings to the registered OnKeyboardListener, while
 * showKeyboard swaps the visible panel and setShowText refreshes the input and hint labels.
 */
package com.torvania.vod.view.fragment.floatsreen;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvania.vod.R;
import com.torvania.vod.data.constants.KeyboardEnum;
import com.torvania.vod.data.params.PageParams;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.utils.ConversionsUtil;
import com.torvania.vod.utils.OnclickUtil;
import com.torvania.vod.utils.log.KLog;
import com.wwengine.hw.PaintView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FloatKeyboard {

    /**
     * mtvInput shows the current mode's own string rather than searchText; see setShowText.
     */
    private TextView mtvHint;
    private TextView mtvInput;

    /**
     * Mode-switch buttons; showKeyboard shows the ones that lead to other modes and hides the
     * rest.
     */
    private Button mbtnPinyin;
    private Button mbtnHw;
    private Button mbtnQuanpin;
    private Button mbtnZhuyin;

    /**
     * Panel roots, one per mode; mflAbc and mfl123 are the letter and symbol pages inside the
     * quanpin panel, and only one of them is visible at a time.
     */
    private View mrlKeyboardAlphabet;
    private View mrlKeyboardQuanpin;
    private View mflAbc;
    private View mfl123;
    private View mrlKeyboardHW;
    private View mrlKeyboardZhuyin;

    /**
     * Found alphabet buttons in A-to-Z order; a key missing from the layout is logged and skipped,
     * so every later index shifts down by one.
     */
    private List<Button> listBtnAlphabet = new ArrayList<>();
    /**
     * Serves as the loop bound and the log labels in initView; its 26 entries line up with the 26
     * ids listed there.
     */
    private String[] alphabets = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z"
    };

    /**
     * Ten handwriting candidate buttons, filled by the PaintView callback and emptied by
     * clearHwText.
     */
    private List<Button> btnHwList = new ArrayList<>();

    private List<Button> zhuyinBtnList = new ArrayList<>();
    /**
     * Parallel to zhuyinAbcList: both hold 37 entries, and the symbol at index i is added to
     * searchText as the letter at the same index, e.g. index 0 gives B. Editing one list without
     * the other breaks the mapping.
     */
    private List<String> zhuyinList = new ArrayList<>(Arrays.asList("ㄅ",
            "ㄆ", "ㄇ", "ㄈ", "ㄉ", "ㄊ", "ㄋ", "ㄌ", "ㄍ", "ㄎ",
            "ㄏ", "ㄐ", "ㄑ", "ㄒ", "ㄓ", "ㄔ", "ㄕ", "ㄖ", "ㄗ", "ㄘ",
            "ㄙ", "ㄚ", "ㄛ", "ㄜ", "ㄝ", "ㄧ", "ㄨ", "ㄩ", "ㄞ", "ㄟ",
            "ㄦ", "ㄠ", "ㄡ", "ㄢ", "ㄣ", "ㄤ", "ㄥ"));
    /**
     * Several symbols share a letter here, so a letter cannot be mapped back to a single symbol;
     * lookups only go from zhuyinList to this list.
     */
    private List<String> zhuyinAbcList = new ArrayList<>(Arrays.asList("B",
            "P", "M", "F", "D", "T", "N", "L", "G", "K",
            "H", "J", "Q", "X", "Z", "C", "S", "R", "Z", "C",
            "S", "A", "O", "E", "E", "Y", "W", "Y", "A", "E",
            "E", "A", "O", "A", "E", "A", "E"));
    /**
     * Typed as View because the space key and btn_35 are ImageButtons while the rest are Buttons.
     * When every id is found, indexes 0-25 are A-Z, 26 is space, 27 is the 123 key and 28 is
     * btn_1; onClickListenerQuanpin relies on indexes 0 and 28.
     */
    private final List<View> btnQuanpinList = new ArrayList<>();
    private List<String> listQuanpinSymbol = new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6",
            "7", "8", "9", "0", "!", "@", "#", "$", "%", "&", "*", "(", ")", "`", "~", "-", "+", "=",
            "[", "]", "'", ";", ":", "/", ",", ".", "、", "?"));

    /**
     * Shared keyboard state owned by the caller and set through setKeyboardByParam; it is null
     * until then.
     */
    private PageParams pageParams;

    /**
     * Finds every panel and key under view and attaches the listeners. Panels absent from the
     * layout are skipped, but the four mode buttons, the two edit buttons and fl_panel are looked
     * up without that check. Each list is cleared before it is filled, so a repeated call rebuilds
     * the list rather than adding duplicates.
     */
    public void initView(Context context, View view) {
        if (view == null) return;

        mtvHint = view.findViewById(R.id.text_keboard_hint);
        mtvInput = view.findViewById(R.id.btn_search_text);
        view.findViewById(R.id.btn_keyboard_huishan).setOnClickListener(onClickListener);
        view.findViewById(R.id.btn_keyboard_shanchu).setOnClickListener(onClickListener);
        mbtnPinyin = view.findViewById(R.id.btn_keyboard_pinyin);
        mbtnQuanpin = view.findViewById(R.id.btn_keyboard_quanpin);
        mbtnHw = view.findViewById(R.id.btn_keyboard_hw);
        mbtnZhuyin = view.findViewById(R.id.btn_keyboard_zhuyin);
        mbtnPinyin.setOnClickListener(onClickListener);
        mbtnQuanpin.setOnClickListener(onClickListener);
        mbtnHw.setOnClickListener(onClickListener);
        mbtnZhuyin.setOnClickListener(onClickListener);

        mrlKeyboardAlphabet = view.findViewById(R.id.rl_keyboard_alphabet);
        if (mrlKeyboardAlphabet != null) {
            listBtnAlphabet.clear();
            List<Integer> btnAlphabetsId = new ArrayList<>();
            btnAlphabetsId.add(R.id.btn_keyboard_A);
            btnAlphabetsId.add(R.id.btn_keyboard_B);
            btnAlphabetsId.add(R.id.btn_keyboard_C);
            btnAlphabetsId.add(R.id.btn_keyboard_D);
            btnAlphabetsId.add(R.id.btn_keyboard_E);
            btnAlphabetsId.add(R.id.btn_keyboard_F);
            btnAlphabetsId.add(R.id.btn_keyboard_G);
            btnAlphabetsId.add(R.id.btn_keyboard_H);
            btnAlphabetsId.add(R.id.btn_keyboard_I);
            btnAlphabetsId.add(R.id.btn_keyboard_J);
            btnAlphabetsId.add(R.id.btn_keyboard_K);
            btnAlphabetsId.add(R.id.btn_keyboard_L);
            btnAlphabetsId.add(R.id.btn_keyboard_M);
            btnAlphabetsId.add(R.id.btn_keyboard_N);
            btnAlphabetsId.add(R.id.btn_keyboard_O);
            btnAlphabetsId.add(R.id.btn_keyboard_P);
            btnAlphabetsId.add(R.id.btn_keyboard_Q);
            btnAlphabetsId.add(R.id.btn_keyboard_R);
            btnAlphabetsId.add(R.id.btn_keyboard_S);
            btnAlphabetsId.add(R.id.btn_keyboard_T);
            btnAlphabetsId.add(R.id.btn_keyboard_U);
            btnAlphabetsId.add(R.id.btn_keyboard_V);
            btnAlphabetsId.add(R.id.btn_keyboard_W);
            btnAlphabetsId.add(R.id.btn_keyboard_X);
            btnAlphabetsId.add(R.id.btn_keyboard_Y);
            btnAlphabetsId.add(R.id.btn_keyboard_Z);

            // Bounded by alphabets.length, so the id list must keep at least 26 entries in the
            // same A-Z order.
            for (int i = 0; i < alphabets.length; i++) {
                Button btn = mrlKeyboardAlphabet.findViewById(btnAlphabetsId.get(i));
                if (btn != null) {
                    listBtnAlphabet.add(btn);
                    btn.setOnClickListener(onClickListener);
                } else {
                    KLog.e("pinyin btn null: " + alphabets[i]);
                }
            }
        }

        mrlKeyboardQuanpin = view.findViewById(R.id.rl_keyboard_quanpin);
        if (mrlKeyboardQuanpin != null) {
            // Each time the board is built it opens on the letter page.
            mflAbc = view.findViewById(R.id.fl_abc);
            mfl123 = view.findViewById(R.id.fl_123);
            mflAbc.setVisibility(View.VISIBLE);
            mfl123.setVisibility(View.GONE);

            btnQuanpinList.clear();
            List<Integer> mBtnQuanpinIds = new ArrayList<>();
            mBtnQuanpinIds.add(R.id.btn_keyboard_A);
            mBtnQuanpinIds.add(R.id.btn_keyboard_B);
            mBtnQuanpinIds.add(R.id.btn_keyboard_C);
            mBtnQuanpinIds.add(R.id.btn_keyboard_D);
            mBtnQuanpinIds.add(R.id.btn_keyboard_E);
            mBtnQuanpinIds.add(R.id.btn_keyboard_F);
            mBtnQuanpinIds.add(R.id.btn_keyboard_G);
            mBtnQuanpinIds.add(R.id.btn_keyboard_H);
            mBtnQuanpinIds.add(R.id.btn_keyboard_I);
            mBtnQuanpinIds.add(R.id.btn_keyboard_J);
            mBtnQuanpinIds.add(R.id.btn_keyboard_K);
            mBtnQuanpinIds.add(R.id.btn_keyboard_L);
            mBtnQuanpinIds.add(R.id.btn_keyboard_M);
            mBtnQuanpinIds.add(R.id.btn_keyboard_N);
            mBtnQuanpinIds.add(R.id.btn_keyboard_O);
            mBtnQuanpinIds.add(R.id.btn_keyboard_P);
            mBtnQuanpinIds.add(R.id.btn_keyboard_Q);
            mBtnQuanpinIds.add(R.id.btn_keyboard_R);
            mBtnQuanpinIds.add(R.id.btn_keyboard_S);
            mBtnQuanpinIds.add(R.id.btn_keyboard_T);
            mBtnQuanpinIds.add(R.id.btn_keyboard_U);
            mBtnQuanpinIds.add(R.id.btn_keyboard_V);
            mBtnQuanpinIds.add(R.id.btn_keyboard_W);
            mBtnQuanpinIds.add(R.id.btn_keyboard_X);
            mBtnQuanpinIds.add(R.id.btn_keyboard_Y);
            mBtnQuanpinIds.add(R.id.btn_keyboard_Z);

            // The space and 123 keys sit between the letters and the symbol keys, which fixes the
            // list positions used when focus moves between pages.
            mBtnQuanpinIds.add(R.id.btn_keyboard_space);
            mBtnQuanpinIds.add(R.id.btn_keyboard_123);

            mBtnQuanpinIds.add(R.id.btn_1);
            mBtnQuanpinIds.add(R.id.btn_2);
            mBtnQuanpinIds.add(R.id.btn_3);
            mBtnQuanpinIds.add(R.id.btn_4);
            mBtnQuanpinIds.add(R.id.btn_5);
            mBtnQuanpinIds.add(R.id.btn_6);
            mBtnQuanpinIds.add(R.id.btn_7);
            mBtnQuanpinIds.add(R.id.btn_8);
            mBtnQuanpinIds.add(R.id.btn_9);
            mBtnQuanpinIds.add(R.id.btn_10);
            mBtnQuanpinIds.add(R.id.btn_11);
            mBtnQuanpinIds.add(R.id.btn_12);
            mBtnQuanpinIds.add(R.id.btn_13);
            mBtnQuanpinIds.add(R.id.btn_14);
            mBtnQuanpinIds.add(R.id.btn_15);
            mBtnQuanpinIds.add(R.id.btn_16);
            mBtnQuanpinIds.add(R.id.btn_17);
            mBtnQuanpinIds.add(R.id.btn_18);
            mBtnQuanpinIds.add(R.id.btn_19);
            mBtnQuanpinIds.add(R.id.btn_20);
            mBtnQuanpinIds.add(R.id.btn_21);
            mBtnQuanpinIds.add(R.id.btn_22);
            mBtnQuanpinIds.add(R.id.btn_23);
            mBtnQuanpinIds.add(R.id.btn_24);
            mBtnQuanpinIds.add(R.id.btn_25);
            mBtnQuanpinIds.add(R.id.btn_26);
            mBtnQuanpinIds.add(R.id.btn_27);
            mBtnQuanpinIds.add(R.id.btn_28);
            mBtnQuanpinIds.add(R.id.btn_29);
            mBtnQuanpinIds.add(R.id.btn_30);
            mBtnQuanpinIds.add(R.id.btn_31);
            mBtnQuanpinIds.add(R.id.btn_32);
            mBtnQuanpinIds.add(R.id.btn_33);
            mBtnQuanpinIds.add(R.id.btn_34);
            mBtnQuanpinIds.add(R.id.btn_35);
            mBtnQuanpinIds.add(R.id.btn_36);

            for (int i = 0; i < mBtnQuanpinIds.size(); i++) {
                // These two ids are ImageButtons and are cast as such; both also enter a space in
                // onClickListenerQuanpin.
                if (mBtnQuanpinIds.get(i) == R.id.btn_keyboard_space || mBtnQuanpinIds.get(i) == R.id.btn_35) {
                    ImageButton imgBtn = mrlKeyboardQuanpin.findViewById(mBtnQuanpinIds.get(i));
                    if (imgBtn != null) {
                        btnQuanpinList.add(imgBtn);
                        imgBtn.setOnClickListener(onClickListenerQuanpin);
                    }
                } else {
                    Button btn = mrlKeyboardQuanpin.findViewById(mBtnQuanpinIds.get(i));
                    if (btn != null) {
                        btnQuanpinList.add(btn);
                        btn.setOnClickListener(onClickListenerQuanpin);
                    }
                }
            }
        }

        // Writes at most the first ten candidates into the buttons in order. With three results,
        // buttons 0-2 get new text and buttons 3-9 keep their old text. btnHwList is read when a
        // result arrives, not when the listener is registered here.
        PaintView.getView(context, (FrameLayout) view.findViewById(R.id.fl_panel)).setListener(new PaintView.OnResultListener() {
            @Override
            public void onResult(List<String> candidates) {
                int num = 0;
                for (String item : candidates) {
                    if (num >= 10) break;
                    btnHwList.get(num).setText(item);
                    num++;
                }
            }
        });

        mrlKeyboardHW = view.findViewById(R.id.rl_keyboard_hw);
        if (mrlKeyboardHW != null) {
            btnHwList.clear();
            List<Integer> hwIds = new ArrayList<>();
            hwIds.add(R.id.btn_hw0);
            hwIds.add(R.id.btn_hw1);
            hwIds.add(R.id.btn_hw2);
            hwIds.add(R.id.btn_hw3);
            hwIds.add(R.id.btn_hw4);
            hwIds.add(R.id.btn_hw5);
            hwIds.add(R.id.btn_hw6);
            hwIds.add(R.id.btn_hw7);
            hwIds.add(R.id.btn_hw8);
            hwIds.add(R.id.btn_hw9);
            for (int i = 0; i < hwIds.size(); i++) {
                Button btn = mrlKeyboardHW.findViewById(hwIds.get(i));
                if (btn != null) {
                    btnHwList.add(btn);
                    btn.setOnClickListener(onClickListenerHw);
                } else {
                    KLog.e("hw btn null: " + i);
                }
            }
        }

        mrlKeyboardZhuyin = view.findViewById(R.id.rl_keyboard_zhuyin);
        if (mrlKeyboardZhuyin != null) {
            zhuyinBtnList.clear();
            List<Integer> zhuyinIds = new ArrayList<>();
            zhuyinIds.add(R.id.btn_zy_0);
            zhuyinIds.add(R.id.btn_zy_1);
            zhuyinIds.add(R.id.btn_zy_2);
            zhuyinIds.add(R.id.btn_zy_3);
            zhuyinIds.add(R.id.btn_zy_4);
            zhuyinIds.add(R.id.btn_zy_5);
            zhuyinIds.add(R.id.btn_zy_6);
            zhuyinIds.add(R.id.btn_zy_7);
            zhuyinIds.add(R.id.btn_zy_8);
            zhuyinIds.add(R.id.btn_zy_9);
            zhuyinIds.add(R.id.btn_zy_10);
            zhuyinIds.add(R.id.btn_zy_11);
            zhuyinIds.add(R.id.btn_zy_12);
            zhuyinIds.add(R.id.btn_zy_13);
            zhuyinIds.add(R.id.btn_zy_14);
            zhuyinIds.add(R.id.btn_zy_15);
            zhuyinIds.add(R.id.btn_zy_16);
            zhuyinIds.add(R.id.btn_zy_17);
            zhuyinIds.add(R.id.btn_zy_18);
            zhuyinIds.add(R.id.btn_zy_19);
            zhuyinIds.add(R.id.btn_zy_20);
            zhuyinIds.add(R.id.btn_zy_21);
            zhuyinIds.add(R.id.btn_zy_22);
            zhuyinIds.add(R.id.btn_zy_23);
            zhuyinIds.add(R.id.btn_zy_24);
            zhuyinIds.add(R.id.btn_zy_25);
            zhuyinIds.add(R.id.btn_zy_26);
            zhuyinIds.add(R.id.btn_zy_27);
            zhuyinIds.add(R.id.btn_zy_28);
            zhuyinIds.add(R.id.btn_zy_29);
            zhuyinIds.add(R.id.btn_zy_30);
            zhuyinIds.add(R.id.btn_zy_31);
            zhuyinIds.add(R.id.btn_zy_32);
            zhuyinIds.add(R.id.btn_zy_33);
            zhuyinIds.add(R.id.btn_zy_34);
            zhuyinIds.add(R.id.btn_zy_35);
            zhuyinIds.add(R.id.btn_zy_36);
            // Bounded by zhuyinList.size() (37), which matches the 37 ids btn_zy_0 to btn_zy_36.
            for (int i = 0; i < zhuyinList.size(); i++) {
                Button btn = mrlKeyboardZhuyin.findViewById(zhuyinIds.get(i));
                if (btn != null) {
                    zhuyinBtnList.add(btn);
                    btn.setOnClickListener(onClickListenerZhuyin);
                } else {
                    KLog.e("zhuyin btn null: " + i);
                }
            }
        }
    }

    /**
     * Handles the pinyin letter keys, the two edit buttons and the mode-switch buttons. Mode
     * switches return before sendKeyClickEvent. A backspace with nothing to remove also returns
     * early. The clear button always reports the now-empty strings.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }

            // Set before the id check, so mode-switch and edit clicks also update focusView.
            pageParams.focusView = view;
            int id = view.getId();
            // A false result from huishan means nothing was removed, so no event is sent.
            if (id == R.id.btn_keyboard_huishan) {
                if (!huishan()) {
                    return;
                }
            } else if (id == R.id.btn_keyboard_shanchu) {
                shanchu();
            } else if (id == R.id.btn_keyboard_pinyin || id == R.id.btn_keyboard_all) {
                showKeyboard(KeyboardEnum.PINYIN);
                return;
            } else if (id == R.id.btn_keyboard_quanpin) {
                showKeyboard(KeyboardEnum.QUANPIN);
                return;
            } else if (id == R.id.btn_keyboard_hw) {
                showKeyboard(KeyboardEnum.HANDWRITE);
                return;
            } else if (id == R.id.btn_keyboard_zhuyin) {
                showKeyboard(KeyboardEnum.ZHUYIN);
                return;
            } else {
                // Any other id is a letter key whose label is the typed text. An empty pinyinText
                // means the last input came from another mode or was cleared, so searchText
                // restarts: after quanpin input C, pressing A gives searchText A, not CA.
                String key = ((TextView) view).getText().toString();
                if (TextUtils.isEmpty(pageParams.keyboard.pinyinText)) {
                    pageParams.keyboard.searchText = "";
                }
                pageParams.keyboard.searchText += key;
                pageParams.keyboard.pinyinText = pageParams.keyboard.searchText;
                pageParams.keyboard.quanpinText = "";
                pageParams.keyboard.hwText = "";
                pageParams.keyboard.zhuyinText = "";
            }
            sendKeyClickEvent();
        }
    };

    /**
     * Handles the quanpin letter, space, symbol and page-switch keys, keeping the same
     * restart-and-mirror rule as the pinyin keys but in quanpinText.
     */
    private final View.OnClickListener onClickListenerQuanpin = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Page keys only swap mflAbc and mfl123 and move focus, to btn_1 (index 28) or A
            // (index 0) when all earlier views were found; they change no text and send no event.
            if (id == R.id.btn_keyboard_123) {
                mflAbc.setVisibility(View.GONE);
                mfl123.setVisibility(View.VISIBLE);
                ResManager.getInstance().requestFocus(btnQuanpinList.get(28));
                return;
            } else if (id == R.id.btn_36) {
                mflAbc.setVisibility(View.VISIBLE);
                mfl123.setVisibility(View.GONE);
                ResManager.getInstance().requestFocus(btnQuanpinList.get(0));
                return;
            }

            String key;
            // There is one space key on each page, and both enter a space; other keys enter their
            // label.
            if (id == R.id.btn_keyboard_space || id == R.id.btn_35) {
                key = " ";
            } else {
                key = ((TextView) view).getText().toString();
            }
            // Restarts searchText unless the previous input was quanpin; e.g. pinyin AB followed
            // by quanpin 1 gives searchText 1.
            if (TextUtils.isEmpty(pageParams.keyboard.quanpinText)) {
                pageParams.keyboard.searchText = "";
            }
            pageParams.keyboard.searchText += key;
            pageParams.keyboard.pinyinText = "";
            pageParams.keyboard.quanpinText = pageParams.keyboard.searchText;
            pageParams.keyboard.hwText = "";
            pageParams.keyboard.zhuyinText = "";
            sendKeyClickEvent();
        }
    };

    /**
     * Appends the text of a handwriting candidate. The clicked view's tag, read as an integer,
     * picks the button in btnHwList whose text is used; a null tag or an index outside the list
     * does nothing.
     */
    private final View.OnClickListener onClickListenerHw = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }
            if (view.getTag() != null) {
                pageParams.focusView = view;
                int index = ConversionsUtil.stringToInteger(view.getTag().toString(), 0);
                if (index >= 0 && index < btnHwList.size()) {
                    // Same restart rule as the other modes; hwText then mirrors the whole
                    // searchText.
                    if (TextUtils.isEmpty(pageParams.keyboard.hwText)) {
                        pageParams.keyboard.searchText = "";
                    }
                    pageParams.keyboard.searchText += btnHwList.get(index).getText();
                    pageParams.keyboard.pinyinText = "";
                    pageParams.keyboard.quanpinText = "";
                    pageParams.keyboard.zhuyinText = "";
                    pageParams.keyboard.hwText = pageParams.keyboard.searchText;
                    sendKeyClickEvent();
                }
            }
        }
    };

    /**
     * Enters a zhuyin key: the tag names the symbol, zhuyinText gains the symbol itself and
     * searchText gains its letter from zhuyinAbcList. A tag not found in zhuyinList is ignored.
     */
    private final View.OnClickListener onClickListenerZhuyin = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (OnclickUtil.isFastDoubleClick()) {
                return;
            }
            if (view.getTag() != null) {
                pageParams.focusView = view;
                String zhuyin = view.getTag().toString();
                if (zhuyinList.contains(zhuyin)) {
                    // zhuyinText is appended to rather than copied from searchText, so two taps on
                    // the index-0 key leave searchText BB and zhuyinText holding that symbol
                    // twice.
                    if (TextUtils.isEmpty(pageParams.keyboard.zhuyinText)) {
                        pageParams.keyboard.searchText = "";
                    }
                    pageParams.keyboard.searchText += zhuyinAbcList.get(zhuyinList.indexOf(zhuyin));
                    pageParams.keyboard.pinyinText = "";
                    pageParams.keyboard.quanpinText = "";
                    pageParams.keyboard.zhuyinText += zhuyin;
                    pageParams.keyboard.hwText = "";
                    sendKeyClickEvent();
                }
            }
        }
    };

    /**
     * Removes the last character from the active mode's string and from searchText, and clears the
     * other mode strings. If the active mode's string is already empty, it returns false and
     * changes nothing. Any type other than the three checked is treated as pinyin. Example:
     * pinyinText AB with searchText AB become A and A. In zhuyin mode one symbol and one letter
     * are removed, which keeps the two strings aligned, because each key press added one of each.
     */
    private boolean huishan() {
        if (pageParams.keyboard.type.equals(KeyboardEnum.HANDWRITE)) {
            if (TextUtils.isEmpty(pageParams.keyboard.hwText)) {
                return false;
            }
            pageParams.keyboard.pinyinText = "";
            pageParams.keyboard.quanpinText = "";
            pageParams.keyboard.hwText = pageParams.keyboard.hwText.substring(0, pageParams.keyboard.hwText.length() - 1);
            pageParams.keyboard.zhuyinText = "";
        } else if (pageParams.keyboard.type.equals(KeyboardEnum.ZHUYIN)) {
            if (TextUtils.isEmpty(pageParams.keyboard.zhuyinText)) {
                return false;
            }
            pageParams.keyboard.pinyinText = "";
            pageParams.keyboard.quanpinText = "";
            pageParams.keyboard.hwText = "";
            pageParams.keyboard.zhuyinText = pageParams.keyboard.zhuyinText.substring(0, pageParams.keyboard.zhuyinText.length() - 1);
        } else if (pageParams.keyboard.type.equals(KeyboardEnum.QUANPIN)) {
            if (TextUtils.isEmpty(pageParams.keyboard.quanpinText)) {
                return false;
            }
            pageParams.keyboard.pinyinText = "";
            pageParams.keyboard.quanpinText = pageParams.keyboard.quanpinText.substring(0, pageParams.keyboard.quanpinText.length() - 1);
            pageParams.keyboard.zhuyinText = "";
            pageParams.keyboard.hwText = "";
        } else {
            if (TextUtils.isEmpty(pageParams.keyboard.pinyinText)) {
                return false;
            }
            pageParams.keyboard.pinyinText = pageParams.keyboard.pinyinText.substring(0, pageParams.keyboard.pinyinText.length() - 1);
            pageParams.keyboard.quanpinText = "";
            pageParams.keyboard.hwText = "";
            pageParams.keyboard.zhuyinText = "";
        }
        // Guards against an empty searchText so substring never gets a negative end index.
        if (pageParams.keyboard.searchText.length() > 0) {
            pageParams.keyboard.searchText = pageParams.keyboard.searchText.substring(0, pageParams.keyboard.searchText.length() - 1);
        }
        return true;
    }

    /**
     * Empties searchText and all four mode strings; the caller then reports the empty strings.
     */
    private void shanchu() {
        pageParams.keyboard.searchText = "";
        pageParams.keyboard.pinyinText = "";
        pageParams.keyboard.quanpinText = "";
        pageParams.keyboard.hwText = "";
        pageParams.keyboard.zhuyinText = "";
    }

    /**
     * Stores type in pageParams, shows that mode's panel and hides the others, shows the buttons
     * for switching to other modes, and moves focus to the panel's first key; mbtnZhuyin is hidden
     * in every branch. Expects initView to have found all four panels and both quanpin pages,
     * since they are used without null checks. Ends with setShowText so the labels match the new
     * mode.
     */
    public void showKeyboard(KeyboardEnum type) {
        pageParams.keyboard.type = type;

        if (type.equals(KeyboardEnum.ZHUYIN)) {
            mrlKeyboardAlphabet.setVisibility(View.GONE);
            mrlKeyboardQuanpin.setVisibility(View.GONE);
            mrlKeyboardHW.setVisibility(View.GONE);
            mrlKeyboardZhuyin.setVisibility(View.VISIBLE);
            mbtnPinyin.setVisibility(View.VISIBLE);
            mbtnQuanpin.setVisibility(View.GONE);
            mbtnHw.setVisibility(View.VISIBLE);
            mbtnZhuyin.setVisibility(View.GONE);
            if (!zhuyinBtnList.isEmpty()) {
                ResManager.getInstance().requestFocus(zhuyinBtnList.get(0));
            }
        } else if (type.equals(KeyboardEnum.HANDWRITE)) {
            mrlKeyboardAlphabet.setVisibility(View.GONE);
            mrlKeyboardQuanpin.setVisibility(View.GONE);
            mrlKeyboardHW.setVisibility(View.VISIBLE);
            mrlKeyboardZhuyin.setVisibility(View.GONE);
            mbtnPinyin.setVisibility(View.VISIBLE);
            mbtnQuanpin.setVisibility(View.VISIBLE);
            mbtnHw.setVisibility(View.GONE);
            mbtnZhuyin.setVisibility(View.GONE);
            if (!btnHwList.isEmpty()) {
                ResManager.getInstance().requestFocus(btnHwList.get(0));
            }
            // Candidate labels are emptied each time this mode is entered, so results from an
            // earlier session do not show.
            clearHwText();
        } else if (type.equals(KeyboardEnum.QUANPIN)) {
            mrlKeyboardAlphabet.setVisibility(View.GONE);
            mrlKeyboardQuanpin.setVisibility(View.VISIBLE);
            mrlKeyboardHW.setVisibility(View.GONE);
            mrlKeyboardZhuyin.setVisibility(View.GONE);
            mbtnPinyin.setVisibility(View.VISIBLE);
            mbtnQuanpin.setVisibility(View.GONE);
            mbtnHw.setVisibility(View.VISIBLE);
            mbtnZhuyin.setVisibility(View.GONE);
            // Always reopens on the letter page, whatever page was showing when the mode was left.
            mflAbc.setVisibility(View.VISIBLE);
            mfl123.setVisibility(View.GONE);
            if (!btnQuanpinList.isEmpty()) {
                ResManager.getInstance().requestFocus(btnQuanpinList.get(0));
            }
        } else {
            mrlKeyboardAlphabet.setVisibility(View.VISIBLE);
            mrlKeyboardQuanpin.setVisibility(View.GONE);
            mrlKeyboardHW.setVisibility(View.GONE);
            mrlKeyboardZhuyin.setVisibility(View.GONE);
            mbtnPinyin.setVisibility(View.GONE);
            mbtnQuanpin.setVisibility(View.VISIBLE);
            mbtnHw.setVisibility(View.VISIBLE);
            mbtnZhuyin.setVisibility(View.GONE);
            if (!listBtnAlphabet.isEmpty()) {
                ResManager.getInstance().requestFocus(listBtnAlphabet.get(0));
            }
        }
        setShowText();
    }

    /**
     * Adopts params as the shared state and redraws the keyboard for its saved type; if params or
     * its keyboard is null, only the field is replaced. Must run before any key is handled, since
     * every listener reads pageParams.
     */
    public void setKeyboardByParam(PageParams params) {
        pageParams = params;
        if (pageParams != null && pageParams.keyboard != null) {
            showKeyboard(pageParams.keyboard.type);
        }
    }

    //刷新键盘长显字符串
    public void setShowText() {
        // For zhuyin the label shows the symbols in zhuyinText, while searchText holds their
        // letters. For each mode, isSinger chooses between two hint string resources.
        if (pageParams.keyboard.type.equals(KeyboardEnum.HANDWRITE)) {
            mtvInput.setText(pageParams.keyboard.hwText);
            if (pageParams.keyboard.isSinger) {
                ResManager.getInstance().setText(mtvHint, R.string.gexingdiange_hw_text_keyboard_hint);
            } else {
                ResManager.getInstance().setText(mtvHint, R.string.pinyindiange_hw_text_keyboard_hint);
            }
        } else if (pageParams.keyboard.type.equals(KeyboardEnum.ZHUYIN)) {
            mtvInput.setText(pageParams.keyboard.zhuyinText);
            if (pageParams.keyboard.isSinger) {
                ResManager.getInstance().setText(mtvHint, R.string.gexingdiange_zhu_text_keyboard_hint);
            } else {
                ResManager.getInstance().setText(mtvHint, R.string.pinyindiange_zhu_text_keyboard_hint);
            }
        } else if (pageParams.keyboard.type.equals(KeyboardEnum.QUANPIN)) {
            mtvInput.setText(pageParams.keyboard.quanpinText);
            if (pageParams.keyboard.isSinger) {
                ResManager.getInstance().setText(mtvHint, R.string.gexingdiange_quan_text_keyboard_hint);
            } else {
                ResManager.getInstance().setText(mtvHint, R.string.pinyindiange_quan_text_keyboard_hint);
            }
        } else {
            mtvInput.setText(pageParams.keyboard.pinyinText);
            if (pageParams.keyboard.isSinger) {
                ResManager.getInstance().setText(mtvHint, R.string.gexingdiange_text_keyboard_hint);
            } else {
                ResManager.getInstance().setText(mtvHint, R.string.pinyindiange_text_keyboard_hint);
            }
        }
    }

    /**
     * Empties the label of every candidate button until the PaintView callback fills them again.
     */
    private void clearHwText() {
        for (Button btn : btnHwList) {
            btn.setText("");
        }
    }

    /**
     * Optional receiver for text changes; while it is null, sendKeyClickEvent does nothing.
     */
    private OnKeyboardListener onKeyboardListener;

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        onKeyboardListener = listener;
    }

    /**
     * Reports all five strings in the order searchText, pinyinText, hwText, zhuyinText,
     * quanpinText, which differs from the order used elsewhere in this class.
     */
    private void sendKeyClickEvent() {
        if (onKeyboardListener != null) {
            onKeyboardListener.onClick(pageParams.keyboard.searchText,
                    pageParams.keyboard.pinyinText, pageParams.keyboard.hwText,
                    pageParams.keyboard.zhuyinText, pageParams.keyboard.quanpinText);
        }
    }

    /**
     * Callback for text changes; note that hwText and zhuyinText come before quanpinText in the
     * parameter list.
     */
    public interface OnKeyboardListener {
        void onClick(String searchText, String pinyinText, String hwText, String zhuyinText, String quanpinText);
    }
}
