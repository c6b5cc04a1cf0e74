/*
 * Adapts plain Consumer callbacks into greenrobot EventBus subscribers. EventBus finds the
 * @Subscribe onEvent method on each nested subclass by reflection, and that method's parameter
 * type decides which posted objects reach it. The holder then forwards each one to the consumer
 * held in con. An instance receives nothing until it is registered on a bus, for example through
 * EventBusUtil.
 */
package vds.impl.scope;

import instr.context.scope.IScope;
import instr.context.scope.event.AcquisitionChangeEvent;
import instr.context.scope.event.AcquisitionStatusEvent;
import instr.context.scope.event.ChannelChangeEvent;
import instr.context.scope.event.DecodeChangeEvent;
import instr.context.scope.event.DecodePackageEvent;
import instr.context.scope.event.TriggerChangeEvent;
import instr.context.scope.event.WaveformPackageEvent;

import java.util.function.Consumer;

import org.greenrobot.eventbus.Subscribe;

public class ConsumerHolder<T> {
	
	protected Consumer<T> con;
	
	/**
	 * Failing fast here means onEvent never has to check con before calling accept.
	 */
	public ConsumerHolder(Consumer<T> con) {
		if (con==null)
			throw new NullPointerException("ConsumeEventHandler constructor requires not null arg Consumer<T> con");
		this.con = con;
	}
	
	/**
	 * Each typed subclass exists because EventBus reads the declared parameter type of onEvent. A
	 * single generic method on ConsumerHolder would erase to Object and receive every posted
	 * event.
	 */
	public static class ConsumerChannelChangeEvent extends ConsumerHolder<ChannelChangeEvent> {
		public ConsumerChannelChangeEvent(Consumer<ChannelChangeEvent> con) {super(con);}
		@Subscribe
		public void onEvent(ChannelChangeEvent t) {
			con.accept(t);
		}
	}
	
	public static class ConsumerAcquisitionChangeEvent extends ConsumerHolder<AcquisitionChangeEvent> {
		public ConsumerAcquisitionChangeEvent(Consumer<AcquisitionChangeEvent> con) {super(con);}
		@Subscribe
		public void onEvent(AcquisitionChangeEvent t) {
			con.accept(t);
		}
	}
	
	public static class ConsumerTriggerChangeEvent extends ConsumerHolder<TriggerChangeEvent> {
		public ConsumerTriggerChangeEvent(Consumer<TriggerChangeEvent> con) {super(con);}
		@Subscribe
		public void onEvent(TriggerChangeEvent t) {
			con.accept(t);
		}
	}
	
	public static class ConsumerAcquisitionStatusEvent extends ConsumerHolder<AcquisitionStatusEvent> {
		public ConsumerAcquisitionStatusEvent(Consumer<AcquisitionStatusEvent> con) {super(con);}
		@Subscribe
		public void onEvent(AcquisitionStatusEvent t) {
			con.accept(t);
		}
	}
	
	/**
	 * With EventBus's default event inheritance, this subscriber also receives any posted object
	 * whose class implements IScope.
	 */
	public static class ConsumerScopeChangeEvent extends ConsumerHolder<IScope> {
		public ConsumerScopeChangeEvent(Consumer<IScope> con) {super(con);}
		@Subscribe
		public void onEvent(IScope t) {
			con.accept(t);
		}
	}
	
	public static class ConsumerWaveformPackageEvent extends ConsumerHolder<WaveformPackageEvent> {
		public ConsumerWaveformPackageEvent(Consumer<WaveformPackageEvent> con) {super(con);}
		@Subscribe
		public void onEvent(WaveformPackageEvent t) {
			con.accept(t);
		}
	}
	
	public static class ConsumerDecodePackageEvent extends ConsumerHolder<DecodePackageEvent> {
		public ConsumerDecodePackageEvent(Consumer<DecodePackageEvent> con) {super(con);}
		@Subscribe
		public void onEvent(DecodePackageEvent t) {
			con.accept(t);
		}
	}
	
	public static class ConsumerDecodeChangeEvent extends ConsumerHolder<DecodeChangeEvent> {
		public ConsumerDecodeChangeEvent(Consumer<DecodeChangeEvent> con) {super(con);}
		@Subscribe
		public void onEvent(DecodeChangeEvent t) {
			con.accept(t);
		}
	}
	/**
	 * Consumer1 and Consumer2 pass a do-nothing consumer to satisfy the null check, then print the
	 * class of each received String or Integer instead of forwarding it.
	 */
	public static class Consumer1 extends ConsumerHolder<String> {
		public Consumer1() {
			super(t -> {});
		}
		@Subscribe
		public void onEvent(String t) {
			System.out.println("onEvent: "+t.getClass());
		}
	}
	public static class Consumer2 extends ConsumerHolder<Integer> {
		public Consumer2() {
			super(t -> {});
		}
		@Subscribe
		public void onEvent(Integer t) {
			System.out.println("onEvent: "+t.getClass());
		}
	}
}
