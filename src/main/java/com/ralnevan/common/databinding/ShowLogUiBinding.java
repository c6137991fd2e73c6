/*
 * Looks up every view of the show_log_ui layout once and keeps each as a final field, so UI code
 * avoids repeated findViewById calls. bind does not inflate anything: the caller passes a root
 * that already holds the layout. A view whose id is missing under that root leaves its field null,
 * because findViewById returns null for it. The close and search buttons are kept as plain View,
 * while the stop button and search text are TextView, so their labels can be changed.
 */
package com.ralnevan.common.databinding;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnevan.common.R;

/**
 * Views of layout show_log_ui, looked up by id (the field name is the id in camel case).
 */
public class ShowLogUiBinding {
    public final SeekBar logScaleSb;
    public final RecyclerView logLogcatRecyclerview;
    public final TextView logCpuInfoTv;
    public final View logCloseBtn;
    public final TextView logStopBtn;
    public final View logSearchBtn;
    public final TextView logSearchTv;
    public final View logLogcatKeyboradFl;
    /** Keys of the search keyboard. */
    public final TextView btnA, btnB, btnC, btnD, btnE, btnF, btnG, btnH, btnI, btnJ, btnK, btnL, btnM, btnN, btnO, btnP, btnQ, btnR, btnS, btnT, btnU, btnV, btnW, btnX, btnY, btnZ, btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnDel;

    /**
     * The constructor is private, so bind is the only way to create a binding. Each field is set
     * exactly once here and never changes, so a layout change needs a new binding.
     */
    private ShowLogUiBinding(View root) {
        logScaleSb = root.findViewById(R.id.log_scale_sb);
        logLogcatRecyclerview = root.findViewById(R.id.log_logcat_recyclerview);
        logCpuInfoTv = root.findViewById(R.id.log_cpu_info_tv);
        logCloseBtn = root.findViewById(R.id.log_close_btn);
        logStopBtn = root.findViewById(R.id.log_stop_btn);
        logSearchBtn = root.findViewById(R.id.log_search_btn);
        logSearchTv = root.findViewById(R.id.log_search_tv);
        logLogcatKeyboradFl = root.findViewById(R.id.log_logcat_keyborad_fl);
        btnA = root.findViewById(R.id.btn_a);
        btnB = root.findViewById(R.id.btn_b);
        btnC = root.findViewById(R.id.btn_c);
        btnD = root.findViewById(R.id.btn_d);
        btnE = root.findViewById(R.id.btn_e);
        btnF = root.findViewById(R.id.btn_f);
        btnG = root.findViewById(R.id.btn_g);
        btnH = root.findViewById(R.id.btn_h);
        btnI = root.findViewById(R.id.btn_i);
        btnJ = root.findViewById(R.id.btn_j);
        btnK = root.findViewById(R.id.btn_k);
        btnL = root.findViewById(R.id.btn_l);
        btnM = root.findViewById(R.id.btn_m);
        btnN = root.findViewById(R.id.btn_n);
        btnO = root.findViewById(R.id.btn_o);
        btnP = root.findViewById(R.id.btn_p);
        btnQ = root.findViewById(R.id.btn_q);
        btnR = root.findViewById(R.id.btn_r);
        btnS = root.findViewById(R.id.btn_s);
        btnT = root.findViewById(R.id.btn_t);
        btnU = root.findViewById(R.id.btn_u);
        btnV = root.findViewById(R.id.btn_v);
        btnW = root.findViewById(R.id.btn_w);
        btnX = root.findViewById(R.id.btn_x);
        btnY = root.findViewById(R.id.btn_y);
        btnZ = root.findViewById(R.id.btn_z);
        btn0 = root.findViewById(R.id.btn_0);
        btn1 = root.findViewById(R.id.btn_1);
        btn2 = root.findViewById(R.id.btn_2);
        btn3 = root.findViewById(R.id.btn_3);
        btn4 = root.findViewById(R.id.btn_4);
        btn5 = root.findViewById(R.id.btn_5);
        btn6 = root.findViewById(R.id.btn_6);
        btn7 = root.findViewById(R.id.btn_7);
        btn8 = root.findViewById(R.id.btn_8);
        btn9 = root.findViewById(R.id.btn_9);
        btnDel = root.findViewById(R.id.btn_del);
    }

    /**
     * Every call makes a new set of lookups. Keep the returned binding instead of binding the same
     * root again.
     */
    public static ShowLogUiBinding bind(View view) {
        return new ShowLogUiBinding(view);
    }
}
