/*
 * Settings of one decode bus: name, label, number, display flag, protocol, position, source,
 * baud-rate type or custom rate, sample point and signal type. Most are read and written as plain
 * numbers.
 */
package instr.context.scope.decode;

public interface IBus
{
    enum CAN_SIGNAL
    {
        CAN_H, CAN_L, CAN_HL, CAN_LH, RX, TX
    }

    enum LIN_SIGNAL
    {
        LIN_H, LIN_L
    }

    String getName();

    String getLabel();

    int getNumber();
    
    boolean isDisplay();

    void setDisplay(boolean display);
    
    int getProtocol();
    void setProtocol(int protocol);
    
    int getPosition();
    void setPosition(int position);
    
    int getSource();
    void setSource(int source);
    
    int getBaudRateType();
    void setBaudRateType(int baudRateType);
    
    float getBaudRateCustom();
    void setBaudRateCustom(float baudRate);
    
    float getSamplePoint();
    void setSamplePoint(float samplePoint);
    
    int getStype();
    void setStype(int stype);

}
