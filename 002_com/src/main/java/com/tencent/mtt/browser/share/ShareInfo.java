/*
 * Holds the data for one share request: its kind, its texts, URLs, file paths, image data and the
 * page it came from. Callers build one through the setters, most of which return this so calls can
 * be chained, and ShareManager and ShareMenuDialog read it through the getters. Integer fields
 * start at -1 or 0, and ShareManager treats -1 in type, subType, limit and targetApp as not set.
 * References such as the bitmap, byte array and list are stored as given, so later changes to
 * those objects show up here.
 */
package com.tencent.mtt.browser.share;

import MTT.LightReadInfo;

import android.graphics.Bitmap;

import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.video.export.H5VideoTime;

import java.util.ArrayList;

public class ShareInfo {

    /**
     * -1 means no type, and ShareManager.share ignores a request that has this value.
     */
    private int type = -1;
    private String title = null;
    private String description = null;
    private String url = null;
    private String imageUrl = null;
    private String filePath = null;
    private String srcPath = null;
    private String message = null;
    private Bitmap thumbnail = null;
    /**
     * ShareManager.fillDefaults replaces -1 here with a value that depends on type.
     */
    private int subType = -1;
    /**
     * Also starts at -1, and fillDefaults sets it to 100 for types 0 and 1.
     */
    private int limit = -1;
    private String pageUrl = null;
    private LightReadInfo readInfo = null;
    private byte[] imageData = null;
    private boolean validUrl = false;
    private String customText = null;
    /**
     * -1 means no target app was picked, and ShareManager then shows the menu or shares directly.
     */
    private int targetApp = -1;
    private int flags = 0;
    private BrowserPage hostView = null;
    private String ownerPage = null;
    private int displayMode = 0;
    private String referrer = null;
    private String appName = null;
    private ArrayList<H5VideoTime> videoTimes = null;

    /**
     * Sets the type through setType, and every other field keeps its default.
     */
    public ShareInfo(int type) {
        setType(type);
    }

    public int getType() {
        return this.type;
    }

    /**
     * ShareMenuDialog may call this again to change the type to 4 when the URL names a file that
     * exists.
     */
    public ShareInfo setType(int type) {
        this.type = type;
        return this;
    }

    @Deprecated
    public ShareInfo setReadInfo(LightReadInfo readInfo) {
        this.readInfo = readInfo;
        return this;
    }

    public ShareInfo setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public ShareInfo() {
    }

    public ShareInfo setHostView(BrowserPage hostView) {
        this.hostView = hostView;
        return this;
    }

    public ShareInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * The array is kept by reference rather than copied.
     */
    public ShareInfo setImageData(byte[] imageData) {
        this.imageData = imageData;
        return this;
    }

    /**
     * This setter returns void, like setValidUrl, setTargetApp, setOwnerPage, setReferrer and
     * setAppName, so it can't be used in a chain.
     */
    public void setVideoTimes(ArrayList<H5VideoTime> videoTimes) {
        this.videoTimes = videoTimes;
    }

    public void setValidUrl(boolean validUrl) {
        this.validUrl = validUrl;
    }

    public int getSubType() {
        return this.subType;
    }

    public ShareInfo setSubType(int subType) {
        this.subType = subType;
        return this;
    }

    public ShareInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    public int getLimit() {
        return this.limit;
    }

    public ShareInfo setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public ShareInfo setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public ShareInfo setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public ShareInfo setSrcPath(String srcPath) {
        this.srcPath = srcPath;
        return this;
    }

    public String getTitle() {
        return this.title;
    }

    public int getFlags() {
        return this.flags;
    }

    /**
     * ShareMenuDialog reads the display mode to choose which menu items to show and which to
     * disable.
     */
    public ShareInfo setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        return this;
    }

    public ShareInfo setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
        return this;
    }

    public ShareInfo setDescription(String description) {
        this.description = description;
        return this;
    }

    public void setTargetApp(int targetApp) {
        this.targetApp = targetApp;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public ShareInfo setCustomText(String text) {
        this.customText = text;
        return this;
    }

    public String getSrcPath() {
        return this.srcPath;
    }

    public ShareInfo setMessage(String message) {
        this.message = message;
        return this;
    }

    public Bitmap getThumbnail() {
        return this.thumbnail;
    }

    public ShareInfo setImageUrl(String url) {
        this.imageUrl = url;
        return this;
    }

    public String getPageUrl() {
        return this.pageUrl;
    }

    public void setOwnerPage(String page) {
        this.ownerPage = page;
    }

    public String getDescription() {
        return this.description;
    }

    public void setReferrer(String r) {
        this.referrer = r;
    }

    @Deprecated
    public LightReadInfo getReadInfo() {
        return this.readInfo;
    }

    public void setAppName(String app) {
        this.appName = app;
    }

    public boolean isValidUrl() {
        return this.validUrl;
    }

    public String getCustomText() {
        return this.customText;
    }

    public String getMessage() {
        return this.message;
    }

    public int getDisplayMode() {
        return this.displayMode;
    }

    public int getTargetApp() {
        return this.targetApp;
    }

    public ArrayList<H5VideoTime> getVideoTimes() {
        return this.videoTimes;
    }

    public BrowserPage getHostView() {
        return this.hostView;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getOwnerPage() {
        return this.ownerPage;
    }

    public byte[] getImageData() {
        return this.imageData;
    }

    public String getReferrer() {
        return this.referrer;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getUrl() {
        return this.url;
    }
}
