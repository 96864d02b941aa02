// Stand-in for the Tapsell Plus SDK: TapsellPlusAdModel (called members only).
package ir.tapsell.plus.model;

public class TapsellPlusAdModel {
    private String responseId;

    public String getResponseId() {
        return responseId;
    }
}
