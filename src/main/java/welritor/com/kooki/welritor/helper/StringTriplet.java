/*
 * Holds three public, mutable string fields that the constructor fills once and callers may
 * reassign.
 */
package welritor.com.kooki.welritor.helper;

public final class StringTriplet {
        public String first;
        public String second;
        public String third;

        public StringTriplet(String f, String t, String s) {
            first = f;
            second = s;
            third = t;
        }
}
