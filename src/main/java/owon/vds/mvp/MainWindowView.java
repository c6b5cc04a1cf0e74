package owon.vds.mvp;

import java.awt.Component;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.Printable;

import javax.swing.JFrame;

import owon.vds.engine.Engine_DH;
import owon.vds.model.global.ControlApps;
import owon.vds.uibase.aspect.Paintable;

/**
 * The main window as the rest of the program sees it.
 */
public interface MainWindowView extends Paintable {

	JFrame getFrame();

	Window getWindow();

	/**
	 * This is the engine that the chart's mouse handling reads the scope and the waveforms from.
	 */
	Engine_DH getDataHouse();

	ControlApps getControlApps();

	/** prints the chart. */
	Printable getPrintable();

	/** @return an image of the chart as it is shown */
	BufferedImage getChartScreenBufferedImage();

	void show();

	/** shows the component over the chart until promptUp; the runnable runs once it is shown. */
	void prompt(Component c, Runnable onShown);

	/** takes the prompt away. */
	void promptUp();

	/** shows the connection and trigger status again. */
	void updateTrgStatus();

	/** lays out and repaints the chart after a change of its items. */
	void updateShow();

	/** shows every setting again after the settings were loaded or reset. */
	void updateDefaultAll();

	/** the horizontal trigger position changed. */
	void update_HorTrg();

	/**
	 * The zoom switch changed to the given state.
	 */
	void update_zoom(boolean zoom);

	/** the XY or FFT view was switched: lays out the 3 in 1 views. */
	void update_3in1_xy();

	/** the decode threshold of the channel is adjusted: shows its line. */
	void update_ChangeDecodeThreshold(int channel);

	/**
	 * The decode threshold adjustment ended.
	 */
	void update_DoneDecodeThreshold();

	/** the trigger level adjustment ended. */
	void update_DoneVoltsense();
}
