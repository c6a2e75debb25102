/*
 * Gathers one video play statistic under JCE tags 0 to 6: a web URL, two int codes (sniff and
 * from), a save time, a nested VideoStatQualityNew, a nested VideoStatBaseInfo and a list of extra
 * strings. readFrom decodes the two nested structs and the list through static prototypes that are
 * built on the first read and then shared by every instance.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class VideoStatPlayInfo extends JceStruct {
    public String webUrl = "";
    public int sniff = 0;
    public int from = 0;
    public long saveTime = 0L;
    public VideoStatQualityNew quality = null;
    public VideoStatBaseInfo baseInfo = null;
    public ArrayList<String> extInfo = null;

    public VideoStatPlayInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (webUrl != null) {
            _os.write(webUrl, 0);
        }
        _os.write(sniff, 1);
        _os.write(from, 2);
        _os.write(saveTime, 3);
        // The three reference fields start null and are each omitted until set, so a fresh
        // instance writes only tags 0 to 3.
        if (quality != null) {
            _os.write(quality, 4);
        }
        if (baseInfo != null) {
            _os.write(baseInfo, 5);
        }
        if (extInfo != null) {
            _os.write(extInfo, 6);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        webUrl = _is.read(webUrl, 0, false);
        sniff = _is.read(sniff, 1, false);
        from = _is.read(from, 2, false);
        saveTime = _is.read(saveTime, 3, false);
        if (cache_quality == null) {
            cache_quality = new VideoStatQualityNew();
        }
        quality = (VideoStatQualityNew) _is.read(cache_quality, 4, false);
        if (cache_baseInfo == null) {
            cache_baseInfo = new VideoStatBaseInfo();
        }
        baseInfo = (VideoStatBaseInfo) _is.read(cache_baseInfo, 5, false);
        // The prototype list carries one empty string as a sample element, so the stream can
        // decode tag 6 as a list of strings despite type erasure.
        if (cache_extInfo == null) {
            ArrayList<String> t_extInfo = new ArrayList<>();
            t_extInfo.add("");
            cache_extInfo = t_extInfo;
        }
        extInfo = (ArrayList<String>) _is.read((Object) cache_extInfo, 6, false);
    }

    static VideoStatQualityNew cache_quality;
    static VideoStatBaseInfo cache_baseInfo;
    static ArrayList<String> cache_extInfo;
}
