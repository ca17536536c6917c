/*
 * Response to the business connect request; it reuses the plain connect response body and differs
 * only by command 0xa.
 */
package moai.gap.packet;

public class ConnectBizRsp extends ConnectRsp {

    @Override
    short getCommand() {
        return 0xa;
    }

}
