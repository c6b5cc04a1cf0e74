/*
 * Holds the fixed ASCII byte sequences exchanged with the device. Full commands end in '#', and
 * the reply forms end in '0' and serve as the expected response. There are also bare prefixes and
 * tags for other messages.
 */
package owon.vds.app.comm;

public interface CommunicateProtocol
{
	final static byte[] slcsp = ":SDSLCSP#".getBytes(),slcrs=":SDSLCRS#".getBytes(),slrun=":SDSLRUN#".getBytes();

	final static byte[] slstop = ":SDSLSTP#".getBytes(),sgal = ":SGAL#".getBytes(),slcanc=":SDSLCAN#".getBytes();

	final static byte[] slauto = ":SDSLAUT#".getBytes(),slforc=":SDSLFOR#".getBytes(),slf50=":SDSLF50#".getBytes();

	/**
	 * Each reply form has the same text as its command but ends in '0' instead of '#'.
	 * SelfCorrectProgressJobUnit pairs slcrs with slcrs_rp for its request, and slcsp with
	 * slcsp_rp in its polling loop.
	 */
	final static byte[] slcsp_rp = ":SDSLCSP0".getBytes(),slcrs_rp=":SDSLCRS0".getBytes();
	final static byte[] slstop_rp = ":SDSLSTP0".getBytes();

	final static String slver_d = ":SDSLVER";
	final static byte[] slver = ":SDSLVER#".getBytes();
	final static byte[] slreset = ":SDSLRST#".getBytes();
	
	final static byte[] slpfs = ":SDSLPFS0#".getBytes();
	final static byte[] slfts = ":SDSLFTS#".getBytes();
	final static byte[] slftsr = ":SDSLFTS?#".getBytes();
	final static byte[] slfts_rp = ":SDSLFTS0".getBytes();
	final static byte[] mdp = "MDP".getBytes();
	final static byte[] maq = "MAQ".getBytes();
	final static byte[] mhr = "MHR".getBytes();
	final static byte[] mtr = "MTR".getBytes();
	
	
	final static byte[] mch = "MCH".getBytes();
	final static byte[] mresponse = ":M0000".getBytes();
	final static byte[] mft = "MFT".getBytes();
	final static byte[] msyout = "MSYOUT".getBytes();
	final static byte[] mnt = "MNT".getBytes();
	
	final static byte[] sgad = ":SGAD".getBytes();
	final static byte[] sgd = ":SGD".getBytes();
	final static byte[] sgdm = ":SGDM".getBytes();
	
}
