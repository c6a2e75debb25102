/*
 * Packs an IdStruct at tag 0 and an Integer-keyed map of TokenStruct at tag 1 into JCE form.
 * readFrom relies on two static templates, one struct and one single-entry map. They are created
 * lazily and shared across instances so the reader knows the key and value types.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;

public final class QBIdRequest extends JceStruct {
    public IdStruct idStruct = null;
    public HashMap<Integer, TokenStruct> tokens = null;

    public QBIdRequest() {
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
            cache_idStruct = new IdStruct();
        }
        idStruct = (IdStruct) _is.read(cache_idStruct, 0, false);
        if (cache_tokens == null) {
            // The entry from key 0 to an empty TokenStruct only fixes the map's key and value
            // types for decoding.
            HashMap<Integer, TokenStruct> t_tokens = new HashMap<>();
            t_tokens.put(0, new TokenStruct());
            cache_tokens = t_tokens;
        }
        tokens = (HashMap<Integer, TokenStruct>) _is.read((Object) cache_tokens, 1, false);
    }

    static IdStruct cache_idStruct;
    static HashMap<Integer, TokenStruct> cache_tokens;
}
