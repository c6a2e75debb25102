/*
 * Holds a reading-progress record as four tagged fields and converts it to and from the JCE binary
 * form. writeTo and readFrom must keep the same tag numbers, 0 to 3, in step.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserBookProgress extends JceStruct {
    public float progressScore = 0f;
    public float progressRatio = 0f;
    public long localUpdateTime = 0L;
    public long serverUpdateTime = 0L;

    public UserBookProgress() {
    }

    /**
     * Every field is a primitive, so all four tags are always written, even when a value is zero.
     */
    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(progressScore, 0);
        _os.write(progressRatio, 1);
        _os.write(localUpdateTime, 2);
        _os.write(serverUpdateTime, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        progressScore = _is.read(progressScore, 0, false);
        progressRatio = _is.read(progressRatio, 1, false);
        localUpdateTime = _is.read(localUpdateTime, 2, false);
        serverUpdateTime = _is.read(serverUpdateTime, 3, false);
    }
}
