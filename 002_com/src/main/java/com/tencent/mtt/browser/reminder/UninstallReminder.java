/*
 * Looks for two fixed browser packages that are installed and are not system packages, and asks
 * the user to uninstall them through a dialog, a notification or both. showReminder acts once per
 * process: it retries every two seconds through scheduleCheck until the main activity is in front,
 * then builds the shared instance, registers it with the browser loader for broadcasts and shows
 * the reminder. Uninstalling goes through an ACTION_DELETE intent for the first package still
 * installed. Each PACKAGE_REMOVED broadcast for a pending package either starts the next uninstall
 * or, when none remain, removes the notification, dismisses the dialog and unregisters the
 * listener.
 */
package com.tencent.mtt.browser.reminder;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.CommonDialog.ButtonType;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.ConnectivityListener;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationHelper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Prompts the user, by dialog or notification, to uninstall leftover browser packages.
 */
public class UninstallReminder implements ConnectivityListener {
	/**
	 * System packages are left out of the pending list. Whether the remaining packages are
	 * installed is checked later, in initInstance.
	 */
	public UninstallReminder()
	{
		context = BrowserEngine.getInstance().getContext();
		if(!PackageUtils.isSystemPackage("com.tencent.qbx", context))
			pendingPackages.add("com.tencent.qbx");
		if(!PackageUtils.isSystemPackage("com.tencent.padbrowser", context))
			pendingPackages.add("com.tencent.padbrowser");
	}
	
	private ArrayList<String> pendingPackages = new ArrayList<String>();
	/**
	 * The message shown as the dialog's body text.
	 */
	private String title = ResourceHelper.getStringById(R.string.tb);
	private Intent intent;
	private Context context;
	CommonDialog dialog;

	/**
	 * Set only once the main activity is in front, so later calls return at once. Earlier calls
	 * that find another activity schedule a retry instead.
	 */
	private static boolean initialized = false;	
	public static synchronized void showReminder()
	{
		if (initialized)
			return;
		
		BrowserEngine engine = BrowserEngine.getInstance();
		FunctionWindowManager manager = FunctionWindowManager.getInstance();
		
		if (!(manager.getCurrentActivity() instanceof MainActivity)) {
			UninstallReminder.scheduleCheck(engine);
			return;
		}
			
		UninstallReminder.initialized = true;
		initInstance();
		if (instance.intent != null) {			
			engine.getBrowserLoader().addListener(instance);			
			// Once the stored count is 3 or more, only the notification is shown. Otherwise the
			// dialog is shown, and its show override adds the notification as well.
			UninstallReminder.clickCount = engine.getSettings().getUninstallDialogShowCounts();
			if (UninstallReminder.clickCount >= 3) {
				instance.showNotification();
				return;
			}
			instance.showDialog();
			BrowserEngine.getInstance().getPageController().showDialog(instance.dialog, 0);				
		}
		// The static instance is cleared after the dialog path. The object itself stays reachable
		// as the loader's listener and through the dialog's click handler.
		instance = null;
	}
	
