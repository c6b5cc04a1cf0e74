/*
 * Watches a hex text field and either commits its text or rewrites it into canonical form. After
 * each insert or removal, the text is checked for uppercase, space-separated byte groups within a
 * byte limit, and valid text runs the commit callback. Invalid text is stripped, cut to its last
 * maxBytes*2 characters, regrouped into pairs, uppercased and set back later. That edit fires the
 * listener again and normally passes the check.
 */
package owon.vds.mvp.view.trigger.bus;

import java.util.function.Consumer;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class HexDocumentFilter implements DocumentListener {

    private final JTextField tf;
    private Runnable commiter;
    /**
     * The limit in hex characters is twice maxBytes, and setMaxBytes keeps both values in step.
     */
    private int maxLen;

    private int maxBytes = 0;

    public HexDocumentFilter(JTextField tf, Runnable commiter, int maxBytes) {
        this.tf = tf;
        this.commiter = commiter;
        this.maxLen = maxBytes * 2;
        this.maxBytes = maxBytes;
    }

    public void setMaxBytes(int maxBytes) {
        this.maxLen = maxBytes * 2;
        this.maxBytes = maxBytes;
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        commitChange(e, null);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        commitChange(e, null);
    }

    /**
     * 格式正确时提交，否则重新格式化文本框内容。
     *
     * @param e
     * @param handleDocOnError
     */
    private void commitChange(DocumentEvent e, Consumer<DocumentEvent> handleDocOnError) {

        String text = tf.getText().trim();

        // Collapsing runs of whitespace lets double spaces pass as a single separator.
        text = text.replaceAll("\\s+", " ");

        if (text.length() == 0) {
            return;
        }

        if (checkHexFormat(text)) {
            if (commiter != null) {
                commiter.run();
            }
            return;
        }

        //检测其他格式，然后转换为hex格式
        text = text.replaceAll("\\s+", "");
        final String hex = getHexFormat(text).toUpperCase();

        // A Swing document can't be changed from inside its own listener notification, so the
        // rewrite is deferred.
        SwingUtilities.invokeLater(() -> tf.setText(hex));
    }

    private String getHexFormat(String text) {
        int len = text.length();
        if (len < 2) {
            return text;
        }
        String res;

        // Excess input keeps its trailing characters: with maxLen 4, "12345" becomes "2345" and
        // then "23 45".
        if (len > maxLen) {
            res = text.substring(len - maxLen, len);
        } else {
            res = text;
        }
        //一个空格隔开两个字符
        String split = "(.{2})";

        len = res.length();
        //判断奇偶性，奇数长度时第一个字符单独成一格
        if (len % 2 == 0) {
            res = res.replaceAll(split, "$1 ");
            res = res.trim();
        } else {
            // With an odd length the leading character is its own group, so "ABC" becomes "A BC".
            String p1 = res.substring(0, 1) + " ";

            String p2 = res.substring(1, len);

            p2 = p2.replaceAll(split, "$1 ");

            res = p1 + p2;

            res = res.trim();
        }
        return res;
    }

    private boolean checkHexFormat(String text) {
        // Any lowercase hex letter fails, which sends the text down the path that uppercases it.
        if (text.matches(".*[a-f].*")) {
            return false;
        }

        String[] list = text.split(" ");

        int len = list.length;
        //总字节数
        if (len > maxBytes) {
            return false;
        }
        //每格最多两个字符，除第一格外必须是两个字符
        for (int i = 0; i < len; i++) {
            String item = list[i];

            if (item.length() > 2) {
                return false;
            }
            // Only the first group may be a single character, matching the odd-length layout; "1
            // 23" passes and "12 3" fails.
            if (item.length() < 2 && i > 0) {
                return false;
            }
        }
        return true;
    }
}
