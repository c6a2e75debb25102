/*
 * Holds an IDCenterIdStruct at tag 0 and an Integer-keyed map of IDCenterTokenStruct at tag 1 for
 * JCE encoding, mirroring QBIdRequest with the IDCenter types. Decoding goes through two static
 * templates that are created on the first readFrom call and shared by all instances.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;

public final class ReportInformation extends JceStruct {
    public IDCenterIdStruct idStruct = null;
    public HashMap<Integer, IDCenterTokenStruct> tokens = null;

    public ReportInformation() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (idStruct != null) {
            _os.write(idStruct, 0);
        }
        if (tokens != null) {
            _os.write(tokens, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_idStruct == null) {
            cache_idStruct = new IDCenterIdStruct();
        }
        idStruct = (IDCenterIdStruct) _is.read(cache_idStruct, 0, false);
        if (cache_tokens == null) {
            // The placeholder entry keyed 0 only supplies the key and value types to the reader.
            HashMap<Integer, IDCenterTokenStruct> t_tokens = new HashMap<>();
            t_tokens.put(0, new IDCenterTokenStruct());
            cache_tokens = t_tokens;
        }
        // The cast is unchecked because the generic read returns Object.
        tokens = (HashMap<Integer, IDCenterTokenStruct>) _is.read((Object) cache_tokens, 1, false);
    }

    static IDCenterIdStruct cache_idStruct;
    static HashMap<Integer, IDCenterTokenStruct> cache_tokens;
}
