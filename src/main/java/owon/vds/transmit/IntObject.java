/*
 * Wraps an int behind set and get, deriving increase and reset.
 */
package owon.vds.transmit;

public interface IntObject {
	void set(int i);

	int get();

	default void increase() {
		set(get()+1);
	}
	
	default void reset() {
		set(0);
	}
}
