/*
 * Holds twenty-six tagged fields, 0 through 25: strings, ints, a byte tipsType, two byte arrays
 * and three nested structs, TipsExtraInfo, TipsExtra and ClickEvent. writeTo emits every field in
 * tag order and skips null strings, arrays and structs. readFrom reads the same tags back and
 * builds each nested-struct instance once, on first use. The tag numbers are the only link between
 * the two methods, so both must change together.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TipsMsg extends JceStruct {
    public String i = "";
    public String buttonText = "";
    public String content = "";
    public int type = 0;
    public String tipsKey = "";
    public String title = "";
    public String url = "";
    public int expireSeconds = 0;
    public TipsExtraInfo extraInfo = null;
    public String picUrl = "";
    public byte[] iconData = null;
    public int bigStyle = 0;
    public int showType = 0;
    public int topType = 0;
    public String tagId = "";
    /**
     * Declared as byte, so tag 15 goes through the byte overloads of the stream and can only hold
     * values from -128 to 127.
     */
    public byte tipsType = (byte) 0;
    public TipsExtra extra = null;
    public int prefetch = 0;
    public int imageFlag = 0;
    public String imageUrl = "";
    public byte[] imageData = null;
    public ClickEvent clickEvent = null;
    public int displayType = 0;
    public String domain = "";
    public int iconType = 0;
    public String iconUrl = "";

    public TipsMsg() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (i != null) {
            _os.write(i, 0);
        }
        if (buttonText != null) {
            _os.write(buttonText, 1);
        }
        if (content != null) {
            _os.write(content, 2);
        }
        _os.write(type, 3);
        if (tipsKey != null) {
            _os.write(tipsKey, 4);
        }
        if (title != null) {
            _os.write(title, 5);
        }
        if (url != null) {
            _os.write(url, 6);
        }
        // The primitive fields, such as expireSeconds here, are always written, so a 0 is sent
        // rather than omitted.
        _os.write(expireSeconds, 7);
        if (extraInfo != null) {
            _os.write(extraInfo, 8);
        }
        if (picUrl != null) {
            _os.write(picUrl, 9);
        }
        if (iconData != null) {
            _os.write(iconData, 10);
        }
        _os.write(bigStyle, 11);
        _os.write(showType, 12);
        _os.write(topType, 13);
        if (tagId != null) {
            _os.write(tagId, 14);
        }
        _os.write(tipsType, 15);
        if (extra != null) {
            _os.write(extra, 16);
        }
        _os.write(prefetch, 17);
        _os.write(imageFlag, 18);
        if (imageUrl != null) {
            _os.write(imageUrl, 19);
        }
        if (imageData != null) {
            _os.write(imageData, 20);
        }
        if (clickEvent != null) {
            _os.write(clickEvent, 21);
        }
        _os.write(displayType, 22);
        if (domain != null) {
            _os.write(domain, 23);
        }
        _os.write(iconType, 24);
        if (iconUrl != null) {
            _os.write(iconUrl, 25);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        i = _is.read(i, 0, false);
        buttonText = _is.read(buttonText, 1, false);
        content = _is.read(content, 2, false);
        type = _is.read(type, 3, false);
        tipsKey = _is.read(tipsKey, 4, false);
        title = _is.read(title, 5, false);
        url = _is.read(url, 6, false);
        expireSeconds = _is.read(expireSeconds, 7, false);
        // Each of the three static instances is shared by all TipsMsg objects and only marks the
        // struct type expected at tags 8, 16 and 21.
        if (cache_extraInfo == null) {
            cache_extraInfo = new TipsExtraInfo();
        }
        extraInfo = (TipsExtraInfo) _is.read(cache_extraInfo, 8, false);
        picUrl = _is.read(picUrl, 9, false);
        // iconData and imageData use null as their read fallback, so each stays null when its tag
        // is absent.
        iconData = _is.read(iconData, 10, false);
        bigStyle = _is.read(bigStyle, 11, false);
        showType = _is.read(showType, 12, false);
        topType = _is.read(topType, 13, false);
        tagId = _is.read(tagId, 14, false);
        tipsType = _is.read(tipsType, 15, false);
        if (cache_extra == null) {
            cache_extra = new TipsExtra();
        }
        extra = (TipsExtra) _is.read(cache_extra, 16, false);
        prefetch = _is.read(prefetch, 17, false);
        imageFlag = _is.read(imageFlag, 18, false);
        imageUrl = _is.read(imageUrl, 19, false);
        imageData = _is.read(imageData, 20, false);
        if (cache_clickEvent == null) {
            cache_clickEvent = new ClickEvent();
        }
        clickEvent = (ClickEvent) _is.read(cache_clickEvent, 21, false);
        displayType = _is.read(displayType, 22, false);
        domain = _is.read(domain, 23, false);
        iconType = _is.read(iconType, 24, false);
        iconUrl = _is.read(iconUrl, 25, false);
    }

    /**
     * These stay null until the first readFrom creates them; writeTo does not use them.
     */
    static TipsExtraInfo cache_extraInfo;
    static TipsExtra cache_extra;
    static ClickEvent cache_clickEvent;
}
