/*
 * A message with an int type, text fields, source and open-mode codes, a sender name and a raw
 * byte body, at tags 0 to 6.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Message extends JceStruct {
    public int type = 0;
    public String content = "";
    public String c = "";
    public int source = 0;
    public int openMode = 0;
    public String senderName = "";
    public byte[] body = null;

    public Message() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // type, source and openMode are always written. content, c, senderName and body are
        // skipped when null, so readers must accept those tags being absent.
        _os.write(type, 0);
        if (content != null) {
            _os.write(content, 1);
        }
        if (c != null) {
            _os.write(c, 2);
        }
        _os.write(source, 3);
        _os.write(openMode, 4);
        if (senderName != null) {
            _os.write(senderName, 5);
        }
        if (body != null) {
            _os.write(body, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        type = _is.read(type, 0, false);
        content = _is.read(content, 1, false);
        c = _is.read(c, 2, false);
        source = _is.read(source, 3, false);
        openMode = _is.read(openMode, 4, false);
        senderName = _is.read(senderName, 5, false);
        // body keeps its current value when tag 6 is missing, which is null on a new object.
        body = _is.read(body, 6, false);
    }
}
