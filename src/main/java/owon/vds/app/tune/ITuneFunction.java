/*
 * Interface for the tuning controller: it builds its tabs into a container, releases resources on
 * close, refreshes the parameter list without syncing, and reports the channel count.
 */
package owon.vds.app.tune;

import java.awt.Container;

import javax.swing.JTabbedPane;

public interface ITuneFunction extends ItemApplyable,Applyable{

    JTabbedPane createTabs(Container base);
    void release();
    /**
     * 不同步数据，只更新参数列表
     */
    void contentUpdateWithoutSync();
    int getChannelNumber();

}
