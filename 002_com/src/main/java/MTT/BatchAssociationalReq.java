/*
 * Carries a list of words, a user agent, a guid and three int counts as JCE tags 0 to 5.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class BatchAssociationalReq extends JceStruct {
    public ArrayList<String> words = null;
    public String userAgent = "";
    public int maxWordCount = 0;
    public String guid = "";
    public int maxResultCount = 0;
    public int startIndex = 0;

    public BatchAssociationalReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (words != null) {
            _os.write(words, 0);
        }
        if (userAgent != null) {
            _os.write(userAgent, 1);
        }
        // Int fields are written even when zero, so maxWordCount, maxResultCount and startIndex
        // appear in every output.
        _os.write(maxWordCount, 2);
        if (guid != null) {
            _os.write(guid, 3);
        }
        _os.write(maxResultCount, 4);
        _os.write(startIndex, 5);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // A sample list holding one empty string marks String as the element type of tag 0; it is
        // created on the first read and kept in a static field.
        if (cache_words == null) {
            ArrayList<String> t_words = new ArrayList<>();
            t_words.add("");
            cache_words = t_words;
        }
        words = (ArrayList<String>) _is.read((Object) cache_words, 0, false);
        userAgent = _is.read(userAgent, 1, false);
        maxWordCount = _is.read(maxWordCount, 2, false);
        guid = _is.read(guid, 3, false);
        maxResultCount = _is.read(maxResultCount, 4, false);
        startIndex = _is.read(startIndex, 5, false);
    }

    static ArrayList<String> cache_words;
}
