package com.dalvovo.ekycvideouploading.models;

/**
 * The person's details the server read from the ID card or passport (check/info).
 */
public class IdCardInfo {
    private String idNumber;
    private String fullName;
    private String dateOfBirth;
    private String address;

    public String getIdNumber() {
        return idNumber;
    }

    public String getFullName() {
        return fullName;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getAddress() {
        return address;
    }
}
