/*
 * Shows the browser's plugins in two sections, installed and not installed, and keeps the rows in
 * step with downloads, installs and system package events. The constructor binds the plugin
 * service, reads the plugin list through pluginProxy, builds both sections and registers this view
 * for package broadcasts. Clicks start a download, enable or disable a plugin, or uninstall one
 * package; each move fades the row out, moves it to the other section and fades it in. Download
 * and install callbacks find the matching row by URL or package name, searching the uninstalled
 * section first. The pendingDownloads counter and the detached flag delay removing plugin
 * listeners until outstanding downloads end after the view leaves its window.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.plugin.IPluginDownInstallCallback;
import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginProxy;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.ConnectivityListener;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.browser.plugin.jar.JarPluginLoader;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as its own plugin download/install callback, plugin-service bind callback, broadcast
 * listener and row click listener, so every event for the panel arrives at this one object.
 */
public class PluginManageView extends SettingsPanelBase implements
        IPluginDownInstallCallback, QBPluginFactory.IBindPluginCallback,
        ConnectivityListener, SettingItemView2.ItemClickListener
{
    public static final String TAG = PluginManageView.class.getSimpleName();

    /**
     * Length in milliseconds of each fade; a full move is fade-out, a 32 ms pause, then fade-in,
     * so 200 + 32 + 200 = 432 ms.
     */
    final int ANIMATION_DURATION = 200;

    Context context;
    /**
     * Plugin list read in initPluginList; stays null if the proxy was absent or the query threw,
     * and then buildLayout adds nothing.
     */
    ArrayList<QBPluginItemInfo> pluginItems;
    /**
     * Packages that JarPluginLoader reported as both installed and loaded when the list was read;
     * only buildLayout consults it, through isInstalledPackage, so later changes are tracked by
     * moving rows instead.
     */
    ArrayList<String> installedPackages;
    /**
     * Price-compare toggle row; it is left null on low-end devices, which is why restoreState
     * checks it.
     */
    SettingItemView2 toggleItem;
    SkinLinearLayout installedContainer;
    SkinLinearLayout uninstalledContainer;
    ThemeTextView installedTitle;
    ThemeTextView uninstalledTitle;
    /**
     * Hint texts are cached once so the move methods can add a placeholder row whenever a section
     * empties.
     */
    String uninstalledHint;
    String installedHint;
    /**
     * While true, onItemClick ignores every click; onPluginInstallSuccessed clears it.
     */
    boolean interactionLocked;
    /**
     * Set in onDetachedFromWindow; with pendingDownloads it decides whether a download or install
     * callback must unregister the plugin listeners itself.
     */
    boolean detached;
    /**
     * Incremented when a download is created and decremented on download failure, install failure
     * and install success.
     */
    int pendingDownloads;
    /**
     * Null until onBindPluginSuccess delivers it; every method that uses it checks for null first.
     */
    QBPluginProxy pluginProxy;

    /**
     * Order matters: the local service implementation is set before binding, initPluginList needs
     * pluginProxy from the bind callback, buildLayout needs the list it produces, and restoreState
     * needs the toggle row that buildLayout creates.
     */
    public PluginManageView(Context context, Bundle params) {
        super(context);

        uninstalledHint = ResourceHelper.getStringById(R.string.so);
        installedHint = ResourceHelper.getStringById(R.string.sp);

        this.context = context;
        BrowserEngine browserEngine = BrowserEngine.getInstance();
        browserEngine.getPluginFactory().setLocalPluginServiceImpl(
                PluginService.getInstance());
        browserEngine.getPluginFactory().bindPluginService(this);
        // Registers onBroadcast; the matching removeListener call is in onDetachedFromWindow.
        BrowserEngine.getInstance().getBrowserLoader().addListener(this);

        initPluginList();

        buildLayout();

        restoreState(params);
    }

    @Override
    public void onBroadcast(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)
                    || action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // The data string has the form scheme:name, so cutting scheme length plus one
                // drops the prefix; for "package:com.example" the scheme "package" has length 7
                // and substring(8) gives "com.example".
                String otherPackage = intent.getDataString();
                String scheme = intent.getScheme();
                if (scheme != null)
                    otherPackage = otherPackage.substring(scheme.length() + 1);

                if (otherPackage.equals("com.alipay.android.app")) {

                    if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {

                        // The container null check is part of the loop condition, and the loop
                        // stops at the first matching row, so at most one row moves per broadcast.
                        for (int i = 0; uninstalledContainer != null
                                && i < uninstalledContainer.getChildCount(); i++) {
                            SettingItemView2 cur = (SettingItemView2) uninstalledContainer
                                    .getChildAt(i);
                            if (cur != null && cur.getItemInfo() != null
                                    && cur.getActionButton() != null) {
                                if ("com.alipay.android.app".equals(cur.getItemInfo().mPackageName)) {
                                    animateMoveToInstalled(cur);
                                    break;
                                }
                            }
                        }
                    } else {
                        for (int i = 0; installedContainer != null
                                && i < installedContainer.getChildCount(); i++) {
                            SettingItemView2 cur = (SettingItemView2) installedContainer
                                    .getChildAt(i);
                            if (cur != null && cur.getItemInfo() != null
                                    && cur.getActionButton() != null) {
                                if ("com.alipay.android.app".equals(cur.getItemInfo().mPackageName)) {
                                    animateMoveToUninstalled(cur);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A missing bundle or a "button" value other than 1 leaves the panel as it is; 1 pulses the
     * price-compare toggle if that row exists.
     */
    void restoreState(Bundle config) {
        if (config == null)
            return;

        int scrollTarget = config.getInt("button");
        if (scrollTarget == 1 && toggleItem != null) {
            super.pulseView(toggleItem);
        }
    }

    /**
     * Both branches reset the text size along with the style, since setStyle alone leaves the size
     * unchanged here; enabled uses style 14 and one label, disabled uses style 16 and the other.
     */
    void setActionText(StyledButton button, boolean enabled) {
        if (enabled) {
            button.setStyle(14);
            button.setTextSize(SettingItemView2.buttonTextSize);
            button.setText(ResourceHelper.getStringById(R.string.aoe));
        } else {
            button.setStyle(16);
            button.setTextSize(SettingItemView2.buttonTextSize);
            button.setText(ResourceHelper.getStringById(R.string.aod));
        }
    }

    /**
     * Does nothing until the proxy is bound. Asks for the list at position 2, swallowing any
     * exception, then registers this view as listener for every entry with a package name;
     * unregisterListeners undoes exactly these registrations.
     */
    void initPluginList() {
        if (pluginProxy != null) {
            try {
                pluginItems = pluginProxy.getPluginListByPos(2);
            } catch (Exception err) {
            }

            if (pluginItems == null || pluginItems.size() <= 0)
                return;

            installedPackages = new ArrayList<String>();
            for (QBPluginItemInfo item : pluginItems) {
                if (item == null || TextUtils.isEmpty(item.mPackageName)) {
                    continue;
                }

                pluginProxy.addPluginListener(item.mPackageName, this);

                boolean customInstalled = JarPluginLoader.getInstance().isInstalled(
                        item.mPackageName);
                boolean pluginLoaded = JarPluginLoader.getInstance().isLoaded(item.mPackageName);

                // A plugin counts as installed only when it is both installed and loaded;
                // installed but not loaded puts it in the uninstalled section.
                if (customInstalled && pluginLoaded) {
                    installedPackages.add(item.mPackageName);
                }
            }
        }
    }

    /**
     * Width -1 and height -2 are match-parent and wrap-content; the top margin comes from the
     * inherited sectionSpacing so both section titles sit the same distance from what is above.
     */
    ThemeTextView createTitleView(String title) {
        ThemeTextView textView = new ThemeTextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a4k);
        lp.topMargin = sectionSpacing;
        textView.setLayoutParams(lp);
        textView.setTextSize(ResourceHelper
                .getDimensionPixelSize(R.dimen.adz));
        textView.setThemeColor("theme_color_setting_push_title_text_normal");
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setText(title);

        return textView;
    }

    /**
     * The click handler flips the stored flag, reads it back to set the label from the stored
     * value, then calls updatePriceCompare on every open tab so pages already showing reflect the
     * new setting.
     */
    SettingItemView2 createPriceCompareItem() {
        SettingItemView2 item = new SettingItemView2(context, 1);
        item.setId(1);
        item.setIconBackground("theme_compare_pirce_icon");
        item.setTitle(ResourceHelper.getStringById(R.string.aoc));
        final StyledButton actionButton = item.getActionButton();
        actionButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                boolean isOpen = settingsConfig
                        .isPriceCompareEnabled();
                settingsConfig.setPriceCompareEnabled(!isOpen);
                setActionText(actionButton, settingsConfig.isPriceCompareEnabled());

                ArrayList<BrowserTab> tabs = BrowserEngine.getInstance().getTabManager().getTabs();
                for (int i = 0; i < tabs.size(); i++) {
                    tabs.get(i).updatePriceCompare();
                }
            }
        });

        setActionText(actionButton, settingsConfig.isPriceCompareEnabled());

        return item;
    }

    /**
     * Only decides icon visibility; the plugin info and click listener are attached afterwards in
     * buildLayout through bindItem and setClickListener.
     */
    SettingItemView2 createInstalledItem(String packageName) {
        SettingItemView2 itemView = new SettingItemView2(context, 1);

        final boolean visible = JarPluginLoader.getInstance().isPluginVisible(packageName);
        itemView.getIconView().setVisibility(visible ? View.VISIBLE : View.GONE);

        return itemView;
    }

    /**
     * buildLayout uses this type-2 row, with its icon hidden, for every plugin placed in the
     * uninstalled section.
     */
    SettingItemView2 createSpacerItem() {
        SettingItemView2 itemView = new SettingItemView2(context, 2);
        itemView.getIconView().setVisibility(View.GONE);
        return itemView;
    }

    /**
     * Type-0 row carrying only a title; used as the empty-section message.
     */
    SettingItemView2 createHintItem(String title) {
        SettingItemView2 itemView = new SettingItemView2(context, 0);

        itemView.setTitle(title);
        return itemView;
    }

    /**
     * Linear search of installedPackages; an empty name or an empty or null list returns false.
     */
    boolean isInstalledPackage(String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;

        if (installedPackages == null || installedPackages.size() <= 0)
            return false;

        for (int i = 0; i < installedPackages.size(); i++) {
            if (packageName.equals(installedPackages.get(i)))
                return true;
        }

        return false;
    }

    /**
     * Returns without adding views when there are no plugins, so both containers and titles stay
     * null and every later method that touches them must check for null.
     */
    void buildLayout() {
        if (pluginItems == null)
            return;

        int pluginCount = pluginItems.size();
        if (pluginCount == 0)
            return;

        installedTitle = createTitleView(ResourceHelper
                .getStringById(R.string.a_r));
        addView(installedTitle);

        int sectionInset = ResourceHelper
                .getDimensionPixelSize(R.dimen.mv);
        installedContainer = createItemLayout(2);
        ((LinearLayout.LayoutParams) installedContainer
                .getLayoutParams()).topMargin = sectionInset;
        addView(installedContainer);

        // On devices that are not low-end the price-compare toggle becomes the first row of the
        // installed section.
        if (!DeviceUtils2.isLowEndDevice()) {
            toggleItem = createPriceCompareItem();
            installedContainer.addView(toggleItem);
        }

        uninstalledTitle = createTitleView(ResourceHelper
                .getStringById(R.string.a_s));
        addView(uninstalledTitle);

        uninstalledContainer = createItemLayout(2);
        ((LinearLayout.LayoutParams) uninstalledContainer
                .getLayoutParams()).topMargin = sectionInset;
        addView(uninstalledContainer);

        // Checked once before the loop, since it only matters for the one hard-coded package.
        boolean alipayInstalled = PackageUtils.isPackageInstalled(
                "com.alipay.android.app", context);

        for (int i = 0; i < pluginCount; i++) {
            QBPluginItemInfo item = pluginItems.get(i);
            if (item == null)
                continue;

            String packageName = item.mPackageName;
            if (TextUtils.isEmpty(packageName))
                continue;

            boolean isAlipay = "com.alipay.android.app".equals(packageName);

            boolean customInstalled = isInstalledPackage(packageName);
            SettingItemView2 itemView;

            boolean placeholder;

            // A row goes to the uninstalled section unless its package is in installedPackages, or
            // it is the hard-coded package and that app is on the device. Example: the hard-coded
            // package missing from installedPackages but present on the device goes to the
            // installed section; any other package missing from the list goes to the uninstalled
            // one.
            if (!customInstalled && (!alipayInstalled || !isAlipay)) {
                itemView = createSpacerItem();

                uninstalledContainer.addView(itemView);

                placeholder = true;
            } else {
                itemView = createInstalledItem(packageName);

                installedContainer.addView(itemView);

                placeholder = false;
            }

            itemView.bindItem(item);
            itemView.setClickListener(this);

            // Restores an in-flight download after the panel is rebuilt: a task for the row's URL
            // with status 2 sets button status 2 in the uninstalled section or 4 in the installed
            // one, and shows the task's display name.
            DownloadManager2 downloadManager = BrowserEngine.getInstance().getPluginManager();
            if (downloadManager != null) {
                if (!TextUtils.isEmpty(item.mUrl)) {
                    DownloadTask2 task = downloadManager.findTaskByUrl(item.mUrl);
                    if (task != null && task.status == 2) {
                        if (placeholder) {
                            itemView.setButtonStatus(2);
                        } else {
                            itemView.setButtonStatus(4);
                        }
                        itemView.setTitle(task.getDisplayName());
                    }
                }
            }
        }

        // Emptiness counts only children whose isInstalled() is true, not raw children, so a
        // section whose rows all return false still gets the hint row appended.
        if (countInstalledItems(installedContainer) == 0) {
            SettingItemView2 emptyView = createHintItem(ResourceHelper
                    .getStringById(R.string.sp));
            installedContainer.addView(emptyView);
        }

        if (countInstalledItems(uninstalledContainer) == 0) {
            SettingItemView2 emptyView = createHintItem(ResourceHelper
                    .getStringById(R.string.so));
            uninstalledContainer.addView(emptyView);
        }
    }

    /**
     * Returns true only when the proxy exists and startDownloadPlugin did not throw; a missing
     * row, item or package name returns false at once. The proxy call always receives true as its
     * second argument.
     */
    boolean startPluginDownload(SettingItemView2 itemView, boolean quiet) {
        if (itemView == null)
            return false;

        QBPluginItemInfo item = itemView.getItemInfo();
        if (item == null || TextUtils.isEmpty(item.mPackageName))
            return false;

        try {
            if (pluginProxy != null) {
                pluginProxy.startDownloadPlugin(item.mPackageName, true);
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Removes the row, adds the hint if the uninstalled section now has no children, then clears
     * the installed section entirely when none of its children report isInstalled(), which drops
     * its hint row before the moved row is appended with button status 1.
     */
    void moveToInstalled(SettingItemView2 itemView) {
        uninstalledContainer.removeView(itemView);

        if (uninstalledContainer.getChildCount() == 0) {
            SettingItemView2 emptyView = createHintItem(uninstalledHint);
            uninstalledContainer.addView(emptyView);
        }

        if (countInstalledItems(installedContainer) == 0)
            installedContainer.removeAllViews();

        itemView.setButtonStatus(1);
        installedContainer.addView(itemView);
    }

    /**
     * Mirror of moveToInstalled: the hint goes into the emptied installed section, the uninstalled
     * section is cleared when it has no isInstalled() children, and the row is appended with
     * button status 0.
     */
    void moveToUninstalled(SettingItemView2 itemView) {
        installedContainer.removeView(itemView);

        if (installedContainer.getChildCount() == 0) {
            SettingItemView2 emptyView = createHintItem(installedHint);
            installedContainer.addView(emptyView);
        }

        if (countInstalledItems(uninstalledContainer) == 0)
            uninstalledContainer.removeAllViews();

        itemView.setButtonStatus(0);
        uninstalledContainer.addView(itemView);
    }

    /**
     * Requires at least one isInstalled() row in the installed section. The usage report, service
     * state update and plugin disable happen at once, before any animation, so the plugin state
     * changes even if the animation never finishes.
     */
    void animateMoveToUninstalled(final SettingItemView2 itemView) {
        if (itemView == null || !hasInstalledItems(installedContainer))
            return;

        final String packageName = itemView.getItemInfo().mPackageName;
        if (TextUtils.isEmpty(packageName))
            return;

        StatManager3 manager = StatManager3.getInstance();
        manager.reportBehaviorOnce("N21_" + packageName);

        PluginService.getInstance().updatePluginState(packageName, false);
        JarPluginLoader.getInstance().disablePlugin(packageName);

        Runnable doneAction;

        // Devices at API 11 and up use the property-animation wrapper with an end action; older
        // ones fall back to a view AlphaAnimation with a listener. Both paths run the same
        // sequence: fade out, wait 32 ms, move the row, fade in.
        if (DeviceUtils2.getSdkVersion() >= 11) {
            doneAction = new Runnable() {
                public void run() {
                    // The Handler is bound to the looper of the thread running the end callback,
                    // so the move and fade-in run 32 ms after the fade-out ends, on that same
                    // thread.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            moveToUninstalled(itemView);
                            fadeViewThen(itemView, true, null).start();
                        }
                    }, 32);
                }
            };
            fadeViewThen(itemView, false, doneAction).start();
        } else {
            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                public void onAnimationStart(Animation a) {
                }

                public void onAnimationRepeat(Animation a) {
                }

                public void onAnimationEnd(Animation a) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            moveToUninstalled(itemView);
                            fadeView(itemView, true, null).startNow();
                        }
                    }, 32);
                }
            };
            fadeView(itemView, false, animationListener).startNow();
        }
    }

    /**
     * Requires at least one isInstalled() row in the uninstalled section. Enables the plugin and
     * marks it on in the service before animating; unlike the reverse move it sends no usage
     * report.
     */
    void animateMoveToInstalled(final SettingItemView2 itemView) {
        if (itemView == null || itemView.getItemInfo() == null
                || !hasInstalledItems(uninstalledContainer))
            return;
        final String packageName = itemView.getItemInfo().mPackageName;
        if (TextUtils.isEmpty(packageName))
            return;

        PluginService.getInstance().updatePluginState(packageName, true);
        JarPluginLoader.getInstance().enablePlugin(packageName);

        Runnable doneAction;

        if (DeviceUtils2.getSdkVersion() >= 11) {
            doneAction = new Runnable() {
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            moveToInstalled(itemView);
                            fadeViewThen(itemView, true, null).start();
                        }
                    }, 32);
                }
            };
            fadeViewThen(itemView, false, doneAction).start();
        } else {
            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                public void onAnimationStart(Animation a) {
                }

                public void onAnimationRepeat(Animation a) {
                }

                public void onAnimationEnd(Animation a) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            moveToInstalled(itemView);
                            fadeView(itemView, true, null).startNow();
                        }
                    }, 32);
                }
            };

            fadeView(itemView, false, animationListener).startNow();
        }
    }

    /**
     * Builds but does not start the animation; callers must call start(). The alpha target is 1
     * for visible and 0 otherwise, with no start delay, and the end action is attached only when
     * one is given.
     */
    ViewPropertyAnimatorWrapper fadeViewThen(View view, boolean visible, Runnable doneAction) {
        float alpha = visible ? 1 : 0;

        ViewPropertyAnimatorWrapper vpa = ViewPropertyAnimatorWrapper.animate(view).alpha(alpha)
                .setDuration(ANIMATION_DURATION)
                .setStartDelay(0);

        if (doneAction != null) {
            vpa = vpa.withEndAction(doneAction);
        }

        return vpa;
    }

    /**
     * Attaches but does not start the animation; callers use startNow(). fillAfter keeps the last
     * frame shown. Without a listener, the built-in one writes the final alpha onto the view so
     * its real alpha matches the last frame; with a caller's listener that write is skipped.
     */
    AlphaAnimation fadeView(final View view, final boolean visible,
            Animation.AnimationListener listener) {
        AlphaAnimation a = visible ? new AlphaAnimation(0.0f, 1.0f)
                : new AlphaAnimation(1.0f, 0.0f);

        a.setDuration(ANIMATION_DURATION);
        a.setFillAfter(true);
        view.setAnimation(a);

        if (listener != null) {
            a.setAnimationListener(listener);
        } else {
            a.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation a) {
                }

                public void onAnimationRepeat(Animation a) {
                }

                public void onAnimationEnd(Animation a) {
                    float alpha = visible ? 1.0f : 0.0f;
                    ViewAlphaHelper.setAlpha(view, alpha);
                }
            });
        }

        return a;
    }

    boolean hasInstalledItems(SkinLinearLayout parent) {
        return countInstalledItems(parent) != 0;
    }

    /**
     * Casts every child to SettingItemView2, so the containers must hold only such rows, which is
     * all this class adds. A null container counts as 0.
     */
    int countInstalledItems(SkinLinearLayout parent) {
        if (parent == null)
            return 0;

        int count = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (((SettingItemView2) parent.getChildAt(i)).isInstalled())
                count++;
        }

        return count;
    }

    /**
     * Removes exactly the listeners added in initPluginList; skipped when the proxy was never
     * bound.
     */
    void unregisterListeners() {
        if (pluginItems != null) {
            for (int i = 0; i < pluginItems.size(); i++) {
                QBPluginItemInfo item = pluginItems.get(i);
                if (item == null || TextUtils.isEmpty(item.mPackageName)) {
                    continue;
                }

                if (pluginProxy != null) {
                    pluginProxy.removePluginListener(item.mPackageName, this);
                }
            }
        }
    }

    @Override
    public void onItemClick(View view) {
        if (interactionLocked)
            return;

        if (view instanceof StyledButton) {
            StyledButton actionButton = (StyledButton) view;

            ViewParent parent = actionButton.getParent();
            if (!(parent instanceof SettingItemView2))
                return;

            SettingItemView2 itemView = (SettingItemView2) parent;
            if (itemView.getItemInfo() == null)
                return;

            String packageName = itemView.getItemInfo().mPackageName;
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            String action = actionButton.getText().toString();
            // For the hard-coded package this asks the system to uninstall the app; its row moves
            // later, when onBroadcast receives the package-removed event. Any other package is
            // disabled and moved at once.
            if (SettingItemView2.installLabel.equals(action)) {

                if (packageName.equals("com.alipay.android.app")) {
                    PackageUtils.uninstallPackage(BrowserEngine.getInstance().getContext(),
                            "com.alipay.android.app");
                } else {
                    animateMoveToUninstalled(itemView);
                }

            } else if (SettingItemView2.downloadLabel.equals(action)) {
                onItemAction(itemView);
            }

        } else if (view instanceof QBImageView2) {
            QBImageView2 iconView = (QBImageView2) view;
            ViewParent parent = iconView.getParent();
            if (!(parent instanceof SettingItemView2))
                return;

            SettingItemView2 itemView = (SettingItemView2) parent;
            if (itemView.getItemInfo() == null)
                return;

            String packageName = itemView.getItemInfo().mPackageName;
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            StyledButton actionButton = itemView.getActionButton();
            String buttonText = actionButton.getText().toString();

            if (SettingItemView2.installLabel.equals(buttonText)) {
                boolean visible = JarPluginLoader.getInstance().isPluginVisible(packageName);
                if (visible) {
                    BrowserEngine.getInstance().getPluginManager().getScheduler().scheduleTasks();
                    startPluginDownload(itemView, true);
                }
            }
        }
    }

    public void onBindPluignFailed() {
    }

    /**
     * The stored proxy is what initPluginList, startPluginDownload, the install call and
     * unregisterListeners all depend on.
     */
    public void onBindPluginSuccess(QBPluginProxy plugin) {
        pluginProxy = plugin;
    }

    public void onGetPluginListFailed() {
    }

    public void onGetPluginListSucc() {
    }

    /**
     * Ignored while the row shows loading. Three outcomes: the hard-coded package with an existing
     * download task opens the saved file with mode 3; a package neither installed in the loader
     * nor on the device shows a confirmation dialog; anything else is enabled and moved to the
     * installed section.
     */
    void onItemAction(final SettingItemView2 itemView) {
        if (itemView == null || itemView.getItemInfo() == null)
            return;

        if (itemView.isLoading()) {
            return;
        }

        String packageName = itemView.getItemInfo().mPackageName;

        DownloadTask2 task = JarPluginLoader.getInstance().getTaskByUrl(itemView.getItemInfo().mUrl);
        if (task != null && "com.alipay.android.app".equals(packageName)) {
            FileOpenHelper.openFile(task.getSavePath(), task.getFileName(), 3);
        } else if (!JarPluginLoader.getInstance().isInstalled(packageName)
                && !PackageUtils.isPackageInstalled(packageName, context)) {
            DialogBuilder dialogBuilder = new DialogBuilder();
            dialogBuilder.setButton1(ResourceHelper.getStringById(R.string.a9),
                    CommonDialog.ButtonType.GREEN);
            dialogBuilder.setButton2(ResourceHelper.getStringById(R.string.be),
                    CommonDialog.ButtonType.DEFAULT);
            final CommonDialog dialog = dialogBuilder.build();
            // A missing or unparsable size becomes 0 before formatting, so the dialog text still
            // builds.
            int packageSize = StringUtils.parseInt(itemView.getItemInfo().mPackageSize, 0);
            dialog.addDefaultText(ResourceHelper.getStringById(R.string.sj)
                    + "\u201c" + itemView.getItemInfo().mTitle + "\u201d"
                    + ResourceHelper.getStringById(R.string.sl)
                    + StringUtils.getSizeString(packageSize)
                    + ResourceHelper.getStringById(R.string.e8));
            dialog.setClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Button id 100 starts the download and closes the dialog; id 101 only closes
                    // it.
                    switch (v.getId()) {
                        case 100: {
                            startPluginDownload(itemView, false);
                            dialog.dismiss();
                            break;
                        }
                        case 101: {
                            dialog.dismiss();
                            break;
                        }
                    }
                }
            });
            dialog.show();
        } else {
            animateMoveToInstalled(itemView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BrowserEngine.getInstance().getBrowserLoader().removeListener(this);

        detached = true;
        if (pendingDownloads <= 0)
            unregisterListeners();
    }

    public void onPackageAdd(String packageName, int state) {
    }

    public void onPackageRemove(String packageName, int state) {
    }

    /**
     * The counter rises even when no row matches the URL. The uninstalled section is searched
     * first and a match there ends the method, so a URL updates at most one row per section.
     */
    public void onPluginDownloadCreated(String packageName, String url, int state) {
        pendingDownloads++;

        if (uninstalledContainer != null) {
            for (int i = 0; i < uninstalledContainer.getChildCount(); i++) {
                SettingItemView2 cur = (SettingItemView2) uninstalledContainer.getChildAt(i);
                if (setDownloadStatus(cur, false, url))
                    return;
            }
        }

        if (installedContainer != null) {
            for (int i = 0; i < installedContainer.getChildCount(); i++) {
                SettingItemView2 cur = (SettingItemView2) installedContainer.getChildAt(i);
                if (setDownloadStatus(cur, true, url))
                    break;
            }
        }
    }

    /**
     * Matching is by URL. The button gets style 13 and failedLabel for installed-section rows,
     * waitingLabel otherwise. It returns true on a URL match even without a button, so the
     * caller's search still stops.
     */
    boolean setDownloadStatus(SettingItemView2 itemView, boolean installed, String url) {
        QBPluginItemInfo itemInfo = itemView.getItemInfo();
        if (itemInfo != null && !TextUtils.isEmpty(itemInfo.mUrl)) {
            if (itemInfo.mUrl.equals(url)) {
                StyledButton actionButton = itemView.getActionButton();
                if (actionButton != null) {
                    actionButton.setStyle(13);
                    actionButton.setTextSize(SettingItemView2.buttonTextSize);
                    actionButton.setText(installed ? SettingItemView2.failedLabel : SettingItemView2.waitingLabel);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Decrements before updating rows; example: detached with one pending download, the count
     * reaches 0 and the listeners are removed here.
     */
    public void onPluginDownloadFailed(String action, String url, int errorCode, int state) {
        pendingDownloads--;
        if (detached && pendingDownloads < 1)
            unregisterListeners();

        if (uninstalledContainer != null) {
            for (int i = 0; i < uninstalledContainer.getChildCount(); i++) {
                SettingItemView2 cur = (SettingItemView2) uninstalledContainer.getChildAt(i);
                if (updateButtonState(cur, url, false))
                    return;
            }
        }

        if (installedContainer != null) {
            for (int i = 0; i < installedContainer.getChildCount(); i++) {
                SettingItemView2 cur = (SettingItemView2) installedContainer.getChildAt(i);
                if (updateButtonState(cur, url, true))
                    return;
            }
        }
    }

    /**
     * Only children whose isInstalled() is true and whose URL matches are changed.
     * Uninstalled-section rows go back to style 16 with downloadLabel and installed-section rows
     * to style 14 with installLabel, which are the labels onItemClick dispatches on.
     */
    boolean updateButtonState(SettingItemView2 target, String url, boolean installed) {
        if (target.isInstalled()) {
            QBPluginItemInfo itemInfo = target.getItemInfo();
            if (itemInfo != null && !TextUtils.isEmpty(itemInfo.mUrl) && itemInfo.mUrl.equals(url)) {
                StyledButton actionButton = target.getActionButton();
                if (!installed) {
                    actionButton.setStyle(16);
                    actionButton.setTextSize(SettingItemView2.buttonTextSize);
                    actionButton.setText(SettingItemView2.downloadLabel);
                } else {
                    actionButton.setStyle(14);
                    actionButton.setTextSize(SettingItemView2.buttonTextSize);
                    actionButton.setText(SettingItemView2.installLabel);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Same search order as the other callbacks; the first row whose URL matches ends the search.
     */
    public void onPluginDownloadProgress(String action, String url, int state, int total, int progress) {
        if (uninstalledContainer != null) {
            for (int i = 0; i < uninstalledContainer.getChildCount(); i++) {
                SettingItemView2 cur = (SettingItemView2) uninstalledContainer.getChildAt(i);
                if (updateDownloadProgress(cur, url, progress, total))
                    return;
            }
        }

        if (installedContainer != null) {
            for (int i = 0; i < installedContainer.getChildCount(); i++) {
                SettingItemView2 cur = (SettingItemView2) installedContainer.getChildAt(i);
                if (updateDownloadProgress(cur, url, progress, total))
                    break;
            }
        }
    }

    /**
     * A URL match returns true whether or not anything changes; the row's progress is set, to the
     * total value, only when the progress argument equals 2.
     */
    boolean updateDownloadProgress(SettingItemView2 target, String url, int progress, int total) {
        QBPluginItemInfo itemInfo = target.getItemInfo();
        if (itemInfo != null && !TextUtils.isEmpty(itemInfo.mUrl)) {
            if (itemInfo.mUrl.equals(url)) {
                if (progress == 2)
                    target.setProgress(total);

                return true;
            }
        }

        return false;
    }

    public void onPluginDownloadStarted(String action, String url, int state, int total, int progress) {
    }

    /**
     * Handles only uninstalled-section rows that report isInstalled() and whose URL matches. The
     * loop does not stop at a match, so every such row is handled. The counter is not touched
     * here; the install callbacks that follow adjust it.
     */
    public void onPluginDownloadSuccessed(String action, String directory, String filename, String url,
            int state, int total, int status) {
        if (uninstalledContainer != null) {
            for (int i = 0; i < uninstalledContainer.getChildCount(); i++) {
                SettingItemView2 target = (SettingItemView2) uninstalledContainer.getChildAt(i);
                if (target.isInstalled()) {
                    QBPluginItemInfo itemInfo = target.getItemInfo();
                    if (itemInfo != null && !TextUtils.isEmpty(itemInfo.mUrl)) {
                        if (itemInfo.mUrl.equals(url)) {
                            // Status 2 fills the progress to 100; status 3 sets button status 3
                            // except for the hard-coded package.
                            if (status == 2) {
                                target.setProgress(100);
                            } else if (status == 3) {
                                if (!"com.alipay.android.app".equals(itemInfo.mPackageName)) {
                                    target.setButtonStatus(3);
                                }
                            }

                            // The install path joins directory and file name with the platform
                            // separator, e.g. "dl" and "a.jar" give "dl/a.jar" on Android;
                            // exceptions are swallowed, leaving the row as it is until an install
                            // callback arrives.
                            try {
                                if (pluginProxy != null) {
                                    pluginProxy.installPlugin(itemInfo.mPackageName, directory
                                            + File.separatorChar + filename, 2);
                                }
                            } catch (Exception e) {
                            }

                            BrowserEngine.getInstance().getPluginManager().removeTask(total, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Decrements first, as download failure does, then resets the matching row by package name,
     * searching the uninstalled section first.
     */
    public void onPluginInstallFailed(String shortName, int type) {
        pendingDownloads--;
        if (detached && pendingDownloads < 1)
            unregisterListeners();

        if (uninstalledContainer != null) {
            for (int i = 0; i < uninstalledContainer.getChildCount(); i++) {
                SettingItemView2 cur = (SettingItemView2) uninstalledContainer.getChildAt(i);
                if (updateInstallState(cur, shortName, false))
                    return;
            }
        }

        if (installedContainer != null) {
            for (int i = 0; i < installedContainer.getChildCount(); i++) {
                SettingItemView2 cur = (SettingItemView2) installedContainer.getChildAt(i);
                if (updateInstallState(cur, shortName, true))
                    return;
            }
        }
    }

    /**
     * Rows not reporting isInstalled(), or without a package name, never match. An
     * uninstalled-section match stops its loading state and gets button status 0; an
     * installed-section match gets button status 1.
     */
    boolean updateInstallState(SettingItemView2 target, String pluginPackage, boolean installed) {
        if (target.isInstalled()) {
            QBPluginItemInfo itemInfo = target.getItemInfo();
            if (itemInfo == null || TextUtils.isEmpty(itemInfo.mPackageName))
                return false;

            if (itemInfo.mPackageName.equals(pluginPackage)) {
                if (!installed) {
                    if (target.isLoading())
                        target.onHide();

                    target.setButtonStatus(0);
                } else {
                    target.setButtonStatus(1);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * A matching uninstalled row is unlocked, stops loading and is animated across; its removal
     * runs only after the fade and the 32 ms delay, so the loop's child indices stay valid while
     * it continues.
     */
    public void onPluginInstallSuccessed(String packageName, int type) {
        if (uninstalledContainer != null) {
            for (int i = 0; i < uninstalledContainer.getChildCount(); i++) {
                SettingItemView2 target = (SettingItemView2) uninstalledContainer.getChildAt(i);
                if (target.isInstalled()) {
                    QBPluginItemInfo itemInfo = target.getItemInfo();
                    if (itemInfo != null && !TextUtils.isEmpty(itemInfo.mPackageName)) {
                        if (itemInfo.mPackageName.equals(packageName)) {
                            interactionLocked = false;
                            target.onHide();
                            animateMoveToInstalled(target);
                        }
                    }
                }
            }
        }

        if (installedContainer != null) {
            for (int i = 0; i < installedContainer.getChildCount(); i++) {
                SettingItemView2 target = (SettingItemView2) installedContainer.getChildAt(i);
                if (target.isInstalled()) {
                    QBPluginItemInfo itemInfo = target.getItemInfo();
                    if (itemInfo != null && !TextUtils.isEmpty(itemInfo.mPackageName)) {
                        if (itemInfo.mPackageName.equals(packageName)) {
                            // A matching installed row hides its icon if the plugin is not
                            // visible, and its button is reset to style 14 with installLabel so a
                            // later click disables it.
                            boolean visible = JarPluginLoader.getInstance().isPluginVisible(
                                    packageName);
                            if (!visible) {
                                target.getIconView().setVisibility(View.GONE);
                            }

                            StyledButton actionButton = target.getActionButton();
                            actionButton.setStyle(14);
                            actionButton.setTextSize(SettingItemView2.buttonTextSize);
                            actionButton.setText(SettingItemView2.installLabel);
                        }
                    }
                }
            }

        }

        // The counter is decremented only after the rows are updated; if the view is already
        // detached and this was the last pending download, the plugin listeners are removed here.
        pendingDownloads--;
        if (detached && pendingDownloads < 1)
            unregisterListeners();
    }

}
