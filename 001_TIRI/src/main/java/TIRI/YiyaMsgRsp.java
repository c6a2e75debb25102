/*
 * Holds a message response as a JCE struct made of a name, content text and sub-command, written
 * and read under tags 0, 1 and 2 in that order.
 */
package TIRI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class YiyaMsgRsp extends JceStruct {
    
	public String sName = "";

    //消息内容
	public String sContent = "";
	
    //控制子命令
	public int iSubCmd = 0;

	public YiyaMsgRsp() {

    }

    public YiyaMsgRsp(String sName, String sContent, int iSubCmd) {
		this.sName = sName;
        this.sContent = sContent;
        this.iSubCmd = iSubCmd;
    }

    /**
     * Null strings are left out of the stream, but iSubCmd is always written, so a zero still
     * appears under tag 2.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != this.sName) {
            _os.write(this.sName, 0);
        }        
        if (null != this.sContent) {
            _os.write(this.sContent, 1);
        }
        _os.write(this.iSubCmd, 2);
    }

    public void readFrom(JceInputStream _is) {
       this.sName = _is.readString(0, false);
        this.sContent = _is.readString(1, false);
        this.iSubCmd = _is.read(this.iSubCmd, 2, false);
    }

   
}
