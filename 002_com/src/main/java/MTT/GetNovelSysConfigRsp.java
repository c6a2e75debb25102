/*
 * System config reply: an int result at tag 0, a NovelSysConfig struct at tag 1 and a version
 * string at tag 2. The struct and the string are written only when non-null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetNovelSysConfigRsp extends JceStruct {
    public int result = 0;
    public NovelSysConfig config = null;
    public String version = "";

    public GetNovelSysConfigRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        if (config != null) {
            _os.write(config, 1);
        }
        if (version != null) {
            _os.write(version, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        // The NovelSysConfig template is built once and shared as the type to decode for tag 1.
        if (cache_config == null) {
            cache_config = new NovelSysConfig();
        }
        config = (NovelSysConfig) _is.read(cache_config, 1, false);
        version = _is.read(version, 2, false);
    }

    static NovelSysConfig cache_config;
}
