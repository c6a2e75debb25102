/*
 * Share request made of a UserBase, the URL to share, platform, target and subtype ints, a source
 * title and URL, flag and summary ints, a nested LightReadInfo, image bytes and a subject string,
 * serialized under JCE tags 0 to 11 in declaration order. writeTo omits each null reference field.
 * readFrom reads every tag as optional and uses two lazily created static prototypes to decode the
 * nested structs.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ShareReq extends JceStruct {
    public UserBase userBase = null;
    public String url = "";
    public int platform = 0;
    public int shareTo = 0;
    public int subType = 0;
    public String sourceTitle = "";
    public String sourceUrl = "";
    public int flag = 0;
    /**
     * Typed as int at tag 8, unlike the String summary field of ShareRsp.
     */
    public int summary = 0;
    public LightReadInfo lightReadInfo = null;
    public byte[] image = null;
    public String subject = "";

    public ShareReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userBase != null) {
            _os.write(userBase, 0);
        }
        if (url != null) {
            _os.write(url, 1);
        }
        _os.write(platform, 2);
        _os.write(shareTo, 3);
        _os.write(subType, 4);
        if (sourceTitle != null) {
            _os.write(sourceTitle, 5);
        }
        if (sourceUrl != null) {
            _os.write(sourceUrl, 6);
        }
        _os.write(flag, 7);
        _os.write(summary, 8);
        if (lightReadInfo != null) {
            _os.write(lightReadInfo, 9);
        }
        // image defaults to null, so tag 10 is absent unless a caller sets it.
        if (image != null) {
            _os.write(image, 10);
        }
        if (subject != null) {
            _os.write(subject, 11);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Both prototypes are created on the first read and then reused by every ShareReq, since
        // they live in static fields.
        if (cache_userBase == null) {
            cache_userBase = new UserBase();
        }
        userBase = (UserBase) _is.read(cache_userBase, 0, false);
        url = _is.read(url, 1, false);
        platform = _is.read(platform, 2, false);
        shareTo = _is.read(shareTo, 3, false);
        subType = _is.read(subType, 4, false);
        sourceTitle = _is.read(sourceTitle, 5, false);
        sourceUrl = _is.read(sourceUrl, 6, false);
        flag = _is.read(flag, 7, false);
        summary = _is.read(summary, 8, false);
        if (cache_lightReadInfo == null) {
            cache_lightReadInfo = new LightReadInfo();
        }
        lightReadInfo = (LightReadInfo) _is.read(cache_lightReadInfo, 9, false);
        image = _is.read(image, 10, false);
        subject = _is.read(subject, 11, false);
    }

    static UserBase cache_userBase;
    static LightReadInfo cache_lightReadInfo;
}
