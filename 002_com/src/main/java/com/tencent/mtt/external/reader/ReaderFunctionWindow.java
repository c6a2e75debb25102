/*
 * Builds a full-page window that plays audio, or shows a text file, from the activity's intent
 * extras. The constructor runs initViews first, because openReader fills the content area and sets
 * the title. openReader then picks a music controller, hands it this window and a shared
 * PlaybackState, and places the controller's view in the content area. The toolbar buttons forward
 * their clicks to that controller, and the public setters update the title bar and toolbar. Two
 * static fields are shared across windows, and onWindowRelease clears the one that points at this
 * window's player.
 */
package com.tencent.mtt.external.reader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.functionwindow.WindowLayout.WindowStyle;
import com.tencent.mtt.base.functionwindow.WindowListener;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.external.reader.music.MusicPlayerController2;
import com.tencent.mtt.external.reader.music.OnlineMusicController;
import com.tencent.mtt.external.reader.music.PlaylistMusicController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Function window 110: plays music files with a title bar (file name, subtitle, "n/m") above the
 * player and a toolbar below it. Its arguments pick the reader: key_reader_type 9 plays the list
 * staged in fileInfoList from key_reader_current_index, key_reader_url plays an online file, and
 * key_reader_path plays a local audio file. A text file shows its text; other files need the
 * document-reader plug-in, which is not installed: the window says so and closes.
 */
public class ReaderFunctionWindow implements WindowListener {
    /**
     * Compared with key_reader_type. With this type but a null or empty fileInfoList, the later
     * branches decide what opens.
     */
    static final int TYPE_PLAYLIST = 9;

    /** The list FileListUtils.playMusicList hands over; each call replaces the last one's. */
    public static ArrayList<FSFileInfo> fileInfoList;
    /** The player of the open reader window, if any. */
    public static MusicPlayerController2 activePlayer;

    private final MttFunctionActivity activity;
    private final PageStack windowStack;
    /**
     * Filled from the arguments before any controller is made, so the controller and the failure
     * report both see them.
     */
    private final PlaybackState playbackState = new PlaybackState();
    private TextView titleView;
    private TextView subtitleView;
    private TextView indexView;
    private LinearLayout toolbar;
    private Button primaryButton;
    private Button secondaryButton;
    private FrameLayout content;
    /**
     * Stays null for text files and unsupported files, so controlAction and onWindowRelease check
     * it before use.
     */
    private MusicPlayerController2 player;
    /**
     * Set only through setCurrentFile. While it is null, the share and open-with actions do
     * nothing.
     */
    private String currentFile;

    public ReaderFunctionWindow(MttFunctionActivity activity, PageStack windowStack) {
        this.activity = activity;
        this.windowStack = windowStack;
        initViews();
        // A missing intent or extras becomes an empty Bundle, so type is -1 and the playlist
        // branch is skipped.
        Bundle args = activity.getIntent() == null ? null : activity.getIntent().getExtras();
        openReader(args == null ? new Bundle() : args);
    }

