/*
 * Receives a deep-memory download: onStart once, then onReceiveHead, onReceive chunks and
 * onChannelReceiveDone per channel, then onEnd.
 */
package owon.vds.model.global;

import java.nio.ByteBuffer;

import vds.impl.scope.pack.ProtocolPackage;

public interface ChannelDMFetchCallback {
	void onStart(int onWaveFormNumber);

	void onReceiveHead(int ch, int deepLen, ProtocolPackage pkg);

	void onReceive(int channel, int startPos, ByteBuffer bf);

	void onEnd();

	void onChannelReceiveDone();
}
