package console;

/**
 * Back-end stand-in routes of the share library (see Backend): the channel share config that
 * GShareInterface.initChannelShareEnv downloads, from the data file gshare_channel_config.json.
 */
public final class ShareRoutes {

    public static final String CHANNEL_CONFIG = "/gshare/channel_config.json";

    private ShareRoutes() {
    }

    static void register(Backend backend) {
        backend.route(CHANNEL_CONFIG, request -> Backend.Reply.json(Backend.dataText("gshare_channel_config.json")));
    }
}
