/*
 * Builds command jobs for a device and hands them to the JobQueueDispatcher given to the
 * constructor. Most setters create an SBPatchable whose selfPatch writes a record (a
 * CommunicateProtocol prefix, then item bytes and ints) into a ByteBuffer. Each record either goes
 * straight to the queue as its own job unit or waits in the pending list lip until applyThen packs
 * all pending records into one job. Some setters take the direct route only when
 * isRecommendOptimize() returns true. Fixed commands such as run, stop and force are sent as
 * JobUnit_I from protocol byte arrays, and a Runnable passed to the ...Then methods runs in the
 * job's afterJob.
 */
package vds.impl.job;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

import owon.vds.base.util.ArrayLogger;
import owon.vds.base.util.ICommunicateManager;
import owon.vds.base.util.PrimaryTypeUtil;
import owon.vds.base.util.log.DBG;
import owon.vds.transmit.job.JobQueueDispatcher;
import owon.vds.transmit.job.JobUnit_I;
import owon.vds.transmit.job.JobUnit_M;

public class Submitor extends AbsSubmitor implements CommunicateProtocol {

    /** 用于表示外触发输入(EXT input) */
    public static final int ChannelCodeForEXT = 100;
    /**
     * Pending records in call order; applyThen sends them as one job and then starts a fresh list.
     */
    private List<SBPatchable> lip = new LinkedList<SBPatchable>();

    public Submitor(JobQueueDispatcher jqd) {
        super(jqd);
    }

    //通用控制
    @Override
    public void sync_pf(int pf) {
        // Copies slpfs so the shared protocol constant stays unchanged, then overwrites its
        // second-to-last byte with the ASCII digit for pf, e.g. pf 3 becomes '3' (0x33); only 0 to
        // 9 give a digit character.
        byte[] bb = PrimaryTypeUtil.clone_bytes(slpfs);
        bb[bb.length - 2] = (byte) ('0' + pf);
        addJobUnit(new JobUnit_I(bb));
    }

    @Override
    public void sendRun() {
        JobUnit_I p = new JobUnit_I(slrun) {
            @Override
            public void afterJob(ICommunicateManager sm) {
                DBG.configln("sendRun");
            }
        };
        addJobUnit(p);
    }

    @Override
    public void sendStopThen(final Runnable r) {
        // slstop_rp is passed as the second argument, and afterJob reads its last byte: 1 logs
        // "stop", anything else logs "err"; r runs after that check in either case unless it is
        // null.
        JobUnit_I p = new JobUnit_I(slstop, slstop_rp) {
            @Override
            public void afterJob(ICommunicateManager sm) {
                int len = CommunicateProtocol.slstop_rp.length;
                ArrayLogger.dbgArrayAlpha(CommunicateProtocol.slstop_rp, 0, len);
                DBG.dbgln(getResNum() + (CommunicateProtocol.slstop_rp[len - 1] == 1 ? "stop" : "err"));
                if (r != null) {
                    r.run();
                }
            }
        };

        addJobUnit(p);
    }

    @Override
    public void apply_trgThen(Runnable r) {
        // Trigger records share the pending list with every other batched setting, so this flushes
        // the whole list, not only trigger settings.
        applyThen(r);
    }

    @Override
    public void apply_trg() {
        apply_trgThen(null);
    }

    @Override
    public void apply_trgSweep(int sweepIndex) {
        apply_trg();
    }

