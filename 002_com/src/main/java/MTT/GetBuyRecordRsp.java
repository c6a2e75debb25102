/*
 * Holds one list of CPUserPayRecord at tag 0; writeTo skips it when null, and readFrom decodes it
 * using a static template.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetBuyRecordRsp extends JceStruct {
    public ArrayList<CPUserPayRecord> records = null;

    public GetBuyRecordRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (records != null) {
            _os.write(records, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The template list contains a single empty CPUserPayRecord that only tells the stream the
        // element type; it is built once and shared.
        if (cache_records == null) {
            ArrayList<CPUserPayRecord> t_records = new ArrayList<>();
            t_records.add(new CPUserPayRecord());
            cache_records = t_records;
        }
        records = (ArrayList<CPUserPayRecord>) _is.read((Object) cache_records, 0, false);
    }

    static ArrayList<CPUserPayRecord> cache_records;
}
