/*
 * Transport contract for sending text commands to an instrument and reading back text or
 * '#'-prefixed binary blocks, implemented over a socket or over VISA. The constants set the
 * default read sizes. The two patterns are filters to pass to listResources.
 */
package owon.vds.transmit.visa;

import java.nio.ByteBuffer;
import java.util.List;

public interface IOAdapter {

    // 默认的读取字符串的最大Buffer空间
    int defaultReadBuffer = 1000;
    // 默认的读取的扩展数据缓冲区空间
    int defaultReadDataBuffer = 10000;
    // 默认的读取的扩展数据的HEAD区域空间
    int defaultReadDataHeaderBuffer = 100;

    String REGULAR_EXPRESSION_FOR_USB = "USB?*INSTR";
    String REGULAR_EXPRESSION_FOR_TCPIP = "TCPIP?*INSTR";


    List<String> listResources(String regular_expression) throws Exception;

    void open(String device) throws Exception;

    void close();

    String read(int length) throws Exception;

    String read() throws Exception;

    void write(String command) throws Exception;

    void write(ByteBuffer pBuffer, long lCount) throws Exception;

    /**
     * Writes the command, then returns one text read as the reply.
     */
    String query(String command) throws Exception;

    /**
     * 扩展查询
     * @param command
     * @return 扩展数据
     * @throws Exception
     */
    ByteBuffer query_binary_data(String command) throws Exception;

    /**
     * 扩展查询
     * @param command
     * @param bufferSize 基准的数据缓冲区
     * @return
     * @throws Exception
     */

    ByteBuffer query_binary_data(String command, int bufferSize) throws Exception;

}
