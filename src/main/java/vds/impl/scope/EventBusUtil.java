/*
 * Holds one lazily created EventBus shared by the program, with helpers to post, register and
 * unregister. defaultRegister records subscribers in subscriberList so defaultUnregisterAll can
 * remove them together, while register returns a Subscription handle instead of recording them.
 */
package vds.impl.scope;

import instr.context.Subscription;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtil {
	
	private static List<Object> subscriberList = new ArrayList<Object>(100);
	
	public static <T>  Subscription register(Object subscriber) {
		getDefault().register(subscriber);
		return new Subscription() {
			@Override
			public void unsubscribe() {
				EventBusUtil.getDefault().unregister(subscriber);
			}
		};
	}
	
	public static void defaultRegister(Object subscriber) {
		getDefault().register(subscriber);
		subscriberList.add(subscriber);
	}
	
	public static void defaultPost(Object data) {
		getDefault().post(data);
	}

	static volatile EventBus defaultInstance = null;
	/**
	 * Returns the default EventBus instance.
	 */
	public static EventBus getDefault() {
		// Double-checked locking; the volatile field lets threads that skip the lock see a fully
		// built instance.
		if (defaultInstance == null) {
			synchronized (EventBus.class) {
				if (defaultInstance == null) {
					defaultInstance = new EventBus();
				}
			}
		}
		return defaultInstance;
	}
	
	/**
	 * Only drops the reference: subscribers stay on the old bus, and the next getDefault call
	 * builds a new, empty one.
	 */
	public static void resetEventBus() {
		defaultInstance = null;
	}
	
	public static void defaultUnregisterAll() {
		for (Object subscriber: subscriberList) {
			getDefault().unregister(subscriber);
		}
		subscriberList.clear();
	}
	
	public static void main(String[] args) {
		defaultPost(2);
	}
}
