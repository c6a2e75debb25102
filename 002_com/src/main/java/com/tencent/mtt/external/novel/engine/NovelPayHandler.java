/*
 * Runs one novel purchase flow per instance, from account checks through the server's pay-info
 * reply to the final callback. startRequest records a PayRequest and registers the instance in a
 * static map under a fresh flow id. It then shows a dialog, asks for login or calls continuePay.
 * continuePay either requests pay info at once, opens the pay window, or waits for chapter data
 * before asking for confirmation. Pay-info replies arrive through onNovelEvent and are reposted to
 * the main looper for handlePayInfo, which turns the server's retCode into a finish call. finish
 * releases listeners, the loading view and the map entry, updates shelf and stat records, reports
 * to the PayCallback and clears the flow's fields.
 */
package com.tencent.mtt.external.novel.engine;

import MTT.CPBookPayInfoResp;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.notify.NotifyToast;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.novel.model.NovelBook;
import com.tencent.mtt.external.novel.model.SerialIdCodec;
import com.tencent.mtt.external.novel.ui.CustomDialog;
import com.tencent.mtt.external.novel.ui.LoadingView;
import com.tencent.mtt.external.novel.ui.NovelContentActivity;
import com.tencent.mtt.external.novel.ui.NovelPageContainer;
import com.tencent.mtt.external.novel.ui.NovelPageContainer2;

import java.util.HashMap;
import java.util.Map;

