/*
 * Extends the chart area's mouse handling so that a drag is first classified as a gesture, while
 * the wheel and double clicks drive time-base and trigger-position changes. Until a drag sets one
 * of the inherited gesture flags, each drag event is tested against a distance from loc0. A steep
 * drag starts a left or right side search, and a shallow one marks top; later drags go to the
 * parent. Wheel events pass through a PublishSubject sampled every 200 ms and are handled on an io
 * thread. Static fields, updated by a 300 ms timer, split clicks into single and double.
 */
package owon.vds.mvp.control;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;

import owon.vds.engine.Engine_DH;
import owon.vds.extension.ExtensionGroup_CM;
import owon.vds.mvp.ui.TriggerLevelDelegate;
import owon.vds.mvp.view.MainWindow;
import owon.vds.mvp.view.chart.ChartScreen;
import owon.vds.mvp.view.chart.ViewChart;

/**波形区域手势识别
 */

public class ChartScreenMouseGestureEnhance extends ChartScreenMouseGesture{
    /**
     * Pixel distance from loc0 that a drag must exceed on either axis before its slope is
     * classified.
     */
    private final int GestureThreshold = 10;

    public ChartScreenMouseGestureEnhance(
            TriggerLevelDelegate tld,
            MainWindow mw,
            ViewChart c,
            Engine_DH dh,
            JPanel pa,
            ChartScreen cs,
            ExtensionGroup_CM cm) {
        super( tld,
                mw,
                c,
                dh,
                pa,
                cs,
                cm);
        // ps_timebase is already set here because field initializers run right after the super
        // call. Sampling keeps only the latest wheel event in each 200 ms window, so fast
        // scrolling changes the time base at most five times a second, off the Swing event thread.
        ps_timebase.sample(200,TimeUnit.MILLISECONDS)
        .observeOn(Schedulers.io())
        .subscribe( e->mouseWheelMoved2(e));

    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Until a gesture is recognised, drag events only feed classification and are not passed
        // to the parent.
        if(!hasRecognized()) {
            recognizeGesture(e);
        }else {
            super.mouseDragged(e);
        }

    }


