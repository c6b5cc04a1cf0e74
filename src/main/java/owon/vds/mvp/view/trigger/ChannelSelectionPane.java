/*
 * Holds the source and type combo boxes of the trigger pane. The type list is fixed at
 * construction from the scope's support flags, and its order maps combo index to TrgTypeDefine.
 * update() rebuilds the source list from the trigger pane's channel names, adding an external
 * entry when the type allows it, and sets both selections with listening off so selection
 * listeners ignore them.
 */
package owon.vds.mvp.view.trigger;

import instr.context.scope.IScopeTrigger;
import instr.context.scope.trg.bean.TrgTypeDefine;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;

import owon.vds.base.util.i18n.Localizable;
import owon.vds.model.util.LObject;
import owon.vds.uibase.layout.OneColumnLayout;
import owon.vds.uibase.pane.dock.widget.ItemPane;
import owon.vds.uibase.widget.custom.CComboBox;
import owon.vds.uibase.widget.custom.CLabel;

/**
 * 触发信源和触发类型的选择。
 * <p>
 * 信源列表为各通道, 边沿触发且机型支持外触发时另有外触发(EXT, 序号等于通道数);
 * 类型列表为边沿、脉宽、斜率, 机型支持时另有视频和总线。
 */
public class ChannelSelectionPane extends JPanel implements Localizable {
	private final TriggerPane trp;
	private final List<TrgTypeDefine> types = new ArrayList<>();
	private final CComboBox cbbSource;
	private final CComboBox cbbType;
	private final CLabel sourceLbl;
	private final CLabel typeLbl;
	private boolean listening;

	public ChannelSelectionPane(TriggerPane trp) {
		super(new OneColumnLayout());
		setOpaque(false);
		this.trp = trp;

		// Order Edge, Pulse, Slope, then Video and Bus when supported; e.g. without video but with
		// bus support, Bus sits at index 3.
		types.add(TrgTypeDefine.Edge);
		types.add(TrgTypeDefine.Pulse);
		types.add(TrgTypeDefine.Slope);
		if (trp.getScope().isVideoTrgSupport())
			types.add(TrgTypeDefine.Video);
		if (trp.getControlManager().isBusTrgSupport())
			types.add(TrgTypeDefine.Bus);

		ItemPane row = new ItemPane();
		sourceLbl = new CLabel();
		row.add(sourceLbl);
		cbbSource = new CComboBox();
		row.add(cbbSource);
		add(row);

		row = new ItemPane();
		typeLbl = new CLabel();
		row.add(typeLbl);
		LObject[] items = new LObject[types.size()];
		for (int i = 0; i < items.length; i++) {
			// Each item's key is built from the type's enum name.
			items[i] = new LObject("M.Trg.Type." + types.get(i).name());
		}
		cbbType = new CComboBox(items);
		row.add(cbbType);
		add(row);
	}

	public CComboBox getSourceComboBox() {
		return cbbSource;
	}

	public CComboBox getTypeComboBox() {
		return cbbType;
	}

	/** 界面在程序中更新时为false, 选择监听器此时不处理 */
	public boolean isListening() {
		return listening;
	}

	public void setListening(boolean listening) {
		this.listening = listening;
	}

	/** 可选的触发类型, 按列表顺序 */
	public List<TrgTypeDefine> getTypes() {
		return types;
	}

	/** 选中的触发类型 */
	public TrgTypeDefine getSelectedType() {
		int i = cbbType.getSelectedIndex();
		// No selection (-1) gives null.
		return i < 0 ? null : types.get(i);
	}

	/** 选中的信源序号(外触发为通道数) */
	public int getSelectedChannel() {
		// The index is the channel number; e.g. with four channel names the external entry has
		// index 4.
		return cbbSource.getSelectedIndex();
	}

	/** 该类型能否以外触发为信源 */
	public boolean isExtAvailable(TrgTypeDefine type) {
		return type == TrgTypeDefine.Edge && trp.getScope().isExtTrgSupport();
	}

	/**
	 * 按当前触发设置重建信源列表、选中信源和类型(不触发选择监听)。
	 */
	public void update(IScopeTrigger tc) {
		// The previous flag is restored afterwards rather than set to true, so a caller that had
		// listening off keeps it off.
		boolean l = listening;
		listening = false;
		TrgTypeDefine type = tc.getSingleTriggerSet().getTrigger().getTrgType();
		List<String> names = new ArrayList<>(trp.getChannelNames());
		if (isExtAvailable(type))
			names.add(tc.getSingleTriggerSet().getTextExt());
		cbbSource.setModel(new DefaultComboBoxModel<Object>(names.toArray()));
		int chl = tc.getSingleTrgChannel();
		// A channel outside the new list, such as the external index while the type is not Edge,
		// leaves the selection the new model starts with.
		if (chl >= 0 && chl < names.size())
			cbbSource.setSelectedIndex(chl);
		int ti = types.indexOf(type);
		// A type not in the list leaves the type selection unchanged.
		if (ti >= 0)
			cbbType.setSelectedIndex(ti);
		listening = l;
	}

	@Override
	public void localize(ResourceBundle rb) {
		sourceLbl.setText(LObject.getText(rb, "M.Trg.Source") + ": ");
		typeLbl.setText(LObject.getText(rb, "M.Trg.Type") + ": ");
		cbbType.repaint();
	}
}
