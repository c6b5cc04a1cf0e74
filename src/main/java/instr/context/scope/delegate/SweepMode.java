package instr.context.scope.delegate;

/**触发扫描模式 Trigger Sweep*/
public enum SweepMode{
	/**自动触发*/
	Auto,
	/**正常触发*/
	Normal,
	/**单次触发*/
	Single;
}
