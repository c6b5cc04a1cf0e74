/*
 * Builds screen points for a deep-memory view with at least one sample per pixel, reading samples
 * and scale through its LocInfo.
 */
package owon.vds.model.dm;

import java.nio.IntBuffer;

import owon.vds.base.util.io.BufferHandleUtil;

/**
 * 压缩显示单元: 每像素一个以上采样时, 每像素取 最小值,最大值 两点.
 * 每像素正好一个采样时一点一像素.
 */
public class CompressInfoUnit implements InfoUnit {
	private final LocInfo li;

	public CompressInfoUnit(LocInfo li) {
		this.li = li;
	}

	@Override
	public double loadScreen(IntBuffer dst, boolean reverse, int pos0) {
		double spp = li.getSamplesPerPixel();
		int len = li.getDataLen();
		int pix = LocInfo.PIXES;
		// Sample index at pixel 0: centre 1000, 2 samples per pixel and 500 pixels give 1000 -
		// 2*250 = 500.
		double left = li.getCenter() - spp * (pix >> 1);
		boolean minmax = spp > 1;
		int per = minmax ? 2 : 1;
		int[] a = dst.array();
		int first = -1, j = 0;
		for (int x = 0; x < pix; x++) {
			int b = (int) Math.floor(left + x * spp);
			// Each pixel covers at least one sample, so a span that floors to zero width becomes
			// b..b+1.
			int e = Math.max(b + 1, (int) Math.floor(left + (x + 1) * spp));
			// Pixels before the data are skipped; the first pixel past the data ends the loop.
			if (e <= 0 || b >= len) {
				if (first >= 0)
					break;
				continue;
			}
			b = Math.max(0, b);
			e = Math.min(len, e);
			if (first < 0) {
				// Output starts at the first covered pixel's slot, so position marks where the
				// trace begins on screen.
				first = x * per;
				j = first;
			}
			if (minmax) {
				int mn = Integer.MAX_VALUE, mx = Integer.MIN_VALUE;
				for (int i = b; i < e; i++) {
					int v = li.getValueAt(i);
					mn = Math.min(mn, v);
					mx = Math.max(mx, v);
				}
				a[j++] = mn;
				a[j++] = mx;
			} else {
				a[j++] = li.getValueAt(b);
			}
		}
		if (first < 0)
			first = 0;
		dst.limit(Math.max(first, j));
		dst.position(first);
		BufferHandleUtil.restrictForReverse(dst, reverse, pos0);
		// Pixels per output point: 0.5 for min/max pairs, 1 for single samples.
		return 1.0 / per;
	}

	@Override
	public void addXloc(int del) {
		li.setCenter(li.getCenter() - del * li.getSamplesPerPixel());
	}
}
