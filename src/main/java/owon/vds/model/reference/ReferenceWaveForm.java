/*
 * Keeps four reference waveform slots plus one scratch slot. It copies waveform data into the
 * slots, saves and loads slots as .ref files in a local "reference/" folder, and paints the
 * displayed slots. The index fields, set through their setters, pick which slot each call works
 * on: displayRn for display and scale settings, saveToRn and loadToRn for copies, and source for
 * the copy origin. Values of source count the channels first and then the slots. A single
 * ReferenceWaveFile buffer is refilled by every save and load before it is written, or after it is
 * read, so each call replaces what the previous one left there.
 */
package owon.vds.model.reference;

import instr.context.scope.IScope;
import instr.context.scope.IScopeOptions;
import instr.context.scope.data.CPolygon;
import instr.context.scope.data.IWaveformPackage;
import instr.context.scope.data.WaveformData;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.IntStream;

import owon.vds.base.util.format.UnitConversionUtil;
import owon.vds.engine.Engine_DH;
import owon.vds.model.comm.wf2.data.DrawThing;
import owon.vds.uibase.draw.LineUtil;
import owon.vds.uibase.draw.PKDetectDrawUtil;
import owon.vds.uibase.draw.PeakDetect;
import owon.vds.uibase.draw.ScreenContext;

public class ReferenceWaveForm {
	
	public Engine_DH dh;
	
	private IScope scope;
	
	/**
	 * Holds refTotal slots with ids 0 to 3 in list order; every accessor indexes it without range
	 * checks, so an out-of-range index throws IndexOutOfBoundsException from List.get.
	 */
	List<ReferenceWaveData> rwdList = new ArrayList<>();
	
	ReferenceWaveFile rwf;
	
	/**
	 * Scratch slot initialised with id 100; it is the origin for saveDataToRn and saveDataToFile
	 * and, not being in rwdList, is never listed or painted.
	 */
	ReferenceWaveData rwd;
	
	IScopeOptions scopeOptions;
	
	private final int refTotal = 4;
	
	/**
	 * Below chnums this names a channel; from chnums up it names slot source - chnums, so with 4
	 * channels, source 5 selects slot 1.
	 */
	private int source = 0;
	private int saveToRn = 0;
	private int loadToRn = 0;
	
	private int displayRn = 0;
	
	/**
	 * Read once in init from the size of the scope's channel list.
	 */
	private int chnums = 0;
	
	private IWaveformPackage.SamplesDrawMode mode_of_samples_draw;
	private IWaveformPackage.FrameUpdateMode mode_of_update_draw;
	
	private final String REF_FOLDER = "reference/";
	
	public ReferenceWaveForm(Engine_DH dh) {
		this.dh = dh;
		this.scope = dh.getScope();
		scopeOptions = scope.getScopeOptions();
		
		init();
		
		initRefPath();
	}

	private void init() {
		chnums = scope.getScopeChannels().getChannels().size();
		for(int id=0; id < refTotal; id++) {
			ReferenceWaveData rwd = new ReferenceWaveData(dh);
			rwd.init(id);
			rwdList.add(rwd);
		}
		rwd = new ReferenceWaveData(dh);
		rwd.init(100);
		
		rwf = new ReferenceWaveFile(dh);
	}
	
