/*
 * Action panel that hands commands 19, 201, 202 and 203 to a DelayedMessenger, so their effects
 * run later on the handler's looper and then drive the controller and overlay. The callback that
 * initialize installs does the work. On 201 it passes the extracted text path on as a txt bundle
 * and marks that content exists. On 202 it turns the toggle off and refreshes, and on 203 it sets
 * the overlay's page state. hasContent decides whether command 12 or 4005 asks for text again via
 * 201 or only sends a bundle to the overlay.
 */
package com.tencent.mtt.external.reader.overlay;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;

public class PdfTextPanel extends ActionPanel
{
	private DelayedMessenger messenger = new DelayedMessenger();
	private DelayedMessenger.MessageCallback messageCallback = null;
	/**
	 * Set to true only when a 201 message is handled; nothing in this class clears it.
	 */
	boolean hasContent = false;

	public PdfTextPanel(Context context)
	{
		super(context);
	}

	@Override
	public void release()
	{
		super.release();
		messenger.release();
	}

	/**
	 * Must run before any message is delivered, otherwise the messenger has no receiver;
	 * initialize calls it right after super.initialize.
	 */
	private void initMessageCallback()
	{
		messageCallback = new DelayedMessenger.MessageCallback()
		{
			public void onMessage(Message msg)
			{
				if (19 == msg.what)
				{
					// For 19, obj comes from arg1 in handleEvent and must be an Integer; only 0
					// turns the toggle on.
					int param = ((Integer) msg.obj).intValue();
					if (param == 0)
					{
						controller.notifyToggleEvent(true);
					}
				}
				else if (203 == msg.what)
				{
					// Parsed from obj's string form, so either an Integer or a numeric String
					// gives the same state.
					int param = Integer.parseInt(msg.obj.toString());
					if (overlay != null)
					{
						overlay.setPageState(param);
					}
				}
				else if (201 == msg.what)
				{
					Bundle bundle = (Bundle) msg.obj;
					// Only the path is taken from the incoming bundle; a new bundle carries it on
					// with the extension "txt".
					String pdfPath = bundle.getString("pdf_content_path");
					bundle = new Bundle();
					bundle.putString("path", pdfPath);
					bundle.putString("ext", "txt");
					if (overlay != null)
					{
						overlay.sendBundleEvent(bundle);
					}
					hasContent = true;
					// pageState 1 sends a later command 12 down the content branch.
					pageState = 1;
				}
				else if (202 == msg.what)
				{
					controller.notifyToggleEvent(false);
					refresh();
					if (overlay != null)
					{
						overlay.notifyIntEvent(msg.what);
					}
				}
			}
		};
		messenger.setCallback(messageCallback);
	}

	@Override
	protected boolean handleEvent(int cmd, Object arg0, Object arg1)
	{
		// Stays true for every listed command and becomes false only in the default case.
		boolean isActive = true;
		switch (cmd)
		{
		case 1:
			Bundle content = (Bundle) arg0;
			controller.sendBundleEvent(content);
			break;
		case 12:
			// pageState is 1 after a 201 result and 0 after onReset; in any state other than 1 the
			// panel refreshes and sets the secondary toggle.
			if (pageState == 1)
			{
				refresh();
				if (!hasContent)
				{
					if (overlay != null)
					{
						overlay.isActive();
					}
					// No content yet, so command 201 is sent out again.
					sendEvent(201, null, null);
				}
				else
				{
					Bundle bundle = new Bundle();
					if (overlay != null)
					{
						overlay.sendBundleEvent(bundle);
					}
				}
			}
			else
			{
				refresh();
				controller.notifySecondaryToggle(true, true);
			}
			break;
		case 19:
			// Unlike 201 and 203, command 19 passes arg1 as its payload.
			messenger.sendWithObject(cmd, arg1);
			break;
		case 201:
			messenger.sendWithObject(cmd, arg0);
			break;
		case 202:
			messenger.sendWithObject(cmd, null);
			break;
		case 203:
			messenger.sendWithObject(cmd, arg0);
			break;
		case 4005:
			if (!hasContent)
			{
				if (overlay != null)
				{
					overlay.isActive();
				}
				sendEvent(201, null, null);
			}
			else
			{
				Bundle bundle = new Bundle();
				if (overlay != null)
				{
					overlay.sendBundleEvent(bundle);
				}
			}
			break;
		case 4009:
			sendEvent(307, arg0, null);
			break;
		default:
			isActive = false;
		}
		return isActive;
	}

	@Override
	public void onReset()
	{
		// Puts back the initial label and int event 2, and sets pageState 0 so the next command 12
		// takes the refresh branch.
		if (controller.isInProgress())
		{
			controller.notifyVisibleEvent(true);
		}
		controller.notifyTextEvent(ResourceHelper.getStringById(R.string.ako));
		controller.notifyIntEvent(2);
		pageState = 0;
	}

	@Override
	public void showHint()
	{
		// Hint mode shows a different label with int event 0 and hides the visible element.
		controller.notifyTextEvent(ResourceHelper.getStringById(R.string.akp));
		controller.notifyIntEvent(0);
		controller.notifyVisibleEvent(false);
	}

	@Override
	public int initialize()
	{
		super.initialize();
		initMessageCallback();
		controller.notifyTextEvent(ResourceHelper.getStringById(R.string.ako));
		controller.notifyToggleEvent(false);
		controller.notifyVisibleEvent(false);
		controller.notifyIntEvent(2);
		return 0;
	}

	@Override
	protected void onHide()
	{
		if (controller.isInProgress())
		{
			controller.notifySecondaryToggle(true, true);
		}
	}

	@Override
	protected void onFinish()
	{
		if (controller.isInProgress())
		{
			controller.notifySecondaryToggle(true, true);
		}
	}

}
