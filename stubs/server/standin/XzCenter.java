/*
 * STAND-IN (part of the stand-in server, see StandInServer): XZSDK's calls for the user center and its sub-screens.
 * Each public method answers /xz/<its name>.
 */
package standin;

public class XzCenter {
    final Xz xz;

    XzCenter(Xz xz) {
        this.xz = xz;
    }
}
