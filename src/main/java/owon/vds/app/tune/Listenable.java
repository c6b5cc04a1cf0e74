/*
 * Exposes whether an item's control changes should be sent to the instrument.
 */
package owon.vds.app.tune;

public interface Listenable {
    /**
     * 是否监听
     * @return true为监听,监听时,改变参数表中对应的控制值,会发送命令到仪器;false则不发送
     */
    boolean isListening();
}
