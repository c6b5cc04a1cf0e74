/*
 * Command-line probe that opens a socket connection to the host:port given as the first argument,
 * or to a built-in default. It sends a calibration-progress query and prints the reply. It then
 * takes one read and, if that read starts with '#', parses a length-prefixed block header and
 * copies out the payload. Every failure is printed, not rethrown.
 */
package owon.vds.transmit.visa;

import java.nio.ByteBuffer;

public class GetDataTest {

    private int bufferSize = 50000;

    public static void main(String[] args) {

        SocketAdapter sa = new SocketAdapter();
        try {
            sa.open(args.length > 0 ? args[0] : "192.168.1.60:8866");
            String res = sa.query(":CALibrate:PROGress?");
            System.out.print(res+", ");
            int percent = Integer.parseInt("5");
            System.out.print(percent+"percent");

            ByteBuffer block = sa.readToByteBuffer(50000);
            if (block.get() == '#') {
                System.out.println("#");
                try {

                    // The header is '#', then one digit giving how many length digits follow, then
                    // those digits. For example, "#3100" gives lenlen 3, datalen 100 and a payload
                    // starting at offset 5.
                    int lenlen = Integer.parseInt((char) block.get() + "");
                    System.out.println(lenlen);
                    byte[] array = block.array();
                    String tlen = new String(array, 2, lenlen);
                    int datalen = Integer.parseInt(tlen);
                    System.out.println("datalen: "+datalen);

                    // The payload is copied only when all of it arrived in this single read;
                    // otherwise nothing more is printed.
                    if (datalen > 0 && datalen <= block.limit() - (2 + lenlen)) {

                        int offset = 2 + lenlen;

                        byte[] dest = new byte[datalen];
                        System.out.println("array.length:"+array.length);
                        System.out.println("offset:"+offset);
                        System.out.println("dest:"+dest.length);

                        System.arraycopy(array, offset, dest, 0, dest.length);

                        ByteBuffer data = ByteBuffer.wrap(dest);
                        System.out.println("data: "+data);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            ByteBuffer bf = ByteBuffer.allocate(0);
            System.out.println("String bf:" + SocketAdapter.getString(bf));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
