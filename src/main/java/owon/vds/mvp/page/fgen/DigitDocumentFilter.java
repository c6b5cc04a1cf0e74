/*
 * Watches a text field's document and, after each insert or removal, checks whether the trimmed
 * text (commas read as decimal points) parses as a BigDecimal; if it does, the given committer
 * runs. Empty text or a lone minus sign commits nothing. An insert that leaves the text unparsable
 * is undone later on the event thread, while a removal that does so is kept.
 */
package owon.vds.mvp.page.fgen;

import java.math.BigDecimal;
import java.util.function.Consumer;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class DigitDocumentFilter implements DocumentListener {
    private final JTextField tf;
    private Runnable commiter;

    public DigitDocumentFilter(JTextField tf, Runnable commiter) {
        this.tf = tf;
        this.commiter = commiter;
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        commitChange(e, null);
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        commitChange(e, this::removeInsert);
    }

    @Override
    public void changedUpdate(DocumentEvent documentEvent) {
    }

    private void commitChange(DocumentEvent e, Consumer<DocumentEvent> handleDocOnError) {
        String text = tf.getText().trim();
        // Lets typing pass through transient states, e.g. "-" on the way to "-5", without
        // rejecting the keystroke.
        if (text.length() == 0 || text.equalsIgnoreCase("-")) {
            return;
        }
        try {
            text = text.replace(",", ".");
            // Parsed only to validate: "1,5" becomes "1.5" and passes, "1.5a" throws and triggers
            // the error handler.
            new BigDecimal(text);
            if (commiter != null) {
                commiter.run();
            }
        } catch (Exception e1) {
            if (handleDocOnError != null) {
                handleDocOnError.accept(e);
            }
        }
    }

    // Undoes the inserted text later, since the document cannot be changed inside its own notification
    private void removeInsert(DocumentEvent e) {
        String text = tf.getText();
        int offset = e.getOffset();
        int length = e.getLength();
        SwingUtilities.invokeLater(() -> {
            String newText = text.substring(0, offset) + text.substring(offset + length);
            tf.setText(newText);
        });
    }
}
