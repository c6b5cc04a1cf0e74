/*
 * Extends Swing's SpinnerModel with one method that supplies a default value derived from the
 * current one.
 */
package owon.vds.uibase.aspect;

import javax.swing.SpinnerModel;

public interface IStepSpinnerModel extends SpinnerModel {

	/**
	 * 根据当前值，返回下一个默认值
	 * 
	 * @return 下一个默认值
	 */
	Object createDefaultValue();
}
