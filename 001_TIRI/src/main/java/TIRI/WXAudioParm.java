/*
 * A JCE struct of four ints at tags 0 to 3, all always written, and a string at tag 4 that is
 * written only when non-null. The ints are stored and sent as given, with no range check.
 */
package TIRI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WXAudioParm extends JceStruct
{

    public WXAudioParm()
    {
        iRate = 0;
        eCompress = 0;
        eFileType = 0;
        iRecordState = 0;
        // urlArgs starts empty rather than null, so a default instance still writes tag 4 along
        // with the four ints.
        urlArgs = "";
    }

    public WXAudioParm(int iRate, int eCompress, int eFileType, int iRecordState, String urlArgs)
    {
        this.iRate = 0;
        this.eCompress = 0;
        this.eFileType = 0;
        this.iRecordState = 0;
        this.urlArgs = "";
        this.iRate = iRate;
        this.eCompress = eCompress;
        this.eFileType = eFileType;
        this.iRecordState = iRecordState;
        this.urlArgs = urlArgs;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(iRate, 0);
        _os.write(eCompress, 1);
        _os.write(eFileType, 2);
        _os.write(iRecordState, 3);
        if(urlArgs != null)
            _os.write(urlArgs, 4);
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        // Each int read passes the field's current value as the fallback, so a missing tag leaves
        // that field as it was.
        iRate = _is.read(iRate, 0, false);
        eCompress = _is.read(eCompress, 1, false);
        eFileType = _is.read(eFileType, 2, false);
        iRecordState = _is.read(iRecordState, 3, false);
        // The string has no such fallback: whatever readString returns for a missing tag replaces
        // urlArgs.
        urlArgs = _is.readString(4, false);
    }

    public int iRate;
    public int eCompress;
    public int eFileType;
    public int iRecordState;
    public String urlArgs;
    static int cache_eCompress;
    static int cache_eFileType;
}
