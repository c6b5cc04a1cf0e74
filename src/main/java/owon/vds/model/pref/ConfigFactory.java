package owon.vds.model.pref;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import owon.vds.base.util.Pref;

/**
 * 配置工厂
 */
public class ConfigFactory {

	/**
	 * @param prefFile the user's settings file (it may not exist yet)
	 * @param scopeInfo the shipped product values (scopeInfo.ini)
	 * @param defaults the shipped default settings (default.ini); its keys win over scopeInfo's
	 * @return the configuration; both streams are read and closed (a null stream is skipped)
	 */
	public static Config createConfig(File prefFile, InputStream scopeInfo, InputStream defaults) {
		Pref shipped = new Pref();
		read(shipped, scopeInfo);
		read(shipped, defaults);
		return new Config(shipped, prefFile);
	}

	private static void read(Pref p, InputStream is) {
		if (is == null)
			return;
		try (InputStream in = is) {
			p.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
