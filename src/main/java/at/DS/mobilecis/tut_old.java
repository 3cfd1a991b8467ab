/*
 * Declares an empty class with no fields or methods.
 */
package at.DS.mobilecis;

public class tut_old {
}
