/*
 * Holds a long, a string and a map from int keys to VideoLiveChannelMulSrcInfo under JCE tags 0 to
 * 2. The map is decoded against a static prototype map shared by all instances.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class VideoLiveChannelInfo extends JceStruct {
    public long a = 0L;
    public String b = "";
    public Map<Integer, VideoLiveChannelMulSrcInfo> e = null;

    public VideoLiveChannelInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(a, 0);
        if (b != null) {
            _os.write(b, 1);
        }
        if (e != null) {
            _os.write(e, 2);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        a = _is.read(a, 0, false);
        b = _is.read(b, 1, false);
        // The prototype map holds one sample entry, key 0 with an empty
        // VideoLiveChannelMulSrcInfo, because generic types are erased at runtime and the stream
        // needs concrete key and value objects to decode tag 2.
        if (cache_e == null) {
            HashMap<Integer, VideoLiveChannelMulSrcInfo> t_e = new HashMap<>();
            t_e.put(0, new VideoLiveChannelMulSrcInfo());
            cache_e = t_e;
        }
        e = (Map<Integer, VideoLiveChannelMulSrcInfo>) _is.read((Object) cache_e, 2, false);
    }

    static Map<Integer, VideoLiveChannelMulSrcInfo> cache_e;
}
