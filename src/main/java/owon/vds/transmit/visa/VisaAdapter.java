/*
 * Implements the instrument transport through the JVisa wrapper around a VISA library. The
 * constructor opens the default resource manager only if the library loaded. open attaches to a
 * named resource and sets the static visaConnect flag. Writes append CRLF before handing the text
 * to the instrument. Binary queries pass the whole '#' block parsing to
 * JVisaInstrument.queryLargeValues.
 */
package owon.vds.transmit.visa;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.stream.Collectors;

import jvisa.JVisaInstrument;
import jvisa.JVisaReturnString;
import visatype.VisatypeLibrary;

public class VisaAdapter implements IOAdapter {

    private String terminator = "\r\n";

    private JVisaInstrument instr = new JVisaInstrument();
    /** 是否连接 */
    public static boolean visaConnect = false;

    public VisaAdapter() {
        // If the library did not load, the constructor returns early and the resource manager
        // stays unopened. getVisa32Load lets callers check for this.
        if ( ! instr.getVisa32Load() ) {
            return;
        }
        instr.openDefaultResourceManager();
    }

    public boolean getVisa32Load() {
        return instr.getVisa32Load();
    }

    @Override
    public List<String> listResources(String regular_expression) throws Exception {
        // Drops null and blank names from the library's list.
        return instr.listResources(regular_expression).stream().filter(it -> it != null && it.trim().length() > 0).collect(Collectors.toList());
    }

    /**
     * @param resource_name  USB0::0x5656::0x08A7::200285::INSTR
     * @throws Exception
     */
    @Override
    public void open(String resource_name) throws Exception {
        long status = instr.openInstrument(resource_name);
        // Any status other than VI_SUCCESS throws and leaves visaConnect unchanged.
        if (status != VisatypeLibrary.VI_SUCCESS) {
            throw new Exception("status!= VisatypeLibrary.VI_SUCCESS");
        }
        visaConnect = true;
    }

    @Override
    public void close() {
        System.out.println("close visa adapter");
        instr.closeInstrument();
        visaConnect = false;
    }

    @Override
    public void write(String command) throws Exception {
        instr.write(command + terminator);
    }

    @Override
    public void write(ByteBuffer pBuffer, long lCount) throws Exception {
        instr.write(pBuffer, lCount);
    }

    @Override
    public String read() throws Exception {
        // Uses the interface default of 1000 as the read length.
        return read(IOAdapter.defaultReadBuffer);
    }

    @Override
    public String read(int length) throws Exception {
        JVisaReturnString response = new JVisaReturnString();
        instr.read(response, length);
        // Returns the string as the wrapper filled it. Unlike SocketAdapter, it is not trimmed
        // here.
        return response.returnString;

    }

    @Override
    public String query(String command) throws Exception {
        write(command);
        return read();
    }

    @Override
    public ByteBuffer query_binary_data(String command) throws Exception {
        return query_binary_data(command, IOAdapter.defaultReadDataBuffer);
    }

    @Override
    public ByteBuffer query_binary_data(String command, int bufferSize) throws Exception {
        // This check runs only when assertions are enabled with -ea.
        assert bufferSize > 0;
        // The terminator is appended here because write is bypassed. defaultReadDataHeaderBuffer
        // (100) is added to the requested data size.
        return instr.queryLargeValues(command + terminator, bufferSize + IOAdapter.defaultReadDataHeaderBuffer);
    }

}
