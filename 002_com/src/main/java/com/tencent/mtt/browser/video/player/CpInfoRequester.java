/*
 * Turns a video JSON description into either a content-provider (CP) action request or a fallback,
 * and shows a loading dialog while the request is open. handleCpInfoJson and handleVideoIdJson
 * fill the shared fields (videoId, src, subId, webUrl, definition, maxId, vType) and then either
 * call requestCpAction or go straight to a fallback. CpRequestCallback runs when the WUP request
 * finishes. It hands the returned CP info to VideoCpInfoController, or falls back: for action 2 it
 * plays the video by id on the main thread, and for action 1 it opens the episode window through
 * onLoadFailed. The flags wupDone and requestCancelled link the callback with the dialog and the
 * handler.
 */
package com.tencent.mtt.browser.video.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.LoadingDialog;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.episodelist.EpisodeDownloadWindow;
import com.tencent.mtt.browser.video.H5VideoProxyImpl;
import com.tencent.mtt.browser.video.controller.VideoCpInfoController;
import com.tencent.mtt.video.browser.export.data.VideoWupRequester;

import org.json.JSONException;
import org.json.JSONObject;

public class CpInfoRequester {
   /**
    * Clarity passed to the controller; handleCpInfoJson only sends a CP request when it is above
    * 0.
    */
   int definition;
   LoadingDialog loadingDialog;
   protected int maxId;
   /**
    * Set when the user presses back on the loading dialog; the callback then does nothing beyond
    * marking the request done.
    */
   boolean requestCancelled = false;
   String src;
   String subId;
   String videoId;
   protected int vType;
   String webUrl;

   /**
    * Cleared when a request is sent and set when its callback runs, so a late message 1 does not
    * show the dialog after the answer has arrived.
    */
   protected boolean wupDone;

   public CpInfoRequester() {
      // Bound to the main looper, so showing the dialog and starting playback happen on the UI
      // thread. Message 1 shows the dialog unless the request is done; message 2 plays the stored
      // video.
      this.handler = new Handler(Looper.getMainLooper()) {
         @Override
         public void handleMessage(Message message) {
            switch(message.what) {
            case 1:
               if(!CpInfoRequester.this.wupDone) {
                  CpInfoRequester.this.showLoadingDialog();
               }
               break;
            case 2:
               // src and subId fall back to 1 when they are not numeric, e.g. a null subId plays
               // sub id 1.
               H5VideoProxyImpl.getInstance().playVideoById(CpInfoRequester.this.videoId, StringUtils.parseInt(CpInfoRequester.this.src, 1), StringUtils.parseInt(CpInfoRequester.this.subId, 1));
            }

         }
      };
   }
   Handler handler = null;

   void postPlayMessage() {
      this.handler.sendEmptyMessage(2);
   }

   public class CpRequestCallback extends VideoWupRequester {
      @Override
      public void onWupReqCompleted(int errorCode) {
         // Marked done before the cancellation check, so even a cancelled request stops a pending
         // message 1 from showing the dialog.
         CpInfoRequester.this.wupDone = true;
         if(!CpInfoRequester.this.requestCancelled) {
            if(CpInfoRequester.this.loadingDialog != null && CpInfoRequester.this.loadingDialog.isShowing()) {
               CpInfoRequester.this.loadingDialog.dismiss();
            }

            // The action type is read back from the request Bundle built in requestCpAction.
            int actionType = ((Bundle)this.mReqObj).getInt("action_type");
            if(errorCode == 0 && this.mRspObj instanceof String) {
               String cpInfo = (String)this.mRspObj;
               if(!TextUtils.isEmpty(cpInfo)) {
                  VideoCpInfoController controller = new VideoCpInfoController(1);
                  Bundle bundle = new Bundle();
                  bundle.putString("cp_info", cpInfo);
                  bundle.putByte("action_type", (byte)actionType);
                  bundle.putInt("clarity", CpInfoRequester.this.definition);
                  bundle.putInt("position", 0);
                  // Returns only when the controller accepts the action. An error code, a
                  // non-String response, an empty cpInfo or a refused action all fall through to
                  // the fallback below.
                  if(controller.can(actionType, bundle)) {
                     controller.reqCpAction(bundle);
                     return;
                  }
               }
            }

            // Fallback: action 2 (from handleCpInfoJson) plays directly; action 1 (from
            // handleVideoIdJson) opens the episode window.
            if(actionType == 2) {
               CpInfoRequester.this.postPlayMessage();
            } else if(actionType == 1) {
               CpInfoRequester.this.onLoadFailed();
            }
         }

      }
   }

