/*
 * Holds a card list reply: two CardSection lists under tags 0 and 1, plus a hasMore flag under tag
 * 2. writeTo skips null lists but always writes the flag, and readFrom decodes each tag back into
 * its field.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetCardListRsp extends JceStruct {
    public ArrayList<CardSection> sections = null;
    public ArrayList<CardSection> cards = null;
    public boolean hasMore = false;

    public GetCardListRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (sections != null) {
            _os.write(sections, 0);
        }
        if (cards != null) {
            _os.write(cards, 1);
        }
        _os.write(hasMore, 2);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_sections == null) {
            ArrayList<CardSection> t_sections = new ArrayList<>();
            t_sections.add(new CardSection());
            cache_sections = t_sections;
        }
        sections = (ArrayList<CardSection>) _is.read((Object) cache_sections, 0, false);
        // sections and cards share an element type but keep separate static sample lists. Each one
        // is created lazily on the first decode and reused after that.
        if (cache_cards == null) {
            ArrayList<CardSection> t_cards = new ArrayList<>();
            t_cards.add(new CardSection());
            cache_cards = t_cards;
        }
        cards = (ArrayList<CardSection>) _is.read((Object) cache_cards, 1, false);
        hasMore = _is.read(hasMore, 2, false);
    }

    static ArrayList<CardSection> cache_sections;
    static ArrayList<CardSection> cache_cards;
}
