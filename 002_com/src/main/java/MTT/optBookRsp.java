/*
 * An empty JCE struct: writeTo writes nothing and readFrom reads nothing, so the reply carries no
 * fields.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class optBookRsp extends JceStruct {

    public optBookRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
    }

    @Override
    public void readFrom(JceInputStream _is) {
    }
}
