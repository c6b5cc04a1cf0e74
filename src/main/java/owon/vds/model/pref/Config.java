package owon.vds.model.pref;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import owon.vds.base.aspect.ILoadPersist;
import owon.vds.base.util.Pref;

/**
 * 配置: the shipped default settings (factory settings) and the user's session settings,
 * which are the user's settings file over the shipped defaults.
 */
public class Config {

	private final Pref shipped;
	private final File sessionFile;
	private final StaticPref staticPref;
	private Pref session;

	Config(Pref shipped, File sessionFile) {
		this.shipped = shipped;
		this.sessionFile = sessionFile;
		this.staticPref = new StaticPref(shipped);
	}

	/**
	 * @return the session settings: the values of the user's settings file, and the shipped
	 *         defaults for the keys it lacks (read on first use, and again after {@link #releaseSession()})
	 */
	public synchronized Pref getSessionProperties() {
		if (session == null) {
			session = new Pref(shipped);
			load(session, sessionFile);
		}
		return session;
	}

	/** @return a copy of the shipped defaults (changing it leaves them as they are) */
	public Pref getFactoryProperties() {
		Pref p = new Pref();
		p.putAll(shipped);
		return p;
	}

	/** Drops the session settings once everything has loaded from them. */
	public synchronized void releaseSession() {
		session = null;
	}

	public StaticPref getStaticPref() {
		return staticPref;
	}

	/**
	 * Writes the settings file: keeps what it holds, lets lp write its values over them, and saves it.
	 */
	public synchronized void persist(File file, ILoadPersist lp) {
		Pref p = new Pref();
		load(p, file);
		lp.persist(p);
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null)
			dir.mkdirs();
		try (OutputStream os = new FileOutputStream(file)) {
			p.store(os, "VDS settings");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (session != null && file.equals(sessionFile)) {
			// read again from the new file when next asked for
			session = null;
		}
	}

	/** Reads the file into p, all or nothing (a file that does not read leaves p as it is). */
	private static void load(Pref p, File file) {
		if (file == null || !file.isFile())
			return;
		Pref read = new Pref();
		try (InputStream is = new FileInputStream(file)) {
			read.load(is);
		} catch (IOException | IllegalArgumentException e) {
			System.err.println("settings file not read: " + file + " (" + e + ")");
			return;
		}
		p.putAll(read);
	}
}
