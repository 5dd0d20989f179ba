/*
 * Shows the device's logcat output live in a list, with an optional regex filter. A LogMonitor
 * thread empties the log buffer, runs logcat, and posts each matching line to the UI thread. There
 * LogAdapter appends the line, scrolls to the end and updates the count. Pressing search builds a
 * new monitor with the typed filter, stops the old one by destroying its logcat process, and
 * prunes lines already shown that no longer match. ViewHolder colours each line by level and
 * copies it to the clipboard on a long press.
 */
package com.lantarex.badamtest;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.softcenter.ui.webview.WebBrowseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class TestWebBrowseActivity extends WebBrowseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private LogAdapter mLogAdapter;
    private LogMonitor mLogMonitor;
    private EditText mFilter;
    private TextView mTotalLog;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_test_web_browse;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findViewById returns null here unless super.onCreate has already set a content view that
        // holds these ids.
        mRecyclerView = (RecyclerView) findViewById(R.id.log_container);
        mFilter = (EditText) findViewById(R.id.filter);
        TextView search = (TextView) findViewById(R.id.search);
        mTotalLog = (TextView) findViewById(R.id.total_log);
        search.setOnClickListener(this);


        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mLogAdapter = new LogAdapter(this);
        mRecyclerView.setAdapter(mLogAdapter);

        // A null filter means every logcat line is shown. The monitor holds the activity only
        // weakly, so the running thread does not keep a destroyed activity in memory.
        mLogMonitor = new LogMonitor(this, null);
        mLogMonitor.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting also ends the logcat process, so the reader stops without waiting for
        // another line.
        mLogMonitor.interrupt();
    }

    @Override
    public void onClick(View v) {
        String filterTxt = mFilter.getText().toString();
        // An empty box removes the filter. Otherwise the text is used as a regex matched anywhere
        // in the line: Activity becomes .*Activity.* and matches any line containing Activity.
        if (TextUtils.isEmpty(filterTxt)) {
            filterTxt = null;
        } else {
            filterTxt = ".*" + filterTxt + ".*";
        }
        LogMonitor monitor;
        // The pattern is compiled before anything is stopped, so a bad pattern such as an unclosed
        // [ only shows a toast and leaves the current monitor running.
        try {
            monitor = new LogMonitor(this, filterTxt);
        } catch (PatternSyntaxException e) {
            AppUtils.showLongToast(this, e.getDescription());
            return;
        }
        // The new monitor clears the log buffer again when it starts, so new lines begin from that
        // point.
        mLogMonitor.interrupt();
        mLogMonitor = monitor;
        mLogMonitor.start();
        // Lines already listed are checked against the new pattern, so the list keeps the old
        // lines that match plus the new ones.
        mLogAdapter.clear(mLogMonitor.mFilterPattern);
    }

    /**
     * One thread per filter; each instance is started once and stopped through interrupt.
     */
    private static class LogMonitor extends Thread {

        /**
         * Null when no filter is set; otherwise it must match the whole line, because matches() is
         * used.
         */
        private Pattern mFilterPattern;
        private Pattern mErrorLogPattern;
        private Pattern mWarringLogPattern;
        private Pattern mDebugLogPattern;

        private WeakReference<TestWebBrowseActivity> mActivityRef;
        /**
         * Written by the monitor thread and read by interrupt on the UI thread, hence volatile.
         */
        private volatile Process mProcess;

        private LogMonitor(TestWebBrowseActivity activity, String regex) {
            mActivityRef = new WeakReference<>(activity);
            mErrorLogPattern = Pattern.compile(".* E .*");
            mWarringLogPattern = Pattern.compile(".* W .*");
            mDebugLogPattern = Pattern.compile(".* D .*");
            if (!TextUtils.isEmpty(regex))
                mFilterPattern = Pattern.compile(regex);
        }

        /**
         * The level comes from the space-padded letter, tested in order: 0 for E, 1 for W, 2 for
         * D, 3 otherwise. A line such as 123 456 W Tag: text gives 1, and a line containing both "
         * E " and " W " gives 0.
         */
        private int getLevel(String line) {
            return mErrorLogPattern.matcher(line).matches() ? 0 : mWarringLogPattern.matcher(line).matches() ? 1 : mDebugLogPattern.matcher(line).matches() ? 2 : 3;
        }

        @Override
        public void interrupt() {
            super.interrupt();
            Process process = mProcess;
            if (process != null) {
                process.destroy();
            }
        }

        @Override
        public void run() {
            try {
                Runtime runtime = Runtime.getRuntime();
                // logcat -c empties the buffer, and waitFor makes sure that has finished before
                // the stream below opens.
                Process clear = runtime.exec("logcat -c");
                clear.waitFor();
                Process process = runtime.exec("logcat");
                mProcess = process;
                if (process != null) {
                    BufferedReader dis = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                    while (true) {
                        String line = dis.readLine();
                        if (line == null) {
                            break;
                        }
                        final LogItem item = new LogItem();
                        // Lines that fail the filter are skipped here and never reach the UI
                        // thread.
                        if (mFilterPattern == null || mFilterPattern.matcher(line).matches()) {
                            item.log = line;
                        } else {
                            continue;
                        }
                        item.level = (getLevel(line));
                        TestWebBrowseActivity activity = mActivityRef.get();
                        if (activity != null && !Thread.interrupted()) {
                            // The item is built on this thread, but addItem runs on the UI thread
                            // because views and the adapter may only be touched there.
                            activity.runOnUiThread(() -> {
                                activity.mLogAdapter.addItem(item);
                            });
                        } else {
                            //线程被中断或者Activity已回收则跳出循环
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // However the loop ends, including by an exception, the logcat process is
                // destroyed so it does not outlive the thread.
                Process process = mProcess;
                if (process != null) {
                    process.destroy();
                }
            }
        }
    }

    /**
     * Owns the list of shown lines. Every change runs on the UI thread, either from runOnUiThread
     * in the monitor or from onClick.
     */
    private static class LogAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<LogItem> mLogItems;
        private LayoutInflater mLayoutInflater;
        private TestWebBrowseActivity mBrowseActivity;

        private LogAdapter(TestWebBrowseActivity activity) {
            mLogItems = new ArrayList<>();
            mBrowseActivity = activity;
            mLayoutInflater = LayoutInflater.from(activity);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.item_log, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setData(position, mLogItems.get(position));
        }

        @Override
        public int getItemCount() {
            return mLogItems.size();
        }

        public void addItem(LogItem item) {
            mLogItems.add(item);
            //使用add，用notify刷新
            notifyItemInserted(mLogItems.size() - 1);
            // Keeps the newest line in view and shows the running count in total_log.
            mBrowseActivity.mRecyclerView.scrollToPosition(mLogItems.size() - 1);
            mBrowseActivity.mTotalLog.setText("" + mLogItems.size());
        }

        /**
         * With no pattern, every line is removed. Otherwise lines failing the pattern are removed
         * walking backwards, so a removal never shifts an index still to be visited: with 5 items,
         * removing index 3 leaves indices 0 to 2 in place.
         */
        private void clear(Pattern filterPattern) {
            if (filterPattern == null) {
                mLogItems.clear();
                notifyDataSetChanged();
            } else {
                int size = mLogItems.size();
                for (int i = mLogItems.size() - 1; i >= 0; i--) {
                    if (!filterPattern.matcher(mLogItems.get(i).log).matches()) {
                        mLogItems.remove(i);
                    }
                }
                // A full refresh is sent only when something was removed.
                if (size != mLogItems.size()) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Binds one line: its adapter position (starting at 0) as the number, and its text coloured by
     * level.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        private TextView mLogTxt;
        private TextView mNumber;
        private LogItem mLogItem;

        private ViewHolder(View itemView) {
            super(itemView);
            mLogTxt = itemView.findViewById(R.id.log_txt);
            mNumber = itemView.findViewById(R.id.number);
            mLogTxt.setOnLongClickListener(this);
        }

        private void setData(int position, LogItem item) {
            mLogItem = item;
            mLogTxt.setText(item.log);
            // Level 0 is red, 1 magenta and 2 green; level 3 and any other value stay blue.
            int color = Color.BLUE;
            mNumber.setText("" + position);
            switch (item.level) {
                case 0:
                    color = Color.RED;
                    break;
                case 1:
                    color = Color.MAGENTA;
                    break;
                case 2:
                    color = Color.GREEN;
                    break;
            }
            mLogTxt.setTextColor(color);
        }

        @Override
        public boolean onLongClick(View v) {
            if (mLogItem != null && !TextUtils.isEmpty(mLogItem.log)) {
                ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("device_info", mLogItem.log);
                if (cm != null) {
                    cm.setPrimaryClip(mClipData);
                }
                AppUtils.showLongToast(v.getContext(), mLogItem.log);
                return true;
            }
            return false;
        }
    }

    /**
     * level holds getLevel's result from 0 to 3; log holds the raw logcat line.
     */
    private static class LogItem {
        int level;
        String log;
    }
}
