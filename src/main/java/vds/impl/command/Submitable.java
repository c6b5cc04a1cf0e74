/*
 * Declares how callers queue work for the device: write commands, queries with reply callbacks,
 * raw job units, accumulated settings that the apply variants flush, progress-polled operations,
 * and a set of specific device settings such as trigger, FFT, network and sync output.
 */
package vds.impl.command;

import java.util.function.Consumer;
import java.util.function.Function;

import owon.vds.transmit.job.JobUnit;

/**
 * 向设备提交命令的入口：命令和查询排入作业队列，由通讯线程依次执行。
 */
public interface Submitable {

	/** 排入一条写命令(String.format 格式)；空串表示只等待一段时间 */
	void command(String format, Object... args);

	/** 排入一条查询，回复交给 consumer */
	void query(String cmd, Consumer<String> consumer);

	void addJobUnit(JobUnit ju);

	void clearJobs();

	/** 发出 progressCommand，反复以 progressQuery 查询进度直到 100，然后用查询函数执行 doneJob */
	void exeProgressAndQuerys(String progressCommand, String progressQuery, Consumer<Integer> progressHandler,
			Consumer<Function<String, String>> doneJob);

	void exeProgressAndQuerysCancel(boolean cancel);

	/** 发送固件文件并以 progressQuery 查询升级进度 */
	void upgradeAndQuerys(String filepath, String progressQuery, Consumer<Integer> progressHandler);

	/** 把累积的设置包合并为一个作业提交 */
	void apply();

	void applyThen(Runnable r);

	void apply_trg();

	void apply_trgThen(Runnable r);

	void apply_trgSweep(int sweepIndex);

	void recommendOptimize();

	boolean isRecommendOptimize();

	void sync_pf(int pf);

	void sendRun();

	void sendStopThen(Runnable r);

	void forceTrg();

	void c_fft(boolean ffton, int fftchl);

	void c_network_off();

	void c_network(boolean netOn, byte[] ipaddress, int port, byte[] gwaddress, byte[] smaddress, byte[] macaddress);

	void c_sync_output(int sync_output);
}
