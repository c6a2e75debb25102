package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ChapPayInfo extends JceStruct {
    public int chapterId = 0;
    public boolean paid = false;
    public boolean b = false;
    public int a = 0;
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
        _os.write(paid, 1);
        _os.write(b, 2);
        _os.write(a, 3);
        _os.write(payStatus, 4);
        _os.write(price, 5);
        _os.write(balance, 6);
        _os.write(payMode, 7);
        if (payTip != null) {
            _os.write(payTip, 8);
        }
        _os.write(originalPrice, 9);
        _os.write(discountPrice, 10);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        chapterId = _is.read(chapterId, 0, false);
        paid = _is.read(paid, 1, false);
        b = _is.read(b, 2, false);
        a = _is.read(a, 3, false);
        payStatus = _is.read(payStatus, 4, false);
        price = _is.read(price, 5, false);
        balance = _is.read(balance, 6, false);
        payMode = _is.read(payMode, 7, false);
        payTip = _is.read(payTip, 8, false);
        originalPrice = _is.read(originalPrice, 9, false);
        discountPrice = _is.read(discountPrice, 10, false);
    }
}
