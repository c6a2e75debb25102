/*
 * Carries a list of option nodes plus a prefix and a suffix string as a JCE struct. writeTo emits
 * the non-null fields under tags 0 to 2, and readFrom decodes them back by the same tags. The list
 * is decoded against a static one-element list that serves as its element-type template.
 */
package TIRI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class YiyaOtherOption extends JceStruct {
    /**
     * Static template shared by all instances; it stays null until the first readFrom builds it.
     */
    static ArrayList<TIRI.YiyaOtherOptionNode> cache_vecOtherOption;
    public ArrayList<TIRI.YiyaOtherOptionNode> vecOtherOption = null;
    public String sDescPrefix = "";
    public String sDescSuffix = "";

    public YiyaOtherOption() {

    }

    public YiyaOtherOption(ArrayList<TIRI.YiyaOtherOptionNode> vecOtherOption, String sDescPrefix, String sDescSuffix) {
        this.vecOtherOption = vecOtherOption;
        this.sDescPrefix = sDescPrefix;
        this.sDescSuffix = sDescSuffix;
    }

    public void writeTo(JceOutputStream _os) {
        if (null != this.vecOtherOption) {
            _os.write(this.vecOtherOption, 0);
        }
        if (null != this.sDescPrefix) {
            _os.write(this.sDescPrefix, 1);
        }
        if (null != this.sDescSuffix) {
            _os.write(this.sDescSuffix, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        // The single default node tells the JCE reader to decode list elements as
        // YiyaOtherOptionNode, so the list needs at least one element.
        if (null == cache_vecOtherOption) {
            cache_vecOtherOption = new ArrayList<YiyaOtherOptionNode>();
            YiyaOtherOptionNode _tmp_cache_vecOtherOption = new YiyaOtherOptionNode();
            cache_vecOtherOption.add(_tmp_cache_vecOtherOption);
        }
        this.vecOtherOption = (ArrayList<YiyaOtherOptionNode>) _is.read(cache_vecOtherOption, 0, false);
        this.sDescPrefix = _is.readString(1, false);
        this.sDescSuffix = _is.readString(2, false);
    }
}