    //边沿触发
    private void c_trg_edge(final int mode, final int chl, final byte item, final int... arr) {
        // Record layout is mtr, mode byte, channel byte, edge code, item, then a payload chosen by
        // item: items 2, 3 and 5 take one byte from arr[0], items 4 and 6 a four-byte int, and
        // others nothing. mode is cut to a byte, so 255 becomes -1 and selfPatch then writes
        // nothing but an error log. arr is read only when selfPatch runs, so a missing arr[0]
        // fails at packing time.
        final byte trg_mode = (byte) mode;// 0为单通道0模式，1为双通道模式, 2为单通道1模式
        final int trg_cur_chl = chl;
        // Built as TRGLEVEL_ESBP so the record carries channel, edge ordinal and item for its
        // equality check.
        TRGLEVEL_ESBP ip = new TRGLEVEL_ESBP(trg_cur_chl, P_TrgMode.edge.ordinal(), item) {
            @Override
            public void selfPatch(ByteBuffer bbuf) {
                if (trg_mode < 0) {
                    DBG.errprintln("err Submit.c_trg_edge");
                    return;
                }
                bbuf.put(mtr).put(trg_mode).put((byte) trg_cur_chl);
                bbuf.put(P_TrgMode.edge.code);
                bbuf.put(item);
                switch (item) {
                    case 2:
                    case 3:
                    case 5:
                        bbuf.put((byte) arr[0]);
                        break;
                    case 4:
                    case 6:
                        bbuf.putInt(arr[0]);
                        break;
                }
            }
        };
        // Item 6 goes out alone through eitherSend when isRecommendOptimize() is true; every other
        // case waits in lip for applyThen.
        if (item == 6 && isRecommendOptimize()) {
            eitherSend(ip);
        } else {
            addSBPatchable(ip);
        }
    }

    /**
     * Same header as c_trg_edge with the slope code; items 2, 4 and 6 carry an int, item 3 a byte,
     * and item 5 a byte from arr[0] followed by an int from arr[1], so item 5 needs two values.
     */
    private void c_trg_slope(final int mode, final int chl, final byte item, final int... arr) {
        final byte trg_mode = (byte) mode;// 0为单通道0模式，1为双通道模式, 2为单通道1模式
        final int trg_cur_chl = chl;
        TRGLEVEL_ESBP ip = new TRGLEVEL_ESBP(trg_cur_chl, P_TrgMode.slope.ordinal(), item) {
            @Override
            public void selfPatch(ByteBuffer bbuf) {
                if (trg_mode < 0) {
                    DBG.errprintln("err Submit.c_trg_edge");
                    return;
                }
                bbuf.put(mtr).put(trg_mode).put((byte) trg_cur_chl);
                bbuf.put(P_TrgMode.slope.code);
                bbuf.put(item);
                switch (item) {
                    case 2:
                    case 4:
                    case 6:
                        bbuf.putInt(arr[0]);
                        break;
                    case 3:
                        bbuf.put((byte) arr[0]);
                        break;
                    case 5:
                        bbuf.put((byte) arr[0]);
                        bbuf.putInt(arr[1]);
                        break;
                }
            }
        };
        // Items 2 and 6 may be sent alone through eitherSend; the rest are batched.
        if ((item == 2 || item == 6) && isRecommendOptimize()) {
            eitherSend(ip);
        } else {
            addSBPatchable(ip);
        }
    }

    /**
     * Video settings use a plain SBPatchable and are always batched, never sent through
     * eitherSend. Item 3 writes arr[0] as a byte and, only when that value is 4, an extra int
     * arr[1]; e.g. arr {4, 120} gives byte 4 then int 120.
     */
    private void c_trg_video(final int mode, final int chl, final byte item, final int... arr) {
        final byte trg_mode = (byte) mode;// 0为单通道0模式，1为双通道模式, 2为单通道1模式
        final int trg_cur_chl = chl;
        SBPatchable ip = new SBPatchable() {
            @Override
            public void selfPatch(ByteBuffer bbuf) {
                if (trg_mode < 0) {
                    DBG.errprintln("err Submit.c_trg_edge");
                    return;
                }
                bbuf.put(mtr).put(trg_mode).put((byte) trg_cur_chl);
                bbuf.put(P_TrgMode.video.code);
                bbuf.put(item);
                switch (item) {
                    case 2:
                        bbuf.put((byte) arr[0]);
                        break;
                    case 3:
                        bbuf.put((byte) arr[0]);
                        if (arr[0] == 4) {
                            bbuf.putInt(arr[1]);
                        }
                        break;
                    case 4:
                        bbuf.putInt(arr[0]);
                        break;
                }
            }
        };
        addSBPatchable(ip);
    }

