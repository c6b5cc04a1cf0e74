/*
 * Owns a list of decode buses numbered from 0 and one integer threshold per channel, all starting
 * at 0, and loads, persists and submits them as a group. Thresholds are stored under 1-based keys
 * "bus.thresholds.1", "bus.thresholds.2" and so on.
 */
package vds.impl.scope.decode;

import instr.context.scope.decode.IDecodeBus;
import instr.context.scope.decode.IDecodeBuses;
import instr.context.scope.decode.IDecodeOptions;

import java.util.ArrayList;
import java.util.List;

import owon.vds.base.util.Pref;

public class DecodeBuses implements IDecodeBuses {

  private List<Integer> thresholds = new ArrayList<Integer>();
  private List<IDecodeBus> buses = new ArrayList<>();

  public DecodeBuses(IDecodeOptions decodeOptions, int busesNumber, int channelNumber) {
    for (int i = 0; i < busesNumber; i++) {
      buses.add(new DecodeBus(i, decodeOptions));
    }

    for (int i = 0; i < channelNumber; i++) {
      thresholds.add(0);
    }
  }

  @Override
  public List<IDecodeBus> getBuses() {
    return buses;
  }

  @Override
  public List<Integer> getThresholds() {
    return thresholds;
  }

  @Override
  public Integer getThreshold(int index) {
    return thresholds.get(index);
  }

  @Override
  public void setThreshold(int index, int value) {
    thresholds.set(index, value);
  }

  public void load(Pref p, boolean factory) {
    // Factory defaults for channel indexes 0 to 3. A factory load with more than four channels
    // throws ArrayIndexOutOfBoundsException.
    int []offset = new int[]{50,-50,25,-25};

    getBuses().stream().forEach(ci -> ci.load(p, factory));

    for (int i = 0; i < thresholds.size(); i++) {
      int v = p.loadInt("bus.thresholds." + (i + 1));
      // The stored value is still read first and is then replaced on a factory load.
      if (factory) {
        v = offset[i];
      }
      thresholds.set(i, v);
    }
  }

  public void persist(Pref p) {
    getBuses().stream().forEach(ci -> ci.persist(p));
    for (int i = 0; i < thresholds.size(); i++) {
      int level = thresholds.get(i);
      p.persistInt("bus.thresholds." + (i + 1), level);
    }
  }
  
   public void selfSubmit() {
     // Casts every bus to DecodeBus, so the list must hold only instances of that class, as the
     // constructor creates.
     getBuses().stream().forEach(ci -> ((DecodeBus) ci).selfSubmit());
   }

   /**
    * Returns true as soon as any bus has display on, and false for an empty list.
    */
   public boolean hasBusDisplay() {
     int size = buses.size();
     
     for (int i = 0; i < size; i++) {
       IDecodeBus bus = buses.get(i);
       if (bus.isDisplay()) {
         return true;
       }
     }
     
     return false;
   }
}
