package instr.context;

/**
 * Handle returned by each subscribe call; keep it to be able to stop receiving events.
 */
public interface Subscription {
	void unsubscribe();// EventBus.register返回值封装,不可以在发布事件里 invokeLater 异步
						// unsubscribe
}
