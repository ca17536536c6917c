/*
 * Resolves hostnames for OkHttp. A non-empty WordSearchManager.dnsIpList is returned as is, for
 * any hostname. Otherwise every resolved address is timed with a reachability probe and ordered by
 * those times. The front address is then resolved again and returned, and any exception during
 * probing falls back to the system resolver.
 */
package app.http;

import com.cihai.wordsearchlib.search.WordSearchManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

import org.jetbrains.annotations.NotNull;

public class FastestDns implements Dns {

    @NotNull
    @Override
    public List<InetAddress> lookup(@NotNull String hostname) throws UnknownHostException {
        if (WordSearchManager.dnsIpList != null && WordSearchManager.dnsIpList.size() > 0) {
            return WordSearchManager.dnsIpList;
        }

        // An UnknownHostException here is outside the try, so it reaches the caller.
        InetAddress[] addresses = InetAddress.getAllByName(hostname);
        List<InetAddress> inetAddressList = new ArrayList<>();
        long delayTime = 0;
        try {
            for (InetAddress inetAddress : addresses) {
                long startTime = System.currentTimeMillis();
                // The boolean result is ignored, and only the elapsed time is used.
                inetAddress.isReachable(1000);//超时1秒，用于测量延迟
                long endTime = (System.currentTimeMillis() - startTime);
                // Example with times 30, 50 and 20 ms for a, b and c. Here a is added and
                // delayTime becomes 30. Then b is appended and delayTime stays 30. Then c goes to
                // the front and delayTime becomes 20, giving c, a, b.
                if (delayTime == 0) {
                    inetAddressList.add(inetAddress);
                } else if (endTime >= delayTime) {
                    inetAddressList.add(inetAddress);
                    continue;
                } else {
                    inetAddressList.add(0, inetAddress);
                }
                delayTime = endTime;
            }
            if (inetAddressList.size() == 0)
                return Dns.SYSTEM.lookup(hostname);
            else
                return Arrays.asList(InetAddress.getAllByName(inetAddressList.get(0).getHostAddress()));
        } catch (Exception ex) {
            return Dns.SYSTEM.lookup(hostname);
        }
    }
}
