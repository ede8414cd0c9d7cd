package console;

/** Back-end stand-in routes (see Backend). */
final class SdkRoutes {

    private SdkRoutes() {
    }

    static void register(Backend backend) {
    }
}
