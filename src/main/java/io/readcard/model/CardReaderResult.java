/*
 * Holds five String slots (dg1Data, dg2Data, sodData, dg13Data and dg14Data), each readable and
 * writable both as a public field and through its getter and setter; the class does no parsing or
 * checking of the text it stores.
 */
package io.readcard.model;

public class CardReaderResult {
    public String dg1Data;
    public String dg2Data;
    public String sodData;

    public String dg13Data;
    public String dg14Data;

    /**
     * Assigns nothing, so every slot reads null until set.
     */
    public CardReaderResult() {

    }

    public String getDg13Data() {
        return dg13Data;
    }

    public String getDg14Data() {
        return dg14Data;
    }

    public String getDg1Data() {
        return dg1Data;
    }

    public String getDg2Data() {
        return dg2Data;
    }

    public String getSodData() {
        return sodData;
    }

    public void setDg13Data(String dg13Data) {
        this.dg13Data = dg13Data;
    }

    public void setDg14Data(String dg14Data) {
        this.dg14Data = dg14Data;
    }

    public void setDg1Data(String dg1Data) {
        this.dg1Data = dg1Data;
    }

    public void setDg2Data(String dg2Data) {
        this.dg2Data = dg2Data;
    }

    public void setSodData(String sodData) {
        this.sodData = sodData;
    }
}
