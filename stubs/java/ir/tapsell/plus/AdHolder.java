// Stand-in for the Tapsell Plus SDK: AdHolder (no members are called on it).
package ir.tapsell.plus;

public class AdHolder {
    AdHolder() {
    }
}
