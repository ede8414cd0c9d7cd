package console;

/** Back-end stand-in routes (see Backend). */
final class GamePlusRoutes {

    private GamePlusRoutes() {
    }

    static void register(Backend backend) {
    }
}
