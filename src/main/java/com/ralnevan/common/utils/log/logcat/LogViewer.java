/*
 * Shows live log lines in the floating window from FloatView. showView inflates and binds the
 * layout, sizes the window from the seek bar, attaches a RecyclerView adapter, registers a
 * listener with the LogStoreFile singleton and starts collection if it is not running. Each
 * message is posted through Apm.getHandler(), added to the adapter's list and, unless paused,
 * scrolled into view. An on-screen letter and digit pad builds a filter string in stringBuilder
 * that row binding matches without regard to case. hideView stops collection, unregisters the
 * listener, removes the window and clears the old adapter a second later.
 */
package com.ralnevan.common.utils.log.logcat;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnevan.common.R;
import com.ralnevan.common.cfg.Apm;
import com.ralnevan.common.databinding.ShowLogUiBinding;

import java.util.ArrayList;

public class LogViewer extends FloatView {

    /**
     * Seek bar value, kept across hide and show so the width survives.
     */
    private static int mProgress = 0;
    /**
     * Pauses only auto-scrolling; messages keep being added while it is true.
     */
    private static boolean isStop = false;
    private static ShowLogUiBinding binding;
    private static MyRVAdapter2 adapter;
    /**
     * Filter text typed on the pad. Row binding reads it directly, and it is never reset when the
     * view is hidden.
     */
    static private StringBuilder stringBuilder = new StringBuilder();
    private static LogStoreFile.onLogListener logListener;

    public static void showView(final Context context) {
        showView(context, R.layout.show_log_ui);
    }

    public static void showView(final Context context,
                                @LayoutRes int layoutId) {
        // An early return stops a second call from re-binding views or registering a second
        // listener.
        if (isShow)
            return;

        // The window uses the application context; the passed context only serves the layout
        // manager, divider and adapter inflater.
        showFloatView(Apm.getApplicationContext(), layoutId);
        binding = ShowLogUiBinding.bind(mView);
        binding.logScaleSb.setProgress(mProgress);
        // Must come after showFloatView, because setViewWidth is ignored until isShow is true.
        // Progress 50 gives 400 + 200 = 600 px, and progress 0 keeps the 400 px default.
        setViewWidth(400 + (int) (mProgress / 100f * 400));
        final LinearLayoutManager mLayoutManagerDynamic = new LinearLayoutManager(context);
        binding.logLogcatRecyclerview.setLayoutManager(mLayoutManagerDynamic);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        binding.logLogcatRecyclerview.addItemDecoration(mDividerItemDecoration);
        adapter = new MyRVAdapter2(context);
        binding.logLogcatRecyclerview.setAdapter(adapter);
        initListener(context);
        // Collection starts only when it is not already running, so no second collector is
        // started.
        if(!LogStoreFile.getInstance().isLogRun())
            LogStoreFile.getInstance().startCollectLog();
    }

    public static void saveCollectLogFile() {
        if(!LogStoreFile.getInstance().isLogRun())
            LogStoreFile.getInstance().startCollectLog();
    }

    public static void stopCollectLogFile() {
        // Unlike hideView, this passes true to stopCollectLog and leaves the window and listener
        // alone.
        LogStoreFile.getInstance().stopCollectLog(true);
    }

