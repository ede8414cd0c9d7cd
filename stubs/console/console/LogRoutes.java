package console;

/** Back-end stand-in routes of the event-log collector (see Backend). */
final class LogRoutes {

    static final String UPLOAD = "/log/upload";
    static final String UPLOAD_ERROR = "/log/error";
    static final String UPLOAD_ANR = "/log/anr";

    private LogRoutes() {
    }

    static void register(Backend backend) {
    }
}
