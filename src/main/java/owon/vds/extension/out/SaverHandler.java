/*
 * Declares callbacks that receive waveform metadata, either alone or together with a waveform and
 * a RandomAccessFile.
 */
package owon.vds.extension.out;

import java.io.RandomAccessFile;

import owon.vds.model.comm.wf.WaveForm;
import owon.vds.scope.wf.dm.DMDataInfo;

public interface SaverHandler {
    public void handle(DMDataInfo meta, WaveForm waveform,RandomAccessFile raf ) ;
    public void prehandle(DMDataInfo meta);
}
