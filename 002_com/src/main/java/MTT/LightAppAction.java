/*
 * Records one action on a light app, with nine fields at tags 0 to 8 mixing strings and ints.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LightAppAction extends JceStruct {
    public String source = "";
    public int appId = 0;
    public int actionType = 0;
    public int count = 0;
    public int position = 0;
    public String extInfo = "";
    public int pageType = 0;
    public int action = 0;
    public String report = "";

    public LightAppAction() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Strings go out only when non-null, while the six int fields are always written. A reader
        // therefore sees 0 rather than a missing tag for an unset int.
        if (source != null) {
            _os.write(source, 0);
        }
        _os.write(appId, 1);
        _os.write(actionType, 2);
        _os.write(count, 3);
        _os.write(position, 4);
        if (extInfo != null) {
            _os.write(extInfo, 5);
        }
        _os.write(pageType, 6);
        _os.write(action, 7);
        if (report != null) {
            _os.write(report, 8);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Every tag is optional on read. A field whose tag is absent keeps the value it had before
        // the call, such as the empty-string default of a new object.
        source = _is.read(source, 0, false);
        appId = _is.read(appId, 1, false);
        actionType = _is.read(actionType, 2, false);
        count = _is.read(count, 3, false);
        position = _is.read(position, 4, false);
        extInfo = _is.read(extInfo, 5, false);
        pageType = _is.read(pageType, 6, false);
        action = _is.read(action, 7, false);
        report = _is.read(report, 8, false);
    }
}
