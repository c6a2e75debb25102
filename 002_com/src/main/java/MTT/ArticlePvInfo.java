/*
 * A single int under JCE tag 0, always written, and read back as an optional tag that falls back
 * to the current value.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ArticlePvInfo extends JceStruct {
    public int articleId = 0;

    public ArticlePvInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(articleId, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        articleId = _is.read(articleId, 0, false);
    }
}
