/*
 * Wraps a single SyncWordInfoU at tag 0. A null wordInfo writes nothing and leaves an empty
 * struct, and readFrom decodes tag 0 against a shared SyncWordInfoU created on the first read.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SyncContentU extends JceStruct {
    public SyncWordInfoU wordInfo = null;

    public SyncContentU() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (wordInfo != null) {
            _os.write(wordInfo, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_wordInfo == null) {
            cache_wordInfo = new SyncWordInfoU();
        }
        wordInfo = (SyncWordInfoU) _is.read(cache_wordInfo, 0, false);
    }

    static SyncWordInfoU cache_wordInfo;
}
