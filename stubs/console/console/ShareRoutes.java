package console;

/** Back-end stand-in routes (see Backend). */
final class ShareRoutes {

    private ShareRoutes() {
    }

    static void register(Backend backend) {
    }
}
