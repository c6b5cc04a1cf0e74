package owon.vds.model.pref;

import java.net.URL;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * 静态配置: fixed product values shipped with the program (not changed by the user).
 */
public class StaticPref {

	/** the class-path image shown in the title bar, unless "logoIcon" names another */
	public static final String DEFAULT_LOGO = "/owon/vds/uibase/resource/images/logo.png";

	private final String logoPath;
	private Icon logo;

	/** @param shipped the shipped settings ("logoIcon" is read) */
	public StaticPref(Properties shipped) {
		logoPath = shipped.getProperty("logoIcon", DEFAULT_LOGO).trim();
	}

	/** @return the title-bar logo, or null when its image is not on the class path */
	public synchronized Icon getLogoIcon() {
		if (logo == null) {
			URL url = StaticPref.class.getResource(logoPath);
			if (url != null)
				logo = new ImageIcon(url);
		}
		return logo;
	}
}
