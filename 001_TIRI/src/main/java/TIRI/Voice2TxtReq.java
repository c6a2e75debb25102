/*
 * A JCE-serializable request holding a long, a string, two byte arrays and a nested VoiceEngine,
 * each at a fixed tag from 0 to 4. writeTo and readFrom must use the same tag for each field: if
 * the tags were swapped in only one of them, bytes written under one layout would be read into the
 * wrong fields.
 */
package TIRI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Voice2TxtReq extends JceStruct
{

    public Voice2TxtReq()
    {
        // With these defaults a fresh request writes only tag 0 (iBid, 0) and tag 1 (the empty
        // string). The three null fields are left out until they are set.
        iBid = 0L;
        sQUA = "";
        vcGUID = null;
        stVoiceEngine = null;
        vcBringbackData = null;
    }

    /**
     * The arrays and the VoiceEngine are stored by reference, not copied, so later changes the
     * caller makes to them show up in this object and in what it writes.
     */
    public Voice2TxtReq(long iBid, String sQUA, byte vcGUID[], VoiceEngine stVoiceEngine, byte vcBringbackData[])
    {
        this.iBid = 0L;
        this.sQUA = "";
        this.vcGUID = null;
        this.stVoiceEngine = null;
        this.vcBringbackData = null;
        this.iBid = iBid;
        this.sQUA = sQUA;
        this.vcGUID = vcGUID;
        this.stVoiceEngine = stVoiceEngine;
        this.vcBringbackData = vcBringbackData;
    }

    public void writeTo(JceOutputStream _os)
    {
        // iBid is a primitive and is always written. Each object field is written only when
        // non-null, so a null leaves its tag absent from the stream.
        _os.write(iBid, 0);
        if(sQUA != null)
            _os.write(sQUA, 1);
        if(vcGUID != null)
            _os.write(vcGUID, 2);
        if(stVoiceEngine != null)
            _os.write(stVoiceEngine, 3);
        if(vcBringbackData != null)
            _os.write(vcBringbackData, 4);
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        // Every read passes false, so a missing tag is tolerated rather than treated as an error.
        // For iBid the current value is passed in as the fallback.
        iBid = _is.read(iBid, 0, false);
        sQUA = _is.readString(1, false);
        // The static one-element arrays and the VoiceEngine instance only serve as templates that
        // tell the reader what type each tag holds. Each is built on the first read and then
        // shared by every instance of this class.
        if(cache_vcGUID == null)
        {
            cache_vcGUID = new byte[1];
            byte defaultByte = 0;
            cache_vcGUID[0] = defaultByte;
        }
        vcGUID = _is.read(cache_vcGUID, 2, false);
        if(cache_stVoiceEngine == null)
            cache_stVoiceEngine = new VoiceEngine();
        stVoiceEngine = (VoiceEngine)_is.read(cache_stVoiceEngine, 3, false);
        if(cache_vcBringbackData == null)
        {
            cache_vcBringbackData = new byte[1];
            byte defaultByte = 0;
            cache_vcBringbackData[0] = defaultByte;
        }
        vcBringbackData = _is.read(cache_vcBringbackData, 4, false);
    }

    public long iBid;
    public String sQUA;
    public byte vcGUID[];
    public VoiceEngine stVoiceEngine;
    public byte vcBringbackData[];
    static byte cache_vcGUID[];
    static VoiceEngine cache_stVoiceEngine;
    static byte cache_vcBringbackData[];
}
