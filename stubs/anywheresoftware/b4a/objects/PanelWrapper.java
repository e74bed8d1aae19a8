/*
 * Stand-in for the B4A Panel view (anywheresoftware.b4a.objects.PanelWrapper).
 */
package anywheresoftware.b4a.objects;

public class PanelWrapper extends ViewWrapper<android.view.ViewGroup> {
}
