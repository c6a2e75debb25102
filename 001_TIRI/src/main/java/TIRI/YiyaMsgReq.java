/*
 * A JCE struct of four ints and one byte array at tags 0 to 4. Tags 0, 2, 3 and 4 are always
 * written; tag 1 is written only when vcNameList is non-null. A default instance therefore writes
 * four tags.
 */
package TIRI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class YiyaMsgReq extends JceStruct
{

    public YiyaMsgReq()
    {
        iHitNum = 0;
        vcNameList = null;
        iIsDictate = 0;
        iFinishMode = 0;
        iSilentReqFlag = 0;
    }

    /**
     * vcNameList is kept by reference, so the caller's later edits to it change what writeTo
     * sends.
     */
    public YiyaMsgReq(int iHitNum, byte vcNameList[], int iIsDictate, int iFinishMode, int iSilentReqFlag)
    {
        this.iHitNum = 0;
        this.vcNameList = null;
        this.iIsDictate = 0;
        this.iFinishMode = 0;
        this.iSilentReqFlag = 0;
        this.iHitNum = iHitNum;
        this.vcNameList = vcNameList;
        this.iIsDictate = iIsDictate;
        this.iFinishMode = iFinishMode;
        this.iSilentReqFlag = iSilentReqFlag;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(iHitNum, 0);
        if(vcNameList != null)
            _os.write(vcNameList, 1);
        _os.write(iIsDictate, 2);
        _os.write(iFinishMode, 3);
        _os.write(iSilentReqFlag, 4);
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        iHitNum = _is.read(iHitNum, 0, false);
        // The one-element array only tells the reader that tag 1 holds bytes. It is built on the
        // first read and shared by all instances.
        if(cache_vcNameList == null)
        {
            cache_vcNameList = new byte[1];
            byte defaultByte = 0;
            cache_vcNameList[0] = defaultByte;
        }
        vcNameList = _is.read(cache_vcNameList, 1, false);
        // The reads keep the same tag order as writeTo, and each int falls back to its current
        // value when its tag is missing.
        iIsDictate = _is.read(iIsDictate, 2, false);
        iFinishMode = _is.read(iFinishMode, 3, false);
        iSilentReqFlag = _is.read(iSilentReqFlag, 4, false);
    }

    public int iHitNum;
    public byte vcNameList[];
    public int iIsDictate;
    public int iFinishMode;
    public int iSilentReqFlag;
    static byte cache_vcNameList[];
}
