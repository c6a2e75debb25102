/*
 * Upgrade-dialog button that shows the progress and outcome of a download or install by switching
 * its text, style and enabled flag through setState. Download events arrive through the
 * TaskListener callbacks, which mostly wrap the task in a Message so that StateHandler applies the
 * change on the thread whose Looper the handler was created on. Install outcomes from
 * UpgradeInstaller and IncrementalUpdateManager arrive the same way, as message 104 carrying the
 * target state in arg1. Entering state 101 starts a poll that re-reads the task by its URL once a
 * second until it stops being active. Tasks are matched by comparing their URL with taskName,
 * ignoring case, so taskName, taskType and the state provider need to be set before events arrive.
 */
package com.tencent.mtt.browser.setting;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.update.dialog.IncrementalUpdateManager;
import com.tencent.mtt.browser.update.dialog.UpdateTextParser;
import com.tencent.mtt.browser.update.dialog.UpgradeInstaller;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;

import java.io.File;

public class DownloadButton extends StyledButton implements TaskListener{

    /**
     * URL of the watched task; every URL match against an incoming task compares with this value,
     * ignoring case.
     */
    String taskName;
    /**
     * Current display state, one of the codes handled by setState; starts at 100, and 101 means a
     * download is running and being polled.
     */
    int state = 100;
    /**
     * Last progress accepted by setDownloadProgress, always within 0 to 100; onDraw pushes it to
     * the progress style while state is 101.
     */
    private int downloadProgress = 0;
    /**
     * Created with the button, so messages run on the Looper of the constructing thread. Codes
     * used: 100 poll, 101 completed, 102 ext event, 103 failed, 104 set state from arg1.
     */
    Handler handler = new StateHandler();
    /**
     * Task kind from setTaskType, -1 until set: types 2, 4 and 5 register install callbacks, 3 and
     * 5 change the idle text, and 1 turns on the id check in onTaskExtEvent.
     */
    protected int taskType = -1;
    /**
     * Consulted when a poll finds the task inactive; that branch dereferences it without a null
     * check, so it must be set before state 101 is entered.
     */
    UpgradeDialogView stateProvider;
    /**
     * Formatted into the text of state 106; the incremental install error callback overwrites it
     * with the formatted error.
     */
    String versionText;
    private String sizeText;
    /**
     * Compared only when taskType is 1, to drop ext events belonging to other tasks.
     */
    private int expectedTaskId = -1;
    /**
     * Outcome code written next to state changes, with values from 1000 to 1009; public so other
     * code can read it.
     */
    public int buttonState;
    /**
     * Loading drawables are reloaded on each skin switch; loadingWidth is taken once, at
     * construction, from the progress drawable.
     */
    private Drawable loadingBkg;
    private Drawable loadingProgress;
    private int loadingWidth;


    /**
     * Uses the browser engine's context rather than a passed one, then loads the loading
     * drawables.
     */
    public DownloadButton() {
        super(BrowserEngine.getInstance().getContext());
        applyHighlight();
    }

    private void applyHighlight() {
        loadingBkg = ResourceHelper.getDrawable(R.drawable.theme_common_btn_loading_bkg);
        loadingProgress = ResourceHelper.getDrawable(R.drawable.theme_common_btn_loading_progress);
        // getIntrinsicWidth gives -1 for a drawable without an intrinsic size.
        loadingWidth = loadingProgress.getIntrinsicWidth();
    }

    /**
     * Null or empty text is ignored entirely, leaving both style and text as they were, so a
     * missing string never blanks the button.
     */
    private void showText(int style, String text)
    {
        if (!TextUtils.isEmpty(text))
        {
            setStyle(style);
            setText(text);
        }
    }

