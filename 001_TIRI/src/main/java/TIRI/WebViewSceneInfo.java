/*
 * A JCE struct of two ints at tags 0 and 1 and three strings at tags 2 to 4. CacheData holds one
 * of these as a field. The default constructor sets the strings to empty, so a fresh instance
 * writes all five tags.
 */
package TIRI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WebViewSceneInfo extends JceStruct
{

    public WebViewSceneInfo()
    {
        iType = 0;
        iSubCmd = 0;
        sUrl = "";
        vcContent = "";
        vcMultiOption = "";
    }

    /**
     * The strings are assigned as given. A null argument makes writeTo leave out that tag instead
     * of writing an empty string.
     */
    public WebViewSceneInfo(int iType, int iSubCmd, String sUrl, String vcContent, String vcMultiOption)
    {
        this.iType = 0;
        this.iSubCmd = 0;
        this.sUrl = "";
        this.vcContent = "";
        this.vcMultiOption = "";
        this.iType = iType;
        this.iSubCmd = iSubCmd;
        this.sUrl = sUrl;
        this.vcContent = vcContent;
        this.vcMultiOption = vcMultiOption;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(iType, 0);
        _os.write(iSubCmd, 1);
        if(sUrl != null)
            _os.write(sUrl, 2);
        if(vcContent != null)
            _os.write(vcContent, 3);
        if(vcMultiOption != null)
            _os.write(vcMultiOption, 4);
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        iType = _is.read(iType, 0, false);
        iSubCmd = _is.read(iSubCmd, 1, false);
        // Unlike the ints above, the strings get no fallback from their current values: the result
        // of readString replaces each one.
        sUrl = _is.readString(2, false);
        vcContent = _is.readString(3, false);
        vcMultiOption = _is.readString(4, false);
    }

    public int iType;
    public int iSubCmd;
    public String sUrl;
    public String vcContent;
    public String vcMultiOption;
}
