/*
 * Reply holding a list of Content structs at tag 0. writeTo skips it when null, and readFrom
 * decodes it as optional, with a lazily built one-element sample list as the type template.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetNewsContentRsp extends JceStruct {
    public ArrayList<Content> contents = null;

    public GetNewsContentRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (contents != null) {
            _os.write(contents, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_contents == null) {
            ArrayList<Content> t_contents = new ArrayList<>();
            t_contents.add(new Content());
            cache_contents = t_contents;
        }
        // The template is static, so all instances share it.
        contents = (ArrayList<Content>) _is.read((Object) cache_contents, 0, false);
    }

    static ArrayList<Content> cache_contents;
}
