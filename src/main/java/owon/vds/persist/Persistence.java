/*
 * Saves scope settings, function-generator state and a network address as JSON text files named
 * "<key>.txt" in one directory, and reads some of them back. Every write goes through saveObject,
 * which serializes with GsonUtil.gson and replaces the file's contents. getObject reads one file
 * back and gives null when it cannot be opened or read. load() reads network.txt as raw text
 * instead and drops its first and last characters, because saveNet stores the address as a quoted
 * JSON string.
 */
package owon.vds.persist;

import instr.context.fgen.IFGen;
import instr.context.scope.IChannel;
import instr.context.scope.IScope;
import instr.context.scope.TriggerObject;
import instr.context.scope.bean.Channel;
import instr.context.util.GsonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import vds.impl.fgen.FGen;

public class Persistence {

	private File parent;

	public Persistence(File parent) {
		this.parent=parent;
		// The directory is created up front so that later writes in saveObject have somewhere to
		// create their files.
		parent.mkdirs();
	}
	
	public void load(IScope scope) {
	}
	
	public void saveNet(String ipAddress,int port){
		// The address is stored as one JSON string, so ipAddress "h" with port 3000 is written as
		// "h:3000" inside quotes.
		saveObject("network",ipAddress+":"+port);
	}
	
	
	/**
	 * Reads in chunks of up to 1024 chars and keeps only the text of the last chunk, then strips
	 * the first and last characters; if the file cannot be opened or read, it returns the literal
	 * text "file not exist".
	 */
	public String load(){
		int num=0;
		char[] buf=new char[1024];//存放文件的内容
		String ipandPort=null;
		try (FileReader fr=new FileReader(new File(parent,"network.txt"))){
			while((num=fr.read(buf))!=-1){
				ipandPort=new String(buf, 0, num);
				  System.err.println(ipandPort);
			}
		} catch (Exception e) {
			return "file not exist";
		}
		// strip the quotes around the stored JSON string
		return ipandPort.substring(1, ipandPort.length()-1);
	}
	

	public void save(IScope scope) {
		// Writes three separate files in this order; the trigger state is first copied into a new
		// TriggerObject, and that object is what gets serialized.
		saveObject("scope_channels", scope.getScopeChannels());
		saveObject("scope_acquisition", scope.getScopeAcquisition());
		TriggerObject trgObj=new TriggerObject();
		scope.getScopeTrigger().save(trgObj);
		saveObject("scope_triggers", trgObj);
		
	}

	public void save(IFGen fgen) {
		saveObject("fgen", fgen);
	}

	public IFGen loadFGen() {
		FGen _fgen=getObject("fgen", FGen.class);
		// A missing or unreadable file gives a default FGen instead of null.
		return _fgen==null?new FGen():_fgen;
	}
	
	private <T> T getObject(String key,Class<T> classOfT) {
		try (FileReader reader=new FileReader(new File(parent,key+".txt"))){
			return GsonUtil.gson.fromJson(reader, classOfT);
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * A failure to create or write the file is only printed, so callers never learn that a save
	 * failed.
	 */
	private void saveObject(String key,Object o) {
		File file = new File(parent,key+".txt");
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try (FileWriter writer=new FileWriter(file)){
			GsonUtil.gson.toJson(o, writer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static IChannel asChannel(Channel c){return c;}
}
