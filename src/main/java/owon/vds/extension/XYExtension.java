package owon.vds.extension;

import java.awt.Point;
import java.nio.ByteBuffer;

/**
 * is a classs of xy map
 */
interface XYExtension extends VDSFramework.FunctionModel 
{
    /**
     * Gets xy channels，x(index 0): ch1 or ch2, y(index 1): ch2 or ch1
     * @return a 2D point in which the x and y come from x channel and y channel
     */
    Point getXYChannel();
    
    /**
     * Sets xy channel. 
     * 
     * @param x x channel
     * @param y y channel
     */
    void setXY(int x,int y)throws UnsupportedOperationException;
    
    /**
     * @return  points buffer of the x channel
     */
    ByteBuffer getXPoints();
    
    /**
     * @return  points buffer of the y channel
     */
    ByteBuffer getYPoints();
}
