/*
 * Polls the instrument through the SourceManager's IOAdapter, reading waveform data first and bus
 * decode data second. Each binary reply is decoded into a package and posted as an event. Waveform
 * packages also update the scope's stop flag and a frames-per-second figure. Both reads are
 * skipped when no IOAdapter is available.
 */
package vds.impl.scope;

import instr.context.scope.IScopeMeasurement;
import instr.context.scope.event.AcquisitionStatusEvent;
import instr.context.scope.event.DecodePackageEvent;
import instr.context.scope.event.TrgStatus;
import instr.context.scope.event.WaveformPackageEvent;

import java.nio.ByteBuffer;

import owon.vds.transmit.comm.SourceManager;
import owon.vds.transmit.visa.IOAdapter;

import vds.impl.scope.decode.BusPackage;
import vds.impl.scope.decode.DecodeUtil;
import vds.impl.scope.pack.GroupUtil;
import vds.impl.scope.pack.PackageUtil;
import vds.impl.scope.pack.ProtocolPackage;

public class ScopeMeasurement implements IScopeMeasurement {

	private SourceManager sm;
	private Scope_CCSmart scope;
	/**
	 * Upper bound passed to each binary query.
	 */
	private int bufferSize = 500000;
	private int framesCount;
	private long tbeg;

	public ScopeMeasurement(SourceManager sm, Scope_CCSmart scope) {
		this.sm = sm; 
		this.scope = scope;
	}

	/**
	 * Fetches the waveform data, then the bus decode data.
	 */
	@Override
	public void fetch() throws Exception {
		fetchWaveData();
		fetchBusData();
	}

	private void fetchWaveData() throws Exception {
		IOAdapter io;
		
		io = sm.getIO();
		 
		if (io != null) {
			ByteBuffer bb = io.query_binary_data(":WAV:DATA?", bufferSize);
			
			// too little data: no waveform acquired
			if(bb.remaining()< 1000) {
				return;
			}
			
			ProtocolPackage pkg = GroupUtil.decode(bb);

			// The stop flag is updated and the acquisition status posted even for empty packages.
			if (pkg.getTrgStatus().equals(TrgStatus.Stop)) {
				scope.setStatusIsStop(true);
			} else {
				scope.setStatusIsStop(false);
			}
			EventBusUtil.defaultPost(new AcquisitionStatusEvent(pkg.getTrgStatus(), scope));

			if (!pkg.isEmptyPackage()) {
				WaveformPackageEvent e = PackageUtil.createEventForPackage(pkg, scope);
				EventBusUtil.defaultPost(e);
				updateFrame(pkg.getCountOfFrames());
			}
		}
	}

	protected void updateFrame(int fc) {
		computeFramesPerSec(fc);
	}

	public void resetCumulateFrames() {
		framesCount = 0;
	}

	/**
	 * Starts a timing window when the counter is 0 and accumulates frames until more than 1000 ms
	 * have passed. It then fires UPDATE_FPS and resets, so the next call opens a new window. For
	 * example, 45 frames in 1500 ms give 45/1500*1000 = 30 fps.
	 */
	protected void computeFramesPerSec(final int fs) {
		if (framesCount == 0) {
			tbeg = System.currentTimeMillis();
		}
		framesCount += fs;
		long timeCount = System.currentTimeMillis() - tbeg;
		if (timeCount > 1000L) {
			float tmp = ((float) framesCount) / timeCount;
			float fps = tmp * 1000.0f;
			scope.getPropertyChangeSupport().firePropertyChange("UPDATE_FPS", -1, fps);
			resetCumulateFrames();
		}
	}

	private void fetchBusData() throws Exception {
		IOAdapter io;
		
		io = sm.getIO();
		 
		if (io != null) {
			// Checks for a displayed bus before querying, so no bus request is sent when none is
			// shown.
			if (!scope.decodeBuses.hasBusDisplay()) {
				return;
			}
			ByteBuffer bb = io.query_binary_data(":BUS:DATA?", bufferSize);

			// Replies under 100 bytes are treated as holding no decode data.
			if (bb.remaining() < 100) {
				return;
			}
			BusPackage pkg = DecodeUtil.decode(bb);

			pkg.setScope(scope);

			DecodePackageEvent e = new DecodePackageEvent(pkg);
			EventBusUtil.defaultPost(e);

		}
	}
}
