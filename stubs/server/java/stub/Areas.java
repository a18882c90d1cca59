/*
 * Stand-in for the outside backend and map servers (test scope only): the list of route areas.
 * Not part of the app.
 */
package stub;

/** Every area StandInServer registers, in order. Add an area's Routes here. */
final class Areas {

    private Areas() {
    }

    static Routes[] all() {
        return new Routes[]{
                new UserRoutes(), new HomeRoutes(), new OrderRoutes(), new SpecialistRoutes(), new MapRoutes()
        };
    }
}
