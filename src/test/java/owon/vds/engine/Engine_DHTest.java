package owon.vds.engine;

import static org.junit.Assert.assertEquals;

import instr.context.scope.IAcquisition;
import instr.context.scope.IScopeChannel;
import instr.context.scope.event.WaveformPackageEvent;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeSupport;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.IntUnaryOperator;

import org.junit.Before;
import org.junit.Test;

import owon.vds.app.dm.WFI_smart;
import owon.vds.app.machine.VDS3104;
import owon.vds.engine.fetch.Engine_WFM;
import owon.vds.model.comm.wf.WaveForm;
import owon.vds.model.comm.wf.data.WaveFormInfo;
import owon.vds.model.comm.wf2.WaveFormModel;
import owon.vds.model.global.DefaultRuntime;

import vds.impl.fgen.FGen;
import vds.impl.scope.EventBusUtil;
import vds.impl.scope.Scope_CCSmart;
import vds.impl.scope.pack.GroupUtil;
import vds.impl.scope.pack.PackageUtil;
import vds.impl.scope.pack.ProtocolPackage;

/**
 * A waveform package is decoded and posted as ScopeMeasurement does; Engine_DH hands it to the
 * waveform model (and to Engine_WFM), whose main view then paints each channel.
 */
public class Engine_DHTest {
	/**
	 * This matches the pixel range 0..999 set at offsets 524 and 528.
	 */
	private static final int SAMPLES = 1000;
	/** channel values in 8-bit units (25 per div, position included): CH1 above, CH2 below the centre */
	private static final IntUnaryOperator CH1 = i -> 60 + (int) Math.round(35 * Math.sin(2 * Math.PI * i / 250));
	private static final IntUnaryOperator CH2 = i -> -60 + (int) Math.round(35 * Math.cos(2 * Math.PI * i / 100));

	/**
	 * The colours are in ARGB. getRGB on a TYPE_INT_RGB image returns alpha 0xFF, so the alpha
	 * byte must be FF.
	 */
	private static final int[] COLORS = { 0xFFFF0000, 0xFFFFFF00 };

	private Scope_CCSmart scope;
	private Engine_DH dh;
	private WaveFormModel model;

	@Before
	public void setUp() {
		scope = new Scope_CCSmart(new VDS3104(), new PropertyChangeSupport(this)) {
			@Override
			public boolean isRecording() {// the record control of the whole program is not here
				return false;
			}
		};
		// built as WorkBenchSmart builds it; the model as ExtensionGroup_CM builds it
		dh = new Engine_DH(scope, new FGen(), new DefaultRuntime(scope)) {
			@Override
			protected Engine_WFM createWaveFormManager() {
				return new Engine_WFM(this, getRuntime(), scope) {
					@Override
					protected WaveFormInfo createWaveFormInfo(int i, IScopeChannel ch) {
						return new WFI_smart(i, ch);
					}
				};
			}
		};
		model = new WaveFormModel(dh);
	}

	/**
	 * a :WAV:DATA? payload (protocol.md §1.2): one frame, CH1 (position +1 div) and CH2 (-1 div),
	 * SAMPLES samples over pixels 0..999, in the draw mode (0 Real, 3 PK).
	 */
	static ByteBuffer waveformPackage(int mode, IntUnaryOperator ch1, IntUnaryOperator ch2) {
		float off1 = 1.0f, off2 = -1.0f;
		// The size is 1024 header bytes, plus 2 + 2 * SAMPLES bytes per channel (index and
		// samples), plus 4 trailing bytes: 5032.
		ByteBuffer bb = ByteBuffer.allocate(1024 + 2 * (2 + 2 * SAMPLES) + 4).order(ByteOrder.LITTLE_ENDIAN);
		// Absolute puts leave the position at 0, so the header is filled by index before the
		// relative writes from 1024.
		bb.putShort(10, (short) 1012);// fields: frames start at 1024
		bb.putShort(12, (short) 1);// Trig'd
		bb.putShort(16, (short) 2);// channels
		bb.putInt(18, SAMPLES);
		bb.putShort(22, (short) 1);// frames
		bb.putShort(30, (short) mode);
		bb.putShort(32, (short) 0);// Normal
		for (int c = 0; c < 4; c++) {
			bb.putShort(260 + 2 * c, (short) 6);
			bb.putShort(768 + 2 * c, (short) 6);
		}
		// Each float table starts right after a table of four shorts: 260 + 8 = 268 and 768 + 8 =
		// 776.
		bb.putFloat(268, off1).putFloat(272, off2);
		bb.putFloat(776, off1).putFloat(780, off2);
		bb.putShort(294, (short) 10);
		bb.putFloat(316, 100f);
		bb.putInt(524, 0).putInt(528, 999);
		bb.position(1024);
		IntUnaryOperator[] chs = { ch1, ch2 };
		for (int c = 0; c < 2; c++) {
			bb.putShort((short) c);
			for (int i = 0; i < SAMPLES; i++)
				bb.putShort((short) (chs[c].applyAsInt(i) << 8));
		}
		bb.putInt(0);
		// flip sets the limit to the bytes written and the position back to 0, ready for decoding.
		bb.flip();
		return bb;
	}

