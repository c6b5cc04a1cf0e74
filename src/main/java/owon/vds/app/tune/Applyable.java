package owon.vds.app.tune;

/**
 * Implementations push settings to the instrument, either all at once or as a single command
 * string.
 */
public interface Applyable {
    /**
     * 将参数应用到产品
     */
    void apply();
    /**
     * 将参数应用到产品
     * @param cmd 包含所有命令信息
     */
    void apply(String cmd);
}
