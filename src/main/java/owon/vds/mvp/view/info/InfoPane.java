/*
 * Draws the information line from left to right, each part moving x on. The parts are the
 * displayed channels with icon and coloured text, the timebase, horizontal trigger and sample
 * texts, the trigger source icon, a fixed box for the trigger type, and the trigger text. Each
 * paint records the span of every channel drawn, and a mouse press inside one opens that channel's
 * page, so the clickable areas follow the last paint.
 */
package owon.vds.mvp.view.info;

import instr.context.scope.IScopeChannel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import owon.vds.model.comm.wf2.data.WaveFormMain;
import owon.vds.model.style.PeakCustom;
import owon.vds.mvp.view.trg.TriggerInfoProvider;
import owon.vds.uibase.aspect.Paintable;
import owon.vds.uibase.resource.FontCenter;
import owon.vds.uibase.resource.ImageCenter;

/**
 * The view of the InfoPresenter: one line under the chart with the channels, the timebase, the sampling and the
 * trigger, each with its icon.
 */
public class InfoPane extends JPanel implements Paintable {
	private static final int H = 24, GAP = 14;
	/** the trigger info providers draw their texts from here, right of their icon. */
	private static final int TRG_BOX_W = 60;

	private InfoPresenter ip;
	/** where each shown channel was drawn at the last paint: channel number, left x, right x */
	private final List<int[]> chlSpans = new ArrayList<>();

	public InfoPane(InfoPresenter ip) {
		this.ip = ip;
		ip.setView(this);
		setBackground(new Color(0x181818));
		setPreferredSize(new Dimension(600, H));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// A span runs from before the icon to after the gap, so a click in the gap belongs
				// to the channel on its left.
				for (int[] s : chlSpans) {
					if (e.getX() >= s[1] && e.getX() < s[2])
						ip.openDockChannel(s[0]);
				}
			}
		});
	}

	@Override
	public void re_paint() {
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setFont(FontCenter.getUIFont());
		FontMetrics fm = g2.getFontMetrics();
		// Centres the text vertically: H 24, ascent 12 and descent 3 give a baseline of (24 + 12 -
		// 3) / 2 = 16.
		int base = (H + fm.getAscent() - fm.getDescent()) / 2;
		int x = 6;
		chlSpans.clear();
		for (IScopeChannel ci : ip.getChannels()) {
			if (!ci.isDisplay())
				continue;
			int x0 = x;
			x = icon(g2, ImageCenter.getIcon(PeakCustom.getPngSuffix(ci.getNumber() + 1)), x);
			g2.setColor(WaveFormMain.getChannelRGB(ci.getNumber()).getColor());
			String t = ip.getChannelText(ci);
			g2.drawString(t, x, base);
			x += fm.stringWidth(t) + GAP;
			chlSpans.add(new int[] { ci.getNumber(), x0, x });
		}
		g2.setColor(Color.WHITE);
		for (String t : new String[] { ip.getTimebaseText(), ip.getHorTrgText(), ip.getSampleText() }) {
			g2.drawString(t, x, base);
			x += fm.stringWidth(t) + GAP;
		}
		int ch = ip.getTriggerChannel();
		if (ch >= 0)
			x = icon(g2, ImageCenter.getIcon(PeakCustom.getPngSuffix(ch + 1)), x);
		TriggerInfoProvider tip = ip.getTriggerInfo();
		if (tip != null) {
			ImageIcon ic = ImageCenter.getIcon(tip.getIconKey());
			// The box is 60 by 16, 4 pixels down, and clips what the provider paints; x then moves
			// on by the full box width whether or not it was filled.
			Graphics2D gi = (Graphics2D) g2.create(x, (H - 16) / 2, TRG_BOX_W, 16);
			gi.setColor(Color.WHITE);
			if (ic != null)
				ic.paintIcon(this, gi, 0, 0);
			tip.paintIcon(gi);
			gi.dispose();
			x += TRG_BOX_W;
		}
		g2.setColor(Color.WHITE);
		g2.drawString(ip.getTriggerText(), x, base);
		g2.dispose();
	}

	private int icon(Graphics2D g2, ImageIcon ic, int x) {
		// A missing icon takes no space; otherwise the icon is centred in H and followed by 3
		// pixels.
		if (ic == null)
			return x;
		ic.paintIcon(this, g2, x, (H - ic.getIconHeight()) / 2);
		return x + ic.getIconWidth() + 3;
	}
}
