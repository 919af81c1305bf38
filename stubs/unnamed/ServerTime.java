// Stand-in for the server-time service: it answers the device clock, in milliseconds, on a thread
// of its own, as a network answer would come.
package unnamed;

import java.util.function.LongConsumer;

public class ServerTime {

    public static void request(LongConsumer callback) {
        new Thread(() -> callback.accept(System.currentTimeMillis())).start();
    }
}
