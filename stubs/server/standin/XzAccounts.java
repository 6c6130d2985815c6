/*
 * STAND-IN (part of the stand-in server, see StandInServer): XZSDK's calls for accounts, passwords, sub-accounts, real names, notices, SMS codes (login issues).
 * Each public method answers /xz/<its name>.
 */
package standin;

public class XzAccounts {
    final Xz xz;

    XzAccounts(Xz xz) {
        this.xz = xz;
    }
}
