/*
 * Carries an upgrade reply as a flat JCE struct of twenty-eight fields, mostly strings with six
 * ints. writeTo emits them in ascending tag order, and readFrom reads them back in that same
 * order, each as optional. A reply lacking some tags therefore still decodes, with the missing
 * fields keeping their current values.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UpgradeRsp extends JceStruct {
    /**
     * Every string field starts as empty rather than null, so a fresh instance writes all
     * twenty-two string tags; setting one to null drops that tag.
     */
    public String downloadUrl = "";
    public int upgradeType = 0;
    public int promptType = 0;
    public String diffMd5 = "";
    public String diffUrl = "";
    public String qarMd5 = "";
    public String packageSize = "";
    public String iconUrl = "";
    public String updateText = "";
    public String updateTip = "";
    public int updateType = 0;
    public String updateTitle = "";
    public String title = "";
    public String patchSize = "";
    public String fullSize = "";
    public int type = 0;
    public int source = 0;
    public String coreVersion = "";
    public int silentMode = 0;
    public String message = "";
    public String g = "";
    public String e = "";
    public String md5 = "";
    public String apkUrl = "";
    public String url = "";
    public String version = "";
    public String extraInfo = "";
    public String content = "";

    public UpgradeRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (downloadUrl != null) {
            _os.write(downloadUrl, 0);
        }
        // The six int fields, at tags 1, 2, 10, 15, 16 and 18, are written unconditionally, so
        // they are always present even when zero.
        _os.write(upgradeType, 1);
        _os.write(promptType, 2);
        if (diffMd5 != null) {
            _os.write(diffMd5, 3);
        }
        if (diffUrl != null) {
            _os.write(diffUrl, 4);
        }
        if (qarMd5 != null) {
            _os.write(qarMd5, 5);
        }
        if (packageSize != null) {
            _os.write(packageSize, 6);
        }
        if (iconUrl != null) {
            _os.write(iconUrl, 7);
        }
        if (updateText != null) {
            _os.write(updateText, 8);
        }
        if (updateTip != null) {
            _os.write(updateTip, 9);
        }
        _os.write(updateType, 10);
        if (updateTitle != null) {
            _os.write(updateTitle, 11);
        }
        if (title != null) {
            _os.write(title, 12);
        }
        if (patchSize != null) {
            _os.write(patchSize, 13);
        }
        if (fullSize != null) {
            _os.write(fullSize, 14);
        }
        _os.write(type, 15);
        _os.write(source, 16);
        if (coreVersion != null) {
            _os.write(coreVersion, 17);
        }
        _os.write(silentMode, 18);
        if (message != null) {
            _os.write(message, 19);
        }
        // Tags jump from 19 to 23 and then to 31, so tag numbers are not field positions. Any new
        // field needs a number that writeTo and readFrom agree on.
        if (g != null) {
            _os.write(g, 23);
        }
        if (e != null) {
            _os.write(e, 31);
        }
        if (md5 != null) {
            _os.write(md5, 32);
        }
        if (apkUrl != null) {
            _os.write(apkUrl, 33);
        }
        if (url != null) {
            _os.write(url, 34);
        }
        if (version != null) {
            _os.write(version, 35);
        }
        if (extraInfo != null) {
            _os.write(extraInfo, 36);
        }
        if (content != null) {
            _os.write(content, 37);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Each call passes the field's current value, which the stream returns when the tag is
        // absent. readFrom on a reused instance therefore keeps old values for any tag the reply
        // omits.
        downloadUrl = _is.read(downloadUrl, 0, false);
        upgradeType = _is.read(upgradeType, 1, false);
        promptType = _is.read(promptType, 2, false);
        diffMd5 = _is.read(diffMd5, 3, false);
        diffUrl = _is.read(diffUrl, 4, false);
        qarMd5 = _is.read(qarMd5, 5, false);
        packageSize = _is.read(packageSize, 6, false);
        iconUrl = _is.read(iconUrl, 7, false);
        updateText = _is.read(updateText, 8, false);
        updateTip = _is.read(updateTip, 9, false);
        updateType = _is.read(updateType, 10, false);
        updateTitle = _is.read(updateTitle, 11, false);
        title = _is.read(title, 12, false);
        patchSize = _is.read(patchSize, 13, false);
        fullSize = _is.read(fullSize, 14, false);
        type = _is.read(type, 15, false);
        source = _is.read(source, 16, false);
        coreVersion = _is.read(coreVersion, 17, false);
        silentMode = _is.read(silentMode, 18, false);
        message = _is.read(message, 19, false);
        // g and e are read from tags 23 and 31, the same numbers writeTo uses for them.
        g = _is.read(g, 23, false);
        e = _is.read(e, 31, false);
        md5 = _is.read(md5, 32, false);
        apkUrl = _is.read(apkUrl, 33, false);
        url = _is.read(url, 34, false);
        version = _is.read(version, 35, false);
        extraInfo = _is.read(extraInfo, 36, false);
        content = _is.read(content, 37, false);
    }
}
