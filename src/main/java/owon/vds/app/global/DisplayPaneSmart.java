/*
 * Adds extra controls to the hidden part of the display tuning panel. These are two buttons with
 * no click action and a 262x35 row holding a checkbox, a serial-port selector and a start button.
 * Ticking the checkbox shows the selector and start button, and unticking hides them again.
 * Picking a selector entry or pressing start stores the selector's index in the extension group's
 * circleSerialPort field.
 */
package owon.vds.app.global;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import owon.vds.base.style.Define;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.mvp.page.display.DisplayPage;
import owon.vds.mvp.page.display.DisplayPane;

/**
 * 显示参数设置面板: 增加自定义控件
 */
public class DisplayPaneSmart extends DisplayPane {

    public DisplayPaneSmart(DisplayPage dp) {
	super(dp);
    }

    @Override
    public void createHideContent(Window wnd, JPanel tune, ExtensionGroup_CM cm) {
	JButton adjustColdHotBtn = new JButton("AdjColdHot");
	adjustColdHotBtn.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent arg0) {

	    }
	});
	tune.add(adjustColdHotBtn);
	
	JButton commButton=new JButton();
	commButton.addActionListener(new ActionListener() {
	    
	    @Override
	    public void actionPerformed(ActionEvent e) {
	    }
	});
	commButton.setText("getAll");
	tune.add(commButton);
	JPanel circlePane = new JPanel();
	circlePane.setLayout(new FlowLayout(FlowLayout.LEFT));
	circlePane.setBackground(Define.def.style.CO_DockTitle);
	circlePane.setPreferredSize(new Dimension(262, 35));
	tune.add(circlePane);
	JCheckBox cb = new JCheckBox("闭环");
	cb.setForeground(Color.WHITE);
	// This first checkbox listener does nothing in either branch. The visibility toggle is the
	// second listener, added further down.
	cb.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent arg0) {
		if (cb.isSelected()) {
		} else {
		}

	    }
	});
	// The selector is created with no items and starts hidden. While it is empty, getSelectedIndex
	// returns -1, so pressing start stores -1 in circleSerialPort.
	final JComboBox cbb = new JComboBox();
	cbb.setVisible(false);
	cbb.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		cm.circleSerialPort = cbb.getSelectedIndex();
	    }
	});
	JButton circleBtn = new JButton("start");
	circleBtn.setVisible(false);
	circleBtn.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		// The index is read again on press, so the field matches the current selection even if no
		// selection event fired.
		cm.circleSerialPort = cbb.getSelectedIndex();
	    }
	});
	cb.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent arg0) {
		boolean on = cb.isSelected();
		cbb.setVisible(on);
		circleBtn.setVisible(on);
	    }

	});
	circlePane.add(cb);
	circlePane.add(cbb);
	circlePane.add(circleBtn);
    }

}
