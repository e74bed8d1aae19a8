/*
 * Stand-in for the B4A ProgressBar view (anywheresoftware.b4a.objects.ProgressBarWrapper).
 */
package anywheresoftware.b4a.objects;

public class ProgressBarWrapper extends ViewWrapper<android.widget.ProgressBar> {
}
