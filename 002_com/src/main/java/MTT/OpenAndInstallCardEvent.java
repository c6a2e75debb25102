/*
 * Describes a card event as JCE tags 0 to 2: url, the int cardId, and cardName. cardId is always
 * written; either string is skipped when null. On read each tag is optional, so a missing cardName
 * stays "" on a fresh instance.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class OpenAndInstallCardEvent extends JceStruct {
    public String url = "";
    public int cardId = 0;
    public String cardName = "";

    public OpenAndInstallCardEvent() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (url != null) {
            _os.write(url, 0);
        }
        _os.write(cardId, 1);
        if (cardName != null) {
            _os.write(cardName, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        url = _is.read(url, 0, false);
        cardId = _is.read(cardId, 1, false);
        cardName = _is.read(cardName, 2, false);
    }
}
