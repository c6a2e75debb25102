/*
 * Wraps two nested FastLink structs and an int type under JCE tags 0 to 2. writeTo omits either
 * link when null but always writes the type, and readFrom decodes the links through shared static
 * prototypes.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** One change to the fast links: the link, the link it moved after, and the kind of change. */
public final class FastLinkAction extends JceStruct {
    public FastLink link = null;
    public FastLink prevLink = null;
    public int type = 0;

    public FastLinkAction() {
    }

    public FastLinkAction(FastLink link, FastLink prevLink, int type) {
        this.link = link;
        this.prevLink = prevLink;
        this.type = type;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (link != null) {
            _os.write(link, 0);
        }
        if (prevLink != null) {
            _os.write(prevLink, 1);
        }
        _os.write(type, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Both prototypes are static and built on first use; each only gives the stream a FastLink
        // template, one for tag 0 and one for tag 1.
        if (cache_link == null) {
            cache_link = new FastLink();
        }
        link = (FastLink) _is.read(cache_link, 0, false);
        if (cache_prevLink == null) {
            cache_prevLink = new FastLink();
        }
        prevLink = (FastLink) _is.read(cache_prevLink, 1, false);
        type = _is.read(type, 2, false);
    }

    static FastLink cache_link;
    static FastLink cache_prevLink;
}
