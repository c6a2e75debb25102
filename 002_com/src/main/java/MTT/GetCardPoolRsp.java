/*
 * Wraps a card pool reply as a single CardSection list at tag 0. It is written when non-null and
 * read back through a lazily built one-element sample list that tells the stream the element type.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetCardPoolRsp extends JceStruct {
    public ArrayList<CardSection> sections = null;

    public GetCardPoolRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (sections != null) {
            _os.write(sections, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_sections == null) {
            ArrayList<CardSection> t_sections = new ArrayList<>();
            t_sections.add(new CardSection());
            cache_sections = t_sections;
        }
        // The read is optional, so a reply without tag 0 does not throw.
        sections = (ArrayList<CardSection>) _is.read((Object) cache_sections, 0, false);
    }

    static ArrayList<CardSection> cache_sections;
}
