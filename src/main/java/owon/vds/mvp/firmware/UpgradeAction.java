/*
 * Validates a chosen firmware file and starts its upload, reporting each stage to the dialog by a
 * numeric tip code: 1 if the file is missing, 4 on a version mismatch, 2 before the upload, and 3
 * from the upload callback.
 */
package owon.vds.mvp.firmware;

import java.io.File;
import java.util.function.Consumer;

import vds.impl.SubmitorFactory;
import vds.impl.command.Submitable;

public class UpgradeAction {
	UpgradeDialog ud;
	String firmwareVersion="V0.00.000";
	String filepath;
	public UpgradeAction(UpgradeDialog ud) {
		super();
		this.ud = ud;
	}
	
	public void updateAction(String filepath) {
		this.filepath=filepath;
		File file=new File(filepath);

		//先判断有没有升级文件
		if(!(file.exists())) {
			ud.showTipsInfo(1);
			return;	
		}
		//校验版本是否一样
		if(!checkVersion(file)) {
			ud.showTipsInfo(4);
			return;
		}
		ud.showTipsInfo(2);
		//可以升级了
		Submitable sb=SubmitorFactory.reInit();
		sb.upgradeAndQuerys(filepath, ":UPLoad:COMPlete:ZIP?",new Consumer<Integer>() {
			@Override
			public void accept(Integer t) {
				ud.showTipsInfo(3);
			}});
	}
	
	public String getFirmwareVersion() {
		return firmwareVersion;
	}
	
	public void setFirmwareVersion(String version) {
		firmwareVersion=version;
	}
	
	private boolean checkVersion(File file) {
		String filename=file.getName();
		// Only the first five characters count: with the default "V0.00.000" the file name must
		// contain "V0.00", and a version shorter than five characters throws.
		String ver=firmwareVersion.substring(0, 5);
		if(filename.contains(ver)) {
			return true;
		}else {
			return false;
		}
	}
}
