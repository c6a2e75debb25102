/*
 * Holds one chapter's pay state as nine JCE tags, 0 to 8. Eight numeric or boolean fields are
 * always written, and the tip string is skipped when null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ChapPayInfo extends JceStruct {
    public int chapterId = 0;
    public boolean paid = false;
    public int payStatus = 0;
    public int price = 0;
    public int balance = 0;
    public int payMode = 0;
    public String payTip = "";
    public int originalPrice = 0;
    public int discountPrice = 0;

    public ChapPayInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(chapterId, 0);
        // paid goes out as a boolean under tag 1 even when it is false, so the peer always gets an
        // explicit value.
        _os.write(paid, 1);
        _os.write(payStatus, 2);
        _os.write(price, 3);
        _os.write(balance, 4);
        _os.write(payMode, 5);
        if (payTip != null) {
            _os.write(payTip, 6);
        }
        _os.write(originalPrice, 7);
        _os.write(discountPrice, 8);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Reads mirror the write order tag by tag, and absent tags leave the current values in
        // place.
        chapterId = _is.read(chapterId, 0, false);
        paid = _is.read(paid, 1, false);
        payStatus = _is.read(payStatus, 2, false);
        price = _is.read(price, 3, false);
        balance = _is.read(balance, 4, false);
        payMode = _is.read(payMode, 5, false);
        payTip = _is.read(payTip, 6, false);
        originalPrice = _is.read(originalPrice, 7, false);
        discountPrice = _is.read(discountPrice, 8, false);
    }
}
