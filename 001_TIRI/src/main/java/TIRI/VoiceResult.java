/*
 * A JCE struct with an int at tag 0, which is always written, and a byte array at tag 1, written
 * only when non-null. Voice2TxtRsp carries it at tag 1.
 */
package TIRI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VoiceResult extends JceStruct
{

    public VoiceResult()
    {
        eAudEng = 0;
        vcResult = null;
    }

    public VoiceResult(int eAudEng, byte vcResult[])
    {
        this.eAudEng = 0;
        this.vcResult = null;
        this.eAudEng = eAudEng;
        this.vcResult = vcResult;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(eAudEng, 0);
        if(vcResult != null)
            _os.write(vcResult, 1);
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        eAudEng = _is.read(eAudEng, 0, false);
        // This array is a type template for the reader only. It is built on the first read and
        // shared by every instance.
        if(cache_vcResult == null)
        {
            cache_vcResult = new byte[1];
            byte defaultByte = 0;
            cache_vcResult[0] = defaultByte;
        }
        vcResult = _is.read(cache_vcResult, 1, false);
    }

    public int eAudEng;
    public byte vcResult[];
    static int cache_eAudEng;
    static byte cache_vcResult[];
}
