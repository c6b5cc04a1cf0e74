package owon.vds.uibase.resource;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

/**
 * The images of the program, found by their file name (for example the trigger icons "er.png", "pf.png" and the
 * channel icons "1.png", "2b.png") in the folder images beside this class.
 */
public class ImageCenter {
	public static final String DIR = "/owon/vds/uibase/resource/images/";

	private static final Map<String, ImageIcon> icons = new ConcurrentHashMap<>();

	/** @return the image of the name, or null when there is none */
	public static ImageIcon getIcon(String name) {
		if (name == null || name.isEmpty())
			return null;
		ImageIcon ic = icons.get(name);
		if (ic == null) {
			URL u = ImageCenter.class.getResource(DIR + name);
			if (u == null)
				return null;
			ic = new ImageIcon(u);
			icons.put(name, ic);
		}
		return ic;
	}
}
