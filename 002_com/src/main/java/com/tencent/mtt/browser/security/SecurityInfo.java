package com.tencent.mtt.browser.security;

import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;

/**
 * The safety record of a web address (ctype 0, kept in memory) or of a downloaded file (ctype 1, kept in the database):
 * its level (4 safe, 2 caution, 1 danger, -1 unknown; see SecurityRecord), what kind of risk (type) and the
 * details shown to the user.
 */
public class SecurityInfo extends SecurityLevelBase {
    public int ctype;
    public int securitySubLevel;
    public boolean showWarning = true;
    public byte[] detailDesc;
    public byte[] analyseData;
    public String siteTitleDesc;
    public String fileName;
    public long fileCheckDate;
    public long checkDate;
    public int hitCount;
    public String sfaeDownloadUrl;
    public int updateDownloadAppcode;
    public String downloadYybUrl;
    public long downloadYybSize;
    public String downloadYybName;
    public String downloadPkgName;
    public String downloadNewVersion;
    public String downloadOrgVersion;
    public int apkType;
    /** A checked page's body, when one was kept to be shown again. */
    public byte[] data;

    public SecurityInfo() {
        this.level = -1;
    }

    /** A page record made from what the core reported. */
    public SecurityInfo(SecurityLevelBase base) {
        update(base);
    }

    /** Takes the core's newer report of the same page. */
    public void update(SecurityLevelBase base) {
        this.url = base.url;
        this.level = base.level;
        this.type = base.type;
        this.checkDate = System.currentTimeMillis();
    }
}
