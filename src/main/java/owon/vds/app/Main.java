/*
 * Starts the application by handing Platform a factory for the machine-support object through
 * init, and then a factory for the workbench through launch.
 */
package owon.vds.app;

import owon.vds.app.global.MachineSupportSmart;
import owon.vds.app.global.WorkBenchSmart;
import owon.vds.extension.MachineSupport;
import owon.vds.extension.Platform;
import owon.vds.extension.WorkBench;

public class Main {

	public static void main(String[] args) {

		Platform.init(new Platform.MachineSupportFactory() {
			@Override
			public MachineSupport createMachineSupport() {
				return new MachineSupportSmart();
			}
		});
		Platform.launch(new Platform.PrincipleFactory() {
			@Override
			public WorkBench createWorkBench() {
				return new WorkBenchSmart();
			}
		});

	}
}
