/*
 * Describes a shelf banner by its id, a list of stShelfBannerEx items, an image URL, a template
 * type, a link URL and a book name and summary, under JCE tags 0 to 6. writeTo skips the list and
 * any string that is null. readFrom reads each tag as optional and decodes the list through a
 * shared one-element prototype.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ShelfBanner extends JceStruct {
    public String bannerId = "";
    /**
     * Starts as null, so tag 1 is omitted until a list is assigned.
     */
    public ArrayList<stShelfBannerEx> items = null;
    public String imageUrl = "";
    public int templateType = 0;
    public String linkUrl = "";
    public String bookName = "";
    public String bookSummary = "";

    public ShelfBanner() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (bannerId != null) {
            _os.write(bannerId, 0);
        }
        if (items != null) {
            _os.write(items, 1);
        }
        if (imageUrl != null) {
            _os.write(imageUrl, 2);
        }
        _os.write(templateType, 3);
        if (linkUrl != null) {
            _os.write(linkUrl, 4);
        }
        if (bookName != null) {
            _os.write(bookName, 5);
        }
        if (bookSummary != null) {
            _os.write(bookSummary, 6);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        bannerId = _is.read(bannerId, 0, false);
        // The prototype list is built on the first read and then shared through the static
        // cache_items. Its one element only tells the stream the element type.
        if (cache_items == null) {
            ArrayList<stShelfBannerEx> t_items = new ArrayList<>();
            t_items.add(new stShelfBannerEx());
            cache_items = t_items;
        }
        items = (ArrayList<stShelfBannerEx>) _is.read((Object) cache_items, 1, false);
        imageUrl = _is.read(imageUrl, 2, false);
        templateType = _is.read(templateType, 3, false);
        linkUrl = _is.read(linkUrl, 4, false);
        bookName = _is.read(bookName, 5, false);
        bookSummary = _is.read(bookSummary, 6, false);
    }

    static ArrayList<stShelfBannerEx> cache_items;
}
