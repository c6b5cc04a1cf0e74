/*
 * Tests VerticalTransformHandler by handing it a Scope_CCSmart whose three subscribe methods only
 * capture the consumers the handler registers. Tests then call those consumers directly and
 * synchronously, and the handler's output events collect in changed. The order that matters is a
 * package first, then Stop, then a channel change; the first test shows that without a package
 * nothing is produced.
 */
package owon.vds.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import instr.context.Subscription;
import instr.context.scope.IScopeChannel;
import instr.context.scope.data.IWaveformPackage;
import instr.context.scope.data.WaveformData;
import instr.context.scope.event.AcquisitionStatusEvent;
import instr.context.scope.event.ChannelChangeEvent;
import instr.context.scope.event.TrgStatus;
import instr.context.scope.event.WaveformPackageEvent;

import java.beans.PropertyChangeSupport;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;

import owon.vds.app.machine.VDS3104;

import vds.impl.scope.Scope_CCSmart;

/** While stopped, the last frames are kept and moved or scaled with their channel's changes. */
public class VerticalTransformHandlerTest {
	/**
	 * These fields are set while the handler is built in setUp and stay null if it never
	 * subscribes.
	 */
	private Consumer<AcquisitionStatusEvent> status;
	private Consumer<WaveformPackageEvent> packages;
	private Consumer<ChannelChangeEvent> channels;
	private Scope_CCSmart scope;
	private final List<WaveformValueWithoutOffsetEvent> changed = new ArrayList<>();

	@Before
	public void setUp() {
		scope = new Scope_CCSmart(new VDS3104(), new PropertyChangeSupport(this)) {
			@Override
			public Subscription subscribeAcquisitionStatus(Consumer<AcquisitionStatusEvent> c) {
				status = c;
				// Cancelling the returned subscription does nothing.
				return () -> {};
			}

			@Override
			public Subscription subscribeWaveformPackageReceived(Consumer<WaveformPackageEvent> c) {
				packages = c;
				return () -> {};
			}

			@Override
			public Subscription subscribeChannelChanged(Consumer<ChannelChangeEvent> c) {
				channels = c;
				return () -> {};
			}
		};
		// The handler is not stored, because it stays reachable through the captured consumers.
		new VerticalTransformHandler(scope, changed::add);
	}

	/** a package whose last frame holds CH1 with the given 8-bit values */
	private WaveformPackageEvent packageOfCH1(int... values) {
		int[] x = new int[values.length], y = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			x[i] = i;
			// Values are shifted into the upper byte of a 16-bit sample, and x is the sample
			// index.
			y[i] = values[i] << 8;
		}
		WaveformData frame = new WaveformData(true, 0, 0, 0, x, y, new short[values.length],
				new WaveformData.TransformDetail(1, 0));
		// The proxy answers only lastFrames and getModeOfSampleDraw; every other method returns
		// null. Calling a method with a primitive return type would therefore throw
		// NullPointerException on unboxing.
		IWaveformPackage pack = (IWaveformPackage) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWaveformPackage.class }, (p, m, a) -> {
					if (m.getName().equals("lastFrames"))
						return Collections.singletonList(frame);
					return m.getName().equals("getModeOfSampleDraw") ? IWaveformPackage.SamplesDrawMode.Real : null;
				});
		return new WaveformPackageEvent(pack, null, null, 0);
	}

	@Test
	public void stopBeforeAnyPackageKeepsNothing() {
		// A Stop with no earlier package, followed by a POS0 change, must leave changed empty.
		status.accept(new AcquisitionStatusEvent(TrgStatus.Stop, scope));
		IScopeChannel ch = scope.getScopeChannels().get(0);
		channels.accept(new ChannelChangeEvent(ch, ChannelChangeEvent.ChannelChangeType.POS0));
		assertTrue(changed.isEmpty());
	}

	@Test
	public void largerVoltsPerDivShrinksTheKeptFrame() {
		packages.accept(packageOfCH1(100, -60, 0));
		status.accept(new AcquisitionStatusEvent(TrgStatus.Stop, scope));
		IScopeChannel ch = scope.getScopeChannels().get(0);
		int before = ch.getVoltValue();
		// One scale step up doubles the volts per division here, as the next line asserts.
		ch.setScaleIndex(ch.getScaleIndex() + 1);
		assertEquals(2 * before, ch.getVoltValue());
		channels.accept(new ChannelChangeEvent(ch, ChannelChangeEvent.ChannelChangeType.VB));
		// With twice the volts per division, each kept value halves: 100 → 50, -60 → -30, 0 → 0.
		// The ypoints are in 8-bit units, not the shifted form.
		assertArrayEquals(new int[] { 50, -30, 0 }, changed.get(0).values_changed.get(0).polygon.ypoints);
	}
}
