/*
 * Stand-in for the DateUtils code module (b4a.example.dateutils): only its type is used here.
 */
package b4a.example;

public class dateutils {
}
