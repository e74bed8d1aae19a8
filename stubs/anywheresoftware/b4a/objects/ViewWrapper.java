/*
 * Stand-in for the B4A view base (anywheresoftware.b4a.objects.ViewWrapper): a view placed at
 * left/top with a width and height, kept in its margin layout parameters.
 */
package anywheresoftware.b4a.objects;

import android.view.View;
import android.view.ViewGroup;

import anywheresoftware.b4a.AbsObjectWrapper;

public class ViewWrapper<T extends View> extends AbsObjectWrapper<T> {
	private ViewGroup.MarginLayoutParams lp() {
		return (ViewGroup.MarginLayoutParams) getObject().getLayoutParams();
	}

	public void setLeft(int left) {
		lp().leftMargin = left;
		getObject().requestLayout();
	}

	public void setTop(int top) {
		lp().topMargin = top;
		getObject().requestLayout();
	}

	public int getWidth() {
		return lp().width;
	}

	public int getHeight() {
		return lp().height;
	}

	public void BringToFront() {
		getObject().bringToFront();
	}

	public void setVisible(boolean visible) {
		getObject().setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
