/*
 * Exposes CAN decode settings by reading and writing the bus that DecodeControl currently selects,
 * so one instance follows whichever bus index is active. Every setter writes the value first and
 * then posts a DecodeChangeEvent carrying that bus and a change type, so listeners see a bus that
 * already holds the new value. Thresholds are kept per source in the shared bus collection rather
 * than on a single bus.
 */
package owon.vds.extension.decode;

import instr.context.scope.decode.BusThreshold;
import instr.context.scope.decode.CANBaudRate;
import instr.context.scope.decode.IBusControl;
import instr.context.scope.event.DecodeChangeEvent;

import owon.vds.base.util.Pref;
import owon.vds.extension.ExtensionGroup_CM;

import vds.impl.scope.EventBusUtil;

public class CANControl implements IBusControl
{    
    public static final int PositionHalfRange = 125;
 
    private ExtensionGroup_CM cm;
    /**
     * Created lazily by getBusThreshold and reused afterwards.
     */
    private BusThreshold busThreshold = null;
    
    private DecodeControl dc;
    
    public CANControl(Pref p,final ExtensionGroup_CM cm,DecodeControl dc)
    {
        this.cm = cm;
        this.dc=dc;
        load(p);
    }

    
    public void load(Pref p)
    {}

    public void persist(Pref p)
    {}
    
    @Override
    public int getSource() 
    {
        return dc.getCurrentBus().getSource();
    }

    public void setSource(int source) 
    {
        dc.getCurrentBus().setSource(source);
        EventBusUtil.defaultPost(new DecodeChangeEvent(dc.getCurrentBus(),DecodeChangeEvent.DecodeChangeType.DECODE_SOURCE));
    }

    @Override
    public int getStype() 
    {
        return dc.getCurrentBus().getStype();
    }

    public void setStype(int stype) 
    {
         dc.getCurrentBus().setStype(stype);
         EventBusUtil.defaultPost(new DecodeChangeEvent(dc.getCurrentBus(),DecodeChangeEvent.DecodeChangeType.DECODE_STYPE));
    }

    @Override
    public float getSamplePoint() 
    {
        return dc.getCurrentBus().getSamplePoint();
    }

    public void setSamplePoint(float sp) 
    {
        dc.getCurrentBus().setSamplePoint(sp);
        EventBusUtil.defaultPost(new DecodeChangeEvent(dc.getCurrentBus(),DecodeChangeEvent.DecodeChangeType.DECODE_SPOINT));
    }

    public int getBaudRateType() 
    {
        return dc.getCurrentBus().getBaudRateType();
    }

    public void setBaudRateType(int type) 
    {
        dc.getCurrentBus().setBaudRateType(type);
        // Both baud setters post DECODE_BAUD, so listeners cannot tell a preset change from a
        // custom-rate change by the event type alone.
        EventBusUtil.defaultPost(new DecodeChangeEvent(dc.getCurrentBus(),DecodeChangeEvent.DecodeChangeType.DECODE_BAUD));
    }

    public float getBaudRateCustom() 
    {
        return dc.getCurrentBus().getBaudRateCustom();
    }

    public void setBaudRateCustom(float br) 
    {
         dc.getCurrentBus().setBaudRateCustom(br);  
         EventBusUtil.defaultPost(new DecodeChangeEvent(dc.getCurrentBus(),DecodeChangeEvent.DecodeChangeType.DECODE_BAUD));
    }
    
    public boolean isCustomBaudRate()
    {
         // The baud type is stored as an enum ordinal, so this compares against BR_custom's
         // position in CANBaudRate; reordering that enum changes which stored number means custom.
         if(getBaudRateType()==CANBaudRate.BR_custom.ordinal())
             return true;
         else
             return false;
    }

    @Override
    public BusThreshold getBusThreshold(int halfRange) 
    {
        // Only the first call's halfRange is used; later calls return the cached object even if
        // they pass a different half range.
        if(busThreshold==null)
        {
            busThreshold = new BusThreshold(halfRange)
            {
                @Override
                public int getThreshold(int source) 
                {
                    // Reads the threshold for the given source from the whole bus collection, not
                    // from the current bus.
                    return dc.getBuses().getThreshold(source);
                }

                @Override
                public void setThreshold(int source, int value) 
                {
                    dc.getBuses().setThreshold(source, value);
                    // The event carries the current bus although the threshold was stored by
                    // source, so listeners hear of a level change on whichever bus is selected.
                    EventBusUtil.defaultPost(new DecodeChangeEvent(dc.getCurrentBus(),DecodeChangeEvent.DecodeChangeType.DECODE_LEVEL));
                }
            };
        }
        return busThreshold;
    }
}
