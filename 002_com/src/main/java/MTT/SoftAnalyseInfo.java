/*
 * Carries a software analysis result under JCE tags 0 to 7. It holds an int safety level, an int
 * risk type and six strings for advice, detail title and text, level text, and check advice and
 * text.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SoftAnalyseInfo extends JceStruct {
    public int safeLevel = 0;
    public String advice = "";
    public String detailDesc = "";
    public String detailTitle = "";
    public int riskType = 0;
    public String levelDesc = "";
    public String checkAdvise = "";
    public String checkDesc = "";

    public SoftAnalyseInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // safeLevel and riskType are always written, and each string is skipped when null.
        _os.write(safeLevel, 0);
        if (advice != null) {
            _os.write(advice, 1);
        }
        if (detailDesc != null) {
            _os.write(detailDesc, 2);
        }
        if (detailTitle != null) {
            _os.write(detailTitle, 3);
        }
        _os.write(riskType, 4);
        if (levelDesc != null) {
            _os.write(levelDesc, 5);
        }
        if (checkAdvise != null) {
            _os.write(checkAdvise, 6);
        }
        if (checkDesc != null) {
            _os.write(checkDesc, 7);
        }
    }

    /**
     * All eight tags are read as optional, in the same order that writeTo writes them.
     */
    @Override
    public void readFrom(JceInputStream _is) {
        safeLevel = _is.read(safeLevel, 0, false);
        advice = _is.read(advice, 1, false);
        detailDesc = _is.read(detailDesc, 2, false);
        detailTitle = _is.read(detailTitle, 3, false);
        riskType = _is.read(riskType, 4, false);
        levelDesc = _is.read(levelDesc, 5, false);
        checkAdvise = _is.read(checkAdvise, 6, false);
        checkDesc = _is.read(checkDesc, 7, false);
    }
}
