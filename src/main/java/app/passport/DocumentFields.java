/*
 * Mutable holder for the values read from an identity document: name, nationality, dates, gender,
 * number, issuing country and face photo.
 */
package app.passport;

import android.graphics.Bitmap;

public final class DocumentFields {
    public String name;
    public String nationality;
    public String dateOfBirth;
    public String expiryDate;
    public String gender;
    public String number;
    public String issuingCountry;
    /**
     * Face image from the document; it is null until setPhoto is called.
     */
    public Bitmap photo;
    /**
     * The setters only assign, accepting null and any string format, and the public fields can
     * also be written directly.
     */
    public final void setName(String name) {
        this.name = name;
    }



    public final void setNationality(String nationality) {
        this.nationality = nationality;
    }


    public final void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public final void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public final void setGender(String gender) {
        this.gender = gender;
    }

    public final void setNumber(String number) {
        this.number = number;
    }


    public final void setIssuingCountry(String issuingCountry) {
        this.issuingCountry = issuingCountry;
    }

    public final void setPhoto(Bitmap photo) {
        this.photo = photo;
    }
}
