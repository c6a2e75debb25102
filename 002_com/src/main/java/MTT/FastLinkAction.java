package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FastLinkAction extends JceStruct {
    public FastLink app1 = null;
    public FastLink app2 = null;
    public int actionType = 0;
    public FastLink link = null;
    public int type = 0;
    public FastLink prevLink = null;
    public FastLink firstLink = null;
    public FastLink secondLink = null;

    public FastLinkAction() {
    }

    public FastLinkAction(FastLink app1, FastLink app2, int actionType) {
        this.app1 = app1;
        this.app2 = app2;
        this.actionType = actionType;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (app1 != null) {
            _os.write(app1, 0);
        }
        if (app2 != null) {
            _os.write(app2, 1);
        }
        _os.write(actionType, 2);
        if (link != null) {
            _os.write(link, 3);
        }
        _os.write(type, 4);
        if (prevLink != null) {
            _os.write(prevLink, 5);
        }
        if (firstLink != null) {
            _os.write(firstLink, 6);
        }
        if (secondLink != null) {
            _os.write(secondLink, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_app1 == null) {
            cache_app1 = new FastLink();
        }
        app1 = (FastLink) _is.read(cache_app1, 0, false);
        if (cache_app2 == null) {
            cache_app2 = new FastLink();
        }
        app2 = (FastLink) _is.read(cache_app2, 1, false);
        actionType = _is.read(actionType, 2, false);
        if (cache_link == null) {
            cache_link = new FastLink();
        }
        link = (FastLink) _is.read(cache_link, 3, false);
        type = _is.read(type, 4, false);
        if (cache_prevLink == null) {
            cache_prevLink = new FastLink();
        }
        prevLink = (FastLink) _is.read(cache_prevLink, 5, false);
        if (cache_firstLink == null) {
            cache_firstLink = new FastLink();
        }
        firstLink = (FastLink) _is.read(cache_firstLink, 6, false);
        if (cache_secondLink == null) {
            cache_secondLink = new FastLink();
        }
        secondLink = (FastLink) _is.read(cache_secondLink, 7, false);
    }

    static FastLink cache_app1;
    static FastLink cache_app2;
    static FastLink cache_link;
    static FastLink cache_prevLink;
    static FastLink cache_firstLink;
    static FastLink cache_secondLink;
}