    /**
     * Pulse payloads follow the slope pattern except that items 2 and 3 are single bytes; item 5
     * again needs arr[1].
     */
    private void c_trg_pulse(final int mode, final int chl, final byte item, final int... arr) {
        final byte trg_mode = (byte) mode;// 0为单通道0模式，1为双通道模式, 2为单通道1模式
        final int trg_cur_chl = chl;
        TRGLEVEL_ESBP ip = new TRGLEVEL_ESBP(trg_cur_chl, P_TrgMode.pulse.ordinal(), item) {
            @Override
            public void selfPatch(ByteBuffer bbuf) {
                if (trg_mode < 0) {
                    DBG.errprintln("err Submit.c_trg_edge");
                    return;
                }
                bbuf.put(mtr).put(trg_mode).put((byte) trg_cur_chl);
                bbuf.put(P_TrgMode.pulse.code);
                bbuf.put(item);
                switch (item) {
                    case 2:
                    case 3:
                        bbuf.put((byte) arr[0]);
                        break;
                    case 4:
                    case 6:
                        bbuf.putInt(arr[0]);
                        break;
                    case 5:
                        bbuf.put((byte) arr[0]);
                        bbuf.putInt(arr[1]);
                        break;
                }
            }
        };
        if (item == 6 && isRecommendOptimize()) {
            eitherSend(ip);
        } else {
            addSBPatchable(ip);
        }
    }


    //eitherSend(一只发送)
    private void eitherSend(TRGLEVEL_ESBP ip) {
        // Skips lip and queues the record at once as its own EqualableJUM with no after-job
        // action, so it is not held back until applyThen.
        EqualableJUM jum = new EqualableJUM(ip, "eitherSend_JUM") {
            @Override
            protected void afterJob(ICommunicateManager sm) {

            }
        };
        addJobUnit(jum);
    }


    /**
     * Writes a full edge setup as one job through sbm, bypassing lip: five records with items 5
     * (edge byte), 2 (coupling byte), 3 (sweep byte), 6 (level int) and 4 (holdoff int). These are
     * the same item codes and payload sizes that c_trg_edge writes one at a time.
     */
    private void c_trg_chl_edge(final byte mode, final int chl, final int raisefall, final int cdtType, final int coupling,
            final int sweep, final int level, final int holdoff) {
        sbm(new SBPatchable() {
            @Override
            public void selfPatch(ByteBuffer bbuf) {
                /* 边沿触发条件 触发沿0升沿, 1降沿*/
                prePatch(mode, chl, bbuf);
                bbuf.put((byte) 0x05);
                bbuf.put((byte) raisefall);

                /* 耦合 */
                prePatch(mode, chl, bbuf);
                bbuf.put((byte) 0x02);
                bbuf.put((byte) coupling);

                /* 模式 */
                prePatch(mode, chl, bbuf);
                bbuf.put((byte) 0x03);
                bbuf.put((byte) sweep);

                /* 触发电平 */
                prePatch(mode, chl, bbuf);
                bbuf.put((byte) 0x06);
                bbuf.putInt(level);

                /* 触发释抑时间 */
                prePatch(mode, chl, bbuf);
                bbuf.put((byte) 0x04);
                bbuf.putInt(holdoff);

            }

            // Repeated before each item so that every item is a self-contained record in the same
            // format c_trg_edge produces.
            private void prePatch(byte mode, int chl, ByteBuffer bbuf) {
                bbuf.put(mtr).put(mode).put((byte) chl);
                bbuf.put(P_TrgMode.edge.code);
            }
        });
    }

