/*
 * Holds the name of the app's C2D_MESSAGE permission as a string constant.
 */
package work.shion.pokeseek;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "work.shion.pokeseek.permission.C2D_MESSAGE";
    }
}