    private static void initListener(final Context mContext) {
        logListener = new LogStoreFile.onLogListener() {
            @Override
            public void onLogCallMsg(final String msg, final double cpuUsageRate) {
                // The callback may come from a non-UI thread, so view and adapter changes are
                // posted to the handler.
                Apm.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A rate of 0.37 shows as "cpu:37", because the cast truncates.
                            binding.logCpuInfoTv.setText("cpu:" + (int)(cpuUsageRate * 100));
                            adapter.getmData().add(msg);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                // When paused, rows are still added, but the list stays at its
                                // current scroll position.
                                if (!isStop)
                                    binding.logLogcatRecyclerview.scrollToPosition(adapter.getItemCount() - 1);
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        LogStoreFile.getInstance().addLogListener(logListener);
        binding.logCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView();
            }
        });
        binding.logStopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label shows the action that the next tap will perform.
                if (isStop) {
                    isStop = false;
                    binding.logStopBtn.setText("暂停");
                } else {
                    isStop = true;
                    binding.logStopBtn.setText("开始");
                }
            }
        });
        binding.logScaleSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only stored here; the width is applied once the drag ends, so the window is not
                // relaid out on every step.
                mProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("onStopTrackingTouch", "" + (400 + (int) (mProgress / 100f * 400)));
                setViewWidth((400 + (int) (mProgress / 100f * 400)));
            }
        });

        binding.logSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button only hides the key pad; filtering happens as keys are typed.
                binding.logLogcatKeyboradFl.setVisibility(View.GONE);
            }
        });

        binding.logSearchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.logLogcatKeyboradFl.setVisibility(View.VISIBLE);
            }
        });

        // Every letter, digit and delete key shares one handler, which reads the pressed key's own
        // label.
        binding.btnA.setOnClickListener(onPinyinClick);
        binding.btnB.setOnClickListener(onPinyinClick);
        binding.btnC.setOnClickListener(onPinyinClick);
        binding.btnD.setOnClickListener(onPinyinClick);
        binding.btnE.setOnClickListener(onPinyinClick);
        binding.btnF.setOnClickListener(onPinyinClick);
        binding.btnG.setOnClickListener(onPinyinClick);
        binding.btnH.setOnClickListener(onPinyinClick);
        binding.btnI.setOnClickListener(onPinyinClick);
        binding.btnJ.setOnClickListener(onPinyinClick);
        binding.btnK.setOnClickListener(onPinyinClick);
        binding.btnL.setOnClickListener(onPinyinClick);
        binding.btnM.setOnClickListener(onPinyinClick);
        binding.btnN.setOnClickListener(onPinyinClick);
        binding.btnO.setOnClickListener(onPinyinClick);
        binding.btnP.setOnClickListener(onPinyinClick);
        binding.btnQ.setOnClickListener(onPinyinClick);
        binding.btnR.setOnClickListener(onPinyinClick);
        binding.btnS.setOnClickListener(onPinyinClick);
        binding.btnT.setOnClickListener(onPinyinClick);
        binding.btnU.setOnClickListener(onPinyinClick);
        binding.btnV.setOnClickListener(onPinyinClick);
        binding.btnW.setOnClickListener(onPinyinClick);
        binding.btnX.setOnClickListener(onPinyinClick);
        binding.btnY.setOnClickListener(onPinyinClick);
        binding.btnZ.setOnClickListener(onPinyinClick);
        binding.btn0.setOnClickListener(onPinyinClick);
        binding.btn1.setOnClickListener(onPinyinClick);
        binding.btn2.setOnClickListener(onPinyinClick);
        binding.btn3.setOnClickListener(onPinyinClick);
        binding.btn4.setOnClickListener(onPinyinClick);
        binding.btn5.setOnClickListener(onPinyinClick);
        binding.btn6.setOnClickListener(onPinyinClick);
        binding.btn7.setOnClickListener(onPinyinClick);
        binding.btn8.setOnClickListener(onPinyinClick);
        binding.btn9.setOnClickListener(onPinyinClick);
        binding.btnDel.setOnClickListener(onPinyinClick);

        binding.logLogcatRecyclerview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the pad is open, a touch on the list closes it and consumes that event.
                // Otherwise the list handles the touch as usual.
                if (binding.logLogcatKeyboradFl.getVisibility() == View.VISIBLE) {
                    binding.logLogcatKeyboradFl.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });
    }

    private static View.OnClickListener onPinyinClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = ((TextView) v).getText().toString();

            // The delete key removes the last character and does nothing on an empty filter; any
            // other key appends its label.
            if (TextUtils.equals(key, "删除")) {
                if (stringBuilder.length() < 1)
                    ;
                else
                    stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
            } else
                stringBuilder.append(key);
            binding.logSearchTv.setText(stringBuilder.toString());
            // The list is redrawn at once only when the filter becomes blank. A non-blank filter
            // takes effect at the next notifyDataSetChanged, which each incoming message triggers.
            if (stringBuilder.toString().trim().isEmpty())
                adapter.notifyDataSetChanged();
        }
    };

    public static void hideView() {
        LogStoreFile.getInstance().stopCollectLog();
        if(logListener != null) {
            LogStoreFile.getInstance().removeLogListener(logListener);
            logListener = null;
        }
        // Reset so auto-scrolling is on the next time the view opens.
        isStop = false;
        hideFloatView();
        // The adapter is captured before the delay. If showView creates a new adapter within the
        // second, the check below keeps the new one.
        final MyRVAdapter2 oldAdapter = adapter;
        Apm.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                oldAdapter.clearData();
                if (adapter == oldAdapter)
                    adapter = null;
            }
        }, 1000);
    }

    /**
     * Holds every received line in mData. Filtering hides rows at bind time rather than removing
     * them, so item count and positions always match the full list.
     */
    public static class MyRVAdapter2 extends RecyclerView.Adapter<MyRVAdapter2.MyTVHolder> {
        private final LayoutInflater mLayoutInflater;
        private final Context mContext;
        private final ArrayList<String> mData;

        public MyRVAdapter2(Context context) {
            this.mLayoutInflater = LayoutInflater.from(context);
            this.mContext = context;
            this.mData = new ArrayList<>();
        }

        /**
         * Returns the live list; callers add to it directly and must call notifyDataSetChanged
         * afterwards.
         */
        public ArrayList<String> getmData() {
            return mData;
        }

        public void clearData() {
            mData.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public MyTVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent and false gives the row layout params without attaching
            // it; RecyclerView attaches it itself.
            return new MyTVHolder(this.mLayoutInflater.inflate(R.layout.log_txt_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MyTVHolder holder, int position) {
            // Skips a position past the end of the list.
            if (position >= mData.size()) return;
            try {
                // With an empty filter every row shows. Otherwise a row shows only if its
                // lowercase text contains the lowercase filter, so filter "er" shows "ERROR x". A
                // filter of only spaces is not empty but fails the trim check, so it hides every
                // row.
                if (stringBuilder.toString().isEmpty()) {
                    holder.mTextView.setText(mData.get(position));
                    holder.mTextView.setVisibility(View.VISIBLE);
                } else if ((!stringBuilder.toString().trim().isEmpty()) && mData.get(position).toLowerCase().indexOf(stringBuilder.toString().toLowerCase()) != -1) {
                    holder.mTextView.setText(mData.get(position));
                    holder.mTextView.setVisibility(View.VISIBLE);
                } else
                    holder.mTextView.setVisibility(View.GONE);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        class MyTVHolder extends RecyclerView.ViewHolder {
            TextView mTextView;

            MyTVHolder(View view) {
                super(view);
                this.mTextView = (TextView) view.findViewById(R.id.tv_txt);
            }
        }

    }

    public static String getCurDayFilePath(String filepath) {
        // Both path helpers delegate to LogStoreFile unchanged.
        return LogStoreFile.getLogFileName(filepath);
    }

    public static String getDefaultFilePath(String filepath){
        return LogStoreFile.getDefaultLogFileName(filepath);
    }
}
