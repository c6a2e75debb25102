/*
 * Pairs two ints, a page type and a count, under JCE tags 0 and 1. Both are always written, and on
 * read an absent tag keeps the field's current value.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class URLPV extends JceStruct {
    public int pageType = 0;
    public int count = 0;

    public URLPV() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(pageType, 0);
        _os.write(count, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        pageType = _is.read(pageType, 0, false);
        count = _is.read(count, 1, false);
    }
}
