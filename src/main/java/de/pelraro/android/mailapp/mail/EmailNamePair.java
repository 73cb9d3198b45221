/*
 * Holds an email address and a display name as one serializable value, with equality and hashing
 * based on both fields.
 */
package de.pelraro.android.mailapp.mail;

import java.io.Serializable;
import java.util.Objects;

public class EmailNamePair implements Serializable {

    /**
     * A fixed id keeps stored pairs readable after the class is rebuilt.
     */
    private static final long serialVersionUID = - 1L;
    public final         String name;
    public final         String email;

    /**
     * The email comes first, the reverse of the field order.
     */
    public EmailNamePair(String email, String name) {
        this.email = email;
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof EmailNamePair) {
            EmailNamePair toCompare = (EmailNamePair) obj;
            // Expects both fields of the argument to be non-null, since equals is called on them.
            return toCompare.name.equals(name) && toCompare.email.equals(email);
        }
        return false;
    }

    /** Equal pairs hash alike, as sets and map keys need. */
    @Override
    public int hashCode() {
        return Objects.hash(name, email);
    }
}