    /**
     * Five slope records: condition byte plus int value (item 5), upper limit int (2), lower limit
     * int (6), sweep byte (3) and holdoff int (4), matching the payloads of c_trg_slope.
     */
    private void c_trg_chl_slope(final byte mode, final int chl, final int condition, final int conditionValue, final int uppest, final int lowest,
            final int sweep, final int holdoff) {
        sbm(new SBPatchable() {
            @Override
            public void selfPatch(ByteBuffer bbuf) {
                /* 触发条件 0:> {正脉宽,负脉宽,后沿时间}, 1:< {正脉宽,负脉宽,后沿时间}, 2:={正脉宽,负脉宽, 后沿时间}*/
                prePatch(mode, chl, bbuf);
                bbuf.put((byte) 0x05);
                bbuf.put((byte) condition);
                bbuf.putInt(conditionValue);

                /* 上限 */
                prePatch(mode, chl, bbuf);
                bbuf.put((byte) 0x02);/* 上限 */
                bbuf.putInt(uppest);

                /* 下限 */
                prePatch(mode, chl, bbuf);
                bbuf.put((byte) 0x06);/* 下限 */
                bbuf.putInt(lowest);

                /* 模式 */
                prePatch(mode, chl, bbuf);
                bbuf.put((byte) 0x03);
                bbuf.put((byte) sweep);

                /* 触发释抑时间 */
                prePatch(mode, chl, bbuf);
                bbuf.put((byte) 0x04);
                bbuf.putInt(holdoff);
            }

            private void prePatch(byte mode, int chl, ByteBuffer bbuf) {
                bbuf.put(mtr).put(mode).put((byte) chl);
                bbuf.put(P_TrgMode.slope.code);
            }
        });
    }

    /**
     * Three video records; the sync record carries the extra line int only when sync is 4, as in
     * c_trg_video item 3.
     */
    private void c_trg_chl_video(final byte mode, final int chl, final int module,
            final int sync, final int syncLine, final int holdoff) {
        sbm(new SBPatchable() {
            @Override
            public void selfPatch(ByteBuffer bbuf) {
                /* 视频触发模式 */
                prePatch(mode, chl, bbuf);
                bbuf.put((byte) 0x02);
                bbuf.put((byte) module);

                /* 同步 */
                prePatch(mode, chl, bbuf);
                bbuf.put((byte) 0x03);
                bbuf.put((byte) sync);
                if (sync == 4/* 4:行同步 */) {
                    bbuf.putInt(syncLine);
                }

                /* 触发释抑时间 */
                prePatch(mode, chl, bbuf);
                bbuf.put((byte) 0x04);
                bbuf.putInt(holdoff);
            }

            private void prePatch(byte mode, int chl, ByteBuffer bbuf) {
                bbuf.put(mtr).put(mode).put((byte) chl);
                bbuf.put(P_TrgMode.video.code);
            }
        });
    }

    /**
     * Five pulse records; cdtType is the int after the condition byte in item 5, just as
     * c_trg_pulse item 5 writes arr[1] after arr[0].
     */
    private void c_trg_chl_pulse(final byte mode, final int chl, final int condition, final int cdtType, final int coupling,
            final int sweep, final int level, final int holdoff) {
        sbm(new SBPatchable() {
            @Override
            public void selfPatch(ByteBuffer bbuf) {
                /* 触发条件 */
                prePatch(mode, chl, bbuf);
                bbuf.put((byte) 0x05);
                bbuf.put((byte) condition);
                bbuf.putInt(cdtType);

                /* 耦合 */
                prePatch(mode, chl, bbuf);
                bbuf.put((byte) 0x02);
                bbuf.put((byte) coupling);

                /* 模式 */
                prePatch(mode, chl, bbuf);
                bbuf.put((byte) 0x03);
                bbuf.put((byte) sweep);

                /* 触发电平 */
                prePatch(mode, chl, bbuf);
                bbuf.put((byte) 0x06);
                bbuf.putInt(level);

                /* 触发释抑时间 */
                prePatch(mode, chl, bbuf);
                bbuf.put((byte) 0x04);
                bbuf.putInt(holdoff);
            }

            private void prePatch(byte mode, int chl, ByteBuffer bbuf) {
                bbuf.put(mtr).put(mode).put((byte) chl);
                bbuf.put(P_TrgMode.pulse.code);
            }
        });
    }

