/*
 * Declares an empty public class with no fields or methods.
 */
package renvezo.com.pslvideos;

public class Observable {
}
