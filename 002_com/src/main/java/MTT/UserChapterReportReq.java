/*
 * Packs an int report type and five strings (author name, serial name, title, report info, book
 * id) into JCE tags 0 to 5. writeTo and readFrom mirror each other tag by tag.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserChapterReportReq extends JceStruct {
    public int reportType = 0;
    public String authorName = "";
    public String serialName = "";
    public String title = "";
    public String reportInfo = "";
    public String bookId = "";

    public UserChapterReportReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // reportType is an int and is always written; only the five strings are checked for null
        // and skipped.
        _os.write(reportType, 0);
        if (authorName != null) {
            _os.write(authorName, 1);
        }
        if (serialName != null) {
            _os.write(serialName, 2);
        }
        if (title != null) {
            _os.write(title, 3);
        }
        if (reportInfo != null) {
            _os.write(reportInfo, 4);
        }
        if (bookId != null) {
            _os.write(bookId, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Each read is optional and gets the current field value as its default, so a message that
        // omits some tags leaves those fields at their defaults.
        reportType = _is.read(reportType, 0, false);
        authorName = _is.read(authorName, 1, false);
        serialName = _is.read(serialName, 2, false);
        title = _is.read(title, 3, false);
        reportInfo = _is.read(reportInfo, 4, false);
        bookId = _is.read(bookId, 5, false);
    }
}
