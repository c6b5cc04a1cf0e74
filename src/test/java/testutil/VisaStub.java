package testutil;

import java.io.File;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

import jvisa.JVisaInstrument;

/**
 * Lets tests use the VISA stand-in (stubs/visa/visa.c, built to stubs/visa/build/libvisa.so):
 * points JNA at it and sets its resource table, the environment variable VISA_STUB_RESOURCES,
 * in this process (the stand-in reads it at every call).
 */
public final class VisaStub {

	public static final String ENV = "VISA_STUB_RESOURCES";

	private interface LibC extends Library {
		int setenv(String name, String value, int overwrite);
	}

	private static final LibC C;

	static {
		// Runs in the static initializer so that the search path is in place before anything loads
		// the library named by JVisaInstrument.
		NativeLibrary.addSearchPath(JVisaInstrument.LIBRARY_NAME, new File("stubs/visa/build").getAbsolutePath());
		C = Native.load("c", LibC.class);
	}

	private VisaStub() {
	}

	/** Replaces the table: each pair is a resource name and the 127.0.0.1 port it leads to. */
	public static void resources(Object... namesAndPorts) {
		StringBuilder sb = new StringBuilder();
		// Takes pairs only; an odd last element is ignored. Example: resources("A", 5025) gives
		// "A=5025;".
		for (int i = 0; i + 1 < namesAndPorts.length; i += 2) {
			sb.append(namesAndPorts[i]).append('=').append(namesAndPorts[i + 1]).append(';');
		}
		// Overwrite flag 1, so every call replaces the whole previous table.
		C.setenv(ENV, sb.toString(), 1);
	}
}
