/*
 * Response struct with the cards string at tag 0 and a CardSection list at tag 1. writeTo writes
 * each only when non-null, and readFrom reads them back under the same tags.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetCardInfoByIdRsp extends JceStruct {
    public String cards = "";
    public ArrayList<CardSection> sections = null;

    public GetCardInfoByIdRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (cards != null) {
            _os.write(cards, 0);
        }
        if (sections != null) {
            _os.write(sections, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The current value is passed as the fallback, and the false flag makes tag 0 optional, so
        // a reply without it keeps the field's initial value.
        cards = _is.read(cards, 0, false);
        if (cache_sections == null) {
            ArrayList<CardSection> t_sections = new ArrayList<>();
            t_sections.add(new CardSection());
            cache_sections = t_sections;
        }
        sections = (ArrayList<CardSection>) _is.read((Object) cache_sections, 1, false);
    }

    static ArrayList<CardSection> cache_sections;
}
