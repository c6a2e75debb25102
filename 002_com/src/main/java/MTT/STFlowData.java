/*
 * Holds one flow-statistics record (a key, a start and end time, request and response counters
 * split by wifi, mobile, secondary, primary and base, plus request and response totals and a few
 * labels) and converts it to and from the JCE tagged binary form. writeTo emits each field under a
 * fixed tag from 0 to 19 in declaration order, and readFrom reads the same tags back. Both
 * methods, and any peer that decodes the record, must agree on every tag number.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class STFlowData extends JceStruct {
    public String key = "";
    public long startTime = 0L;
    public long endTime = 0L;
    public long wifiRequestFlow = 0L;
    public long wifiResponseFlow = 0L;
    public long mobileRequestFlow = 0L;
    public long mobileResponseFlow = 0L;
    public String moduleName = "";
    public long secondaryRequestFlow = 0L;
    public long secondaryResponseFlow = 0L;
    public long primaryRequestFlow = 0L;
    public long primaryResponseFlow = 0L;
    public String requestName = "";
    public long requestTime = 0L;
    public long reportTime = 0L;
    public long baseRequestFlow = 0L;
    public long baseResponseFlow = 0L;
    public long requestFlow = 0L;
    public long responseFlow = 0L;
    public String flowType = "";

    public STFlowData() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // String fields are written only when non-null, so a null key produces no tag 0 in the
        // output. The long fields are always written, zeros included.
        if (key != null) {
            _os.write(key, 0);
        }
        _os.write(startTime, 1);
        _os.write(endTime, 2);
        _os.write(wifiRequestFlow, 3);
        _os.write(wifiResponseFlow, 4);
        _os.write(mobileRequestFlow, 5);
        _os.write(mobileResponseFlow, 6);
        if (moduleName != null) {
            _os.write(moduleName, 7);
        }
        _os.write(secondaryRequestFlow, 8);
        _os.write(secondaryResponseFlow, 9);
        _os.write(primaryRequestFlow, 10);
        _os.write(primaryResponseFlow, 11);
        if (requestName != null) {
            _os.write(requestName, 12);
        }
        _os.write(requestTime, 13);
        _os.write(reportTime, 14);
        _os.write(baseRequestFlow, 15);
        _os.write(baseResponseFlow, 16);
        _os.write(requestFlow, 17);
        _os.write(responseFlow, 18);
        if (flowType != null) {
            _os.write(flowType, 19);
        }
    }

    /**
     * Every tag is read as optional (false). When a tag is missing, the field keeps the value
     * passed in, which is its current value, so a reused object keeps old data for any tag the
     * stream lacks.
     */
    @Override
    public void readFrom(JceInputStream _is) {
        // Tags are read in ascending order, matching the order writeTo uses.
        key = _is.read(key, 0, false);
        startTime = _is.read(startTime, 1, false);
        endTime = _is.read(endTime, 2, false);
        wifiRequestFlow = _is.read(wifiRequestFlow, 3, false);
        wifiResponseFlow = _is.read(wifiResponseFlow, 4, false);
        mobileRequestFlow = _is.read(mobileRequestFlow, 5, false);
        mobileResponseFlow = _is.read(mobileResponseFlow, 6, false);
        moduleName = _is.read(moduleName, 7, false);
        secondaryRequestFlow = _is.read(secondaryRequestFlow, 8, false);
        secondaryResponseFlow = _is.read(secondaryResponseFlow, 9, false);
        primaryRequestFlow = _is.read(primaryRequestFlow, 10, false);
        primaryResponseFlow = _is.read(primaryResponseFlow, 11, false);
        requestName = _is.read(requestName, 12, false);
        requestTime = _is.read(requestTime, 13, false);
        reportTime = _is.read(reportTime, 14, false);
        baseRequestFlow = _is.read(baseRequestFlow, 15, false);
        baseResponseFlow = _is.read(baseResponseFlow, 16, false);
        requestFlow = _is.read(requestFlow, 17, false);
        responseFlow = _is.read(responseFlow, 18, false);
        flowType = _is.read(flowType, 19, false);
    }
}