public class NovelPayHandler extends Handler implements DialogInterface.OnCancelListener, View.OnClickListener,
        AccountManager2.HeadImageListener, NovelEngineListener, NovelBookshelfEngine.BookStateListener,
        NovelLoginManager.LoginCallback {

    /**
     * Active flows keyed by flowId. startRequest adds an entry and finish removes it, so findById
     * only finds flows still in progress.
     */
    static final HashMap<Long, NovelPayHandler> instances = new HashMap<>();
    PayCallback callback = null;
    PageContainer payFlow = null;
    PayRequest request = null;
    // Arguments of the last pay-info request, replayed after a successful login
    Object[] pendingPayArgs = null;
    /**
     * Only used when payFlow is neither NovelPageContainer nor NovelPageContainer2; showView then
     * wraps views in a ViewDialog.
     */
    ViewDialog dialog = null;
    /**
     * Set by continuePay and fetchPayInfo and cleared by dismissLoading, so at most the latest
     * loading view is tracked.
     */
    LoadingView loadingDialog = null;
    /**
     * Non-zero only between startRequest and finish. flowCounter gets the same value in
     * startRequest but finish does not reset it.
     */
    long flowId = 0;
    long flowCounter = 0;
    /**
     * Pre-incremented in startRequest, so the first flow id is 1 and 0 can mean "no active flow".
     */
    private static long nextFlowId = 0;

    /**
     * The constructors fill only the book and cp ids and the serial count. The caller sets the
     * remaining fields before startRequest, which chooses its path from autoBuy, batchBuy,
     * confirmRequired and discounted.
     */
    public static class PayRequest {
        public String bookId = null;
        public boolean autoBuy = false;
        public int cpId = 0;
        public int userCpId = 0;
        public int serialNum = 0;
        /**
         * Scaled by 1/10000 when shown in the auto-buy confirmation and truncated to int when
         * fetchPayInfo is called without confirmation.
         */
        public float price = 0.0f;
        /**
         * A positive value selects the discount request in continuePay, is sent as the discount
         * string, and makes finish record purchase kind 1.
         */
        public int discounted = 0;
        public boolean fromShelf = false;
        public int showChapter = 0;
        public boolean batchBuy = false;
        public long fileSize = 0;
        public long downloadedCount = 0;
        public long totalCount = 0;
        /**
         * Only consulted for autoBuy: false sends the pay-info request at once, true waits for
         * chapter data and a confirmation dialog.
         */
        public boolean confirmRequired = true;
        public Object payload = null;
        /** The chapter to buy; whole-book purchases buy every chapter instead. */
        public int serialId = 0;
        public boolean buyWholeBook = false;
        /** After the purchase the book is added to the shelf. */
        public boolean addToShelf = false;

        public PayRequest(String bookId, int cpId, int serialNum, int userCpId) {
            this.bookId = bookId;
            this.cpId = cpId;
            this.serialNum = serialNum;
            this.userCpId = userCpId;
        }

        /**
         * Maps the book's srcCpId to cpId and its totalSerials to serialNum.
         */
        public PayRequest(NovelBook novelBook, int userCpId) {
            this(novelBook.bookId, novelBook.srcCpId, novelBook.totalSerials, userCpId);
        }
    }

    /**
     * Outcome passed to onPayFailed. The code indexes the names in toString; finish treats codes 1
     * and 5 as user-driven exits without a toast.
     */
    public static class PayResult {
        public int code = 0;
        public int subCode = 0;
        public String message = null;
        public int extra = 0;

        public PayResult(int code) {
            this(code, 0, null);
        }

        public PayResult(int code, int subCode) {
            this(code, subCode, null);
        }

        public PayResult(int code, int subCode, String message) {
            this.code = 0;
            this.subCode = 0;
            this.message = null;
            this.extra = 0;
            this.code = code;
            this.subCode = subCode;
            this.message = message;
        }

        @Override
        public String toString() {
            // Codes 0 to 5 print as names and larger codes as numbers, e.g. code 2, subCode 1007
            // and no message give "[protocol_retcode|1007|null]".
            String[] strArr = {"success", "user_cancelled", "protocol_retcode", "midas_fail", "expected", "login_fail"};
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append(this.code < strArr.length ? strArr[this.code] : Integer.toString(this.code));
            sb.append("|");
            sb.append(this.subCode);
            sb.append("|");
            sb.append(this.message);
            sb.append("]");
            return sb.toString();
        }
    }

    public interface PayCallback {
        void onPayFailed(PayRequest payRequest, PayResult payResult);

        void onPaySuccess(PayRequest payRequest);
    }

    /**
     * Bound to the main looper, so events posted through onNovelEvent are handled on that thread.
     */
    public NovelPayHandler() {
        super(Looper.getMainLooper());
        this.callback = null;
        this.payFlow = null;
        this.request = null;
        this.pendingPayArgs = null;
        this.dialog = null;
        this.loadingDialog = null;
        this.flowId = 0L;
        this.flowCounter = 0L;
    }

    /**
     * Returns null once the flow has finished, because finish removes the entry.
     */
    public static NovelPayHandler findById(long id) {
        return instances.get(id);
    }

    /**
     * Auto-buy without confirmation sends pay mode 2 at once. A single non-auto purchase with a
     * discount sends mode 1 with price 0. Other single non-auto purchases open the pay window.
     * Auto-buy needing confirmation and batch purchases fall through, show a loading view and wait
     * for onChapterLoaded.
     */
    private void continuePay(boolean delayed) {
        // Drops the listener that requestLogin registered, since login is no longer pending.
        BrowserEngine.getInstance().getAccountManager().removeHeadImageListener(this);
        if (this.request.autoBuy) {
            if (!this.request.confirmRequired) {
                fetchPayInfo(this.request.bookId, "", (int) this.request.price, null, 2, this.request.userCpId);
                return;
            }
        } else if (!this.request.batchBuy) {
            if (this.request.discounted > 0) {
                fetchPayInfo(this.request.bookId, Integer.toString(this.request.discounted), 0, null, 1, this.request.userCpId);
                return;
            } else if (delayed) {
                // delayed is true only when resuming from onLoginSuccess; handleMessage turns
                // message 3 into openPayWindow 300 ms later.
                sendEmptyMessageDelayed(3, 300L);
                return;
            } else {
                openPayWindow();
                return;
            }
        }
        // Not cancelable, so it stays until onChapterLoaded or finish dismisses it.
        this.loadingDialog = new LoadingView(BrowserEngine.getInstance().getContext());
        this.loadingDialog.setState(1, ResourceHelper.getStringById(R.string.atr), ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a5), ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1), 1);
        showView(this.loadingDialog, false);
        NovelBookshelfEngine.getInstance().addChapterListener(this.request.bookId, this.request.serialNum, this, this.request.cpId);
    }

    /**
     * Passes flowId as "flowKey" so the opened window can reach this handler through findById.
     * When the current activity is NovelContentActivity, an extra flag is set for pads.
     */
    private void openPayWindow() {
        Bundle bundle = new Bundle();
        bundle.putString("book_id", this.request.bookId);
        bundle.putLong("flowKey", this.flowId);
        bundle.putInt("showChapter", this.request.showChapter);
        bundle.putInt("book_user_cp_id", this.request.userCpId);
        bundle.putInt("book_serial_num", this.request.serialNum);
        Activity currentActivity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (currentActivity != null && (currentActivity instanceof NovelContentActivity)) {
            bundle.putBoolean("ActivityHandler.OPT_FORCE_ACTVITY_FOR_PAD", true);
        }
        FunctionWindowManager.getInstance().openFunctionWindow(129, bundle);
    }

    @Override
    public void onGetHeadImage(String account, byte[] imageData) {
    }

    @Override
    public void onBookLoaded(String s, SerialIdCodec serialIdCodec) {
    }

    /**
     * Ignores other books. For progress 0 to 100 with chapter data, auto-buy shows a confirmation
     * with the cost, a non-auto batch shows a download notice, and a non-auto single purchase
     * shows nothing. Anything else fails the flow with code 2 and a toast.
     */
    @Override
    public void onChapterLoaded(String bookId, int progress, SerialIdCodec chapterInfo) {
        String text1;
        String text2;
        String text3;
        if (this.request.bookId.equals(bookId)) {

            dismissLoading();
            if (progress >= 0 && progress <= 100 && chapterInfo != null) {
                if (this.request.autoBuy) {

                    CustomDialog dialog = new CustomDialog(BrowserEngine.getInstance().getContext(), CustomDialog.BUTTON_POSITIVE);
                    dialog.subtitle = ResourceHelper.getStringById(R.string.asz);
                    // text1 keeps the base note so the cost and suffix can be appended to it
                    // below.
                    text1 = dialog.note = ResourceHelper.getStringById(R.string.at0);
                    // Example: price 500 and progress 40 give floor(500 * 40 / 10000) = 2, so " 2"
                    // is inserted.
                    text2 = String.format(" %d", (int) Math.floor(this.request.price * progress / 10000.0F));
                    text3 = ResourceHelper.getStringById(R.string.atx);
                    dialog.note = text1 + text2 + text3;
                    dialog.positiveText = ResourceHelper.getStringById(R.string.at2);
                    // The batch variant replaces subtitle and button text and appends the file
                    // size on a new line.
                    if (this.request.batchBuy) {
                        dialog.subtitle = ResourceHelper.getStringById(R.string.at3);
                        text1 = dialog.note;
                        text2 = ResourceHelper.getStringById(R.string.at1);
                        text3 = StringUtils.getSizeString(this.request.fileSize);
                        dialog.note = text1 + "\n" + text2 + " " + text3;
                        dialog.positiveText = ResourceHelper.getStringById(R.string.at4);
                    }
                    showDialog(dialog);
                } else if (this.request.batchBuy) {

                    // Its neutral button makes onClick finish the flow as a success.
                    CustomDialog dialog = new CustomDialog(BrowserEngine.getInstance().getContext(), CustomDialog.BUTTON_NEUTRAL);
                    dialog.title = ResourceHelper.getStringById(R.string.at9);
                    text1 = String.format(ResourceHelper.getStringById(R.string.at_), this.request.downloadedCount, this.request.totalCount);
                    text2 = ResourceHelper.getStringById(R.string.at1);
                    text3 = StringUtils.getSizeString(this.request.fileSize);
                    dialog.note = text1 + "\n" + text2 + " " + text3 + "\n\n" + ResourceHelper.getStringById(R.string.ata);
                    dialog.textCentered = false;
                    dialog.positiveText = ResourceHelper.getStringById(R.string.atb);
                    showDialog(dialog);
                }
            } else {

                finish(false, new PayResult(2));
                ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.att), 0);
            }
        }
    }

    /**
     * Code 5 makes finish skip the error toast and log stat action 42.
     */
    @Override
    public void onLoginFailed(int errorCode, String errorMessage) {
        BrowserEngine.getInstance().getAccountManager().removeHeadImageListener(this);
        finish(false, new PayResult(5));
    }

    /**
     * Resumes with delayed=true, so a plain purchase opens its pay window only after the 300 ms
     * message.
     */
    @Override
    public void onLoginSuccess() {
        continuePay(true);
    }

    /**
     * Posting message 1 moves handlePayInfo onto the main looper, whatever thread raised the
     * event.
     */
    @Override
    public void onNovelEvent(NovelEngineEvent event) {
        obtainMessage(1, event).sendToTarget();
    }

    /**
     * Resends the last pay-info request using the stored arguments, cast in the order fetchPayInfo
     * stored them: bookId, discount, price, chapter map, pay mode and user cp id. Without stored
     * arguments the flow finishes as a success.
     */
    @Override
    public void onSuccess() {
        if (this.pendingPayArgs != null && this.pendingPayArgs.length >= 4) {
            NovelStatTracker.getInstance().appendAction(23);
            fetchPayInfo((String) this.pendingPayArgs[0], (String) this.pendingPayArgs[1], ((Integer) this.pendingPayArgs[2]).intValue(),
                    (Map) this.pendingPayArgs[3], ((Integer) this.pendingPayArgs[4]).intValue(), ((Integer) this.pendingPayArgs[5]).intValue());
        } else {
            finish(true, null);
        }
    }

    @Override
    public void onLoginRequired() {
    }

    /**
     * The head image listener added here is removed by continuePay or onLoginFailed. The bundle
     * keys come from string resources and function window 106 is opened with them.
     */
    void requestLogin() {
        BrowserEngine.getInstance().getAccountManager().addHeadImageListener(this);
        Bundle bundle = new Bundle();
        String stringById = ResourceHelper.getStringById(R.string.ao1);
        bundle.putInt(stringById, ResourceHelper.getInteger(R.integer.c));
        String stringById2 = ResourceHelper.getStringById(R.string.ao8);
        bundle.putBoolean(stringById2, false);
        FunctionWindowManager.getInstance().openFunctionWindow(106, bundle);
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    void dismissLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.enable();
            this.dismissView(this.loadingDialog);
            this.loadingDialog = null;
        }
    }


    /**
     * In the dialog fallback only the dialog's own content view is dismissed; other views are left
     * alone.
     */
    void dismissView(View view) {
        if (this.payFlow instanceof NovelPageContainer) {
            ((NovelPageContainer) this.payFlow).detachView(view);
        } else if (this.payFlow instanceof NovelPageContainer2) {
            ((NovelPageContainer2) this.payFlow).detachView(view);
        } else if (this.dialog != null && this.dialog.contentView == view) {
            this.dialog.dismiss();
            this.dialog = null;
        }

    }

    /**
     * The fallback replaces the dialog reference with a new ViewDialog; cancelable controls back
     * and outside-touch cancellation.
     */
    void showView(View view, boolean cancelable) {
        if (this.payFlow instanceof NovelPageContainer) {
            ((NovelPageContainer) this.payFlow).showView(view, cancelable);
        } else if (this.payFlow instanceof NovelPageContainer2) {
            ((NovelPageContainer2) this.payFlow).showView((View) view, cancelable);
        } else {
            this.dialog = new ViewDialog(view, cancelable);
            this.dialog.show();
        }

    }

    @Override
    public void handleMessage(Message message) {
        // Message 1 comes from onNovelEvent and message 3 from the delayed path in continuePay.
        // Other messages are dropped.
        switch (message.what) {
            case 1:
                handlePayInfo((NovelEngineEvent) message.obj);
                return;
            case 3:
                openPayWindow();
                return;
            default:
                return;
        }
    }

    /**
     * A cancel from any dialog shown here ends the flow with code 1. ViewDialog forwards its
     * cancel with the CustomDialog itself, which lets the instanceof check pass.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {

        if (dialogInterface instanceof CustomDialog) {
            this.dismissView((View) dialogInterface);
        }
        this.finish(false, new PayResult(1));
    }

    /**
     * Dismisses first, then branches on the dialog's tag against the button constants used here.
     * Positive (auto-buy confirmation) sends pay mode 2 with price 0. Negative (the retCode 1009
     * dialog) starts NovelLoginManager login with this as callback. Neutral (batch notice)
     * finishes successfully. Extra (the WX account dialog) calls requestLogin.
     */
    @Override
    public void onClick(View view) {
        if (view instanceof CustomDialog) {
            this.dismissView(view);
            CustomDialog dialog = (CustomDialog) view;
            if ((Integer) dialog.tag == CustomDialog.BUTTON_POSITIVE) {
                this.fetchPayInfo(this.request.bookId, "", 0, null, 2, this.request.userCpId);
                NovelStatTracker.getInstance().appendAction(21);
            } else if ((Integer) dialog.tag == CustomDialog.BUTTON_NEGATIVE) {
                NovelLoginManager.getInstance().login(FunctionWindowManager.getInstance().getCurrentActivity(), this, this.request.userCpId);
                NovelStatTracker.getInstance().appendAction(22);
            } else if ((Integer) dialog.tag == CustomDialog.BUTTON_NEUTRAL) {
                this.finish(true, null);
                NovelStatTracker.getInstance().appendAction(42);
            } else if ((Integer) dialog.tag == CustomDialog.BUTTON_EXTRA) {
                this.requestLogin();
            }
        }
    }

    /**
     * Every dialog shown this way routes its button and cancel to onClick and onCancel and can be
     * cancelled.
     */
    void showDialog(CustomDialog dialog) {
        dialog.positiveListener = this;
        dialog.cancelListener = this;
        dialog.enable();
        showView(dialog, true);
    }

    /**
     * Does nothing while this instance still holds a request, so each instance runs one flow at a
     * time. A WX account gets a dialog whose button leads to requestLogin, a logged-out user goes
     * straight to requestLogin, and otherwise continuePay starts at once.
     */
    public void startRequest(PayRequest request, PageContainer flow, PayCallback callback) {
        if (this.request == null) {
            NovelStatTracker.getInstance().pageName = request.bookId;
            if (request.autoBuy) {
                int bookPrice = NovelBookshelfEngine.getInstance().getBookPrice(request.bookId);
                // Example: book price 300 and request price 50 give floor(300 * 50 / 10000) =
                // floor(1.5) = 1.
                NovelStatTracker.getInstance().secondValue = (int) Math.floor(bookPrice * request.price / 10000.0f);
                NovelStatTracker.getInstance().firstValue = request.serialNum;
            }
            // Registered before any dialog or window opens, so findById works from the first
            // screen of the flow.
            this.flowId = this.flowCounter = ++nextFlowId;
            instances.put(this.flowId, this);
            this.request = request;
            this.payFlow = flow;
            this.callback = callback;
            AccountManager2 accountManager = BrowserEngine.getInstance().getAccountManager();
            if (accountManager.getCurrentAccount().isWXAccount()) {
                CustomDialog customDialog = new CustomDialog(BrowserEngine.getInstance().getContext(), CustomDialog.BUTTON_EXTRA);
                customDialog.positiveText = ResourceHelper.getStringById(R.string.atq);
                if (this.request.batchBuy) {
                    customDialog.title = ResourceHelper.getStringById(R.string.atm);
                    customDialog.subtitle = ResourceHelper.getStringById(this.request.autoBuy ? R.string.ato : R.string.atp);
                    customDialog.caption = ResourceHelper.getStringById(R.string.atn);
                } else {
                    customDialog.title = ResourceHelper.getStringById(R.string.atl);
                    customDialog.subtitle = ResourceHelper.getStringById(R.string.atn);
                }
                showDialog(customDialog);
            } else if (!accountManager.isLogined2()) {
                requestLogin();
            } else {
                continuePay(false);
            }
        }
    }

    /**
     * An empty or null bookId returns without a callback. The int price becomes the float field
     * and fileSize stays 0.
     */
    public void startRequest(String bookId, int cpId, int userCpId, int serialNum, int price, boolean autoBuy,
                             boolean batchBuy, PageContainer flow, PayCallback callback) {
        if (!TextUtils.isEmpty(bookId)) {
            PayRequest payRequest = new PayRequest(bookId, cpId, serialNum, userCpId);
            payRequest.batchBuy = batchBuy;
            payRequest.price = price;
            payRequest.fileSize = 0L;
            payRequest.autoBuy = autoBuy;
            payRequest.serialNum = serialNum;
            startRequest(payRequest, flow, callback);
        }
    }

    /**
     * Stores the arguments for replay by onSuccess, then subscribes to the bookshelf engine before
     * requesting, so the reply can come back through onNovelEvent as an event of type 16.
     */
    public void fetchPayInfo(String bookId, String discount, int bookPrice, Map<Integer, Integer> chapterMap, int payMode, int userCpId) {
        this.pendingPayArgs = new Object[]{bookId, discount, bookPrice, chapterMap, payMode, userCpId};
        this.loadingDialog = new LoadingView(BrowserEngine.getInstance().getContext());
        this.loadingDialog.setState(1, ResourceHelper.getStringById(R.string.atu), ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a5), ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1), 1);
        this.showView(this.loadingDialog, false);
        NovelBookshelfEngine.getInstance().addListener(this);
        NovelBookshelfEngine.getInstance().requestSubscription(bookId, discount, bookPrice, chapterMap, payMode, userCpId);
    }


    /**
     * Shows a 3000 ms notify toast of title plus a full-width comma and the message. Clicking it
     * closes activity 125 if open, reports "H54" and opens the URL from a string resource.
     */
    public void showToast(String bookId, String title, String message) {
        NotifyToast notifyToast = new NotifyToast(title + "\uff0c", message, 3000);

        notifyToast.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (FunctionWindowManager.getInstance().getActivityById(125) != null) {
                    ((NovelContentActivity) FunctionWindowManager.getInstance().getActivityById(125)).finishWithAnim(false);
                }
                StatManager3.getInstance().reportBehaviorOnce("H54");
                String url = ResourceHelper.getStringById(R.string.arz);
                BrowserEngine.getInstance().getTabManager().openUrl(url, (byte) 13);
            }
        });
        notifyToast.show();
    }

    /**
     * Does nothing when no request is held, so later calls after the first are no-ops.
     */
    public void finish(boolean success, PayResult payResult) {
        NovelBook shelfItem;
        if (this.request != null) {
            NovelBookshelfEngine engine = NovelBookshelfEngine.getInstance();
            engine.removeListener(this);
            engine.removeChapterListener(this.request.bookId, this);
            dismissLoading();
            instances.remove(Long.valueOf(this.flowId));
            this.flowId = 0;
            if (success) {
                NovelBook novelBook = new NovelBook();
                novelBook.bookId = this.request.bookId;
                novelBook.srcCpId = this.request.cpId;
                novelBook.localStatus = 18001;
                // The hint is shown only when the book is not found in MODE_AUTO; adding to the
                // local shelf below uses a separate lookup.
                if (engine.findShelfItem(novelBook, 0, NovelBookshelfEngine.MODE_AUTO) == null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("shelf_cp_id", this.request.cpId);
                    NovelReaderManager.getInstance().showChapterHint(null, ResourceHelper.getStringById(R.string.as6), ResourceHelper.getStringById(R.string.as7), bundle);
                }
                if (engine.findShelfItem(novelBook, 0, NovelBookshelfEngine.MODE_LOCAL) == null) {
                    engine.addShelfItem(novelBook, 311);
                }
                SerialIdCodec payRecord = new SerialIdCodec();
                payRecord.bookId = this.request.bookId;
                // page encodes the purchase kind, 1 for discount, 2 for auto-buy and 3 otherwise.
                // The same value is logged as the stat action, and only kind 2 also notifies the
                // novel UI.
                if (this.request.discounted > 0) {
                    payRecord.page = 1;
                } else {
                    payRecord.page = this.request.autoBuy ? 2 : 3;
                }
                payRecord.finished = this.request.fromShelf;
                engine.saveBuyRecord(payRecord);
                NovelStatTracker.getInstance().appendAction(payRecord.page);
                // For discounted purchases a matching item found with kind 2 in MODE_LOCAL is
                // deleted after its unreadCount is set from fromShelf.
                if (this.request.discounted > 0 && (shelfItem = engine.findShelfItem(novelBook, 2, NovelBookshelfEngine.MODE_LOCAL)) != null) {
                    shelfItem.unreadCount = this.request.fromShelf ? 1 : 0;
                    engine.deleteShelfItem(shelfItem);
                }
                if (payRecord.page == 2) {
                    NovelReaderManager.getInstance().sendToNovelUi(payRecord.bookId, 4);
                }
                if (this.callback != null) {
                    this.callback.onPaySuccess(this.request);
                }
                NovelStatTracker.getInstance().pageName = payRecord.bookId;
                NovelStatTracker.getInstance().appendAction(40);
            } else {
                NovelStatTracker.getInstance().firstValue = 0;
                // This branch reads payResult, which every failing caller here provides. The toast
                // prefers the offline message, then the server message, then the extra string id,
                // then a generic notify toast.
                if (payResult.code == 5 || payResult.code == 1) {
                    NovelStatTracker.getInstance().appendAction(42);
                } else {
                    if (!Apn.isNetworkConnected()) {
                        ToastHelper.showBottomToast(R.string.apy, 0);
                    } else if (!TextUtils.isEmpty(payResult.message)) {
                        ToastHelper.showBottomToast(payResult.message, 0);
                    } else if (payResult.extra != 0) {
                        ToastHelper.showBottomToast(payResult.extra, 0);
                    } else {
                        showToast("", ResourceHelper.getStringById(R.string.au0), ResourceHelper.getStringById(R.string.au1));
                    }
                    NovelStatTracker.getInstance().pageName = this.request.bookId;
                    NovelStatTracker.getInstance().thirdValue = payResult.subCode;
                    NovelStatTracker.getInstance().appendAction(41);
                }
                if (this.callback != null) {
                    this.callback.onPayFailed(this.request, payResult);
                }
            }
            // Clearing request lets startRequest accept the next purchase on this instance.
            this.callback = null;
            this.payFlow = null;
            this.request = null;
            this.pendingPayArgs = null;
        }
    }

    /**
     * Code 3 is named "midas_fail" in PayResult.toString.
     */
    @Override
    public void onFailure() {
        finish(false, new PayResult(3));
    }

    /**
     * Events of other types or for other books are ignored and leave the listener in place. A
     * matching event removes it and the loading view before the result is read.
     */
    public void handlePayInfo(NovelEngineEvent event) {
        if (event.type == 16 && this.request != null && this.request.bookId.equals(event.key)) {
            NovelBookshelfEngine.getInstance().removeListener(this);
            dismissLoading();
            if (!event.success) {
                finish(false, new PayResult(2));
                return;
            }
            CPBookPayInfoResp payInfoResp = event.data instanceof CPBookPayInfoResp ? (CPBookPayInfoResp) event.data : null;
            if (payInfoResp == null) {
                finish(false, new PayResult(2));
                return;
            }
            // retCodes 0, 1001 and 1008 count as success. 1005 asks for login again and keeps the
            // flow open. 1009 shows a dialog with the server detail. Every other code fails with
            // code 2 and the retCode as subCode, some also carrying retMsg for the toast.
            if (payInfoResp.retCode == 0) {
                finish(true, null);
                return;
            } else if (payInfoResp.retCode == 1005) {
                // No finish here, so request and pendingPayArgs stay set while the login window is
                // open.
                requestLogin();
                return;
            } else if (payInfoResp.retCode == 1009) {
                CustomDialog customDialog = new CustomDialog(BrowserEngine.getInstance().getContext(), CustomDialog.BUTTON_NEGATIVE);
                customDialog.title = ResourceHelper.getStringById(R.string.at5);
                customDialog.subtitle = ResourceHelper.getStringById(R.string.at6);
                customDialog.note = ResourceHelper.getStringById(R.string.at7) + " " + payInfoResp.detail;
                customDialog.positiveText = ResourceHelper.getStringById(R.string.at8);
                showDialog(customDialog);
                NovelStatTracker.getInstance().appendAction(30);
                return;
            } else if (payInfoResp.retCode == 1007) {
                finish(false, new PayResult(2, payInfoResp.retCode));
                return;
            } else if (payInfoResp.retCode == 1008) {
                finish(true, null);
                return;
            } else if (payInfoResp.retCode == 1001) {
                finish(true, null);
                return;
            } else if (payInfoResp.retCode == 1002) {
                finish(false, new PayResult(2, payInfoResp.retCode, payInfoResp.retMsg));
                return;
            } else if (payInfoResp.retCode == 1003) {
                // A beacon is reported before failing, only for this code.
                StatManager3.getInstance().reportBeacon("MTT_UPLOAD_NOVEL_PAY", StatCollector.getInstance().buildNovelPayMap());
                finish(false, new PayResult(2, payInfoResp.retCode, payInfoResp.retMsg));
                return;
            } else if (payInfoResp.retCode == 1004) {
                finish(false, new PayResult(2, payInfoResp.retCode));
                return;
            } else if (payInfoResp.retCode == 1010) {
                finish(false, new PayResult(2, payInfoResp.retCode, payInfoResp.retMsg));
                return;
            } else if (payInfoResp.retCode == 1011) {
                finish(false, new PayResult(2, payInfoResp.retCode, payInfoResp.retMsg));
                return;
            } else if (payInfoResp.retCode == 1012) {
                finish(false, new PayResult(2, payInfoResp.retCode));
                return;
            } else if (payInfoResp.retCode == 1006) {
                finish(false, new PayResult(2, payInfoResp.retCode, payInfoResp.retMsg));
                return;
            } else {
                finish(false, new PayResult(2, payInfoResp.retCode));
                return;
            }
        }
    }
}
