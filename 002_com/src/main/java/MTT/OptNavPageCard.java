/*
 * Holds two ints, cardId at JCE tag 0 and action at tag 1; both are always written, even when 0,
 * and read back optionally.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class OptNavPageCard extends JceStruct {
    public int cardId = 0;
    public int action = 0;

    public OptNavPageCard() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(cardId, 0);
        _os.write(action, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        cardId = _is.read(cardId, 0, false);
        action = _is.read(action, 1, false);
    }
}
