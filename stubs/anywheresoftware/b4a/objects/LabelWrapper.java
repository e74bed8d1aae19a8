/*
 * Stand-in for the B4A Label view (anywheresoftware.b4a.objects.LabelWrapper).
 */
package anywheresoftware.b4a.objects;

public class LabelWrapper extends ViewWrapper<android.widget.TextView> {
}
