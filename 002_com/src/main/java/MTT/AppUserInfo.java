/*
 * Serializes eighteen fields as a JCE struct: writeTo puts each under tags 0 to 17 in declaration
 * order and readFrom reads the same tags back as optional, nesting a ReportInfo at tag 7.
 * AppDetailReq and AppImgReq embed it as a nested struct.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AppUserInfo extends JceStruct {
    public String deviceId = "";
    public byte[] deviceKey = null;
    public String userAgent = "";
    public String accountId = "";
    public String comments = "";
    public String sid = "";
    public int option = 0;
    public ReportInfo reportInfo = null;
    public boolean extraFlag = false;
    public int linkType = 0;
    public boolean enableFlag = false;
    public String guid = "";
    public boolean validLogin = false;
    public String qbId = "";
    public int accountType = 0;
    public String guestToken = "";
    public int screenWidth = 0;
    public int screenDensityDpi = 0;

    public AppUserInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (deviceId != null) {
            _os.write(deviceId, 0);
        }
        // deviceKey and reportInfo start null, so a fresh instance writes sixteen of its eighteen
        // tags, leaving out 1 and 7 until they are set.
        if (deviceKey != null) {
            _os.write(deviceKey, 1);
        }
        if (userAgent != null) {
            _os.write(userAgent, 2);
        }
        if (accountId != null) {
            _os.write(accountId, 3);
        }
        if (comments != null) {
            _os.write(comments, 4);
        }
        if (sid != null) {
            _os.write(sid, 5);
        }
        // The ints and the booleans at tags 8, 10 and 12 are written unconditionally; only the
        // strings, the byte array and the nested struct can drop out.
        _os.write(option, 6);
        if (reportInfo != null) {
            _os.write(reportInfo, 7);
        }
        _os.write(extraFlag, 8);
        _os.write(linkType, 9);
        _os.write(enableFlag, 10);
        if (guid != null) {
            _os.write(guid, 11);
        }
        _os.write(validLogin, 12);
        if (qbId != null) {
            _os.write(qbId, 13);
        }
        _os.write(accountType, 14);
        if (guestToken != null) {
            _os.write(guestToken, 15);
        }
        _os.write(screenWidth, 16);
        _os.write(screenDensityDpi, 17);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        deviceId = _is.read(deviceId, 0, false);
        deviceKey = _is.read(deviceKey, 1, false);
        userAgent = _is.read(userAgent, 2, false);
        accountId = _is.read(accountId, 3, false);
        comments = _is.read(comments, 4, false);
        sid = _is.read(sid, 5, false);
        option = _is.read(option, 6, false);
        // cache_reportInfo is created on the first readFrom and then shared by every AppUserInfo
        // as the template for reading tag 7.
        if (cache_reportInfo == null) {
            cache_reportInfo = new ReportInfo();
        }
        reportInfo = (ReportInfo) _is.read(cache_reportInfo, 7, false);
        extraFlag = _is.read(extraFlag, 8, false);
        linkType = _is.read(linkType, 9, false);
        enableFlag = _is.read(enableFlag, 10, false);
        guid = _is.read(guid, 11, false);
        validLogin = _is.read(validLogin, 12, false);
        qbId = _is.read(qbId, 13, false);
        accountType = _is.read(accountType, 14, false);
        guestToken = _is.read(guestToken, 15, false);
        // screenWidth and screenDensityDpi are the last two tags, 16 and 17, read after guestToken
        // to match the write order.
        screenWidth = _is.read(screenWidth, 16, false);
        screenDensityDpi = _is.read(screenDensityDpi, 17, false);
    }

    static ReportInfo cache_reportInfo;
}
