// Stand-in for the Tapsell Plus SDK: TapsellPlusErrorModel (no members are called on it).
package ir.tapsell.plus.model;

public class TapsellPlusErrorModel {
}
