/*
 * Pairs a nested BaseContent with a pictures string as JCE tags 0 and 1, each omitted when null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Content extends JceStruct {
    public BaseContent baseContent = null;
    public String pictures = "";

    public Content() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (baseContent != null) {
            _os.write(baseContent, 0);
        }
        if (pictures != null) {
            _os.write(pictures, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // A static default BaseContent is made once and passed as the template for reading tag 0.
        if (cache_baseContent == null) {
            cache_baseContent = new BaseContent();
        }
        baseContent = (BaseContent) _is.read(cache_baseContent, 0, false);
        pictures = _is.read(pictures, 1, false);
    }

    static BaseContent cache_baseContent;
}
