/*
 * STAND-IN (part of the stand-in server, see StandInServer): XZSDK's calls for the cashier: channels, coupons, balances, orders (payment issue).
 * Each public method answers /xz/<its name>.
 */
package standin;

public class XzPay {
    final Xz xz;

    XzPay(Xz xz) {
        this.xz = xz;
    }
}
