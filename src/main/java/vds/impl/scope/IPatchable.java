package vds.impl.scope;

import vds.impl.command.Submitable;

/** state that can be synced into the machine through a submitable */
interface IPatchable {

	/**
	 * The implementer writes its own state to the machine through the given submitable.
	 */
	void selfSubmit(Submitable sb);
}
