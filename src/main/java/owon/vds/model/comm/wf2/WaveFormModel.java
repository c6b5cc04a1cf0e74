/*
 * Fans each incoming waveform package event out to the holders for the main trace, zoom trace,
 * main and zoom math, XY, FFT and recording. The constructor takes the scope from the engine,
 * builds one holder of each kind and then passes itself to the engine. parse runs the parsers in a
 * fixed order. Zoom, FFT and record parsing depend on the scope's zoom switch, FFT switch and
 * recording flag at that moment, so a holder keeps its previous data while its feature is off. The
 * getters hand the holders to drawing code.
 */
package owon.vds.model.comm.wf2;

import instr.context.scope.IScope;
import instr.context.scope.event.WaveformPackageEvent;

import java.nio.IntBuffer;

import owon.vds.engine.Engine_DH;
import owon.vds.model.comm.wf2.data.WaveFormFFT;
import owon.vds.model.comm.wf2.data.WaveFormMain;
import owon.vds.model.comm.wf2.data.WaveFormMath;
import owon.vds.model.comm.wf2.data.WaveFormRecord;
import owon.vds.model.comm.wf2.data.WaveFormXY;
import owon.vds.model.comm.wf2.data.WaveFormZoom;

public class WaveFormModel {
	public Engine_DH dh;

	private IScope scope;
	private WaveFormMain wfmain;// 主窗口
	private WaveFormZoom wfzoom;// 放大
	private WaveFormFFT wfFFT;
	private WaveFormXY wfXY;// XY
	private WaveFormMath wfmath;// 主窗口数学运算
	private WaveFormMath wfmath_zoom;// 放大 数学
	private WaveFormRecord wfrecord;// 录制

	public WaveFormModel(Engine_DH dh) {
		this.dh = dh;
		scope = dh.getScope();

		wfmain = new WaveFormMain();// 主窗口
		wfzoom = new WaveFormZoom();// 放大
		wfmath = new WaveFormMath(false);// 主窗口数学运算
		wfmath_zoom = new WaveFormMath(true);// 放大 数学
		wfXY = new WaveFormXY();// XY
		wfFFT = new WaveFormFFT();
		wfrecord = new WaveFormRecord();// 录制
		// Registration comes last so the engine only receives this model once every holder exists.
		dh.addWaveFormModel(this);
	}

	/**
	 * Main, main math and XY parse on every event; the other holders only parse when their feature
	 * is on.
	 */
	public void parse(WaveformPackageEvent t) {
		parseWaveForm(t);
		parseWaveMath(t);
		parseXYdata(t);
		parseFFT(t);
		parseRecord(t);
	}

	private void parseWaveForm(WaveformPackageEvent t) {
		wfmain.parse(t.wfpack, scope);
		// Zoom state is read per event, so switching zoom off leaves wfzoom holding the last
		// zoomed frame.
		if (scope.getScopeAcquisition().getZoomOnOff()) {
			wfzoom.parse(t.wfpack, scope);
		}
	}

	private void parseWaveMath(WaveformPackageEvent t) {
		wfmath.parse(t.wfpack, scope);
		if (scope.getScopeAcquisition().getZoomOnOff()) {
			wfmath_zoom.parse(t.wfpack, scope);
		}
	}

	private void parseXYdata(WaveformPackageEvent t) {
		wfXY.parse(t.wfpack, scope);
	}

	private void parseFFT(WaveformPackageEvent t) {
		if (scope.getFFTControl().isFFTon()) {
			wfFFT.parse(t.wfpack, scope);
		}
	}

	private void parseRecord(WaveformPackageEvent t) {
		if (scope.isRecording()) {
			wfrecord.parse(t.wfpack, scope);
		}
	}

	/**
	 * Both XY buffers come straight from the XY holder as last parsed.
	 */
	public IntBuffer getXYbuf1() {
		return wfXY.getXYbuf1();
	}

	public IntBuffer getXYbuf2() {
		return wfXY.getXYbuf2();
	}
	
	public WaveFormMain getWaveFormMain() {
		return wfmain;
	}

	public WaveFormZoom getWaveFormZoom() {
		return wfzoom;
	}

	public WaveFormMath getWaveFormMath() {
		return wfmath;
	}

	public WaveFormMath getWaveFormMathZoom() {
		return wfmath_zoom;
	}

	public WaveFormFFT getWaveFormFFT() {
		return wfFFT;
	}

	public WaveFormRecord getWaveFormRecord() {
		return wfrecord;
	}
}
