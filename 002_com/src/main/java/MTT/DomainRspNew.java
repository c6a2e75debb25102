package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * All four tags are optional on read; priority starts at -1, status and count at 0.
 */
public final class DomainRspNew extends JceStruct
{
    public ArrayList<ExtDomain> domains = null;
    public int status = 0;
    public int priority = -1;
    public int count = 0;

    public DomainRspNew()
    {
    }

    @Override
    public void readFrom(JceInputStream jceinputstream)
    {
        if(defaultExtDomains == null)
        {
            defaultExtDomains = new ArrayList<>();
            ExtDomain extdomain = new ExtDomain();
            defaultExtDomains.add(extdomain);
        }
        domains = (ArrayList)jceinputstream.read(defaultExtDomains, 0, false);
        status = jceinputstream.read(status, 1, false);
        priority = jceinputstream.read(priority, 2, false);
        count = jceinputstream.read(count, 3, false);
    }

    @Override
    public void writeTo(JceOutputStream jceoutputstream)
    {
        // Only the list can be skipped; the three ints are always written, defaults included.
        if(domains != null)
            jceoutputstream.write(domains, 0);
        jceoutputstream.write(status, 1);
        jceoutputstream.write(priority, 2);
        jceoutputstream.write(count, 3);
    }

    static ArrayList<ExtDomain> defaultExtDomains;

}