    //时基和水平位置
    private void c_tb_htp(int tb, int htp) {
        // TB_ESBP writes a timebase record and a horizontal position record together. When
        // optimizing is on it is queued at once as TB_JUM; otherwise it waits in lip.
        EqualableSBP ip = new TB_ESBP(tb, htp);
        if (isRecommendOptimize()) {
            EqualableJUM ji = new EqualableJUM(ip, "TB_JUM");
            addJobUnit(ji);
        } else {
            addSBPatchable(ip);
        }
    }

    /**
     * Writes only the second record that TB_ESBP writes (mhr, 118, int htp), using the same
     * direct-or-batched choice as c_tb_htp.
     */
    private void c_htp(int htp) {
        EqualableSBP ip = new EqualableSBP() {
            @Override
            public void selfPatch(ByteBuffer bbuf) {
                bbuf.put(mhr);
                bbuf.put((byte) 118);
                bbuf.putInt(htp);
            }
        };
        if (isRecommendOptimize()) {
            EqualableJUM ji = new EqualableJUM(ip, "HTP_JUM");
            addJobUnit(ji);
        } else {
            addSBPatchable(ip);
        }
    }

    /**
     * When on, the channel is sent as a one-bit mask: fftchl 2 gives 1 << 2 = 0x04. A value of 8
     * or more is shifted out by the byte cast (8 gives 0). When off, only the prefix and 0 are
     * written.
     */
    @Override
    public void c_fft(final boolean ffton, final int fftchl) {
        SBPatchable ip = new SBPatchable() {
            @Override
            public void selfPatch(ByteBuffer bbuf) {
                bbuf.put(mft);
                bbuf.put((byte) (ffton ? 1 : 0));
                if (!ffton) {
                    return;
                }
                bbuf.put((byte) (1 << fftchl));
            }
        };
        addSBPatchable(ip);
    }


    @Override
    public void c_network_off() {
        SBPatchable ip = new SBPatchable() {
            @Override
            public void selfPatch(ByteBuffer bbuf) {
                bbuf.put(mnt);
                bbuf.put((byte) 0);
            }
        };
        addSBPatchable(ip);
    }

    /**
     * When netOn is false, only mnt and 0 are written, the same as c_network_off. Otherwise the
     * arrays follow at their full lengths with no length bytes. They are captured by reference and
     * read only when selfPatch runs, so changing them before the job is packed changes what is
     * sent.
     */
    @Override
    public void c_network(boolean netOn, byte[] ipaddress, int port, byte[] gwaddress, byte[] smaddress,
            byte[] macaddress) {
        SBPatchable ip = new SBPatchable() {
            @Override
            public void selfPatch(ByteBuffer bbuf) {
                bbuf.put(mnt);
                bbuf.put((byte) (netOn ? 1 : 0));
                if (!netOn) {
                    return;
                }
                bbuf.put(ipaddress);
                bbuf.putInt(port);
                bbuf.put(gwaddress);
                bbuf.put(smaddress);
                bbuf.put(macaddress);
            }
        };
        addSBPatchable(ip);
    }

    @Override
    public void c_sync_output(final int sync_output) {
        SBPatchable ip = new SBPatchable() {
            @Override
            public void selfPatch(ByteBuffer bbuf) {
                bbuf.put(msyout);
                bbuf.put((byte) sync_output);
            }
        };
        addSBPatchable(ip);
    }

    /**
     * Always queued directly as DM_JUM, whatever isRecommendOptimize() returns.
     */
    private void c_dm(final int deepIdx) {
        EqualableSBP ip = new EqualableSBP() {
            @Override
            public void selfPatch(ByteBuffer bbuf) {
                bbuf.put(mdp);
                bbuf.put((byte) deepIdx);
            }
        };
        EqualableJUM jum = new EqualableJUM(ip, "DM_JUM");
        addJobUnit(jum);
    }

    /**
     * Mode 2 is followed by an extra zero byte; other modes write only the mode byte.
     */
    private void c_sample(final int modelIdx) {
        SBPatchable ip = new SBPatchable() {

            @Override
            public void selfPatch(ByteBuffer bbuf) {
                bbuf.put(maq);
                bbuf.put((byte) modelIdx);// mode
                if (modelIdx == 2)
                    bbuf.put((byte) 0);
            }
        };
        addSBPatchable(ip);
    }

