/*
 * Holds a hot-list response: a HotWordInfo list at tag 0, a source string at tag 1, an int
 * interval at tag 2 and a boolean at tag 3. writeTo always emits interval and disabled and skips
 * null references. readFrom reads the tags in order.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class HotListRsp extends JceStruct {
    public ArrayList<HotWordInfo> hotWords = null;
    public String source = "";
    public int interval = 0;
    public boolean disabled = false;

    public HotListRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (hotWords != null) {
            _os.write(hotWords, 0);
        }
        if (source != null) {
            _os.write(source, 1);
        }
        _os.write(interval, 2);
        _os.write(disabled, 3);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The HotWordInfo prototype list is static and is created on the first readFrom of any
        // instance.
        if (cache_hotWords == null) {
            ArrayList<HotWordInfo> t_hotWords = new ArrayList<>();
            t_hotWords.add(new HotWordInfo());
            cache_hotWords = t_hotWords;
        }
        hotWords = (ArrayList<HotWordInfo>) _is.read((Object) cache_hotWords, 0, false);
        source = _is.read(source, 1, false);
        interval = _is.read(interval, 2, false);
        disabled = _is.read(disabled, 3, false);
    }

    static ArrayList<HotWordInfo> cache_hotWords;
}
