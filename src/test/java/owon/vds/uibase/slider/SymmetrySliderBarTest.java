/*
 * Opens real SymmetrySliderBar pop-ups on the event thread in two tests. The first uses
 * EXTSliderAdapter over a TriggerControl to check how the external level is derived and announced.
 * The second uses a recording SliderDelegate to check the order of callbacks from the default
 * button and from closing. proxy builds interface implementations that answer
 * getPropertyChangeSupport with the given object, false for boolean methods and null for all else.
 */
package owon.vds.uibase.slider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import instr.context.scope.IScope;
import instr.context.scope.trg.delegate.TriggerExtendDelegate;

import java.awt.Color;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import owon.vds.mvp.view.trigger.EXTSliderAdapter;

import vds.impl.scope.TriggerControl;

/** The pop-up slider as the trigger and decode pages open it (window test: run under Xvfb). */
public class SymmetrySliderBarTest {

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> c, Object pcs) {
		return (T) Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] { c },
				(p, m, a) -> m.getName().equals("getPropertyChangeSupport") ? pcs
						: m.getReturnType() == boolean.class ? false : null);
	}

	@Test
	public void extLevelIsCountedFromTheTopOfTheSlider() throws Exception {
		// The trigger delegate proxy gets no property support. Only the IScope proxy carries pcs,
		// whose UPDATE_EXT_LEVEL events are collected in fired.
		TriggerControl tc = new TriggerControl(2, proxy(TriggerExtendDelegate.class, null));
		PropertyChangeSupport pcs = new PropertyChangeSupport(this);
		List<Object> fired = new ArrayList<>();
		pcs.addPropertyChangeListener("UPDATE_EXT_LEVEL", fired::add);
		IScope scope = proxy(IScope.class, pcs);
		int hr = 200;
		SwingUtilities.invokeAndWait(() -> {
			SymmetrySliderBar sb = SymmetrySliderBar.createSymmetrySliderFrame(null, 0, 0, hr, hr, hr, true,
					Color.GRAY, 1, new EXTSliderAdapter(tc, scope, hr), null);
			// With a range of 200, value 150 is expected to give an ext level of 200 - 150 = 50,
			// counted from the top. It must also fire UPDATE_EXT_LEVEL exactly once.
			sb.getSlider().setValue(150);
			sb.dispose();
		});
		assertEquals(50, tc.getSingleTriggerSet().getExtLevel());
		assertEquals(1, fired.size());
	}

	@Test
	public void defaultButtonAndClosingReachTheDelegateOnce() throws Exception {
		List<String> calls = new ArrayList<>();
		SliderDelegate sd = new SliderDelegate() {
			public void actionOff() {
				calls.add("off");
			}

			public void onDispose() {
				calls.add("dispose");
			}

			public void on50percent() {
				calls.add("50%");
			}

			public void valueChanged(int oldV, int newV) {
				calls.add(oldV + ">" + newV);
			}
		};
		SwingUtilities.invokeAndWait(() -> {
			SymmetrySliderBar sb = SymmetrySliderBar.createSymmetrySliderFrame(null, 0, 0, 125, 80, 30, true,
					Color.GRAY, 1, sd, null);
			// The default button is the first child of the content pane's second component.
			JButton def = (JButton) ((java.awt.Container) sb.getContentPane().getComponent(1)).getComponent(0);
			// The expected 30>80 shows the click moves the slider from 30 to 80 before actionOff
			// runs.
			def.doClick();
			sb.dispose();
			// The second dispose must not call onDispose again, and afterwards getCurrent returns
			// null.
			sb.dispose();
		});
		assertEquals(List.of("30>80", "off", "dispose"), calls);
		assertNull(SymmetrySliderBar.getCurrent());
	}
}
