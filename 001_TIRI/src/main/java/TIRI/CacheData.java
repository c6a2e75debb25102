/*
 * A holder of public fields with no behaviour; only externBack has an explicit starting value,
 * false.
 */
package TIRI;

public class CacheData 
{
	public int iScene;
	public int iOpCMD;
	public int sessionStatus;
	public boolean externBack = false;
	public WebViewSceneInfo webViewSceneInfo;
	public String[] strString;
    public YiyaOtherOption otherOption;
}
