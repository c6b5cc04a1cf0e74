/*
 * Builds the save panel: print preview, image export, settings load and save, and waveform export,
 * plus a reference-waveform section that is only built on V2 boards. Widget listeners write each
 * choice straight into ExportWaveControl or the shared ReferenceWaveForm, then refresh this panel
 * through updateDisplayPane and the chart through the main window's updateShow. The listening flag
 * is off while widgets are built and given their starting values, so reference listeners that
 * check it ignore those events. Changes made elsewhere arrive through propertyChange, which
 * refreshes the matching widgets.
 */
package owon.vds.mvp.page.save;

import instr.context.scope.IScope;
import instr.context.scope.IScopeOptions;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.ResourceBundle;

import owon.vds.base.util.format.SFormatter;
import owon.vds.base.util.i18n.I18nProvider;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.extension.out.ExportWaveControl;
import owon.vds.extension.ref.ReferenceWaveControl;
import owon.vds.model.reference.ReferenceWaveForm;
import owon.vds.model.reference.ReferenceWaveModel;
import owon.vds.mvp.MainWindowView;
import owon.vds.mvp.UIEvent;
import owon.vds.mvp.pane.dock.ContentPane;
import owon.vds.mvp.pane.dock.widget.FunctionPanel;
import owon.vds.uibase.pane.dock.widget.ItemPane;
import owon.vds.uibase.print.PrinterPreviewFrame;
import owon.vds.uibase.slider.SymmetrySliderBar;
import owon.vds.uibase.slider.ZBordersSliderView;
import owon.vds.uibase.widget.custom.CButton;
import owon.vds.uibase.widget.custom.CCheckBox;
import owon.vds.uibase.widget.custom.CComboBox;
import owon.vds.uibase.widget.custom.CLabel;

@SuppressWarnings("serial")
public class SavePane extends FunctionPanel implements ItemListener, ActionListener {
	/**
	 * Divisor for the stored reference position in the vertical position label; for example
	 * position 50 with a raw offset of 0.5 gives 50 / 25.0 + 0.5 = 2.50 before the division units
	 * are appended.
	 */
	private static final double VLevel = 25.0;
	final SavePage sp;

	/**
	 * Gate checked by the reference listeners and by the two stub handlers; while false their
	 * events return early and change nothing in rwf.
	 */
	private boolean listening = false;

	private ExtensionGroup_CM cm;

	/**
	 * Preferred size given only to the print preview, image, open-settings and save-settings
	 * buttons.
	 */
	private Dimension pageDimension = new Dimension(125, 28);

	private ExportWaveControl ewc;
	private ReferenceWaveControl rwc;
	private ReferenceWaveModel rwm;
	private ReferenceWaveForm rwf;

	private CComboBox cbbexport;
	private CButton pau_expbtn;

	private MainWindowView mw;

	private CComboBox cbbSource;
	private CComboBox cbbSaveToRn;
	private CComboBox cbbLoadToRn;
	private CComboBox cbbDisplayRn;
	private CComboBox cbbVeritcalScale;
	private CComboBox cbbHorizontalScale;

	private CLabel vPosValueLbl;
	private CLabel hPosValueLbl;
	private CLabel noDataLbl;
	private CLabel vScaleLbl;
	private CButton okbtn;

	private CButton saveToFilebtn;
	private CButton recallFileTobtn;
	private CCheckBox cbDisplay;

	/**
	 * One name list feeds three combos (save-to, load-to and display), so their indices all refer
	 * to the same reference slots.
	 */
	private List<String> refNameList;

	/**
	 * Rows are kept so updateDisplayPane can show the value rows or the no-data tip, depending on
	 * whether the reference holds valid data.
	 */
	private ItemPane ipsource;
	private ItemPane iphp;
	private ItemPane iphs;
	private ItemPane ipvp;
	private ItemPane ipvs;
	private ItemPane iptip;

	/**
	 * Handles clicks on the vertical position label; it gets this pane and the reference control.
	 */
	private RefPositionMouseAdapter refPositionMouseAdapter;// 参考波形垂直位置

	/**
	 * Looks up collaborators first, because the build methods read rwf, ewc and mw while creating
	 * widgets; listening is switched on only after building, localizing and adding listeners.
	 */
	public SavePane(SavePage sp, ContentPane cp) {
		this.sp = sp;

		cm = sp.getControlManager();

		mw = sp.getMainWindowView();

		ewc = sp.getExportWaveControl();

		rwc = cm.getReferenceWaveControl();
		rwm = cm.getReferenceWaveModel();
		rwf = rwm.getReferenceWaveForm();
		refNameList = rwf.getReferenceNameList();

		setListening(false);

		createDataIOGroup(pageDimension, cp);

		// Without a V2 board the reference widgets and rows are never created and stay null.
		if (cm.getScope().isBoardV2()) {
			createReference(pageDimension, cp);
		}

		localizeSelf();
		addListeners();

		setListening(true);
	}

