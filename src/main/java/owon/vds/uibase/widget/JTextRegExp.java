/*
 * Restricts a plain text document to text that fully matches a regular expression. Each insertion
 * is tested on the text as it would read afterwards, which is the prefix, the new string and any
 * suffix. The insertion is silently dropped if that whole text fails to match. Removals are not
 * checked.
 */
package owon.vds.uibase.widget;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class JTextRegExp extends PlainDocument {
    private Pattern pattern;
    private Matcher m;

    public JTextRegExp(String pat) {
        pattern = Pattern.compile(pat);
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attr)
            throws BadLocationException {
        if (str == null)
            return;
        int len = getLength();
        //offset是插入位置pos，之前的都放入tmp中
        String tmp = getText(0, offset).concat(str);

        String all;

        if (len > offset) {//插入模式

            String suffix = getText(offset, len - offset);
            all = tmp + suffix;
        } else {//追加模式
            all = tmp;
        }


        m = pattern.matcher(all);
        if (m.matches()) {
            super.insertString(offset, str, attr);
        }
    }
}
