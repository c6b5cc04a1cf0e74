/*
 * Feeds canned device replies through the command group built by SmartTrgSubmitHandler and checks
 * that the single trigger set of the scope model is updated from them. An edge trigger on the
 * external input is read back with its level.
 */
package vds.impl.scope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import instr.context.scope.IScopeTrigger;
import instr.context.scope.trg.ITriggerSet;

import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import owon.vds.app.machine.VDS3102;
import vds.impl.command.CommandHandleGroup;

/** The single trigger read back from the device's replies (2-channel VDS3102). */
public class SmartTrgSubmitHandlerTest {

	@Test
	public void edgeTriggerOnTheExternalInputIsReadBack() {
		Scope_CCSmart scope = new Scope_CCSmart(new VDS3102(), new PropertyChangeSupport(this));
		// Replies are keyed by the exact query text; replies::get gives null for any query not
		// listed here.
		Map<String, String> replies = new HashMap<>();
		replies.put(":TRIGger:SINGle:MODE?", "EDGe");
		replies.put(":TRIGger:SINGle:HOLDoff?", "0.0000001");
		replies.put(":TRIGger:SINGle:EDGe:SOURce?", "EXT");
		replies.put(":TRIGger:SINGle:EDGe:SLOPe?", "RISE");
		replies.put(":TRIGger:SINGle:EDGe:COUPling?", "DC");
		replies.put(":TRIGger:SINGle:EDGe:LEVel?", "0.40");
		CommandHandleGroup group = new CommandHandleGroup();
		new SmartTrgSubmitHandler(scope).addCommands(group);
		// Each query registered by the handler is answered from the map and its reply applied to
		// the scope model.
		group.applyQuerier(replies::get);

		IScopeTrigger tc = scope.getScopeTrigger();
		ITriggerSet set = tc.getSingleTriggerSet();
		assertTrue(tc.isExtTrg(set.getChannel()));
		// The level reply "0.40" must end up as voltsense 10 plus the offset of channel index 1.
		assertEquals(10 + scope.getScopeChannels().get(1).getOffset(), set.getEdge().c_getVoltsense());
	}
}
