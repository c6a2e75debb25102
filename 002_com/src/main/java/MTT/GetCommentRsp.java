/*
 * Reply that carries only a list of CommentSum at tag 0. writeTo omits it when null, and readFrom
 * decodes it through a one-element sample list kept in a static field.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetCommentRsp extends JceStruct {
    public ArrayList<CommentSum> commentSums = null;

    public GetCommentRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (commentSums != null) {
            _os.write(commentSums, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // Built once and shared, since the sample only serves the stream as a template for which
        // struct to create.
        if (cache_commentSums == null) {
            ArrayList<CommentSum> t_commentSums = new ArrayList<>();
            t_commentSums.add(new CommentSum());
            cache_commentSums = t_commentSums;
        }
        commentSums = (ArrayList<CommentSum>) _is.read((Object) cache_commentSums, 0, false);
    }

    static ArrayList<CommentSum> cache_commentSums;
}
