/*
 * Shows a modal preview of the first page of a Printable and lets the user change orientation and
 * margin, or print. Each toolbar change writes the setting into the shared PrintPreviewCongif and
 * calls updatePage. updatePage rebuilds pf from those settings and re-renders page. PagePane only
 * paints the stored image, and print reuses the same pf, so the preview and the printout follow
 * the same settings.
 */
package owon.vds.uibase.print;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import owon.vds.base.util.LocalizeCenter;

/**
 * 打印预览: 把 Printable 的第一页按打印设置(纸张方向、页边距)画在一张纸上显示,
 * 可改设置, 可打印(java.awt.print).
 */
@SuppressWarnings("serial")
public class PrinterPreviewFrame extends JDialog {
	/** 预览中纸张的最长边像素 */
	private static final int PREVIEW_SIZE = 560;

	private final Printable printable;
	private final PrintPreviewCongif ppc;
	private final ResourceBundle rb;
	private final PrinterJob job;
	private final PagePane pagePane = new PagePane();
	private PageFormat pf;
	private BufferedImage page;

	/**
	 * 打开打印预览(模态, 关闭后返回).
	 * 
	 * @param pt
	 *            要打印的内容, 例如主窗口的图表
	 * @param owner
	 *            所属窗口
	 * @param ppc
	 *            打印设置, 预览中的修改保存在此
	 * @param lc
	 *            本地化文字缓存
	 * @param rb
	 *            语言资源
	 */
	public static void handlePrinterPreview(Printable pt, Window owner, PrintPreviewCongif ppc, LocalizeCenter lc,
			ResourceBundle rb) {
		PrinterPreviewFrame f = new PrinterPreviewFrame(pt, owner, ppc, rb);
		// setVisible blocks here until the modal dialog is closed.
		f.setVisible(true);
	}

	public PrinterPreviewFrame(Printable pt, Window owner, PrintPreviewCongif ppc, ResourceBundle rb) {
		super(owner, text(rb, "Print.Preview", "Print Preview"), ModalityType.APPLICATION_MODAL);
		this.printable = pt;
		this.ppc = ppc;
		this.rb = rb;
		this.job = PrinterJob.getPrinterJob();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setLayout(new BorderLayout());
		add(createToolBar(), BorderLayout.NORTH);
		pagePane.setBackground(Color.darkGray);
		pagePane.setPreferredSize(new Dimension(PREVIEW_SIZE + 40, PREVIEW_SIZE + 40));
		add(pagePane, BorderLayout.CENTER);
		// The page is rendered once before the dialog is shown, so PagePane has an image to paint.
		updatePage();
		pack();
		setLocationRelativeTo(owner);
	}

	private JPanel createToolBar() {
		JPanel tb = new JPanel(new FlowLayout(FlowLayout.LEADING));
		JComboBox<String> orientation = new JComboBox<>(new String[] { text(rb, "Print.Landscape", "Landscape"),
				text(rb, "Print.Portrait", "Portrait") });
		// Index 0 is landscape. The selection is set before the listener is added, so it triggers
		// no re-render.
		orientation.setSelectedIndex(ppc.isLandscape() ? 0 : 1);
		orientation.addActionListener(e -> {
			ppc.setLandscape(orientation.getSelectedIndex() == 0);
			updatePage();
		});
		tb.add(orientation);

		tb.add(new JLabel(text(rb, "Print.Margin", "Margin (mm)")));
		// The current margin is already clamped to 0..MAX_MARGIN, which keeps it inside the
		// spinner model's range; SpinnerNumberModel throws for an initial value outside that
		// range.
		JSpinner margin = new JSpinner(new SpinnerNumberModel(ppc.getMargin(), 0, PrintPreviewCongif.MAX_MARGIN, 1));
		margin.addChangeListener(e -> {
			ppc.setMargin((Integer) margin.getValue());
			updatePage();
		});
		tb.add(margin);

		JButton print = new JButton(text(rb, "Print.Print", "Print"));
		print.addActionListener(e -> print());
		tb.add(print);

		JButton close = new JButton(text(rb, "Print.Close", "Close"));
		close.addActionListener(e -> dispose());
		tb.add(close);
		return tb;
	}

	/** 按当前设置重画预览页 */
	private void updatePage() {
		pf = ppc.createPageFormat(job);
		page = renderPage(printable, pf, PREVIEW_SIZE);
		pagePane.repaint();
	}

	/** @return 预览中的页面图像 */
	public BufferedImage getPageImage() {
		return page;
	}

	/** 打印: 先让用户在打印对话框中选择打印机 */
	private void print() {
		job.setPrintable(printable, pf);
		try {
			// A cancelled print dialog leaves the preview open, and only a started print closes
			// it. A PrinterException is shown in a message box.
			if (job.printDialog()) {
				job.print();
				dispose();
			}
		} catch (PrinterException ex) {
			JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * 把 Printable 的第一页画成一张白纸图像, 最长边为 size 像素.
	 */
	public static BufferedImage renderPage(Printable pt, PageFormat pf, int size) {
		// Scales the longer page side to size: an 842 × 595 point landscape page with size 560
		// gives scale ≈ 0.665 and a 560 × 396 image.
		double scale = size / Math.max(pf.getWidth(), pf.getHeight());
		int w = (int) Math.round(pf.getWidth() * scale), h = (int) Math.round(pf.getHeight() * scale);
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = bi.createGraphics();
		// The white fill is done before the scale transform, so it covers the image in pixels; the
		// clip that follows is in page points.
		g2d.setColor(Color.white);
		g2d.fillRect(0, 0, w, h);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setTransform(AffineTransform.getScaleInstance(scale, scale));
		g2d.clipRect(0, 0, (int) Math.ceil(pf.getWidth()), (int) Math.ceil(pf.getHeight()));
		try {
			// Only page index 0 is drawn. A PrinterException is printed to standard error, and the
			// image keeps whatever was drawn before it.
			pt.print(g2d, pf, 0);
		} catch (PrinterException e) {
			e.printStackTrace();
		}
		g2d.dispose();
		return bi;
	}

	private static String text(ResourceBundle rb, String key, String def) {
		// Falls back to the English default when there is no bundle or the key is missing.
		return rb != null && rb.containsKey(key) ? rb.getString(key) : def;
	}

	/** 居中显示预览页, 带阴影 */
	private class PagePane extends JPanel {
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (page == null)
				return;
			// The page is centred, and a black copy offset by 4 pixels is drawn first as its
			// shadow.
			int x = (getWidth() - page.getWidth()) / 2, y = (getHeight() - page.getHeight()) / 2;
			g.setColor(Color.black);
			g.fillRect(x + 4, y + 4, page.getWidth(), page.getHeight());
			g.drawImage(page, x, y, null);
		}
	}
}
