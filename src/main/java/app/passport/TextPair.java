/*
 * Mutable pair of issuing-authority and date-of-issue strings, assigned without checks through the
 * setters or the public fields.
 */
package app.passport;

public final class TextPair {
    public String issuingAuthority;
    public String dateOfIssue;

    public final void setIssuingAuthority(String issuingAuthority) {
        this.issuingAuthority = issuingAuthority;
    }

    public final void setDateOfIssue(String dateOfIssue) {
        this.dateOfIssue = dateOfIssue;
    }

}
