package console;

/**
 * Back-end stand-in routes of the event-log collector (see Backend): takes record, error and ANR
 * uploads (a JSON array of records each) and answers success. Backend.received(path) keeps them
 * readable.
 */
public final class LogRoutes {

    public static final String UPLOAD = "/log/upload";
    public static final String UPLOAD_ERROR = "/log/error";
    public static final String UPLOAD_ANR = "/log/anr";

    private LogRoutes() {
    }

    static void register(Backend backend) {
        Backend.Handler take = request -> Backend.Reply.json("{\"code\":0,\"msg\":\"ok\"}");
        backend.route(UPLOAD, take);
        backend.route(UPLOAD_ERROR, take);
        backend.route(UPLOAD_ANR, take);
    }
}
