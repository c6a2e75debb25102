/*
 * A JCE-serializable response with a list of strings at tag 0, a VoiceResult at tag 1 and a byte
 * array at tag 2. Each field is written only when non-null and read with false, so all three are
 * optional. The default constructor sets everything to null, so a fresh response writes nothing.
 */
package TIRI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class Voice2TxtRsp extends JceStruct
{

    public Voice2TxtRsp()
    {
        vecText = null;
        VoiceResult = null;
        vcBringbackData = null;
    }

    /**
     * The list, the VoiceResult and the array are kept by reference, not copied, so the caller and
     * this object share them.
     */
    public Voice2TxtRsp(ArrayList<String> vecText, VoiceResult VoiceResult, byte vcBringbackData[])
    {
        this.vecText = null;
        this.VoiceResult = null;
        this.vcBringbackData = null;
        this.vecText = vecText;
        this.VoiceResult = VoiceResult;
        this.vcBringbackData = vcBringbackData;
    }

    public void writeTo(JceOutputStream _os)
    {
        // With only vecText set, the output holds just tag 0, and the reader leaves the other two
        // fields to its fallback.
        if(vecText != null)
            _os.write(vecText, 0);
        if(VoiceResult != null)
            _os.write(VoiceResult, 1);
        if(vcBringbackData != null)
            _os.write(vcBringbackData, 2);
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        // The one-element list holding an empty string tells the reader that tag 0 is a list of
        // strings. It is built on the first read and shared by all instances.
        if(cache_vecText == null)
        {
            cache_vecText = new ArrayList<String>();
            String defaultText = "";
            cache_vecText.add(defaultText);
        }
        vecText = (ArrayList)_is.read(cache_vecText, 0, false);
        // The cached VoiceResult likewise serves only as the type template for tag 1.
        if(cache_VoiceResult == null)
            cache_VoiceResult = new VoiceResult();
        VoiceResult = (VoiceResult)_is.read(cache_VoiceResult, 1, false);
        if(cache_vcBringbackData == null)
        {
            cache_vcBringbackData = new byte[1];
            byte defaultByte = 0;
            cache_vcBringbackData[0] = defaultByte;
        }
        vcBringbackData = _is.read(cache_vcBringbackData, 2, false);
    }

    public ArrayList<String> vecText;
    public VoiceResult VoiceResult;
    public byte vcBringbackData[];
    static ArrayList<String> cache_vecText;
    static VoiceResult cache_VoiceResult;
    static byte cache_vcBringbackData[];
}
