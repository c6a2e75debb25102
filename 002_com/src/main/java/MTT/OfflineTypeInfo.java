/*
 * Holds three strings at JCE tags 0, 1 and 2, each written only when non-null and read back
 * optionally, so a fresh instance keeps "" for any missing tag. taskNum is declared as a String,
 * so any numeric use needs a conversion by the caller.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class OfflineTypeInfo extends JceStruct {
    public String typeId = "";
    public String typeName = "";
    public String taskNum = "";

    public OfflineTypeInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (typeId != null) {
            _os.write(typeId, 0);
        }
        if (typeName != null) {
            _os.write(typeName, 1);
        }
        if (taskNum != null) {
            _os.write(taskNum, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        typeId = _is.read(typeId, 0, false);
        typeName = _is.read(typeName, 1, false);
        taskNum = _is.read(taskNum, 2, false);
    }
}