	private BufferedImage paintMain() {
		// The image must cover the whole chart rectangle, or getRGB below would fall outside it.
		BufferedImage img = new BufferedImage(1040, 540, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = img.createGraphics();
		model.getWaveFormMain().paintWaveforms(g2d, dh.paintContext, dh.paintContext.getChartRectangle());
		g2d.dispose();
		return img;
	}

	private int x(int i) {
		return dh.paintContext.getChartRectangle().x + i;
	}

	/**
	 * Screen y grows downward, so positive values are drawn above the centre.
	 */
	private int y(int v) {
		return dh.paintContext.getHcenterMain() - (int) (v * dh.paintContext.getVrateMain());
	}

	private WaveformPackageEvent post(ByteBuffer bb) throws Exception {
		ProtocolPackage pkg = GroupUtil.decode(bb);
		WaveformPackageEvent e = PackageUtil.createEventForPackage(pkg, scope);
		EventBusUtil.defaultPost(e);
		return e;
	}

	@Test
	public void postedPackageIsPaintedByTheMainViewChannelByChannel() throws Exception {
		post(waveformPackage(0, CH1, CH2));

		BufferedImage img = paintMain();
		IntUnaryOperator[] chs = { CH1, CH2 };
		for (int c = 0; c < 2; c++) {
			for (int i = 0; i < SAMPLES; i++)
				assertEquals("CH" + (c + 1) + " i=" + i, COLORS[c], img.getRGB(x(i), y(chs[c].applyAsInt(i))));
		}

		// Engine_WFM's channel waveforms (measurements, markers) got the same samples
		WaveForm wf = dh.getWaveFormManager().getWaveForm(1);
		ByteBuffer adc = wf.getADC_Buffer();
		assertEquals(SAMPLES, adc.remaining());
		for (int i = 0; i < SAMPLES; i++)
			assertEquals(CH2.applyAsInt(i), adc.get(adc.position() + i));
		// CH2's -1 div position at 25 units per div is -25.
		assertEquals(-25, wf.getPos0ForADC());
	}

	/** With averaging over 2, each package is folded in once and earlier frames keep their values. */
	@Test
	public void averagingFoldsEachPackageInOnce() throws Exception {
		// Averaging over 2 turns v and v + 20 into v + 10.
		scope.getScopeAcquisition().setSampleMode(IAcquisition.SampleMode.Average);
		scope.getScopeAcquisition().setAverageTimes(2);
		WaveformPackageEvent first = post(waveformPackage(0, CH1, CH2));
		post(waveformPackage(0, i -> CH1.applyAsInt(i) + 20, CH2));

		ByteBuffer adc = dh.getWaveFormManager().getWaveForm(0).getADC_Buffer();
		// The first package still returns its own values, so averaging has not written into it.
		int[] kept = first.wfpack.extractMain(0, 0).getDataWithOffsetIn8bitForDraw();
		for (int i = 0; i < SAMPLES; i++) {
			assertEquals("average i=" + i, CH1.applyAsInt(i) + 10, adc.get(adc.position() + i));
			assertEquals("first frame i=" + i, CH1.applyAsInt(i), kept[i]);
		}
	}

	/** A peak-detect package (min, max pairs) is painted as bars from min to max in every column. */
	@Test
	public void peakDetectPackageIsPaintedAsMinMaxBars() throws Exception {
		// Even samples are minima and odd samples maxima. Checking the middle value 60 shows each
		// bar is filled, not just its ends.
		post(waveformPackage(3, i -> i % 2 == 0 ? 40 : 80, i -> i % 2 == 0 ? -80 : -40));

		BufferedImage img = paintMain();
		for (int i = 0; i < SAMPLES; i++) {
			for (int v = 40; v <= 80; v += 20) {
				assertEquals("CH1 i=" + i + " v=" + v, COLORS[0], img.getRGB(x(i), y(v)));
				assertEquals("CH2 i=" + i + " v=" + -v, COLORS[1], img.getRGB(x(i), y(-v)));
			}
		}
	}
}