    private void initViews() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(activity);
        titleBar.setOrientation(LinearLayout.VERTICAL);
        titleBar.setPadding(24, 12, 24, 12);
        titleView = new TextView(activity);
        titleView.setSingleLine(true);
        subtitleView = new TextView(activity);
        subtitleView.setSingleLine(true);
        indexView = new TextView(activity);
        indexView.setGravity(Gravity.END);
        titleBar.addView(titleView);
        titleBar.addView(subtitleView);
        titleBar.addView(indexView);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        content = new FrameLayout(activity);
        // A height of 0 with weight 1 makes the content area take all the space between the title
        // bar and the toolbar.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        toolbar = new LinearLayout(activity);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        primaryButton = new Button(activity);
        primaryButton.setText("Share");
        // The buttons do not call onPrimaryAction or onSecondaryAction; they pass 1 or 2 to the
        // player's onControlAction, and do nothing without a player.
        primaryButton.setOnClickListener(v -> controlAction(1));
        secondaryButton = new Button(activity);
        secondaryButton.setText("Open with");
        secondaryButton.setOnClickListener(v -> controlAction(2));
        toolbar.addView(primaryButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        toolbar.addView(secondaryButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Installs root as the top page, with no title or back button.
        windowStack.updateTopView(root);
        WindowStyle style = new WindowStyle();
        style.showTitle = false;
        style.showBack = false;
        windowStack.replaceTopPage(style, style);
        windowStack.onHostChanged(true);
        windowStack.resumeHost();
    }

    private void openReader(Bundle args) {
        int type = args.getInt("key_reader_type", -1);
        String path = args.getString("key_reader_path");
        String url = args.getString("key_reader_url");
        // These are stored before any branch runs, so the unsupported-file branch reports with
        // them too.
        playbackState.setFromWhere(args.getInt("key_reader_from", 0));
        playbackState.setPath(path);
        playbackState.type = type;
        String ext = args.getString("key_reader_extension");
        if (ext != null) {
            // Without key_reader_extension, fileExt keeps the value PlaybackState already holds.
            playbackState.fileExt = ext;
        }
        if (type == TYPE_PLAYLIST && fileInfoList != null && !fileInfoList.isEmpty()) {
            // Clamps the start index into the list: with 3 entries, 5 becomes 2 and -1 becomes 0.
            int index = Math.min(Math.max(0, args.getInt("key_reader_current_index", 0)), fileInfoList.size() - 1);
            player = new PlaylistMusicController(activity, this, fileInfoList, index, playbackState);
        } else if (!TextUtils.isEmpty(url) && FileOpenHelper.isAudioFile(path == null ? url : path)) {
            player = new OnlineMusicController(activity, this, url, playbackState);
        } else if (!TextUtils.isEmpty(path) && FileOpenHelper.isAudioFile(path)) {
            player = new PlaylistMusicController(activity, path, this, playbackState);
        } else if (!TextUtils.isEmpty(path) && FileOpenHelper.isTextDocument(FileUtils.getFileExt(path))) {
            // The document-reader plug-in is not here: a text file shows as its text, read as UTF-8.
            byte[] data = FileUtils.read(new File(path));
            TextView text = new TextView(activity);
            // A failed read (null) shows an empty page. Otherwise the whole file is decoded as
            // UTF-8.
            text.setText(data == null ? "" : new String(data, StandardCharsets.UTF_8));
            ScrollView scroll = new ScrollView(activity);
            scroll.addView(text);
            content.addView(scroll);
            setCurrentFile(path);
            // No controller exists here, so the toolbar is hidden rather than shown with buttons
            // that would do nothing.
            setToolbarVisible(false, false);
            return;
        } else {
            // Other documents need the document-reader plug-in, which is not installed.
            playbackState.state = 4;
            playbackState.reportStat(false);
            ToastHelper.showBottomToast(com.android.browserirob.R.string.apo, 0);
            // Leaves through the activity's back handling; player is still null, so
            // onWindowRelease has nothing to destroy.
            closeWindow();
            return;
        }
        // Only reached by the three player branches; the text and failure branches return before
        // activePlayer is set.
        activePlayer = player;
        content.addView(player.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void controlAction(int type) {
        if (player != null) {
            player.onControlAction(type);
        }
    }

    public void setCurrentFile(String path) {
        currentFile = path;
        // The title shows only the file name: "/sdcard/Music/a.mp3" becomes "a.mp3". A null path
        // clears it.
        titleView.setText(path == null ? "" : new File(path).getName());
    }

    public void setSubtitleText(String text) {
        subtitleView.setText(text == null ? "" : text);
        // An empty or null subtitle collapses its row instead of leaving a blank line.
        subtitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setIndexText(String text) {
        indexView.setText(text == null ? "" : text);
    }

    public void refreshTitleBar() {
        // Only redraws; the text itself is set by the setters.
        titleView.invalidate();
        subtitleView.invalidate();
        indexView.invalidate();
    }

    public void setToolbarVisible(boolean visible, boolean animate) {
        // Shows or hides the toolbar at once; animate is not read.
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** A local file: both actions work on it. */
    public void updateLocalMode() {
        primaryButton.setEnabled(true);
        secondaryButton.setEnabled(true);
    }

    /** An online file: nothing is on the device to share or hand over until it is downloaded. */
    public void updateOnlineMode() {
        primaryButton.setEnabled(false);
        secondaryButton.setEnabled(false);
    }

    private Uri currentUri() {
        // A file: URI from currentFile, or null before any file is set.
        return currentFile == null ? null : Uri.fromFile(new File(currentFile));
    }

    /** Sends the current file to another app. */
    public void onPrimaryAction() {
        Uri uri = currentUri();
        if (uri == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("audio/*");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // A chooser with no title. start swallows the failure when no app can take it.
        start(Intent.createChooser(send, null));
    }

    /** Opens the current file in another app. */
    public void onSecondaryAction() {
        Uri uri = currentUri();
        if (uri == null) {
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(uri, "audio/*");
        start(Intent.createChooser(view, null));
    }

    /**
     * ActivityNotFoundException and SecurityException are dropped silently, so the user sees
     * nothing happen.
     */
    private void start(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            // Nothing can take it.
        }
    }

    public void closeWindow() {
        activity.backPressed();
    }

    @Override
    public void onWindowRelease() {
        // Clears the static field only if it still holds this window's player, so a newer window's
        // player is left alone.
        if (activePlayer == player) {
            activePlayer = null;
        }
        if (player != null) {
            // The player is released only here; no other window callback touches it.
            player.destroy();
            player = null;
        }
    }

    @Override
    public void onWindowEvent(int env, int param) {
    }

    @Override
    public void onWindowShow() {
    }

    @Override
    public void onWindowHide() {
    }

    @Override
    public void onWindowPause() {
    }

    @Override
    public void onWindowResume() {
    }

    @Override
    public void onSkinChanged() {
    }

    @Override
    public boolean isInterceptBack() {
        // Returning false here and in onBackPressed lets the back key close the window without
        // asking the player.
        return false;
    }

    @Override
    public boolean onBackPressed(int keyCode) {
        return false;
    }

    @Override
    public boolean canClose() {
        // The window never refuses to close.
        return true;
    }

    @Override
    public void onWindowStateChanged(int state) {
    }

    @Override
    public void onWindowResult(int requestCode, int resultCode, Intent data) {
    }
}