    @Override
    void mouseDragged2(MouseEvent e) {
        super.mouseDragged2(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        super.mouseMoved(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        rsg.mouseExited(vc);
    }

    PublishSubject<MouseWheelEvent> ps_timebase=PublishSubject.create();
    
    @Override
      public void mouseWheelMoved(MouseWheelEvent e) {
        ps_timebase.onNext(e);
    }
    
    public void mouseWheelMoved2(MouseWheelEvent e) {    
        // The sign of the rotation gives the direction; the zoom time base is changed while the
        // zoom view is shown, and the main time base otherwise.
        int t=e.getWheelRotation();
        if(vc.isZoomView()) {
            cm.nextTimeBaseZoom(t);    
        }else {
            cm.fireMouseWheelChangeTimeBase(t);
        }
        
   }
    
    /**
     * Static, so click state is shared by all instances.
     */
    private static volatile boolean clickFlag=false;
    private static volatile int clickNum=1;
    
    @Override
   public void mouseClicked(MouseEvent e) {
        clickFlag=false;
        // A second click inside the timer window arrives while clickNum is 2; clickFlag tells the
        // pending task to stop.
        if(clickNum==2) {
            mouseClickedTwice(e);
            clickNum=1;
            clickFlag=true;
            return;
        }else {
            // The task runs at once and then every 300 ms. The first run sets clickNum to 2. If no
            // second click comes, the run at 300 ms sees num 1, handles a single click and
            // cancels.
            Timer timer=new Timer(true);
            timer.schedule(
                    new TimerTask() {
                        int num=0;
                        @Override
                        public void run() {
                            if(clickFlag) {
                                num=0;
                                clickNum=1;
                                cancel();
                                return;
                            }else {
                                if(num==1) {
                                    mouseClickedOnce(e);
                                    clickFlag=true;
                                    clickNum=1;
                                    num=0;
                                    cancel();
                                    return;
                                }else {
                                    clickNum++;
                                    num++;
                                }
                            }
                                
                        }
                    },new Date(),300);
        }
       
        
   }
    
    //鼠标单击 300ms 内未第2次单击
    private void mouseClickedOnce(MouseEvent e) {
    }
    
    //300ms内 2击
    private void mouseClickedTwice(MouseEvent e) {
        // Only a drag already recognised as the top gesture is acted on.
        if(top) {
            if(vc.isZoomView()) {
               this.tc.resetHorizontalTriggerPositionZoom();
               this.cm.getZoomAssctr().updateZoomHtp();
            }else {
                this.tc.resetHorizontalTriggerPosition();
            }
        }
    }


    /**
     * True as soon as any of the five inherited gesture flags is set.
     */
    private boolean hasRecognized() {
        if(!left&&!right&&!top&&!centre&&!marker) {
            return false;
        }
        return true;
    }

    private void recognizeGesture(MouseEvent e) {
        //识别手势

        Rectangle r=vc.getLocInfo();
        int x=e.getX();
        int y=e.getY();
        float dx=x-loc0.x;
        float dy=y-loc0.y;
        // Slope of the drag. A zero dx gives an infinite or NaN float, not an exception. For
        // example, dx 3 and dy 12 give k 4, which is steep; dx 15 and dy 5 give about 0.33, which
        // is shallow. A slope between 0.5 and 2 sets no flag, so recognition retries on the next
        // drag.
        float k=dy/dx;
        if(Math.abs(dx)>GestureThreshold|Math.abs(dy)>GestureThreshold) {
            loc0.x=e.getX();
            loc0.y=e.getY();
            if(Math.abs(k)>2) {
                // Compares against half of r.x plus r.width, halved as an int and then scaled by
                // xRate, to choose the left or right side.
                if(loc0.x<((r.width+r.x)/2)*Engine_DH.xRate) {
                    findLeftCoordinate(e);
                    left=true;
                }else {
                    findRightCoordinate(e);
                    right=true;
                }
            }else if(Math.abs(k)<0.5) {
                top=true;
            }
        }
    }

    private void findLeftCoordinate(MouseEvent e) {
        boolean found=false;
        Rectangle r=vc.getLocInfo();
        int loop=0;
        int step=0;
        /**从被拖动点向上下两边寻找中点
         *  */
        //点
        int y=e.getY();
        // Converts the screen y into chart units.
        y=(int)(y/Engine_DH.yRate);
        //中心点
        int v=r.height/2;
        // Because step starts at y, the first pass probes the clamped extremes. With y 100 and
        // yRate 1, the probes are r.y and 200, then 99 and 101, then 98 and 102, and so on.
        step=y;
        int low=0;
        int upper=0;
        while(!found) {
            /**向中心寻找*/
            low=y-step;
            if(low<r.y) {
                low=r.y;
            }
            found=lsg.checkLeft(r.x-1,low,r,vc,this,wfm,false);
            // A hit counts only if checkLeft succeeds and lsg reports a non-negative rollover
            // channel.
            found&=lsg.rollOverChannel>=0;
            if(found)break;

            /**向边缘寻找*/
            upper=y+step;
            if(upper>(r.height+r.y)) {
                upper=(r.height+r.y);
            }
            found=lsg.checkLeft(r.x-1,upper,r,vc,this,wfm,false);
            found&=lsg.rollOverChannel>=0;

            loop++;
            step=(int)(loop/Engine_DH.yRate);
            // After 2000 rounds the search gives up; lsg.mousePressed still runs below.
            if(loop>2000) {
                System.err.println("left find out range");
                break;
            }
        }
        lsg.mousePressed(vc,wfm);
    }

    private void findRightCoordinate(MouseEvent e) {
        boolean found=false;
        Rectangle r=vc.getLocInfo();
        int loop=0;
        int step=0;
        /**从被拖动点向上下两边寻找中点
         *  */

        //点
        int y=e.getY();
        y=(int)(y/Engine_DH.yRate);
        //中心点
        int v=r.height/2;
        step=y;
        int low=0;
        int upper=0;
        while(!found) {
            /**向中心寻找*/
            low=y-step;
            if(low<r.y) {
                low=r.y;
            }
            // Probes at x equal to r.width, with no rollover-channel check, unlike the left
            // search.
            found=rsg.checkRight
                    (
                            r.width,
                            low,
                            r,
                            vc,
                            cm,
                            this,
                            wfm);
            if(found)break;

            /**向边缘寻找*/
            upper=y+step;
            if(upper>(r.height+r.y)) {
                upper=(r.height+r.y);
            }
            found=rsg.checkRight
                    (
                            r.width,
                            upper,
                            r,
                            vc,
                            cm,
                            this,
                            wfm);
            loop++;
            step=(int)(loop/Engine_DH.yRate);
            if(loop>2000) {
                System.err.println("right find out range");
                break;
            }
        }

        // Runs whether or not the search found a point.
        rsg.mousePressed(vc,wfm);
    }

}
