/*
 * Polygon kept as separate x and y coordinate arrays plus a count of points in use. copy builds
 * new arrays trimmed or zero-padded to exactly npoints entries.
 */
package instr.context.scope.data;

import java.util.Arrays;

public class CPolygon
{
    public int[] xpoints;
    public int npoints;

	public CPolygon(int[] xpoints, int[] ypoints, int npoints)
	{
		super();
		this.xpoints = xpoints;
		this.ypoints = ypoints;
		this.npoints = npoints;
	}

	public CPolygon copy()
	{
		int npoints = this.npoints;
		int[] copyOf_xpoints = Arrays.copyOf(xpoints, npoints);
		int[] copyOf_ypoints = Arrays.copyOf(ypoints, npoints);
		return new CPolygon(copyOf_xpoints, copyOf_ypoints, npoints);
	}

	public int[] ypoints;
    
}
