/*
 * Holds five independent boolean flags (readDg1Data, readDg2Data, readDg13Data, readDg14Data and
 * readSodData), each reachable both as a public field and through a matching is/set pair, so
 * writing a field directly and calling its setter have the same effect.
 */
package io.readcard.model;

public class CardReaderConfig {
    public boolean readDg14Data;
    public boolean readDg13Data;
    public boolean readDg2Data;
    public boolean readDg1Data;
    public boolean readSodData;

    /**
     * Sets nothing, so every flag starts false until a setter or direct field write changes it.
     */
    public CardReaderConfig() {

    }

    public boolean isReadDg13Data() {
        return readDg13Data;
    }

    public boolean isReadDg14Data() {
        return readDg14Data;
    }

    public boolean isReadDg1Data() {
        return readDg1Data;
    }

    public boolean isReadDg2Data() {
        return readDg2Data;
    }

    public boolean isReadSodData() {
        return readSodData;
    }

    public void setReadDg13Data(boolean readDg13Data) {
        this.readDg13Data = readDg13Data;
    }

    public void setReadDg14Data(boolean readDg14Data) {
        this.readDg14Data = readDg14Data;
    }

    public void setReadDg1Data(boolean readDg1Data) {
        this.readDg1Data = readDg1Data;
    }

    public void setReadDg2Data(boolean readDg2Data) {
        this.readDg2Data = readDg2Data;
    }

    public void setReadSodData(boolean readSodData) {
        this.readSodData = readSodData;
    }
}
