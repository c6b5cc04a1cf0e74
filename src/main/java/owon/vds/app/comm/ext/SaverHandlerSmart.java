/*
 * Saver hook that can overwrite a waveform's deep-memory region in the output file with its ADC
 * buffer. The region is sized by the scope's deep-memory setting, read at construction.
 */
package owon.vds.app.comm.ext;

import instr.context.scope.IScope;
import instr.context.scope.IScopeAcquisition;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import owon.vds.extension.out.SaverHandler;
import owon.vds.model.comm.wf.WaveForm;
import owon.vds.scope.wf.dm.DMDataInfo;

public class SaverHandlerSmart implements SaverHandler
{
	private boolean replace;
	private int dmlen;
	private int tbidx;
	
	public SaverHandlerSmart(IScope scope)
	{
		IScopeAcquisition sa = scope.getScopeAcquisition();
		tbidx = sa.getScaleIndex();

		int memidx = sa.getMemoryIndex();
		dmlen = scope.getScopeOptions().getDeepMemory(memidx).value;
	}



	

	@Override
	public void prehandle(DMDataInfo dmInfo)
	{
		// replace is set to false here, and handle checks it, so with this value handle writes
		// nothing.
		replace = 
				false;
		
			
		if (replace)
		{
			dmInfo.initPos = 0;
			dmInfo.pi.pluggedTrgOffset = 0;
			dmInfo.pi.plugDataLength = dmlen;
		} 
		

		

	}

	@Override
	public void handle(DMDataInfo dmInfo, WaveForm w, RandomAccessFile file)
	{
		ByteBuffer buffer = w.getADC_Buffer();
		if (replace)
		{
			try
			{
				// The current pointer is saved and restored so the caller's sequential writes
				// continue where they left off.
				long pointer = file.getFilePointer();
				file.seek(dmInfo.filePointer);

				file.write(buffer.array(), buffer.position(), dmlen);
				file.seek(pointer);
			} catch (IOException e)
			{
				e.printStackTrace();
			}

		}
	}

}
