/*
 * Stand-in for the outside backend and map servers (test scope only): one area's routes.
 * Not part of the app.
 */
package stub;

/**
 * One area of the stand-in (users, home, orders, specialist, maps...). Listed in {@link Areas};
 * StandInServer calls register once when it starts.
 */
public interface Routes {

    void register(StandInServer server);

    /** Answers one request. Throwing gives a 500 with the exception's text as "message". */
    interface Handler {
        Response handle(Request request) throws Exception;
    }
}
