package console;

/** Back-end stand-in routes (see Backend). */
final class UpdateRoutes {

    private UpdateRoutes() {
    }

    static void register(Backend backend) {
    }
}
