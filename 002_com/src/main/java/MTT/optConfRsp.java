/*
 * Returns an operation type (tag 0, always written) with an optional UserConfig (tag 1, skipped
 * when null); readFrom decodes tag 1 using a shared UserConfig sample made on the first read.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class optConfRsp extends JceStruct {
    public int optType = 0;
    public UserConfig config = null;

    public optConfRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(optType, 0);
        if (config != null) {
            _os.write(config, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        optType = _is.read(optType, 0, false);
        if (cache_config == null) {
            cache_config = new UserConfig();
        }
        config = (UserConfig) _is.read(cache_config, 1, false);
    }

    static UserConfig cache_config;
}
