package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TipsMsg extends JceStruct {
    public String i = "";
    public String c = "";
    public ClickEvent j = null;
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
        if (c != null) {
            _os.write(c, 1);
        }
        if (j != null) {
            _os.write(j, 2);
        }
        if (buttonText != null) {
            _os.write(buttonText, 3);
        }
        if (content != null) {
            _os.write(content, 4);
        }
        _os.write(type, 5);
        if (tipsKey != null) {
            _os.write(tipsKey, 6);
        }
        if (title != null) {
            _os.write(title, 7);
        }
        if (url != null) {
            _os.write(url, 8);
        }
        _os.write(expireSeconds, 9);
        if (extraInfo != null) {
            _os.write(extraInfo, 10);
        }
        if (picUrl != null) {
            _os.write(picUrl, 11);
        }
        if (iconData != null) {
            _os.write(iconData, 12);
        }
        _os.write(bigStyle, 13);
        _os.write(showType, 14);
        _os.write(topType, 15);
        if (tagId != null) {
            _os.write(tagId, 16);
        }
        _os.write(tipsType, 17);
        if (extra != null) {
            _os.write(extra, 18);
        }
        _os.write(prefetch, 19);
        _os.write(imageFlag, 20);
        if (imageUrl != null) {
            _os.write(imageUrl, 21);
        }
        if (imageData != null) {
            _os.write(imageData, 22);
        }
        if (clickEvent != null) {
            _os.write(clickEvent, 23);
        }
        _os.write(displayType, 24);
        if (domain != null) {
            _os.write(domain, 25);
        }
        _os.write(iconType, 26);
        if (iconUrl != null) {
            _os.write(iconUrl, 27);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        i = _is.read(i, 0, false);
        c = _is.read(c, 1, false);
        if (cache_j == null) {
            cache_j = new ClickEvent();
        }
        j = (ClickEvent) _is.read(cache_j, 2, false);
        buttonText = _is.read(buttonText, 3, false);
        content = _is.read(content, 4, false);
        type = _is.read(type, 5, false);
        tipsKey = _is.read(tipsKey, 6, false);
        title = _is.read(title, 7, false);
        url = _is.read(url, 8, false);
        expireSeconds = _is.read(expireSeconds, 9, false);
        if (cache_extraInfo == null) {
            cache_extraInfo = new TipsExtraInfo();
        }
        extraInfo = (TipsExtraInfo) _is.read(cache_extraInfo, 10, false);
        picUrl = _is.read(picUrl, 11, false);
        iconData = _is.read(iconData, 12, false);
        bigStyle = _is.read(bigStyle, 13, false);
        showType = _is.read(showType, 14, false);
        topType = _is.read(topType, 15, false);
        tagId = _is.read(tagId, 16, false);
        tipsType = _is.read(tipsType, 17, false);
        if (cache_extra == null) {
            cache_extra = new TipsExtra();
        }
        extra = (TipsExtra) _is.read(cache_extra, 18, false);
        prefetch = _is.read(prefetch, 19, false);
        imageFlag = _is.read(imageFlag, 20, false);
        imageUrl = _is.read(imageUrl, 21, false);
        imageData = _is.read(imageData, 22, false);
        if (cache_clickEvent == null) {
            cache_clickEvent = new ClickEvent();
        }
        clickEvent = (ClickEvent) _is.read(cache_clickEvent, 23, false);
        displayType = _is.read(displayType, 24, false);
        domain = _is.read(domain, 25, false);
        iconType = _is.read(iconType, 26, false);
        iconUrl = _is.read(iconUrl, 27, false);
    }

    static ClickEvent cache_j;
    static TipsExtraInfo cache_extraInfo;
    static TipsExtra cache_extra;
    static ClickEvent cache_clickEvent;
}
