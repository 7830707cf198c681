/*
 * Stand-in for the old support library's Fragment, which the app does not use: Album 2.0.2's
 * Album.video(...) has an overload taking it, and javac needs the class to choose the overload.
 */
package android.support.v4.app;

public class Fragment {
}
