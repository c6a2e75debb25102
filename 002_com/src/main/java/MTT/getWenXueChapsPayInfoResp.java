/*
 * Carries a list of ChapPayInfo as JCE tag 0, and leaves the tag out on write when the list is
 * null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class getWenXueChapsPayInfoResp extends JceStruct {
    public ArrayList<ChapPayInfo> payInfos = null;

    public getWenXueChapsPayInfoResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (payInfos != null) {
            _os.write(payInfos, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The sample list holds one empty ChapPayInfo so the reader knows which struct type to
        // build for each element; it is made once and shared by all instances.
        if (cache_payInfos == null) {
            ArrayList<ChapPayInfo> t_payInfos = new ArrayList<>();
            t_payInfos.add(new ChapPayInfo());
            cache_payInfos = t_payInfos;
        }
        payInfos = (ArrayList<ChapPayInfo>) _is.read((Object) cache_payInfos, 0, false);
    }

    static ArrayList<ChapPayInfo> cache_payInfos;
}
