// Stand-in for the moai framework's gap PacketFactory (the maker's, not served): written from the project's callers.
package moai.gap.packet;

/** The packet class for a command the server sends, or null for an unknown command. */
final class PacketFactory {

    private PacketFactory() {
    }

    static GAPPacket rspPacket(short command) {
        switch (command) {
            case 0x2:
                return new ConnectRsp();
            case 0x4:
                return new HeartBeatRsp();
            case 0x5:
                return new NotifyReq();
            case 0x8:
                return new TransferRsp();
            case 0xa:
                return new ConnectBizRsp();
            case StartSessionRsp.COMMAND:
                return new StartSessionRsp();
            default:
                return null;
        }
    }
}
