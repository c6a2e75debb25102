/*
 * Holds a page id, a list of URLPV structs and a report string as JCE tags 0 to 2, with the first
 * two required on read.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ETPV extends JceStruct
{
    public String pageId = "";

    public ArrayList<URLPV> urlPvs = null;

    public String reportData = "";

    public ETPV()
    {
    }

    @Override
    public void readFrom(JceInputStream _is) {
        pageId = _is.readString(0, true);

        // The one default URLPV in the shared template tells the stream to decode each element of
        // tag 1 as that struct.
        if(defaultUrlPvs == null)
        {
            defaultUrlPvs = new ArrayList<>();
            URLPV urlpv = new URLPV();
            defaultUrlPvs.add(urlpv);
        }

        urlPvs = (ArrayList)_is.read(defaultUrlPvs, 1, true);

        reportData = _is.read(reportData, 2, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Null fields are replaced in place before writing, so after writeTo all three are
        // non-null and every tag is always written. For example, a null urlPvs becomes a new empty
        // list written at tag 1.
        if(pageId == null)
            pageId = "";

        _os.write(pageId, 0);

        if(urlPvs == null)
            urlPvs = new ArrayList<>();

        _os.write(urlPvs, 1);

        if(reportData == null)
            reportData = "";

        _os.write(reportData, 2);
    }

    static ArrayList<URLPV> defaultUrlPvs;

}