	/**
	 * The folder path is relative to the working directory; a failure to create it is only
	 * printed, and construction still completes.
	 */
	private void initRefPath() {
		Path refPath = Paths.get(REF_FOLDER);
		if(Files.notExists(refPath)) {
			try {
				Files.createDirectory(refPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public List<ReferenceWaveData> getReferenceWaveDataList(){
		return rwdList;
	}
	
	public ReferenceWaveData getReferenceWaveData() {
		return rwd;
	}
	
	public ReferenceWaveFile getReferenceWaveFile() {
		return rwf;
	}
	
	public List<String> getReferenceDisplayList(){
		List<String> list = new ArrayList<>();	
		int size = rwdList.size();
		for(int i=0; i< size; i++) {
			ReferenceWaveData rwd = rwdList.get(i);
			if(rwd.isDisplay()) {
				list.add(rwd.getName());
			}
		}
		return list;
	}
	
	public List<String> getReferenceNameList(){
		List<String> list = new ArrayList<>();
		int size = rwdList.size();
		for(int i=0; i< size; i++) {
			ReferenceWaveData rwd = rwdList.get(i);
			list.add(rwd.getName());
		}
		return list;
	}
	
	/**
	 * Channel names come first and slot names follow, so a position in this list matches the
	 * numbering used by source.
	 */
	public List<String> getReferenceSourceList(){
		List<String> sources = scope.getScopeChannels().getChannelNames();
		List<String> list = getReferenceNameList();
		sources.addAll(list);
		
		return sources;
	}
	
	public void setReferenceDisplay(boolean display) {
		ReferenceWaveData rwd = rwdList.get(displayRn);
		rwd.setDisplay(display);
	}
	
	public boolean getReferenceDisplay() {
		ReferenceWaveData rwd = rwdList.get(displayRn);
		return rwd.isDisplay();
	}
	
	public void setReferenceValid(boolean valid) {
		ReferenceWaveData rwd = rwdList.get(displayRn);	
		rwd.setValid(valid);
	}
	
	public boolean getReferenceValid() {
		ReferenceWaveData rwd = rwdList.get(displayRn);	
		return rwd.isValid();
	}
	
    public boolean isChannelSource() {
    	boolean isChannel;
    	if(source < chnums) {
    		isChannel = true;
    	}else{
    		isChannel = false;
    	}
    	return isChannel;
    }
	
	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getSaveToRn() {
		return saveToRn;
	}

	public void setSaveToRn(int saveToRn) {
		this.saveToRn = saveToRn;
	}

	public int getLoadToRn() {
		return loadToRn;
	}

	public void setLoadToRn(int loadToRn) {
		this.loadToRn = loadToRn;
	}
	
	public void setDisplayRn(int displayRn) {
		this.displayRn = displayRn;
	}
	
	public int getDisplayRn() {
		return displayRn;
	}
	
	/**
	 * Copies the scratch slot into slot saveToRn and parses it; only when parsing succeeds is the
	 * slot also written to reference/<name>.ref, where loadInnerToRn later finds it.
	 */
	public boolean saveDataToRn() {
   	 	int dest = saveToRn;
   	 	ReferenceWaveData rwd_dest = rwdList.get(dest);
        rwd.copy(rwd_dest);
        boolean res = rwd_dest.parse();
        if(res) {
        	saveRnToInner();
        }
		return res;
	}
	
	/**
	 * Expects source to name a slot, i.e. source >= chnums; unlike saveDataToRn, the result is not
	 * persisted to the reference folder.
	 */
	public boolean saveRnToRn() {
		int src = source - chnums;
   	 	int dest = saveToRn;
		ReferenceWaveData rwd_src = rwdList.get(src);
   	 	ReferenceWaveData rwd_dest = rwdList.get(dest);
        rwd_src.copy(rwd_dest);
        return rwd_dest.parse();
	}	
	
	public boolean saveDataToFile(File out) {
		rwd.copyToFile(rwf);
		return rwf.write(out);
	}
	
	/**
	 * Also takes its slot from source - chnums, so source must name a slot, not a channel.
	 */
	public boolean saveRnToFile(File out) {
		int src = source - chnums;
		ReferenceWaveData rwd_src = rwdList.get(src);
		rwd_src.copyToFile(rwf);
		return rwf.write(out);
	}
	
	/**
	 * The file name comes from the slot name, so each slot has a fixed file; the result of the
	 * write is ignored.
	 */
	public void saveRnToInner() {
   	 	int dest = saveToRn;
		ReferenceWaveData rwd_dest = rwdList.get(dest);
		rwd_dest.copyToFile(rwf);
		String name = rwd_dest.getName();
		
		String filepath = String.format("%s%s.ref", REF_FOLDER, name);
		File out = new File(filepath);
		rwf.write(out);
	}

	/**
	 * The return value reflects only the read; the result of parse is ignored.
	 */
	public boolean loadFileToRn(File in) {
		boolean res = rwf.read(in);
		if(res) {
	   	 	int dest = loadToRn;
	   	 	ReferenceWaveData rwd_dest = rwdList.get(dest);
	   	 	rwf.copyToRn(rwd_dest);
	   	 	rwd_dest.parse();
		}
		return res;
	}
	
	/**
	 * Needs exactly one flag per slot, or nothing is loaded; slot i is loaded only if its file
	 * exists and flag i equals 1, so for flags [1,0,1,1] slot 1 is left untouched.
	 */
	public void loadInnerToRn(LinkedList<Integer> isValidList) {
		int isValid;
		if(isValidList.size() != rwdList.size()) return;
		for(int i=0; i < rwdList.size(); i++) {
			ReferenceWaveData rwd = rwdList.get(i);
			String name = rwd.getName();
			String filepath = String.format("%s%s.ref", REF_FOLDER, name);
			File in = new File(filepath);
			if(in.exists()) {
				 isValid = isValidList.get(i);
				 if(isValid == 1) {
		   	 	     boolean res = rwf.read(in);
		   	 	     if(res) {
		   	 	    	 rwf.copyToRn(rwd);
		   	 	    	 rwd.parse();
		   	 	     }
				 }
			}
		}
	}
	
	public int getHorizontalScale() {
		int dest = displayRn;
		ReferenceWaveData rwd = rwdList.get(dest);
        return rwd.gethScaleCur();
	}
	
	/**
	 * Rescales the stored horizontal offset to the new timebase, so the old scale must be read
	 * before sethScaleCur overwrites it; for example, offset 100 with a ratio of 2 gives 50, and
	 * intValue truncates any fraction.
	 */
	public void setHorizontalScale(int scale) {
		int dest = displayRn;
		ReferenceWaveData rwd = rwdList.get(dest);
		
		int offset = rwd.getHlevel();
		int tmp = rwd.gethScaleCur(); // old
		 
		int v = BigDecimal.valueOf(offset).divide(scopeOptions.ratioOfTimebase(scale, tmp)).intValue();
		
		rwd.setHlevel(v);
		rwd.sethScaleCur(scale);
	}
	
	public void setHorizontalLevel(int level) {
		int dest = displayRn;
		ReferenceWaveData rwd = rwdList.get(dest);
		rwd.setHlevel(level);
	}
	
	public int getHorizontalLevel() {
		int dest = displayRn;
		ReferenceWaveData rwd = rwdList.get(dest);
		
		return rwd.getHlevel();
	}
	
	public String getHorizontalPostionLabel() {
		int dest = displayRn;
		ReferenceWaveData rwd = rwdList.get(dest);
		
		int scale = rwd.gethScaleCur();
		int htp = rwd.getHlevel();
		
		// The raw horizontal position is divided by 1000 before it is passed to the label builder.
		double  offset = rwd.gethPosRaw() / 1000.0;
		
		return scopeOptions.getHTPLabel(scale, htp, offset);
	}
	
	public List<String> getVScaleList(){
		int dest = displayRn;
		ReferenceWaveData rwd = rwdList.get(dest);	
		
		boolean isCurrent = false;
		float probeRate = rwd.getProbeRate();
		int probeUnit = rwd.getProbeUnit();
		// A probe unit of 1 produces current labels in mA; any other value produces voltage labels
		// in mV.
		if(probeUnit == 1) isCurrent = true;
		
		List<IScopeOptions.VoltagebaseItem> voltagebases = scopeOptions.getVoltagebases();
		
		int size = voltagebases.size();
		int scaleMin = scopeOptions.getVoltageScaleMin();
		int scaleMax = scopeOptions.getVoltageScaleMax();
		List<String> list = new ArrayList<>(size);
		
		String _str = "";
		
		// Covers indices scaleMin to scaleMax inclusive, so list position i is voltagebase index
		// scaleMin + i; with scaleMin 2, a vScaleCur of 5 appears at position 3, which is what
		// getVoltScaleIndex returns.
		for(int i= scaleMin; i<=scaleMax; i++) {
			IScopeOptions.VoltagebaseItem v = voltagebases.get(i);
			if(isCurrent) {
				double current = (double) v.value * probeRate;
				_str = UnitConversionUtil.getAmpererLabel_mA(current);
			}else {
				_str = UnitConversionUtil.getIntVoltageLabel_mV((int)(v.value * probeRate));
			}		
			list.add(_str);
		}
		
		return list;
	}
	
	public int getVoltScaleIndex() {
		int dest = displayRn;
		ReferenceWaveData rwd = rwdList.get(dest);
		int scaleMin = scopeOptions.getVoltageScaleMin();
		return rwd.getvScaleCur() - scaleMin;
	}
	
	public void setVoltScaleIndex(int idx) {
		int dest = displayRn;
		ReferenceWaveData rwd = rwdList.get(dest);
		int scaleMin = scopeOptions.getVoltageScaleMin();
		rwd.setvScaleCur(idx + scaleMin);
	}
	
	public int getPos0byRange(int hr) {
		return hr - getPosition();
	}
	
	public int getPosition() {
		int dest = displayRn;
		ReferenceWaveData rwd = rwdList.get(dest);  	
        return rwd.getVlevel();
	}
	
	public void setPosition(int position) {
		int dest = displayRn;
		ReferenceWaveData rwd = rwdList.get(dest);  	
        rwd.setVlevel(position);
	}
	
	public float getvPosRaw() {
		int dest = displayRn;
		ReferenceWaveData rwd = rwdList.get(dest);  	
        return rwd.getvPosRaw();
	}

	public void paintView(Graphics2D g2d, ScreenContext pc, Rectangle r) {
		int size = rwdList.size();
		for(int i=0; i<size; i++) {
			ReferenceWaveData rwd = rwdList.get(i);
			if(rwd.isDisplay()) {
				WaveformData wfd = rwd.getWaveformData();
				if(wfd != null) {
					// This field is shared with draw, which switches on it, so it must be set for
					// each slot before draw is called.
					mode_of_samples_draw = rwd.mode_of_samples_draw;
					DrawThing wt = createDrawThing(wfd, scope);
					CPolygon polygon = wt.polygon();
					draw(polygon, g2d, pc, r);
				}
			}
		}
	}
	
	public void paintItems(Graphics2D g2d, ScreenContext pc, Rectangle r) {
		int size = rwdList.size();
		for(int i=0; i<size; i++) {
			ReferenceWaveData rwd = rwdList.get(i);
			if(rwd.isDisplay()) {
				int number = rwd.getId();
				// Combines the slot's vertical level with its raw position scaled by
				// VALUE_PER_DIV, giving the label the same vertical offset as the slot.
				int pos = rwd.getVlevel() + (int)(ScreenContext.VALUE_PER_DIV * rwd.getvPosRaw());
				final int yb = getPos0onChart(pc, pos);
				paintItem(g2d, pc, r, yb, number);
			}
		}
	}
	
	/**
	 * Uses the zoom centre and rate only when the screen is in zoom mode and onZoomView is set;
	 * otherwise it uses the main ones. Larger pos gives smaller y, e.g. centre 240, pos 100, rate
	 * 0.5 gives 190.
	 */
	public int getPos0onChart(ScreenContext pc, int pos) {
		int hcMain = pc.getHcenterMain();
		int hcZoom = pc.getHcenterZoom();
		
		int value = 0;

		if (pc.isScreenModeZoom()) {
			if (pc.onZoomView) {
				value = hcZoom - (int) (pos * pc.getVrateZoom());
			} else {
				value = hcMain - (int) (pos * pc.getVrateMain());
			}
		} else {
			value = hcMain - (int) (pos * pc.getVrateMain());
		}
		
		return value;
	}
	
	private void paintItem(Graphics2D g2d, ScreenContext pc, Rectangle r, int yb, int number) {
		g2d.setColor(Color.white);
		int y = r.y;
		int bottom = r.y + r.height;
		// Labels the marker "R" followed by the slot id, between the top and bottom of r.
		LineUtil.paintReferenceLabel(yb, y, bottom, g2d, "R" + String.valueOf(number), 2, false);
	}
	
	/**
	 * Always maps with the main centre and main vertical rate, whatever the zoom state.
	 */
	private void draw(CPolygon polygon, Graphics2D g2d, ScreenContext pc, Rectangle r) {
		g2d.setColor(Color.white);
		
		int xoffset = r.x;
		int yoffset = r.y;
		int hcenter = pc.getHcenterMain();
		
		boolean linelink = pc.linelink;
		double vrate = pc.getVrateMain();
		
		mode_of_update_draw = IWaveformPackage.FrameUpdateMode.Normal;
		
		// Zip and Real join points only when linelink is set and otherwise plot single dots; Gap
		// and PK_Gap always plot dots; any other mode draws nothing.
		switch(mode_of_samples_draw) {
		case Zip:
	    case Real:
			{
		    	CPolygon path = getPolygon(polygon, xoffset, hcenter, vrate, yoffset, yoffset + r.height);
		    	if(linelink) {
		    		g2d.drawPolyline(path.xpoints, path.ypoints, path.npoints);
		    	}else {
			    	for(int i=0; i<path.npoints; i++) {
			    		g2d.drawLine(path.xpoints[i], path.ypoints[i], path.xpoints[i], path.ypoints[i]);
			    	}
		    	}
			}
			break;
	    case Gap:
	    case PK_Gap:				
			{
		    	CPolygon path = getPolygon(polygon, xoffset, hcenter, vrate, yoffset, yoffset + r.height);
		    	for(int i=0; i<path.npoints; i++) {
		    		g2d.drawLine(path.xpoints[i], path.ypoints[i], path.xpoints[i], path.ypoints[i]);
		    	}
			}
	    	break;	
		case PK:
			{
		    	CPolygon path = getPolygon(polygon, xoffset, hcenter, vrate, yoffset, yoffset + r.height);
		    	
		    	int xb = xoffset;
		    	int yb = yoffset;
		    	int[] xpoints = path.xpoints;
		    	int[] ypoints = path.ypoints;
		    	int npoints = path.npoints;
		    
		    	// With fewer than two points nothing is drawn.
		    	if(npoints < 2) break; // at least 2 for pk is valid
			    
			    if(mode_of_update_draw == IWaveformPackage.FrameUpdateMode.Roll) {
			        xb = xoffset + r.width - path.npoints;
			    }
			    
				// contiguous x coordinates: draw as peak-detect columns
				if(xpoints[npoints-1] - xpoints[0] + 1 == npoints) {
					// For example, xpoints 10 to 19 with npoints 10 gives 19 - 10 + 1 = 10, which
					// takes this column path.
					PeakDetect pk_detect_type = PeakDetect.PK_DETECT_TYPE_1K_MINMAX_2PIX;
					PKDetectDrawUtil.paint_pkdetect(g2d, xpoints, ypoints, npoints, xb, yb, r.height, pk_detect_type, linelink);
				}else {
			    	if(linelink) {
			    		g2d.drawPolyline(path.xpoints, path.ypoints, path.npoints);
			    	}else {
				    	for(int i=0; i<path.npoints; i++) {
				    		g2d.drawLine(path.xpoints[i], path.ypoints[i], path.xpoints[i], path.ypoints[i]);
				    	}
			    	}
				}
			}
	    	break;
	    default:
	    	break;    
		}
	}
	
	// Shifts x by xoffset, maps y to screen coordinates and clamps it to [yoffset, height]
	private CPolygon getPolygon(CPolygon polygon, int xoffset, int hcenter, double vrate, int yoffset, int height) {
		// Works on copies of both arrays, so the slot's stored polygon is left unchanged; with
		// hcenter 200, y 50 and vrate 2, the mapped y is 200 - 100 = 100 before clamping.
		int[] xp = polygon.xpoints;
		int[] yp = polygon.ypoints;
		int[] xpoints = Arrays.copyOf(xp, xp.length);
		int[] ypoints = Arrays.copyOf(yp, yp.length);
		int npoints = polygon.npoints;
		IntStream.range(0, npoints).forEach(i -> {
			xpoints[i] += xoffset;
			int y = ypoints[i];
			y = hcenter - (int) (y * vrate);
			if (y < yoffset)
				y = yoffset;
			if (y > height)
				y = height;
			ypoints[i] = y;
		});
		return new CPolygon(xpoints, ypoints, npoints);
	}
	
	/**
	 * Builds a fresh polygon on each polygon() call, using the x array and the 8-bit offset data,
	 * and takes the point count from the length of the x array.
	 */
	DrawThing createDrawThing(WaveformData wfd, IScope scope) {
		return new DrawThing() {
			
			@Override
			public int channel() {
				return wfd.channel;
			}
			
			@Override
			public CPolygon polygon() {
				return new CPolygon(wfd.xpoints, wfd.getDataWithOffsetIn8bitForDraw(), wfd.xpoints.length);
			}
		};
	}
}