	public static void scheduleCheck(final BrowserEngine engine)
	{
		// Posting to the main looper runs the check on the UI thread after 2000 ms. The check
		// stops once the engine is exiting and otherwise repeats until the main activity is
		// current.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
				if (!engine.isExiting()) 
				{
					if (FunctionWindowManager.getInstance().getCurrentActivity() != FunctionWindowManager.getInstance().getMainActivity())
						UninstallReminder.scheduleCheck(engine);
					else
						UninstallReminder.showReminder();
				}
			}				
		}, 2000);
	}
	
    /**
     * A current activity is needed for the dialog window; without one, no dialog is created and
     * dialog keeps its previous value. Cancelling the dialog clears the static instance, and
     * showing it also posts the notification.
     */
    private void createDialog(String content, View.OnClickListener listener) {
        Activity context = FunctionWindowManager.getInstance().getCurrentActivity();
        if (context == null)
            return;

      dialog = new CommonDialog(context, null, ResourceHelper.getStringById(R.string.tf), ResourceHelper.getStringById(R.string.tg)) {
          @Override
          public void cancel() {
              super.cancel();
              instance = null;
          }

          public void show() {
              super.show();
              UninstallReminder.this.showNotification();
          }
      };
        dialog.setButtonTypes(ButtonType.RED, ButtonType.DEFAULT);
        dialog.addContentText(title, ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1), ResourceHelper.getDimensionPixelOffset(R.dimen.hn));
        dialog.setClickListener(listener);
    }	

	static UninstallReminder instance = null;	
	/**
	 * Builds the instance only once, drops pending packages that are not installed, and creates
	 * the uninstall intent only if some remain. A null intent makes showReminder skip registration
	 * and display.
	 */
	private static void initInstance()
	{		
		if (instance == null)
		{
			instance = new UninstallReminder();
			if (instance.pendingPackages.size() > 0)
			{
				Iterator<String> i = instance.pendingPackages.iterator();
				String packageName;
				while (i.hasNext())
				{
					packageName = i.next();
					if (!PackageUtils.isPackageInstalled(packageName, instance.context))
						i.remove();
				}
			}
			if (instance.pendingPackages.size() > 0)
				instance.intent = instance.buildIntent();
		}
	}
	
	/**
	 * Re-checks installation and targets the first pending package still present, using the
	 * package:name data URI that ACTION_DELETE takes. With none installed, it returns null.
	 */
	private Intent buildIntent()
	{
		Intent intent = null;		
		if (pendingPackages.isEmpty() == false)
		{
			ArrayList<String> installedPackages = new ArrayList<String>();
			for (String packageName : pendingPackages)
			{
				if (PackageUtils.isPackageInstalled(packageName, context))
					installedPackages.add(packageName);
			}
			
			if (installedPackages.isEmpty())
				intent = null;
			else
			{
				intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + installedPackages.get(0)));
			}
		}		
		return intent;
	}
	
	@Override
	public void onBroadcast(Intent data)
	{
		if (data == null)
			return;
		
		// The broadcast data string has the form package:name, so stripping the prefix gives the
		// name to match. Every equal entry is removed from the pending list.
		if (data.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED))
		{
			boolean removeFromPending = false;
			String packageName = data.getDataString().substring("package:".length());
			Iterator<String> i = pendingPackages.iterator();
			while (i.hasNext())
			{
				if (i.next().equals(packageName))
				{
					removeFromPending = true;
					i.remove();
				}
			}
			
			if (removeFromPending)
			{
				// With nothing left, the notification under the id that showNotification uses is
				// removed from the helper and from the system, and the dialog is dismissed.
				// Unregistering is posted to the main handler rather than done inside this
				// callback.
				if (pendingPackages.isEmpty())
				{
					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					if (notificationManager != null)
					{	
						NotificationHelper.removeNotification(109996);
						notificationManager.cancel(109996);
					}		
					
					if (dialog != null)
						dialog.dismiss();
					BrowserEngine.getInstance().getMainHandler().post(new Runnable()
					{
						public void run() {
							BrowserEngine.getInstance().getBrowserLoader().removeListener(UninstallReminder.this);
						}
					});
					
				}
				else
				{
					// Otherwise the intent is rebuilt for the next installed package and its
					// uninstall starts right away.
					intent = buildIntent();
					startUninstall();
				}
			}			
		}
	}
		
	void showNotification()
	{
		if (intent == null)
			return;
		BrowserEngine browserEngine = BrowserEngine.getInstance();
		Context context = browserEngine.getContext();
		// Tapping the notification opens the uninstall screen for the intent's package, and
		// auto-cancel removes the notification after the tap.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);	
		NotificationBuilder builder = new NotificationBuilder(context);		
		builder.setSmallIcon(com.tencent.mtt.R.drawable.common_notification_ticker_icon);		
		builder.setLargeIcon(NotificationHelper.getLargeIcon(context));
		builder.setTicker(ResourceHelper.getStringById(R.string.td));
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setOngoing(false);
		builder.setContentTitle(ResourceHelper.getStringById(R.string.td));
		builder.setContentText(ResourceHelper.getStringById(R.string.te));
		builder.setContentIntent(contentIntent);		
		NotificationHelper.showNotification(context, builder.build(), 109996, false);	
	}
	
	static int clickCount = 0;	
	public void showDialog() {
        createDialog(title, new View.OnClickListener() {

            // Id 100 starts the uninstall. Every click, on any button, dismisses the dialog and
            // raises the count, which is then saved to settings. The increment holds the class
            // lock, the same lock that static synchronized showReminder uses.
            public void onClick(View view) {
                switch (view.getId()) {
                    case 100:
                        startUninstall();
                        
                        break;
                }
                if (dialog != null)
                	dialog.dismiss();
                
                int count;
                synchronized (UninstallReminder.class)
                {
                	count = ++UninstallReminder.clickCount;                	
                }
                
                BrowserEngine.getInstance().getSettings().setUninstallReminderCount(count);
            }
        });
    }

	void startUninstall()
	{
		if (intent != null)
		{		
			// FLAG_ACTIVITY_NEW_TASK is required for startActivity from a context that is not an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    BrowserEngine.getInstance().getContext().startActivity(intent);
		}
	}
}
