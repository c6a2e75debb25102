/*
 * A JCE struct of three ints at tags 0 to 2. Each is always written and read back with its current
 * value as the fallback. All three start at 0.
 */
package TIRI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class XFAudioParm extends JceStruct
{

    public XFAudioParm()
    {
        ePrecision = 0;
        eRate = 0;
        eCompressCode = 0;
    }

    public XFAudioParm(int ePrecision, int eRate, int eCompressCode)
    {
        this.ePrecision = 0;
        this.eRate = 0;
        this.eCompressCode = 0;
        this.ePrecision = ePrecision;
        this.eRate = eRate;
        this.eCompressCode = eCompressCode;
    }

    public void writeTo(JceOutputStream _os)
    {
        // No field is optional on write, so every instance puts out exactly three tags, even when
        // all the values are zero.
        _os.write(ePrecision, 0);
        _os.write(eRate, 1);
        _os.write(eCompressCode, 2);
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        ePrecision = _is.read(ePrecision, 0, false);
        eRate = _is.read(eRate, 1, false);
        eCompressCode = _is.read(eCompressCode, 2, false);
    }

    public int ePrecision;
    public int eRate;
    public int eCompressCode;
    static int cache_eCompressCode;
    static int cache_ePrecision;
    static int cache_eRate;
}