	/**
	 * Lays out three rows: preview and image buttons, open and save settings buttons, then the
	 * export format combo with the export button.
	 */
	private void createDataIOGroup(Dimension s, ContentPane cp) {
		ncgp();

		nrip();

		CButton previewbtn = nbtn("Print.Preview");
		previewbtn.setPreferredSize(s);
		previewbtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				PrinterPreviewFrame.handlePrinterPreview(mw.getPrintable(), mw.getWindow(), cm.ppc,
						cm.getLocalizeCenter(), I18nProvider.getResourceBundleProvider().bundle());
			}
		});

		CButton saveimgbtn = nbtn("Action.SavaIMG");
		saveimgbtn.setPreferredSize(s);
		saveimgbtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ewc.exportWaveAsPicture(SavePane.this, mw.getChartScreenBufferedImage());
			}
		});

		nrip();

		CButton openSettingbtn = nbtn("Action.OpenSetting");
		openSettingbtn.setPreferredSize(s);
		openSettingbtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ewc.loadSetting(mw.getFrame());
			}
		});

		CButton saveSettingbtn = nbtn("Action.SaveSetting");
		saveSettingbtn.setPreferredSize(s);
		saveSettingbtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ewc.exportSetting(mw.getFrame());
			}
		});

		nrip();

		// The combo starts on the format index held by ewc, and the listener is added after that
		// selection, so the starting value is not written back.
		cbbexport = nccb(ExportWaveControl.exportFilters);
		cbbexport.setSelectedIndex(ewc.getExpTypidx());
		cbbexport.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// A selection change fires a DESELECTED event for the old item and a SELECTED
				// event for the new one; only the latter is acted on, so the index is stored once.
				if (ItemEvent.SELECTED != e.getStateChange())
					return;
				ewc.setExpTypidx(cbbexport.getSelectedIndex());
			}
		});

		pau_expbtn = nbtn("Action.ExportWave");
		pau_expbtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				ewc.exportDMfile(mw.getFrame());
			}
		});

	}

	/**
	 * Builds the store group first, then the display group, which reads the same rwf state.
	 */
	private void createReference(Dimension s, ContentPane cp) {
		createReferenceStore(s, cp);
		createReferenceDisplay(s, cp);
	}

	private void createReferenceStore(Dimension s, ContentPane cp) {
		ncgp();

		nrip();

		nlbl("M.Reference.Source");
		List<String> sourceList = rwf.getReferenceSourceList();
		cbbSource = new CComboBox(sourceList.toArray());
		ip.add(cbbSource);
		// The starting source is set before the listener is attached, so it does not call
		// setSource.
		cbbSource.setSelectedIndex(rwf.getSource());
		cbbSource.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (!listening) {
					return;
				}
				if (ItemEvent.SELECTED != e.getStateChange()) {
					return;
				}

				rwf.setSource(cbbSource.getSelectedIndex());
			}
		});

		nrip();

		nlbl("M.Reference.SaveToRn");
		cbbSaveToRn = new CComboBox(refNameList.toArray());
		cbbSaveToRn.setSelectedIndex(rwf.getSaveToRn());
		cbbSaveToRn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!listening) {
					return;
				}
				rwf.setSaveToRn(cbbSaveToRn.getSelectedIndex());
			}
		});
		ip.add(cbbSaveToRn);

		okbtn = nbtn("M.Reference.OK");
		okbtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Saving is refused with a fading warning while rwc reports the reference source
				// as off; the save-to-file button uses the same check.
				if (rwc.isReferenceSourceOn()) {
					rwc.saveToRn(mw.getControlApps());
				} else {
					UIEvent.fadeBy("M.Reference.Warn");
				}

			}
		});
		ip.add(okbtn);

		nrip();

		saveToFilebtn = nbtn("M.Reference.SaveToFile");
		saveToFilebtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (rwc.isReferenceSourceOn()) {
					rwc.saveToFile(mw.getFrame(), mw.getControlApps());
				} else {
					UIEvent.fadeBy("M.Reference.Warn");
				}
			}
		});
		ip.add(saveToFilebtn);

		nrip();

		recallFileTobtn = nbtn("M.Reference.RecallFileTo");
		recallFileTobtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A false result from loading the file only shows a failure message; the load-to
				// index is chosen beforehand in cbbLoadToRn.
				boolean res = rwc.loadFileToRn(mw.getFrame());
				if (!res) {
					UIEvent.fadeBy("M.Reference.LoadFileFail");
				}
			}
		});
		ip.add(recallFileTobtn);

		cbbLoadToRn = new CComboBox(refNameList.toArray());
		cbbLoadToRn.setSelectedIndex(rwf.getLoadToRn());
		cbbLoadToRn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!listening) {
					return;
				}
				rwf.setLoadToRn(cbbLoadToRn.getSelectedIndex());
			}
		});
		ip.add(cbbLoadToRn);
	}

	private void createReferenceDisplay(Dimension s, ContentPane cp) {
		ncgp();

		nrip();

		// The display checkbox writes its state to rwf and redraws the chart; its enabled and
		// checked state is set later by updateDisplayPane.
		cbDisplay = ncb("M.Reference.Display");
		cbDisplay.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!listening) {
					return;
				}
				boolean b = cbDisplay.isSelected();
				rwf.setReferenceDisplay(b);
				updateShow();
			}
		});

		cbbDisplayRn = new CComboBox(refNameList.toArray());
		ip.add(cbbDisplayRn);
		cbbDisplayRn.setSelectedIndex(rwf.getDisplayRn());
		cbbDisplayRn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!listening) {
					return;
				}
				rwf.setDisplayRn(cbbDisplayRn.getSelectedIndex());
				// Switching the displayed slot can change validity and scales, so the whole
				// display group is refreshed.
				updateDisplayPane();
			}
		});

		// nrip returns the new row, which is kept so its visibility can follow the reference's
		// validity.
		ipvp = nrip();
		nlbl("M.Reference.VerticalPosition");
		vPosValueLbl = nlblt("");
		vPosValueLbl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		refPositionMouseAdapter = new RefPositionMouseAdapter(this, rwc);
		vPosValueLbl.addMouseListener(refPositionMouseAdapter);

		ipvs = nrip();
		vScaleLbl = nlbl("M.Reference.VerticalScale");
		buildVScaleComboBox();

		iphp = nrip();
		nlbl("M.Reference.HorizontalPosition");
		hPosValueLbl = nlblt("");
		hPosValueLbl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		hPosValueLbl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The slider popup is placed relative to the click's screen point; a click at
				// (500, 300) opens it at (392, 325).
				int x = e.getXOnScreen() - 108;
				int y = e.getYOnScreen() + 25;
				// refpc receives the slider's reset and step calls, so dragging changes the
				// reference's horizontal level.
				SymmetrySliderBar.createAssistZoomViewSliderFrame(sp.getFrame(), x, y, false, refpc,
						I18nProvider.bundle());
			}
		});

		iphs = nrip();
		nlbl("M.Reference.HorizontalScale");
		cbbHorizontalScale = new CComboBox();
		cbbHorizontalScale = nccb(getTimebases());
		cbbHorizontalScale.setSelectedIndex(rwf.getHorizontalScale());
		cbbHorizontalScale.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (!listening)
					return;
				if (e.getStateChange() != ItemEvent.SELECTED)
					return;
				int idx = cbbHorizontalScale.getSelectedIndex();
				rwf.setHorizontalScale(idx);
				updateDisplayPane();
				updateShow();
			}
		});
		ip.add(cbbHorizontalScale);

		// Row holding the no-data text; updateDisplayPane shows it only when the reference is not
		// valid.
		iptip = nrip();
		CLabel tipLbl = nlblt("");
		String text = I18nProvider.bundle().getString("M.Reference.NoData");
		tipLbl.setText(text);

		// First sync of every display widget with rwf, made while listening is still false.
		updateDisplayPane();
	}

	/**
	 * Enables the display checkbox and shows the four value rows only for valid data, otherwise
	 * shows the tip row; then refreshes all four values, rebuilding the vertical scale combo each
	 * time.
	 */
	private void updateDisplayPane() {
		// 有效波形
		boolean isValid = rwf.getReferenceValid();

		// 是否开启
		boolean isDisplay = rwf.getReferenceDisplay();

		// Display
		cbDisplay.setEnabled(isValid);
		cbDisplay.setSelected(isDisplay);

		// 水平状态
		iphp.setVisible(isValid);
		iphs.setVisible(isValid);
		// 垂直状态
		ipvp.setVisible(isValid);
		ipvs.setVisible(isValid);
		// 无数据提示显示
		iptip.setVisible(!isValid);

		// 垂直刻度
		updateVScaleValue();
		// 垂直位置值
		updateVPosValueLbl();
		// 水平刻度
		updateHScaleValue();
		// 水平位置值
		updateHPosValueLbl();
	}

	// 构建刻度框
	private void buildVScaleComboBox() {
		// On a rebuild the row is cleared, including its label, which is added back below; the
		// scale list is read again from rwf on each rebuild.
		if (cbbVeritcalScale != null) {
			ipvs.removeAll();
			cbbVeritcalScale = null;
			ipvs.repaint();
		}
		cbbVeritcalScale = new CComboBox(rwf.getVScaleList().toArray());
		ipvs.add(vScaleLbl);
		ipvs.add(cbbVeritcalScale);
		// Clamps the stored index into the list; with 8 entries an index of 10 becomes 7 and an
		// index of -1 becomes 0.
		int vsIdx = rwf.getVoltScaleIndex();
		if (vsIdx >= rwf.getVScaleList().size()) {
			vsIdx = rwf.getVScaleList().size() - 1;
		} else if (vsIdx < 0) {
			vsIdx = 0;
		}
		cbbVeritcalScale.setSelectedIndex(vsIdx);
		ipvs.repaint();
		// The listener is attached after the selection is set, so a rebuild does not call
		// setVoltScaleIndex or redraw the chart.
		cbbVeritcalScale.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (!listening) {
					return;
				}
				if (ItemEvent.SELECTED != e.getStateChange()) {
					return;
				}

				rwf.setVoltScaleIndex(cbbVeritcalScale.getSelectedIndex());

				updateShow();
			}
		});
	}

	// 垂直刻度输入
	private void updateVScaleValue() {
		buildVScaleComboBox();
	}

	// 垂直位移显示
	private void updateVPosValueLbl() {
		// The value is formatted to two decimals as position / VLevel plus the raw vertical
		// offset, followed by the division units.
		String txt = SFormatter.UIformat("%.2f", rwf.getPosition() / VLevel + rwf.getvPosRaw()) + getDivUnits();
		// HTML underline marks the label as clickable, in the same way as the horizontal position
		// label.
		txt = "<html><font><u>" + txt + "</u></font></html>";
		vPosValueLbl.setText(txt);
	}

	public String getDivUnits() {
		return cm.getDivUnits();
	}

	// 水平刻度
	private void updateHScaleValue() {
		cbbHorizontalScale.setSelectedIndex(rwf.getHorizontalScale());
		cbbHorizontalScale.repaint();
	}

	// 水平位移显示
	private void updateHPosValueLbl() {
		String txt = rwf.getHorizontalPostionLabel();
		txt = "<html><font><u>" + txt + "</u></font></html>";
		hPosValueLbl.setText(txt);
	}

	protected void addListeners() {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!listening)
			return;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (!listening)
			return;
	}

	public ExtensionGroup_CM getControlManager() {
		return cm;
	}

	private void updateShow() {
		mw.updateShow();
	}

	@Override
	public void localize(ResourceBundle rb) {
		super.localize(rb);
	}

	public void bodySend() {
	}

	/**
	 * Handles three property names; any other name is ignored.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String n = evt.getPropertyName();
		if (n.equals("Pau_expBtnUpdate")) {
			// The new value is cast and unboxed, so it must be a non-null Boolean.
			boolean v = (Boolean) evt.getNewValue();
			pau_expbtn.setEnabled(v);
		} else if (n.equals("UPDATE_REFERENCE")) {
			// A full reference update refreshes every display widget, while a position-only update
			// refreshes just the vertical label.
			updateDisplayPane();
			updateShow();
		} else if (n.equals("UPDATE_REFERENCE_POS")) {
			updateVPosValueLbl();
			updateShow();
		}
	}

	public boolean isListening() {
		return listening;
	}

	public void setListening(boolean listening) {
		this.listening = listening;
	}

	public IScope getScope() {
		return sp.getScope();
	}

	private List<IScopeOptions.TimebaseItem> getTimebases() {
		return sp.getScope().getScopeOptions().getTimebases();
	}

	/**
	 * Slider callback for the horizontal position: setDefault resets the level to 0, and adjustAdd
	 * subtracts the delta, so level 10 with delta 3 becomes 7; both then refresh the label and the
	 * chart.
	 */
	public final ZBordersSliderView refpc = new ZBordersSliderView() {
		@Override
		public void setDefault() {
			rwf.setHorizontalLevel(0);
			updateHPosValueLbl();
			updateShow();
		}

		@Override
		public void adjustAdd(int delta) {
			int offset = rwf.getHorizontalLevel();
			offset -= delta;
			rwf.setHorizontalLevel(offset);
			updateHPosValueLbl();
			updateShow();
		}
	};
}
