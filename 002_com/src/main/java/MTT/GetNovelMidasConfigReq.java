/*
 * Request holding one config key string at tag 0. It is written only when non-null and read back
 * as optional, with its current value as the fallback.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetNovelMidasConfigReq extends JceStruct {
    public String configKey = "";

    public GetNovelMidasConfigReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (configKey != null) {
            _os.write(configKey, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        configKey = _is.read(configKey, 0, false);
    }
}
