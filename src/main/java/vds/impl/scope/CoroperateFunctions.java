package vds.impl.scope;

import instr.context.scope.IScope;

import java.util.function.BooleanSupplier;

import vds.impl.command.Submitable;

/**
 * for some interworking functions
 * */
class CoroperateFunctions {
	
	/**
	 * Back-reference to the owning helper, fixed at construction.
	 */
	LifecycleHelperSmart lh;
	
	public CoroperateFunctions(LifecycleHelperSmart lh) {
		this.lh = lh;
	}
	
	public void autosetThen(Submitable sb, Runnable r) {
	}
	
	/**
	 * factory set to machine, initializes the scope detail
	 * */
	public void doSyncFactorySet2Machine(Submitable sb, IScope cc, BooleanSupplier machine_ready_supplier) {
		cc.initDetail();
	}
	
}
