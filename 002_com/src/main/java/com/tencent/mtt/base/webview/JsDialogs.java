/*
 * Shows a page's JavaScript alert, confirm and prompt as a CommonDialog titled after the page
 * host, and reports the user's choice to the JsResult or JsPromptResult. A prompt whose default
 * value starts with "mtt:" is not shown to the user. Instead it is parsed as a native bridge call
 * on an X5PageContainer, and the call's return string becomes the prompt's answer. Each public
 * method returns true, and the result is settled either at once or when the dialog is answered or
 * closed.
 */
package com.tencent.mtt.base.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.URLUtil;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.base.SearchInputView;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class JsDialogs {
	private static String getDialogTitle(Context context, String url) {  
        String string = url;  
        // Data URLs get the default title. Other URLs are parsed and titled by their host, and a
        // URL that fails to parse keeps the raw string as the title.
        if (URLUtil.isDataUrl(url)) {  
            string = context.getString(R.string.x5_js_dialog_title_default);  
        } else {  
            try {  
                URL urlObject = new URL(url);  
                string = "file".equalsIgnoreCase(urlObject.getProtocol()) ? context.getString(R.string.x5_js_dialog_title, urlObject.getProtocol() + "://" + urlObject.getHost()) : context.getString(R.string.x5_js_dialog_title, urlObject.getHost());  
            } catch (MalformedURLException e) {  
            }  
        }  
        return string;  
    }
	
	public static boolean handleJsPrompt(final Context context, Object view, String url, String message, String defaultValue, final JsPromptResult result) {
		// A null default, or one without the "mtt:" prefix, is an ordinary prompt: the dialog
		// shows the message and an input box pre-filled with defaultValue.
		if (defaultValue == null || !defaultValue.startsWith("mtt:")) {
			DialogBuilder sb = new DialogBuilder();  
			sb.setTitle(getDialogTitle(context, url));  
			sb.setButton1(ResourceHelper.getStringById(R.string.bd), CommonDialog.ButtonType.GREEN);  
			sb.setButton2(ResourceHelper.getStringById(R.string.be), CommonDialog.ButtonType.DEFAULT);  
			final CommonDialog dialog = sb.build(); 
			dialog.addDefaultText(message);
			final SearchInputView inputView = dialog.createInputBox(defaultValue);
			dialog.setClickListener(new View.OnClickListener() {  
					@Override
                    public void onClick(View v) {  
                        // Id 100 confirms with the typed text and id 101 cancels; either way the
                        // dialog is then dismissed.
                        switch (v.getId()) {  
                            case 100:  
                            	result.confirm(inputView.getInputText());
                            	dialog.dismiss();  
                                return;  
                            case 101:
                            	result.cancel();
                            	dialog.dismiss();  
                            	break;
                            default :  
                            	break;
                        }  
                    }  
                }); 
			
			// Cancelling the dialog, as with back, also cancels the result, so the prompt is
			// settled on that path too.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {  
				@Override
				public void onCancel(DialogInterface di) {  
					result.cancel();
					dialog.dismiss();
				}  
			});
				
			dialog.setCancelable(true);
			
			dialog.show();
			return true;
		}

		String value = "";  
		try {  
			// substring(4) drops the four-character "mtt:" prefix. The rest must be a JSON array
			// holding the SDK name, the method name and an optional session ID, while the prompt
			// message carries the call's parameters. For mtt:["app","getInfo","s1"] the call is
			// nativeExec("app", "getInfo", "s1", message).
			JSONArray params = new JSONArray(defaultValue.substring(4));  
			String jssdkName = params.getString(0);  
			String methodName = params.getString(1);  
			JSONArray paramsArray = params;  
			String methodParams = message;
			if (view instanceof X5PageContainer) {
        		// optString gives an empty session ID when the array has only two entries.
        		String sessionID = paramsArray.optString(2);  
        		value = ((X5PageContainer)view).getQbBridge().nativeExec(jssdkName, methodName, sessionID, methodParams);
			} else {
				// Without an X5PageContainer there is no bridge to call, so the prompt is
				// cancelled.
				result.cancel();
				return true;
			}
			
		} catch (JSONException e) {
		} 
        // Bad JSON, or an array with fewer than two entries, throws JSONException above and leaves
        // value empty. The page then gets "" rather than an error.
        result.confirm(value);
        return true;
	}
	
	 public static boolean showJsAlert(final Context context, String url, String message, final JsResult result) {  
		DialogBuilder sb = new DialogBuilder();  
		sb.setTitle(getDialogTitle(context, url));  
		sb.setButton1(ResourceHelper.getStringById(R.string.bd), CommonDialog.ButtonType.GREEN);  
		final CommonDialog dialog = sb.build(); 
		dialog.addDefaultText(message);
		
        // Any dismissal confirms the alert, so it is settled even when the dialog closes without
        // the button.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {  
			@Override
			public void onDismiss(DialogInterface dialog) {  
				result.confirm();
			}  
		});
        
		dialog.setClickListener(new View.OnClickListener() {  
				@Override
                public void onClick(View v) {  
                    switch (v.getId()) {  
                        case 100:  
                        	result.confirm();
                        	// The dismiss listener is removed before dismissing because confirm
                        	// was already called; otherwise the result would be confirmed twice.
                        	dialog.setOnDismissListener((DialogInterface.OnDismissListener) null);
                        	dialog.dismiss();  
                            return;  
                        default :  
                        	break;
                    }  
                }  
            }); 
		
		// The dialog is not cancelable, so back does not close the alert.
		dialog.setCancelable(false);
		dialog.show();
        return true;  
    }  
	 
	 public static boolean showJsConfirm(final Context context, String url, String message, final JsResult result) {  
		 DialogBuilder sb = new DialogBuilder();  
		 sb.setTitle(getDialogTitle(context, url));  
		 sb.setButton1(ResourceHelper.getStringById(R.string.bd), CommonDialog.ButtonType.GREEN);  
		 sb.setButton2(ResourceHelper.getStringById(R.string.be), CommonDialog.ButtonType.DEFAULT);  
		 final CommonDialog dialog = sb.build(); 
		 dialog.addDefaultText(message);
			
		 // Id 100 confirms and id 101 cancels, and each then dismisses the dialog.
		 dialog.setClickListener(new View.OnClickListener() {  
					@Override
	                public void onClick(View v) {  
	                    switch (v.getId()) {  
	                        case 100:  
		                        	result.confirm();
		                        	dialog.dismiss();  
		                            return;  
	                        case 101:
	                        	result.cancel();
	                        	dialog.dismiss();  
	                        	 return;  
	                        default :  
                        		break;  
	                    }  
	                }  
	            }); 
		
			// Cancelling the dialog, as with back, reports cancel just as id 101 does.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {  
				@Override
				public void onCancel(DialogInterface di) {  
					result.cancel();
					dialog.dismiss();
				}  
			});
			
			
			
			dialog.setCancelable(true);
			dialog.show();
	        return true;  
	  }  
}
