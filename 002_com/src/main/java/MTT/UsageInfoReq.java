/*
 * Carries an optional byte payload and an optional UsageInfo as a JCE struct under tags 0 and 1.
 * writeTo skips null fields, and readFrom reads both tags as optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UsageInfoReq extends JceStruct implements Cloneable {
    static byte[] defaultPayload;
    static UsageInfo defaultUsageInfo;
    public byte[] payload = null;
    public UsageInfo usageInfo = null;

    @Override
    public void readFrom(JceInputStream _is) {
        // Both templates are static, created on the first read and shared by all instances; they
        // tell the decoder what type each tag holds.
        if (defaultPayload == null) {
            defaultPayload = (new byte[] {
                0
            });
        }
        payload = _is.read(defaultPayload, 0, false);
        if (defaultUsageInfo == null) {
            defaultUsageInfo = new UsageInfo();
        }
        usageInfo = (UsageInfo) _is.read(defaultUsageInfo, 1, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (payload != null) {
            _os.write(payload, 0);
        }
        if (usageInfo != null) {
            _os.write(usageInfo, 1);
        }
    }
}
