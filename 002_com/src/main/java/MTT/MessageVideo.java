/*
 * A video message with four strings (b, title, webUrl and videoUrl) at tags 0 to 3, and two ints,
 * position and duration, at tags 4 and 5.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MessageVideo extends JceStruct {
    public String b = "";
    public String title = "";
    public String webUrl = "";
    public String videoUrl = "";
    public int position = 0;
    public int duration = 0;

    public MessageVideo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (b != null) {
            _os.write(b, 0);
        }
        if (title != null) {
            _os.write(title, 1);
        }
        if (webUrl != null) {
            _os.write(webUrl, 2);
        }
        if (videoUrl != null) {
            _os.write(videoUrl, 3);
        }
        // The two ints are always written, so a reader gets 0 for an unset position or duration
        // rather than a missing tag.
        _os.write(position, 4);
        _os.write(duration, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        b = _is.read(b, 0, false);
        title = _is.read(title, 1, false);
        webUrl = _is.read(webUrl, 2, false);
        videoUrl = _is.read(videoUrl, 3, false);
        position = _is.read(position, 4, false);
        duration = _is.read(duration, 5, false);
    }
}
