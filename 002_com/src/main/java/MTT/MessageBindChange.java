/*
 * Describes a change to a binding: int codes, a nested MbItem and several strings at tags 0 to 7.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MessageBindChange extends JceStruct {
    public int bindType = 0;
    public MbItem item = null;
    public int action = 0;
    public String extra = "";
    public int a = 0;
    public String group = "";
    public String replacedMac = "";
    public int changeType = 0;

    public MessageBindChange() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // bindType, action, a and changeType are ints and always written. item and the three
        // strings go out only when non-null.
        _os.write(bindType, 0);
        if (item != null) {
            _os.write(item, 1);
        }
        _os.write(action, 2);
        if (extra != null) {
            _os.write(extra, 3);
        }
        _os.write(a, 4);
        if (group != null) {
            _os.write(group, 5);
        }
        if (replacedMac != null) {
            _os.write(replacedMac, 6);
        }
        _os.write(changeType, 7);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        bindType = _is.read(bindType, 0, false);
        // cache_item is a static MbItem shared by all instances and created on the first read. It
        // is passed as the type template for tag 1, and the decoded value lands in item.
        if (cache_item == null) {
            cache_item = new MbItem();
        }
        item = (MbItem) _is.read(cache_item, 1, false);
        action = _is.read(action, 2, false);
        extra = _is.read(extra, 3, false);
        a = _is.read(a, 4, false);
        group = _is.read(group, 5, false);
        replacedMac = _is.read(replacedMac, 6, false);
        changeType = _is.read(changeType, 7, false);
    }

    static MbItem cache_item;
}
