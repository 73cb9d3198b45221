/*
 * Holds the registration input in static fields, so one copy is shared across the whole process.
 * Steps store values through the setters, the public fields can be read directly, and clear resets
 * every string to "" and the bundle to null.
 */
package de.pelraro.android.mailapp.userRegistration;

import android.os.Bundle;

public class RegistrationValues {
    /**
     * Holds only what setBundle stores; the framework does not fill it.
     */
    public static Bundle             savedInstanceState;
    public static String prefix;
    public static String salutation;
    public static String firstname;
    public static String lastname;
    public static String password;
    public static String number;
    public static String code;

    /**
     * After clear every string is "", not null; before the first clear or set they are null.
     */
    public static void clear(){
        setBundle(null);
        prefix = "";
        salutation = "";
        firstname = "";
        lastname = "";
        password = "";
        number = "";
        code = "";
    }


    public static void setBundle(Bundle bundle){
        savedInstanceState = bundle;
    }

    public static Bundle getBundle(){
        return savedInstanceState;
    }

    public static void setPrefix(String p){
        prefix = p;
    }

    public static void setSalutation(String p){
        salutation = p;
    }

    public static void setFirstname(String p){
        firstname = p;
    }

    public static void setLastname(String p){
        lastname = p;
    }

    /**
     * Set by PasswordChoiceFragment once the server answers "ok".
     */
    public static void setPassword(String p){
        password = p;
    }

    public static void setNumber(String number) {
        RegistrationValues.number = number;
    }

    public static void setCode(String code) {
        RegistrationValues.code = code;
    }
}
