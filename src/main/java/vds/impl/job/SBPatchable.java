/*
 * Lets an object append its own encoded bytes to a ByteBuffer at the buffer's current position.
 */
package vds.impl.job;

import java.nio.ByteBuffer;

/**
 * 自补丁接口.
 * 
 */
public interface SBPatchable {
	void selfPatch(ByteBuffer bbuf);
}