    //垂直控制
    private void d_chl_pos0(final int chl, final int pos0, final Runnable r1) {
        // The position record goes straight to the queue as CHL_POS0_JUM, and r1, if not null,
        // runs in afterJob once the job is done.
        EqualableSBP ip = new CHL_ESBP(pos0, P_Channel.POS0, chl);
        EqualableJUM jum = new EqualableJUM(ip, "CHL_POS0_JUM") {
            @Override
            protected void afterJob(ICommunicateManager sm) {
                if (r1 != null) {
                    r1.run();
                }
            }
        };
        addJobUnit(jum);
    }

    /**
     * Same direct route as d_chl_pos0 for the VB record.
     */
    private void d_chl_vb(final int chl, final int vbIndex, final Runnable r1) {
        EqualableSBP ip = new CHL_ESBP(vbIndex, P_Channel.VB, chl);
        EqualableJUM jum = new EqualableJUM(ip, "CHL_VB_JUM") {
            @Override
            protected void afterJob(ICommunicateManager sm) {
                if (r1 != null) {
                    r1.run();
                }
            }
        };
        addJobUnit(jum);
    }

    /**
     * Only arr[0] is used, and it is read here, so an empty arr throws
     * ArrayIndexOutOfBoundsException at the call; the record is batched.
     */
    private void c_chl(P_Channel mode, final int chl, final int... arr) {
        EqualableSBP ip = new CHL_ESBP(arr[0], mode, chl);
        addSBPatchable(ip);
    }

    @Override
    public void forceTrg() {
        addJobUnit(new JobUnit_I(slforc));
    }

    public void add2JobQueue(final SBPatchable pc) {
        add2JobQueue(pc, null);
    }

    /**
     * @param pc
     * @param r run after the job is done, may be null
     */
    public void add2JobQueue(final SBPatchable pc, final Runnable r) {
        // Wraps the patch in a JobUnit_M named after its class. pc.selfPatch runs when the job
        // packs its buffer, not now, and r runs afterwards in afterJob.
        addJobUnit(new JobUnit_M(pc.getClass().getSimpleName()) {
            @Override
            public void packMJob(ByteBuffer bbuf) {
                pc.selfPatch(bbuf);
            }

            @Override
            protected void afterJob(ICommunicateManager sm) {
                if (r != null) {
                    r.run();
                }
            }
        });
    }

    /**
     * Direct route for whole patches; resetMark follows every submission here and in sbmThen.
     */
    protected final void sbm(SBPatchable p) {
        add2JobQueue(p);
        resetMark();
    }

    protected final void sbmThen(SBPatchable p, Runnable r) {
        if (r != null) {
            add2JobQueue(p, r);
            resetMark();
        } else {
            sbm(p);
        }
    }

    /**
     * null is ignored; the order of calls is the order in which applyThen writes the records.
     */
    protected void addSBPatchable(SBPatchable ip) {
        if (ip != null) {
            lip.add(ip);
        }
    }

    /**
     * With nothing pending it returns at once and r is not run. One pending record is sent as is,
     * and several are wrapped in one SBPatchable that writes them in order; e.g. a video record
     * then a TB_ESBP give a single job with both records.
     */
    @Override
    public void applyThen(final Runnable r) {
        int size = lip.size();
        if (size <= 0) {
            return;
        } else if (size == 1) {
            sbmThen(lip.get(0), r);
            // Clearing is safe here because the job holds the patch itself, not the list.
            lip.clear();
        } else {
            // The composite keeps the old list while this.lip is swapped for a new one, so records
            // added before the job is packed stay out of it; clearing the list instead would leave
            // the job with nothing to write.
            final List<SBPatchable> lip = this.lip;
            sbmThen(new SBPatchable() {
                @Override
                public void selfPatch(ByteBuffer bbuf) {
                    for (SBPatchable ip : lip) {
                        ip.selfPatch(bbuf);
                    }
                }
            }, r);
            this.lip = new LinkedList<SBPatchable>();
        }
    }

}
