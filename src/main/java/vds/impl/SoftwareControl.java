/*
 * Holds a board's identity strings: a machine header chosen from the channel count, the series,
 * the version and an inner machine name. Each value is kept in a plain field and exposed through a
 * getter and setter, mostly as the IBoard implementation. Nothing here checks or derives these
 * values beyond picking the header in the constructor.
 */
package vds.impl;

import instr.context.scope.delegate.IBoard;

import owon.vds.uibase.update.UpdateDetection;

/**
 * 软件控制代理(包含软件机型、FPGA版本)
 */
public class SoftwareControl implements IBoard {

	/**
	 * <pre>
	 * MachineName 例：
	 * SPBVDSxxx2*******
	 * SPBVDSxxx4*******
	 * </pre>
	 */
	public  String machine_name = "";
	/**
	 * Set only through setMachineHeader, which the constructor calls once.
	 */
	private String machine_header = "";

	private String m_series = "";
	private String machine_name_inner = "";
	private String m_version = "";

	public SoftwareControl(int channelNumber) {
		// More than two channels picks the four-channel header. For example, 4 channels gives
		// "SPBVDSxxx4", while 1 or 2 channels give "SPBVDSxxx2".
		this.setMachineHeader(channelNumber > 2 ? "SPBVDSxxx4" : "SPBVDSxxx2");
	}

	/**
	 * Passes both strings straight to UpdateDetection.compareVersion and returns its result
	 * unchanged.
	 */
	private static int compareVersion(String boardver, String ver) {
		return UpdateDetection.compareVersion(boardver, ver);
	}

	/**
	 * part of machine name!!!
	 */
	@Override
	public String getMachineName() {
		// No method here writes this field; it changes only through direct assignment to the
		// public field.
		return machine_name;
	}

	@Override
	public String getBoardVersion() {
		return m_version;
	}

	@Override
	public void setBoardVersion(String boardVer) {
		this.m_version = boardVer;
	}

	@Override
	public String getBoardSeries() {
		return m_series;
	}

	@Override
	public void setBoardSeries(String boardSeries) {
		this.m_series = boardSeries;
	}

	public void setMachineNameInner(String machineName) {
		machine_name_inner = machineName;
	}

	@Override
	public String getMachineNameInner() {
		return machine_name_inner;
	}

	public String getMachineHeader() {
		return machine_header;
	}

	public void setMachineHeader(String machineHeader) {
		this.machine_header = machineHeader;
	}

}
