/*
 * Turns a JComboBox's item events into one onSelected(int) call per change, passing the new index.
 * DESELECTED events for the old item are dropped, and subclasses override the empty onSelected.
 */
package owon.vds.mvp.page.fgen;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class SelectedItemListener implements ItemListener {
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        JComboBox ccb = (JComboBox) e.getSource();
        onSelected(ccb.getSelectedIndex());
    }

    public void onSelected(int selection) {
    }
}
