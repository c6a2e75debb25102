package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class getWenXueBookDiscountResp extends JceStruct {
    public ArrayList<userBookDiscount> discounts = null;

    public getWenXueBookDiscountResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (discounts != null) {
            _os.write(discounts, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_discounts == null) {
            ArrayList<userBookDiscount> t_discounts = new ArrayList<>();
            t_discounts.add(new userBookDiscount());
            cache_discounts = t_discounts;
        }
        discounts = (ArrayList<userBookDiscount>) _is.read((Object) cache_discounts, 0, false);
    }

    static ArrayList<userBookDiscount> cache_discounts;
}
