/*
 * A JCE struct pairing an int at tag 0 with two optional byte arrays at tags 1 and 2. Voice2TxtReq
 * carries it at tag 3. The int is always written, and the arrays only when non-null.
 */
package TIRI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VoiceEngine extends JceStruct
{

    public VoiceEngine()
    {
        eAudEng = 0;
        vcAudioParm = null;
        vcData = null;
    }

    /**
     * The arrays are stored by reference, so the caller's later changes to them show up in what
     * writeTo sends.
     */
    public VoiceEngine(int eAudEng, byte vcAudioParm[], byte vcData[])
    {
        this.eAudEng = 0;
        this.vcAudioParm = null;
        this.vcData = null;
        this.eAudEng = eAudEng;
        this.vcAudioParm = vcAudioParm;
        this.vcData = vcData;
    }

    public void writeTo(JceOutputStream _os)
    {
        // The int is written whatever its value, with no check against any constant set, so any
        // int makes the round trip unchanged.
        _os.write(eAudEng, 0);
        if(vcAudioParm != null)
            _os.write(vcAudioParm, 1);
        if(vcData != null)
            _os.write(vcData, 2);
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        eAudEng = _is.read(eAudEng, 0, false);
        // The one-element arrays only tell the reader to expect bytes. Each is built on the first
        // read and shared across all instances.
        if(cache_vcAudioParm == null)
        {
            cache_vcAudioParm = new byte[1];
            byte defaultByte = 0;
            cache_vcAudioParm[0] = defaultByte;
        }
        vcAudioParm = _is.read(cache_vcAudioParm, 1, false);
        if(cache_vcData == null)
        {
            cache_vcData = new byte[1];
            byte defaultByte = 0;
            cache_vcData[0] = defaultByte;
        }
        vcData = _is.read(cache_vcData, 2, false);
    }

    public int eAudEng;
    public byte vcAudioParm[];
    public byte vcData[];
    static int cache_eAudEng;
    static byte cache_vcAudioParm[];
    static byte cache_vcData[];
}
