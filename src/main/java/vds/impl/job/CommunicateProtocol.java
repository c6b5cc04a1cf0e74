/*
 * Holds protocol tokens as byte arrays in the platform default charset. They include
 * colon-prefixed commands ending in #, _rp variants that end in 0 where the matching command has
 * #, and three-letter tags such as MCH that channel settings write before their binary fields.
 * slver_d is the version command as a String without the # terminator.
 */
package vds.impl.job;

/**
 * 通讯协议信息.
 * 
 */
interface CommunicateProtocol extends CProtocol {
	byte[] slcsp = ":SDSLCSP#".getBytes();

	byte[] slcrs = ":SDSLCRS#".getBytes();

	/** 运行命令 */
	byte[] slrun = ":SDSLRUN#".getBytes();

	/** 停止命令 */
	byte[] slstop = ":SDSLSTP#".getBytes();

	byte[] sgal = ":SGAL#".getBytes();

	byte[] slcanc = ":SDSLCAN#".getBytes();

	byte[] slauto = ":SDSLAUT#".getBytes();

	byte[] slforc = ":SDSLFOR#".getBytes();

	byte[] slf50 = ":SDSLF50#".getBytes();

	byte[] slcsp_rp = ":SDSLCSP0".getBytes();

	byte[] slcrs_rp = ":SDSLCRS0".getBytes();

	byte[] slstop_rp = ":SDSLSTP0".getBytes();

	String slver_d = ":SDSLVER";
	byte[] slver = ":SDSLVER#".getBytes();

	byte[] slreset = ":SDSLRST#".getBytes();

	byte[] slpfs = ":SDSLPFS0#".getBytes();

	byte[] slfts = ":SDSLFTS#".getBytes();

	byte[] slftsr = ":SDSLFTS?#".getBytes();

	byte[] slfts_rp = ":SDSLFTS0".getBytes();

	byte[] mdp = "MDP".getBytes();
	byte[] maq = "MAQ".getBytes();
	byte[] mhr = "MHR".getBytes();
	byte[] mtr = "MTR".getBytes();

	/** 通道设置命令：+[通道]+[模式]+[值] */
	byte[] mch = "MCH".getBytes();
	byte[] mft = "MFT".getBytes();

	byte[] msyout = "MSYOUT".getBytes();

	byte[] mnt = "MNT".getBytes();

	byte[] sgad = ":SGAD".getBytes();
	byte[] sgd = ":SGD".getBytes();
	byte[] sgdm = ":SGDM".getBytes();
}
