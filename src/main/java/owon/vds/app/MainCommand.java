/*
 * Builds a scope command pipeline over the first USB VISA resource found. The scope model and job
 * dispatcher share one PropertyChangeSupport, and a submitor wrapping the dispatcher is registered
 * with SubmitorFactory. An engine is then constructed whose waveform manager creates WFI_smart
 * waveform records, after which the connection is closed. Any exception is printed rather than
 * propagated.
 */
package owon.vds.app;

import instr.context.scope.IScopeChannel;

import java.beans.PropertyChangeSupport;
import java.util.List;

import owon.vds.app.comm.ext.SourceManagerSmart;
import owon.vds.app.dm.WFI_smart;
import owon.vds.app.machine.VDS3102;
import owon.vds.engine.Engine_DH;
import owon.vds.engine.fetch.Engine_WFM;
import owon.vds.model.comm.wf.data.WaveFormInfo;
import owon.vds.model.global.DefaultRuntime;
import owon.vds.transmit.IRuntime;
import owon.vds.transmit.job.JobQueueDispatcher;
import owon.vds.transmit.visa.IOAdapter;
import owon.vds.transmit.visa.VisaAdapter;

import vds.impl.SubmitorFactory;
import vds.impl.fgen.FGen;
import vds.impl.job.Submitor;
import vds.impl.scope.Scope_CCSmart;

public class MainCommand {

	public static void main(String[] args) {
		try {
			VisaAdapter io = new VisaAdapter();
			List<String> list = io.listResources(IOAdapter.REGULAR_EXPRESSION_FOR_USB);
			// With no USB resource listed, the method returns before opening anything.
			if (list.size() <= 0) {
				return;
			}
			io.open(list.get(0));
			PropertyChangeSupport pcs = new PropertyChangeSupport("");

			Scope_CCSmart scope = new Scope_CCSmart(new VDS3102(), pcs);
			SourceManagerSmart smt = new SourceManagerSmart();

			JobQueueDispatcher df = new JobQueueDispatcher(smt, pcs);

			Submitor sbm = new Submitor(df);
			SubmitorFactory.setSubmitable(sbm);
			IRuntime ir = new DefaultRuntime(scope);

			FGen fgen = new FGen();

			new Engine_DH(scope, fgen, ir) {
				@Override
				protected Engine_WFM createWaveFormManager() {
					// The anonymous subclass overrides the per-channel waveform info type so that
					// it is WFI_smart, built from the index and channel the manager passes in.
					return new Engine_WFM(this, this.getRuntime(), scope) {
						@Override
						protected WaveFormInfo createWaveFormInfo(int i, IScopeChannel ch) {
							return new WFI_smart(i, ch);
						}
					};
				}
			};

			io.close();
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
