/*
 * Config reply with an int result at tag 0, which is always written, and config and version
 * strings at tags 1 and 2, each written only when non-null. readFrom reads all three as optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetNovelMidasConfigRsp extends JceStruct {
    public int result = 0;
    public String config = "";
    public String version = "";

    public GetNovelMidasConfigRsp() {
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
        config = _is.read(config, 1, false);
        version = _is.read(version, 2, false);
    }
}
