/*
 * Maps a ShortBuffer of samples to AWT polygon points, with y = hcenter − (sample >> shiftbits).
 * In Real mode each sample gets its own x; in any other mode four consecutive samples share one x.
 * The factory picks the subclass, the shift and the point count, and load then consumes the buffer
 * into the arrays.
 */
package vds.impl.scope.pack;

import instr.context.scope.data.IWaveformPackage;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.nio.ShortBuffer;

import owon.vds.uibase.draw.ScreenContext;

abstract class PolygonNin1 extends Polygon {

	/**
	 * A shift of 7 divides by 128, so a sample of 12800 lands 100 pixels above hcenter.
	 */
	private static final int SHORT_SHIFTBITS_FOR_VPIX_512 = 7;

	/**
	 * Used in 3:1 screen mode, halving vertical scale compared with the shift of 7.
	 */
	private static final int SHORT_SHIFTBITS_FOR_VPIX_256 = 8;

	boolean screenMode_3;
	int hcenter;
	int shiftbits;
	int xoffset;

	public PolygonNin1(boolean screenMode_3, int hcenter, int shiftbits, int xoffset, int pointCount) {
		// npoints is fixed at pointCount, so load fills arrays sized once here.
		super(new int[pointCount], new int[pointCount], pointCount);
		this.screenMode_3 = screenMode_3;
		this.hcenter = hcenter;
		this.shiftbits = shiftbits;
		this.xoffset = xoffset;
	}

	public abstract void load(ShortBuffer sb);

	static PolygonNin1 createPolygonNin1(IWaveformPackage.SamplesDrawMode samplesDrawMode, ShortBuffer sb,
			ScreenContext pc, Rectangle r) {
		boolean screenMode_3 = pc.isScreenMode_3();// 显示模式是否3:1

		int hcenter = pc.getHcenterMain();

		int shiftbits = screenMode_3 ? SHORT_SHIFTBITS_FOR_VPIX_256 : SHORT_SHIFTBITS_FOR_VPIX_512;
		// Point count comes from the buffer's remaining samples now; load must receive the same
		// number, since more samples overrun the arrays and fewer leave trailing points at 0.
		int pointCount = sb.remaining();
		int xoffset = r.x;
		return samplesDrawMode == IWaveformPackage.SamplesDrawMode.Real
				? new Polygon1in1(screenMode_3, hcenter, shiftbits, xoffset, pointCount)
				: new Polygon4in1(screenMode_3, hcenter, shiftbits, xoffset, pointCount);
	}

	/**
	 * mode = real, one point per x
	 */
	static class Polygon1in1 extends PolygonNin1 {

		public Polygon1in1(boolean screenMode_3, int hcenter, int shiftbits, int xoffset, int pointCount) {
			super(screenMode_3, hcenter, shiftbits, xoffset, pointCount);
		}

		@Override
		public void load(ShortBuffer sb) {
			int x = 0;
			int index_point = 0;
			while (sb.hasRemaining()) {
				xpoints[index_point] = x + xoffset;
				short v = sb.get();
				// The shift keeps the sign, so negative samples land below hcenter, with y growing
				// downward.
				ypoints[index_point] = hcenter - (v >> shiftbits);
				index_point++;
				x++;
			}
		}

	}

	/**
	 * mode != real, four points per x
	 */
	static class Polygon4in1 extends PolygonNin1 {

		public Polygon4in1(boolean screenMode_3, int hcenter, int shiftbits, int xoffset, int pointCount) {
			super(screenMode_3, hcenter, shiftbits, xoffset, pointCount);
		}

		@Override
		public void load(ShortBuffer sb) {
			int x = 0;
			int index_point = 0;
			while (sb.hasRemaining()) {
				// Eight samples with xoffset 10 give x = 10, 10, 10, 10, 11, 11, 11, 11; a
				// remaining count that is not a multiple of 4 makes the last sb.get throw
				// BufferUnderflowException.
				int pix_x = x + xoffset;
				for (int j = 0; j < 4; j++) {
					xpoints[index_point] = pix_x;
					short v = sb.get();
					ypoints[index_point] = hcenter - (v >> shiftbits);
					index_point++;
				}
				x++;
			}
		}
	}

}