   /**
    * Requests CP action 2 when definition is positive and the CP source is available; otherwise it
    * plays at once.
    */
   public void handleCpInfoJson(String json) {
      try {
         JSONObject object = new JSONObject(json);
         this.videoId = object.getString("videoId");
         this.src = object.getString("src");
         this.subId = object.getString("numb");
         this.webUrl = object.getString("webUrl");
         this.definition = object.getInt("definition");
      } catch (JSONException e) {
         ;
      }

      int srcId = StringUtils.parseInt(this.src, 0);
      // Example: definition 2 and src "3", with CP 3 available, gives a request; definition 0 or
      // src "abc" (parsed as 0) plays directly if CP 0 is not available.
      if(this.definition > 0 && VideoCpInfoController.isCpAvailable(srcId)) {
         this.showLoadingDialog();
         this.requestCpAction(this.videoId, this.src, this.subId, this.webUrl, 2);
      } else {
         this.postPlayMessage();
      }

   }

   /**
    * Returns false only when the text is not valid JSON; every other path returns true, including
    * the fallback.
    */
   public boolean handleVideoIdJson(String json) {
      boolean handled = true;
      JSONObject object;
      try {
         object = new JSONObject(json);
      } catch (Exception e) {
         return false;
      }

      try {
         this.videoId = object.getString("videoId");
         this.src = object.getString("src");
         this.maxId = object.getInt("maxId");
         this.vType = object.getInt("vType");
      } catch (Exception e) {
         ;
      }

      int srcId = StringUtils.parseInt(this.src, 0);
      // Only source 1 can send a request. subId and webUrl are passed as they stand from any
      // earlier handleCpInfoJson call, or null.
      if(srcId == 1 && VideoCpInfoController.isCpAvailable(srcId)) {
         this.showLoadingDialog();
         this.requestCpAction(this.videoId, this.src, this.subId, this.webUrl, 1);
      } else {
         this.onLoadFailed();
      }

      return handled;
   }

   /**
    * Checks run in order: no storage shows a toast, low free space shows the storage-full dialog,
    * and only then is function window 120 opened with the episode data.
    */
   public void onLoadFailed() {
      if(FileUtils2.isStorageUnavailable()) {
         ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.fz), 1);
      } else if(BrowserFileHelper.getFreeSpace(null) <= 10485760L) {
         EpisodeDownloadWindow.showStorageFullDialog();
      } else {
         Bundle bundle = new Bundle();
         // A non-numeric videoId or src is sent as 0.
         bundle.putInt("key_videoid", StringUtils.parseInt(this.videoId, 0));
         bundle.putInt("key_isrc", StringUtils.parseInt(this.src, 0));
         bundle.putInt("key_episdoe_type", this.vType);
         bundle.putInt("key_max_sub_id", this.maxId);
         FunctionWindowManager.getInstance().openFunctionWindow(120, bundle);
      }

   }

   /**
    * Sends the request through the player manager's WUP resolver; CpRequestCallback receives the
    * result and reads action_type from the same Bundle.
    */
   void requestCpAction(String videoId, String src, String subId, String webUrl, int actionType) {
      this.wupDone = false;
      Bundle bundle = new Bundle();
      bundle.putString("video_id", videoId);
      bundle.putString("src", src);
      bundle.putString("subId", subId);
      bundle.putString("web_url", webUrl);
      bundle.putInt("action_type", actionType);
      VideoWupRequester requester = new CpRequestCallback();
      requester.mReqObj = bundle;
      requester.mReqMethodType = 1;
      VideoPlayerManager.getInstance().getWupResolver().sendWupRequest(requester);
   }

   public void showLoadingDialog() {
      // The dialog is built once, on the activity that is current at the time, and is reused after
      // that.
      if(this.loadingDialog == null) {
         this.loadingDialog = new LoadingDialog(FunctionWindowManager.getInstance().getCurrentActivity()) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
               // Key code 4 is KEYCODE_BACK; the dialog's normal back handling still runs after
               // the flag is set.
               if(keyCode == 4) {
                  CpInfoRequester.this.requestCancelled = true;
               }

               return super.onKeyDown(keyCode, event);
            }
         };
         this.loadingDialog.setMessage(ResourceHelper.getStringById(R.string.video_cp_req_info_loading_hint));
         this.loadingDialog.setShowProgress(true);
      }

      // A dialog that is already showing is dismissed first, so show() starts it again.
      if(this.loadingDialog.isShowing()) {
         this.loadingDialog.dismiss();
      }

      // Each new display resets the cancel flag, so an earlier back press does not cancel the next
      // request.
      this.requestCancelled = false;
      this.loadingDialog.show();
   }
}