    /**
     * Applies the text, style and enabled flag for a state code; a code not listed here only
     * updates the field. Only states 105, 107 and 111 disable the button, and no state enables it,
     * so callers enable it themselves where needed.
     */
    public void setState(int state)
    {
        this.state = state;
        switch (this.state)
        {
            default:
                break;
            case 100:
                // Task types 3 and 5 get a different idle label from every other type.
                if ((taskType == 3) || (taskType == 5))
                {
                    showText(16, ResourceHelper.getStringById(com.android.browserirob.R.string.fu));
                    break;
                }
                showText(16, ResourceHelper.getStringById(com.android.browserirob.R.string.a7t));
                break;
            case 101:
                // Removing any pending message 100 before sending a new one keeps a single poll
                // loop running even when 101 is set again.
                this.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.a8h));
                this.handler.removeMessages(100);
                this.handler.sendEmptyMessage(100);
                break;
            case 102:
                showText(12, ResourceHelper.getStringById(com.android.browserirob.R.string.a8z));
                break;
            case 103:
                showText(16, ResourceHelper.getStringById(com.android.browserirob.R.string.a7u));
                break;
            case 104:
                showText(16, ResourceHelper.getStringById(com.android.browserirob.R.string.a7x));
                break;
            case 105:
                this.setStyle(6);
                this.setEnabled(false);
                break;
            case 107:
                this.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.agi));
                showText(12, ResourceHelper.getStringById(com.android.browserirob.R.string.agi));
                this.setEnabled(false);
                break;
            case 106:
                // After an incremental install error, versionText holds
                // UpdateTextParser.formatSize(error) instead of a version.
                showText(16, String.format(ResourceHelper.getStringById(com.android.browserirob.R.string.a7v), this.versionText));
                break;
            case 108:
                showText(16, ResourceHelper.getStringById(com.android.browserirob.R.string.a8l));
                break;
            case 109:
                showText(16, ResourceHelper.getStringById(com.android.browserirob.R.string.a8k));
                break;
            case 110:
                showText(16, String.format(ResourceHelper.getStringById(com.android.browserirob.R.string.a8m), this.sizeText));
                break;
            case 112:
                showText(16, ResourceHelper.getStringById(com.android.browserirob.R.string.acq));
                break;
            case 111:
                showText(12, ResourceHelper.getStringById(com.android.browserirob.R.string.agp));
                this.setEnabled(false);
                break;
        }
    }

    /**
     * Runs on the handler thread for message 101. A cancelled task detaches the listener and
     * returns to 104, enabled. For type 5, a matching DownloadTask2 starts the incremental update
     * and the listener stays registered: folder /a and name b.apk give /a + File.separator +
     * b.apk. Other types except 2 and 4, including type 5 with a task that is not a DownloadTask2,
     * become 102 and detach; types 2 and 4 only detach.
     */
    protected void handleTask(NetTask task) {
        if (task.isCancelled()) {
            BrowserEngine.getInstance().getPluginManager().removeTaskListener(this);
            this.setState(104);
            this.setEnabled(true);
        } else if ((taskType == 5) && ((task instanceof DownloadTask2)))
        {
            String taskUrl = task.getUrl();
            // A missing or different URL leaves the button untouched, so other downloads reported
            // to the same listener are ignored.
            if ((!StringUtils.isEmpty(taskUrl)) && (taskUrl.equalsIgnoreCase(taskName)))
            {
                DownloadTask2 downloadTask = (DownloadTask2) task;
                String filePath = downloadTask.getFileFolderPath() + File.separator + downloadTask.getFileName();
                setState(107);
                this.buttonState = 1007;
                this.postInvalidate();
                IncrementalUpdateManager.getInstance().startDownload(filePath);
            }
        } else if ((taskType != 2) && (taskType != 4))
        {
            String taskUrl = task.getUrl();
            if ((!StringUtils.isEmpty(taskUrl)) && (taskUrl.equalsIgnoreCase(taskName)))
            {
                setState(102);
                this.buttonState = 1001;
                setEnabled(true);
                postInvalidate();
                BrowserEngine.getInstance().getPluginManager().removeTaskListener(this);
            }
        } else {
            BrowserEngine.getInstance().getPluginManager().removeTaskListener(this);
        }
    }

    public void setStateProvider(UpgradeDialogView provider)
    {
        this.stateProvider = provider;
    }

    public void setVersionText(String text)
    {
        this.versionText = text;
    }

    public void setSizeText(String text)
    {
        this.sizeText = text;
    }

    public void setTaskId(int id)
    {
        this.expectedTaskId = id;
    }

    public void setTaskName(String name) {
        this.taskName = name;
    }

    /**
     * Out-of-range values such as -1 or 101 are dropped and the previous progress stays.
     */
    public void setDownloadProgress(int progress) {
        if ((progress >= 0) && (progress <= 100)) {
            this.downloadProgress = progress;
        }
    }

    /**
     * For types 2, 4 and 5, registers callbacks on the UpgradeInstaller and
     * IncrementalUpdateManager singletons. Each callback posts message 104 with the target state
     * in arg1, so setState runs on the handler thread. Calling this again registers new callback
     * objects.
     */
    public void setTaskType(int type)
    {
        this.taskType = type;
        if ((this.taskType == 2) || (this.taskType == 4) || (this.taskType == 5))
        {
            UpgradeInstaller.getInstance().setCallback(new UpgradeInstaller.UpgradeCallback()
            {
                @Override
                public void onComplete()
                {
                    // obtainMessage(104, 105, -1) makes handleMessage call setState(105), which
                    // switches to style 6 and disables the button.
                    DownloadButton.this.handler.sendMessage(DownloadButton.this.handler.obtainMessage(104, 105, -1));
                    DownloadButton.this.postInvalidate();
                    DownloadButton.this.postInvalidate();
                }

                @Override
                public void onCancel()
                {
                }

                @Override
                public void onError(String error)
                {
                }
            });
            // Incremental install outcomes: success goes to state 112 with buttonState 1009,
            // cancel to 111, which disables, and error to 106 with buttonState 1008. buttonState
            // and enabled change at once on the callback's thread, while the state change waits
            // for the handler.
            IncrementalUpdateManager.getInstance().setInstallCallback(new UpgradeInstaller.UpgradeCallback()
            {
                @Override
                public void onComplete()
                {
                    DownloadButton.this.handler.sendMessage(DownloadButton.this.handler.obtainMessage(104, 112, -1));
                    DownloadButton.this.buttonState = 1009;
                    DownloadButton.this.setEnabled(true);
                    DownloadButton.this.postInvalidate();
                }

                @Override
                public void onCancel()
                {
                    DownloadButton.this.handler.sendMessage(DownloadButton.this.handler.obtainMessage(104, 111, -1));
                    DownloadButton.this.postInvalidate();
                }

                @Override
                public void onError(String error)
                {
                    // versionText is replaced before the message is sent, because state 106 reads
                    // it only when the handler runs.
                    DownloadButton.this.versionText = UpdateTextParser.formatSize(error);
                    DownloadButton.this.handler.sendMessage(DownloadButton.this.handler.obtainMessage(104, 106, -1));
                    DownloadButton.this.buttonState = 1008;
                    DownloadButton.this.setEnabled(true);
                    DownloadButton.this.postInvalidate();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // While downloading, the progress style is applied and downloadProgress is pushed on every draw.
        if (101 == this.state)
        {
            setStyle(13);
            setProgress(this.downloadProgress);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onTaskCompleted(NetTask task)
    {
        // Completion is forwarded as message 101 so handleTask runs on the handler thread.
        Message message = new Message();
        message.what = 101;
        message.obj = task;
        this.handler.sendMessage(message);
    }

    @Override
    public void onTaskCreated(NetTask task)
    {
    }

    @Override
    public void onTaskExtEvent(NetTask task)
    {
        // Only DownloadTask2 events count. With taskType 1 the task id must also equal
        // expectedTaskId, so id 7 against an expected 5 is dropped; other types accept any id.
        if ((task == null) || (!(task instanceof DownloadTask2)))
            return;
        if ((this.expectedTaskId != ((DownloadTask2) task).getTaskId()) && (this.taskType == 1))
            return;
        Message message = new Message();
        message.what = 102;
        message.obj = task;
        this.handler.sendMessage(message);
    }

    @Override
    public void onTaskFailed(NetTask task)
    {
        // Tasks that are not a DownloadTask2 are dropped here because the handler casts the
        // payload to DownloadTask2.
        if (!(task instanceof DownloadTask2))
            return;
        Message message = new Message();
        message.what = 103;
        message.obj = task;
        this.handler.sendMessage(message);
    }

    @Override
    public void onTaskProgress(NetTask task)
    {
        // Unlike the other callbacks, this calls setState directly, and only on the first progress
        // event for the matching URL. Later events are skipped while state is 101, and the poll
        // loop then updates the progress.
        if (task != null)
        {
            String url = task.getUrl();
            if ((this.state != 101) && (!StringUtils.isEmpty(url)) && (url.equalsIgnoreCase(this.taskName)))
                setState(101);
        }
    }

    @Override
    public void onTaskStarted(NetTask task)
    {
    }

    @Override
    public void switchSkin()
    {
        super.switchSkin();
        // State 101 is not re-applied because setState(101) would restart the poll; other states
        // are re-applied so text and style follow the new skin.
        if (101 != this.state)
            setState(this.state);
        this.loadingBkg = ResourceHelper.getDrawable(R.drawable.theme_common_btn_loading_bkg);
        this.loadingProgress = ResourceHelper.getDrawable(R.drawable.theme_common_btn_loading_progress);
        setTextColor(ResourceHelper.getColor(R.color.mttapp_btn_add_text));
    }

    private class StateHandler extends Handler
    {
        /**
         * Statuses 0, 1 and 2 count as still running; null or any other status counts as finished.
         */
        boolean isTaskActive(DownloadTask2 task)
        {
            return (task != null) && ((task.getStatus() == 2) || (task.getStatus() == 0) || (task.getStatus() == 1));
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (msg == null) {
                return;
            }

            switch (msg.what)
            {
                // Poll step: looks the task up by taskName; if none is found nothing changes and
                // the loop ends.
                case 100:
                    DownloadTask2 task = BrowserEngine.getInstance().getPluginManager().getTaskByUrl(DownloadButton.this.taskName);
                    if (task != null)
                    {
                        int status = task.getFailReason();
                        if (isTaskActive(task))
                        {
                            int p2 = task.getProgress();
                            setDownloadProgress(p2);
                            // Reschedules itself one second later only while progress is under 100
                            // and state is still 101. At 100 percent the loop stops, and
                            // completion arrives through message 101.
                            if ((p2 < 100) && (state == 101))
                            {
                                DownloadButton.this.setEnabled(false);
                                DownloadButton.this.handler.removeMessages(100);
                                DownloadButton.this.handler.sendEmptyMessageDelayed(100, 1000L);
                            }
                        }
                        else
                        {
                            // default falls through into the empty 1006 case, so any unlisted
                            // status resets to 100 with buttonState 1000, while 1006 leaves
                            // everything unchanged. Status 5 with fail reason 3 is handled like 6
                            // and 7.
                            switch (stateProvider.getTaskStatus())
                            {
                                default:
                                    setEnabled(true);
                                    setState(100);
                                    buttonState = 1000;
                                case 1006:
                                    break;
                                case 6:
                                case 7:
                                    setState(104);
                                    buttonState = 1005;
                                    setEnabled(true);
                                    break;
                                case 5:
                                    if (status == 3)
                                    {
                                        setState(104);
                                        buttonState = 1005;
                                        setEnabled(true);
                                    }
                                    else
                                    {
                                        setState(103);
                                        buttonState = 1004;
                                        setEnabled(true);
                                        break;
                                    }
                                    break;
                            }
                        }

                        invalidate();
                    }
                    break;
                case 101:
                    handleTask((NetTask) msg.obj);
                    break;
                case 103:
                    // Fail reason 3 maps to 104 and 1005, as in the poll, without touching
                    // enabled; any other reason maps to 103 and 1004 and enables the button.
                    if (((DownloadTask2) msg.obj).getFailReason() == 3)
                    {
                        setState(104);
                        buttonState = 1005;
                        break;
                    }
                    else {
                        setState(103);
                        buttonState = 1004;
                        setEnabled(true);
                        break;
                    }
                case 102:
                    setState(107);
                    buttonState = 1007;
                    break;
                case 104:
                    // arg1 carries the state chosen by the installer callbacks, for example 112
                    // after a successful incremental install.
                    setState(msg.arg1);
                    break;

            }
        }

    }
}
