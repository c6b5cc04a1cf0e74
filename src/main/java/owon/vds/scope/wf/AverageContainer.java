/*
 * Keeps a running average of ADC samples: the first call, or a call with a new length, seeds the
 * average with the samples, and later calls blend each new sample in with weight 1/avgtimes.
 */
package owon.vds.scope.wf;

import java.nio.IntBuffer;

public class AverageContainer {
	
	public int avgtimes=1;
	private IntBuffer avgbuf;

	public IntBuffer updateAverage(IntBuffer adcbuf) {
		double mat=avgtimes-1;
		int p_adc=adcbuf.position(), l_adc=adcbuf.limit();
		// The input must be array-backed; it is read from position up to limit.
		int[] adcs=adcbuf.array();
		int datalen=l_adc-p_adc;
		if(avgbuf==null || avgbuf.capacity()!=datalen){
			avgbuf=IntBuffer.allocate(datalen);
			int[] avgs=avgbuf.array();
			for(int i=p_adc,j=0;i<l_adc;i++,j++){
				avgs[j]=(adcs[i]);
			}
		}else{
			int[] avgs=avgbuf.array();
			for(int i=p_adc,j=0;i<l_adc;i++,j++){
				// With avgtimes 4, an old value of 100 and a new sample of 120, this gives
				// (300+120)/4 = 105, truncated to an int.
				int v=(int) ((avgs[j]*mat+adcs[i])/avgtimes);
				avgs[j]=v;
			}
		}
		// A copy is returned so that callers cannot alter the running average.
		return IntBuffer.wrap(avgbuf.array().clone());
	}

	public void resetCache() {
		avgbuf=null;
	}

}
