/*
 * Holds the selected decode bus index and hands out the CAN and LIN controls, which both read and
 * write the bus at that index through getCurrentBus. At construction it subscribes to the scope's
 * channel changes so bus thresholds follow the channel: a POS0 change shifts the threshold by the
 * same delta, and a VB change rescales it by the ratio scopeOptions gives for the old and new
 * scales. Each adjustment writes the new threshold back to the shared bus collection and fires
 * UPDATE_BUS_THRESHOLD.
 */
package owon.vds.extension.decode;

import instr.context.scope.IScope;
import instr.context.scope.IScopeChannel;
import instr.context.scope.IScopeOptions;
import instr.context.scope.decode.IDecodeBus;
import instr.context.scope.decode.IDecodeBuses;
import instr.context.scope.decode.IDecodeControl;
import instr.context.scope.event.ChannelChangeEvent;
import instr.context.scope.trg.bean.Voltsensor;

import java.util.function.Consumer;

import owon.vds.base.util.Pref;
import owon.vds.extension.ExtensionGroup_CM;

public class DecodeControl implements IDecodeControl
{
    public static final int PositionHalfRange = 125;
    
    private ExtensionGroup_CM cm;
    
    private CANControl canControl; 
    
    private LINControl linControl;
    
    /**
     * Index into scope.getDecodeBuses(); it starts at 0 and is not range-checked when set.
     */
    private int current_bus_idx;
    
    private IScope scope;
    private IScopeOptions scopeOptions;
    
    public DecodeControl(Pref p,final ExtensionGroup_CM cm)
    {
        this.cm = cm;
        scope = cm.getScope();
        scopeOptions = scope.getScopeOptions();
        // Both bus controls receive this instance before init runs; their getters and setters go
        // through it on every call instead of caching a bus, so they follow later setCurrentBusIdx
        // changes.
        canControl = new CANControl(p,cm,this);
        linControl = new LINControl(p,cm,this);
        init();
        load(p);
    }
    
    private void init()
    {
        scope.subscribeChannelChanged(new Consumer<ChannelChangeEvent>()
        {
            @Override
            public void accept(ChannelChangeEvent e)
            {
                IScopeChannel channel = e.channel;
                
                switch(e.type)
                {
                    case POS0:
                        posChangeThreshold(channel,e.delta_offset_pos0);
                        break;
                    case VB:
                        // The ratio comes from the scale before and after the change; change types
                        // other than POS0 and VB leave thresholds untouched.
                        double ratio = scopeOptions.ratioOfVoltagebase(e.before_scale,e.after_scale).doubleValue();
                        vbChangeThreshold(channel,ratio);
                        break;
                    default:
                        break;
                }
            }
        });
    }
    
    private void posChangeThreshold(IScopeChannel channel,int delta_offset_pos0)
    {
        int number = channel.getNumber();
        int threshold = getBuses().getThreshold(number);
        // Example: threshold 30 and a delta of 20 give 50, which then goes through
        // Voltsensor.restrictValue with PositionHalfRange 125 before being stored.
        threshold += delta_offset_pos0;
        threshold = Voltsensor.restrictValue(threshold, PositionHalfRange);
        getBuses().setThreshold(number, threshold);
        // Under PropertyChangeSupport rules an event with both values null is still fired, since
        // equal values suppress it only when non-null; listeners must reread the thresholds
        // themselves.
        scope.getPropertyChangeSupport().firePropertyChange("UPDATE_BUS_THRESHOLD", null, null);
    }
    
    private void vbChangeThreshold(IScopeChannel channel,double ratio)
    {
        int offset = channel.getOffset();
        int number = channel.getNumber();
        int threshold = getBuses().getThreshold(number);
        // Scales the distance from the channel offset while keeping the offset fixed: threshold
        // 50, offset 10, ratio 2 gives (40*2)+10 = 90; the int cast truncates toward zero.
        threshold = (int)((threshold - offset) * ratio + offset);
        threshold = Voltsensor.restrictValue(threshold, PositionHalfRange);
        getBuses().setThreshold(number, threshold);
        scope.getPropertyChangeSupport().firePropertyChange("UPDATE_BUS_THRESHOLD", null, null);
    }

    public void load(Pref p)
    {}

    public void persist(Pref p)
    {}

    @Override
    public CANControl getCanControl() 
    {
        return canControl;
    }

    @Override
    public LINControl getLinControl() 
    {
        return linControl;
    }
    
    @Override
    public IScope getScope() 
    {
        return scope;
    }

    public int getCurrentBusIdx() 
    {
        return current_bus_idx;
    }

    public void setCurrentBusIdx(int current_bus_idx) 
    {
        this.current_bus_idx = current_bus_idx;
    }
    
    public IDecodeBus getCurrentBus()
    {
        // Looks the list up on every call rather than caching it, so the result tracks both the
        // scope's current list and current_bus_idx.
        return scope.getDecodeBuses().get(current_bus_idx);
    }
    
    public IDecodeBuses getBuses()
    {
        return scope.getDecodeBuses();
    }

    @Override
    public IScopeChannel getChannel(int index) 
    {
        return getScope().getScopeChannels().get(index);
    }

    public ExtensionGroup_CM getControlManager()
    {
        return cm;
    }
}
