/*
 * Holds one card entry of eighteen tagged fields, tags 0 to 17, including a boolean flag and a
 * list of IconInfo, and converts it to and from JCE. writeTo always emits the numbers and the
 * boolean, and skips null strings and a null list. readFrom reads every tag as optional. For tag
 * 14 it builds a one-element static IconInfo list once and hands that list to the reader as a
 * template.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CardSection extends JceStruct {
    public int id = 0;
    public int operation = 0;
    public int type = 0;
    public String title = "";
    public String content = "";
    public String md5 = "";
    public String switchValue = "";
    public boolean showFlag = false;
    public int resourceId = 0;
    public String desc = "";
    public int iconId = 0;
    public int iconVersion = 0;
    public String extraParams = "";
    public int extraFlags = 0;
    /**
     * Stays null until readFrom runs or a caller sets it; while it is null, tag 14 is left out of
     * the output.
     */
    public ArrayList<IconInfo> icons = null;
    public int opType = 0;
    public String name = "";
    public String extraInfo = "";

    public CardSection() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(id, 0);
        _os.write(operation, 1);
        _os.write(type, 2);
        if (title != null) {
            _os.write(title, 3);
        }
        if (content != null) {
            _os.write(content, 4);
        }
        if (md5 != null) {
            _os.write(md5, 5);
        }
        if (switchValue != null) {
            _os.write(switchValue, 6);
        }
        _os.write(showFlag, 7);
        _os.write(resourceId, 8);
        if (desc != null) {
            _os.write(desc, 9);
        }
        _os.write(iconId, 10);
        _os.write(iconVersion, 11);
        if (extraParams != null) {
            _os.write(extraParams, 12);
        }
        _os.write(extraFlags, 13);
        // An empty but non-null list is still written under tag 14; only null leaves the tag out.
        if (icons != null) {
            _os.write(icons, 14);
        }
        _os.write(opType, 15);
        if (name != null) {
            _os.write(name, 16);
        }
        if (extraInfo != null) {
            _os.write(extraInfo, 17);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // Each optional read returns the field's current value when its tag is missing, so reading
        // into a reused instance keeps old values for absent tags.
        id = _is.read(id, 0, false);
        operation = _is.read(operation, 1, false);
        type = _is.read(type, 2, false);
        title = _is.read(title, 3, false);
        content = _is.read(content, 4, false);
        md5 = _is.read(md5, 5, false);
        switchValue = _is.read(switchValue, 6, false);
        showFlag = _is.read(showFlag, 7, false);
        resourceId = _is.read(resourceId, 8, false);
        desc = _is.read(desc, 9, false);
        iconId = _is.read(iconId, 10, false);
        iconVersion = _is.read(iconVersion, 11, false);
        extraParams = _is.read(extraParams, 12, false);
        extraFlags = _is.read(extraFlags, 13, false);
        // cache_icons is static and is built on the first read only. Its single default IconInfo
        // gives the generic read the element type of the list.
        if (cache_icons == null) {
            ArrayList<IconInfo> t_icons = new ArrayList<>();
            t_icons.add(new IconInfo());
            cache_icons = t_icons;
        }
        icons = (ArrayList<IconInfo>) _is.read((Object) cache_icons, 14, false);
        opType = _is.read(opType, 15, false);
        name = _is.read(name, 16, false);
        extraInfo = _is.read(extraInfo, 17, false);
    }

    static ArrayList<IconInfo> cache_icons;
}
